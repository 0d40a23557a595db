/*
 * Checks CastPlayer against the mocked cast session and media client from Receiver, with the local
 * VideoPlatformServer answering the media requests. Setting a playback item must send one load
 * request whose media, caption track, metadata and custom data come from the platform's answers.
 * Receiver status and progress callbacks must then reach a PlayerListener. An item the receiver
 * already plays must be adopted without a new load. The third test calls the static protocol
 * picker and source builder directly on inline JSON, so it needs no receiver.
 */
package app.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.util.Base64;
import android.util.Pair;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.PlayerError;
import app.player2.PlaybackInfo;
import app.player2.PlayerListener;
import platform.VideoPlatformServer;

@RunWith(RobolectricTestRunner.class)
public class CastPlayerTest {

    @Test
    public void loadsTheStandInVideoOnTheReceiverAndReportsItsPlayback() throws Exception {
        // The server is started first because its origin is the prefix of every URL the load
        // request is expected to carry.
        String origin = VideoPlatformServer.start().origin();
        Receiver receiver = new Receiver();
        // Before this stub the sessions mock answers null for the current session.
        when(receiver.sessions.getCurrentCastSession()).thenReturn(receiver.session);
        CastPlayer player = new CastPlayer(receiver.context);
        PlayerListener listener = mock(PlayerListener.class);
        player.addListener(listener);
        PlaybackInfo item = Receiver.item("otp-1", VideoPlatformServer.VIDEO_ID);

        player.setPlaybackInfo(item);
        // The request is sent only after the platform's answer, so loaded() runs the main looper
        // until load shows up among the client mock's calls.
        MediaLoadRequestData request = receiver.loaded();

        MediaInfo media = request.getMediaInfo();
        String video = origin + "/media/" + VideoPlatformServer.VIDEO_ID;
        assertEquals(video + "/manifest.mpd", media.getContentId());
        assertEquals("application/dash+xml", media.getContentType());
        MediaTrack captions = media.getMediaTracks().get(0);
        assertEquals(1, media.getMediaTracks().size());
        assertEquals(video + "/captions.vtt", captions.getContentId());
        assertEquals("en", captions.getLanguage());
        assertEquals(MediaTrack.SUBTYPE_CAPTIONS, captions.getSubtype());
        // The first active track id must be 1, which turns the single caption track on from the
        // start.
        assertEquals(1L, request.getActiveTrackIds()[0]);
        assertEquals("Demo lesson", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(video + "/poster.png", media.getMetadata().getImages().get(0).getUrl().toString());
        JSONObject custom = media.getCustomData();
        // item.title is the value the player passes to the receiver as playbackInfo, and the
        // adoption test below matches on the same value.
        assertEquals(item.title, custom.getString("playbackInfo"));
        assertEquals("Demo lesson", new JSONObject(custom.getString("meta")).getString("title"));
        String licence = custom.getString("licenseUrl");
        // The licence URL ends in a URL-safe Base64 JSON token; everything after the last slash is
        // decoded, and it must hold the OTP and the same playbackInfo.
        JSONObject auth = new JSONObject(new String(Base64.decode(licence.substring(licence.lastIndexOf('/') + 1), Base64.URL_SAFE), "UTF-8"));
        assertEquals("otp-1", auth.getString("otp"));
        assertEquals(item.title, auth.getString("playbackInfo"));
        assertEquals("Demo lesson", player.statusLive.getValue());

        // the receiver plays it, reports progress, and ends
        receiver.plays(media, MediaStatus.PLAYER_STATE_PLAYING);
        // The client mock never calls back by itself, so each status or progress change is pushed
        // by calling the player's sessionListener by hand.
        player.sessionListener.onStatusUpdated();
        verify(listener).onLoaded(item);
        verify(listener).onPlayerStateChanged(true, 3);
        // A playing status whose media matches the loaded item counts as loaded and playing, and
        // it sets matchLive to true.
        assertEquals(Boolean.TRUE, player.matchLive.getValue());
        // Progress of 1500 out of 2000 ms must be passed on as position 1500 alone.
        player.sessionListener.onProgressUpdated(1500L, 2000L);
        verify(listener).onProgress(1500L);
        // Switching the mocked state to IDLE and pushing another status is what must make the
        // player report the end of the media.
        when(receiver.client.getPlayerState()).thenReturn(MediaStatus.PLAYER_STATE_IDLE);
        player.sessionListener.onStatusUpdated();
        verify(listener).onMediaEnded(item);

        // an unknown video: the platform's 404 is reported as 5122
        player.setPlaybackInfo(Receiver.item("otp-1", "nosuchvideo"));
        // The error comes back after an asynchronous platform request, so the looper runs until
        // onLoadError shows up among the recorded calls, and only then is it verified.
        Receiver.until(() -> org.mockito.Mockito.mockingDetails(listener).getInvocations().stream()
                .anyMatch(c -> c.getMethod().getName().equals("onLoadError")));
        verify(listener).onLoadError(any(PlaybackInfo.class), org.mockito.ArgumentMatchers.argThat((PlayerError e) -> e.code == 5122));
    }

    @Test
    public void adoptsOnlyTheItemTheReceiverAlreadyPlays() throws Exception {
        Receiver receiver = new Receiver();
        when(receiver.sessions.getCurrentCastSession()).thenReturn(receiver.session);
        CastPlayer player = new CastPlayer(receiver.context);
        PlaybackInfo item = Receiver.item("otp-1", VideoPlatformServer.VIDEO_ID);
        String meta = "{\"title\":\"Demo lesson\",\"duration\":2}";
        // This media carries the playbackInfo of a different video id, so adoption must be
        // refused.
        receiver.plays(new MediaInfo.Builder("u").setCustomData(new JSONObject()
                .put("playbackInfo", Receiver.item("otp-1", "other").title).put("meta", meta)).build(), MediaStatus.PLAYER_STATE_PLAYING);
        assertFalse(player.tryLoadFromSession(item));

        receiver.plays(new MediaInfo.Builder("u").setCustomData(new JSONObject()
                .put("playbackInfo", item.title).put("meta", meta)).build(), MediaStatus.PLAYER_STATE_PLAYING);
        // A match requests a fresh status, takes the title from the receiver's meta JSON and sends
        // no load.
        assertTrue(player.tryLoadFromSession(item));
        verify(receiver.client).requestStatus();
        assertEquals("Demo lesson", player.getPlaybackInfo().title);
        verify(receiver.client, never()).load(any(MediaLoadRequestData.class));
    }

    @Test
    public void buildsTheSourceForDashAndHls() throws Exception {
        PlaybackInfo item = Receiver.item("otp-1", VideoPlatformServer.VIDEO_ID);
        String dash = "{\"tech\":[\"dash\",\"hlse\"],\"dash\":{\"manifest\":\"https://p/m.mpd\","
                + "\"licenseServers\":{\"com.widevine.alpha\":\"https://p/wv/:authToken\"}},\"hlse\":{\"manifest\":\"https://p/m.m3u8\"}}";
        // DASH comes first in tech and has a Widevine licence server, so it is the one picked.
        assertEquals("dash", CastPlayer.pickProtocol(dash));
        Pair dashSource = CastPlayer.buildSourceUrl(dash, "dash", item);
        assertEquals("https://p/m.mpd", dashSource.first);
        // The :authToken part of the licence server URL is replaced by a URL-safe Base64 JSON
        // token; stripping the prefix and decoding it gives back the OTP and the playbackInfo.
        JSONObject auth = new JSONObject(new String(Base64.decode(((String) dashSource.second).substring("https://p/wv/".length()), Base64.URL_SAFE), "UTF-8"));
        assertEquals("otp-1", auth.getString("otp"));
        assertEquals(item.title, auth.getString("playbackInfo"));
        // without a Widevine server DASH is skipped for HLSE, whose playlist needs no licence
        String hls = "{\"tech\":[\"dash\",\"hlse\"],\"dash\":{\"manifest\":\"https://p/m.mpd\"},\"hlse\":{\"manifest\":\"https://p/m.m3u8\"}}";
        assertEquals("hlse", CastPlayer.pickProtocol(hls));
        Pair hlsSource = CastPlayer.buildSourceUrl(hls, "hlse", item);
        assertEquals("https://p/m.m3u8", hlsSource.first);
        // An HLSE source pairs its manifest with a null licence URL.
        assertNull(hlsSource.second);
        // A tech list with no known protocol gives null.
        assertNull(CastPlayer.pickProtocol("{\"tech\":[\"h6\"]}"));
    }
}

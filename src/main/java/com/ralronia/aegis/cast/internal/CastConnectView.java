/*
 * Shows cast state for a receiver. The constructor inflates the layout, finds the connect layout,
 * connecting indicator, disconnect button, status text and device-name text, and sends clicks on
 * most of them and on the view itself to one CastConnectClickListener. setCastContext has to be
 * called before update, because update reads the session manager from castContext. update shows or
 * hides the connect layout. When media is loaded, it shows that media's title only if its
 * playbackInfo matches the caller's. When nothing is loaded, it takes the status text from a
 * LiveData.
 */
package com.ralronia.aegis.cast.internal;

import com.ralronia.aegis.R;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import app.cast.CastVideoPlayerListener;

import app.download.session.PlayerConfigParser;

import app.net.ErrorOverrides;

import app.text.PlayerUtils;

import app.view.CastConnectClickListener;

import org.json.JSONObject;

/**
 * Shows the cast connection state and the connected device.
 */
public class CastConnectView extends FrameLayout {

  public final Context context;
  public final LinearLayout connectLayout;
  public final View connectingView;
  public final Button disconnectButton;
  public final TextView statusText;
  public final TextView deviceInfoText;
  public CastVideoPlayerListener castVideoPlayerListener;
  public CastContext castContext;

  public CastConnectView(Context context, AttributeSet attrs) {

    super(context, attrs, 0);

    // One listener instance serves the root view, the connect layout, the connecting view, the
    // disconnect button and the device-name text, so it receives clicks from all five.
    View.OnClickListener listener = new CastConnectClickListener(this);
    LayoutInflater.from(context).inflate(R.layout.vdo_cast_connect_view, this);

    connectLayout = findViewById(R.id.cast_connect_layout);
    connectLayout.setVisibility(View.VISIBLE);
    connectLayout.setOnClickListener(listener);

    connectingView = findViewById(R.id.cast_connecting);
    connectingView.setOnClickListener(listener);

    disconnectButton = findViewById(R.id.btn_cast_disconnect);
    // The label is looked up in ErrorOverrides under "DISCONNECT", and the bundled string resource
    // is the default when no override applies.
    String disconnectText =
      ErrorOverrides.getInstance(context).getString("DISCONNECT", context
      .getString(R.string.DISCONNECT));
    disconnectButton.setText(disconnectText);
    disconnectButton.setOnClickListener(listener);

    statusText = findViewById(R.id.cast_status_text);
    statusText.setVisibility(View.VISIBLE);

    deviceInfoText = findViewById(R.id.cast_device_name);
    deviceInfoText.setVisibility(View.VISIBLE);
    deviceInfoText.setOnClickListener(listener);

    setOnClickListener(listener);
    // setDeviceInfo reads this field to look up the CONNECT_WITH text.
    this.context = context;
  }

  /**
   * Does nothing when the session or its device is null, so the previous device text stays.
   * Otherwise it joins the prefix and the friendly name with no separator, so a prefix "A" and the
   * name "TV" give "ATV".
   */
  private void setDeviceInfo(CastSession castSession) {
    CastDevice castDevice = castSession != null ? castSession.getCastDevice() : null;
    if (castDevice != null) {
      Context context = this.context;
      String text = ErrorOverrides.getInstance(context).getString("CONNECT_WITH", context
              .getString(R.string.CONNECT_WITH));
      text = String.format("%s%s", text, castDevice.getFriendlyName());
      deviceInfoText.setText(text);
    }
  }

  /**
   * Refresh view visibility based on cast connection state.
   *
   * @param isConnected    shows the connect layout when true
   * @param playbackInfo   compared with the playback info of the media loaded on the cast device
   * @param statusLive     supplies the status text when no media is loaded
   */
  public final void update(boolean isConnected, String playbackInfo, LiveData<String> statusLive) {

  TextView statusView = statusText;

    int visibility = isConnected ? View.VISIBLE : View.GONE;
    connectLayout.setVisibility(visibility);

    // This call is outside the try, so a null castContext throws NullPointerException straight to
    // the caller.
    CastSession castSession = castContext.getSessionManager().getCurrentCastSession();

    try {
      if (castSession == null || castSession.getRemoteMediaClient() == null
        || castSession.getRemoteMediaClient().getMediaInfo() == null) {

        // Without statusLive there is no source for the status text, so the visibility of
        // the status and connecting views is left as it was.
        if (statusLive == null) {
          return;
        }

        // Each update call that reaches this line registers one more observer on the given
        // LiveData, and this class never removes any of them.
        statusLive.observeForever((String metadata) -> {

          statusText.setText(metadata);
          statusText.setVisibility(View.VISIBLE);
          connectingView.setVisibility(View.GONE);
          // This uses the session captured when update ran, not the session current when the
          // callback fires.
          setDeviceInfo(castSession);
        });

      } else {
        JSONObject customData = castSession.getRemoteMediaClient().getMediaInfo().getCustomData();

        // optString returns an empty string for a missing key, so castPlaybackInfo is null only
        // when the media has no custom data.
        String castPlaybackInfo = customData != null ? customData.optString("playbackInfo") : null;
        String meta = customData != null ? customData.optString("meta") : null;

        PlayerConfigParser mediaInfoParser = new PlayerConfigParser(meta);
        statusView.setText(mediaInfoParser.getTitle());
        // A null playbackInfo throws NullPointerException here. The catch below takes it, and the
        // views keep whatever was set before this line.
        boolean playbackInfoMatch = playbackInfo.equals(castPlaybackInfo);
        // On a match the title shows and the connecting view hides. On a mismatch the title hides
        // and the connecting view shows.
        statusView.setVisibility(playbackInfoMatch ? View.VISIBLE : View.GONE);
        connectingView.setVisibility(playbackInfoMatch ? View.GONE : View.VISIBLE);
        // This reads the current session again instead of reusing the local castSession.
        setDeviceInfo(castContext.getSessionManager().getCurrentCastSession());
      }
    } catch (Exception e) {
      // The trace string is built but never used, so a failure in the block above produces no
      // output.
      Log.getStackTraceString(e);
    }
  }

  public void setCastContext(CastContext castContext) {
    this.castContext = castContext;
  }

  public void setCastVideoPlayerListener(CastVideoPlayerListener castVideoPlayerListener) {
    this.castVideoPlayerListener = castVideoPlayerListener;
  }

}

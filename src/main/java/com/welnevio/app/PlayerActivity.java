/*
 * Runs one lesson's video screen. onCreate reads the lesson and the user from the launching intent
 * and builds the backend service. It then gets playback parameters on a worker thread, either a
 * saved download's or a new OTP, and only then is the player fragment initialized with them. The
 * activity is the SDK player's init listener and its playback listener: onInitializationSuccess
 * stores the player and hands it the parameters, while onPlayerStateChanged and onMediaEnded drive
 * a watch clock that onStop reports in whole seconds. Bookmark, rating and mark complete send
 * asynchronous backend calls and redraw their buttons or show a message when the calls answer.
 * Errors go one of two ways: showError's dialog closes the screen, while handleError's toast
 * leaves it open.
 */
package com.welnevio.app;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralronia.aegis.player.VdoPlayerSupportFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import app.captions.error.CaptionError;
import app.captions.error.CaptionErrorListener;
import app.dispatch.TaskRunnable;
import app.download.state.DownloadStateEvent;
import app.media.MediaManager;
import app.model.DrmConfig;
import app.model.MetaData;
import app.model.PlayerError;
import app.model.TrackInfo;
import app.player2.InitListener;
import app.player2.PlaybackInfo;
import app.player2.Player;
import app.player2.PlayerListener;
import app.player2.Timeline;
import app.player2.VdoPlayer;
import app.request.DownloadQuery;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import subtitle.SubtitleSegment;

/**
 * Plays one lesson video, online (a fresh OTP from the backend) or offline (a saved download),
 * through the SDK's player fragment and the app's control view; and offers bookmark, rating,
 * mark complete, watch time, the download prompt and caption search.
 */
public class PlayerActivity extends AppCompatActivity implements InitListener, PlayerListener {
    private static final String TAG = "PlayerActivity";
    /** The app's backend; the system property points it elsewhere (e.g. at a stand-in). */
    private static final String BASE_URL = "https://api.example/api/v2/";

    /**
     * Lesson id sent with every backend call and used to ask for the OTP; if it is null or empty,
     * onCreate stops with an error unless offlineParams is set.
     */
    private String videoId;
    private String videoUrl;
    /**
     * Bookmark state as last confirmed by the backend; only toggleBookmark's successful response
     * changes it, and refreshUi picks the icon from it.
     */
    private boolean bookmarked;
    private String videoTitle;
    private String userId;
    private String name;
    private String token;
    private String mobile;
    /**
     * Any non-zero value means the lesson is already complete; refreshUi then shows the green icon
     * and disables the button, and markComplete sets it to 1.
     */
    private int videoAttempted;
    private String launchedFrom;
    /**
     * Saved download's parameters; when non-null the screen plays offline, skips the OTP request,
     * and mediaId reads the download's key from here.
     */
    private PlaybackInfo offlineParams;

    /**
     * Parameters the player should load; volatile because the worker thread in onCreate writes it
     * while the UI thread reads it in updateUi and onInitializationSuccess.
     */
    private volatile PlaybackInfo playbackInfo;
    /**
     * Set in onInitializationSuccess and cleared in onDeInitializationSuccess; while it is null,
     * caption search does nothing and the online media id is unknown.
     */
    private Player player;
    private ApiService apiService;
    private VdoPlayerSupportFragment playerFragment;
    private VdoPlayerControlView controlView;
    private TextView tvBookmark;
    private TextView tvCompete;
    private View progressModal;
    /**
     * elapsedRealtime at the start of the current playing stretch, or 0 while the watch clock is
     * stopped.
     */
    private long playStartedAt;
    /**
     * Played milliseconds not yet reported; reportWatchTime sends the whole seconds and keeps the
     * remainder here.
     */
    private long watchedMs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Extras are read once; the title falls back to a second key when the first is absent.
        videoId = getIntent().getStringExtra("Id");
        videoUrl = getIntent().getStringExtra("videourl");
        bookmarked = getIntent().getBooleanExtra("videobookmarkstatus", false);
        videoTitle = getIntent().getStringExtra("video_title");
        if (videoTitle == null) {
            videoTitle = getIntent().getStringExtra("EXTRA_VDO_Title");
        }
        userId = getIntent().getStringExtra("currentuserid");
        name = getIntent().getStringExtra("name");
        token = getIntent().getStringExtra("token");
        mobile = getIntent().getStringExtra("mobile");
        videoAttempted = getIntent().getIntExtra("video_attempted", 0);
        launchedFrom = getIntent().getStringExtra("launchedfrom");
        offlineParams = getIntent().getParcelableExtra(DownloadsActivity.EXTRA_VDO_PARAMS);

        // When set, the system property replaces BASE_URL; the token goes into the client together
        // with the URL.
        String baseUrl = System.getProperty("welnevio.api", BASE_URL);
        apiService = RetrofitClient.getClient(baseUrl, token).create(ApiService.class);

        // The fragment comes from the layout but is only initialized later, in updateUi, once
        // parameters exist.
        playerFragment = (VdoPlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.online_vdo_player_fragment);
        controlView = findViewById(R.id.player_control_view);
        PlayerVdoCallbacks callbacks = new PlayerVdoCallbacks(this);
        controlView.setFullscreenActionListener(callbacks);
        controlView.setVdoParamsGenerator(callbacks);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this, 0));

        ((TextView) findViewById(R.id.tv_title)).setText(videoTitle);
        progressModal = findViewById(R.id.progress_modal);
        tvBookmark = findViewById(R.id.tv_bookmark);
        tvCompete = findViewById(R.id.tv_compete);
        tvBookmark.setOnClickListener(v -> toggleBookmark());
        findViewById(R.id.tv_rating).setOnClickListener(v -> showRatingDialog());
        tvCompete.setOnClickListener(v -> markComplete());
        findViewById(R.id.tv_download).setOnClickListener(v -> showDownloadPrompt());
        findViewById(R.id.vdo_search).setOnClickListener(v -> showCaptionSearch());
        // Draws the bookmark and complete buttons from the intent's initial state before any
        // network call.
        refreshUi(this);

        // Offline needs the saved download's params; online needs the lesson to ask an OTP for.
        if (offlineParams == null && (videoId == null || videoId.isEmpty())) {
            showError(this, new IllegalArgumentException("No video to play"));
            return;
        }
        // The spinner stays until updateUi or showError hides it.
        progressModal.setVisibility(View.VISIBLE);
        // newPlaybackInfo makes a blocking Retrofit execute call, so it runs off the main thread,
        // where Android forbids network access; a null result means the error was already posted,
        // and nothing more is done here.
        new Thread(() -> {
            PlaybackInfo info = newPlaybackInfo(this);
            if (info != null) {
                playbackInfo = info;
                runOnUiThread(new PlayerActivityRunnable(this, 0));
            }
        }).start();
    }

    /** The parameters are ready: starts the player, or loads them into a running one. */
    static void updateUi(PlayerActivity activity) {
        // Reached from background work, so it may arrive after the screen has started closing.
        if (activity.isFinishing()) {
            return;
        }
        activity.progressModal.setVisibility(View.GONE);
        // On the first delivery the fragment is initialized, and its onInitializationSuccess then
        // loads playbackInfo; later deliveries, such as a completed download chosen in the
        // download prompt, go straight to the running player.
        if (activity.player == null) {
            activity.playerFragment.initialize(activity);
        } else {
            activity.player.setPlaybackInfo(activity.playbackInfo);
        }
    }

    /** Shows the bookmark and completion state. */
    static void refreshUi(PlayerActivity activity) {
        activity.tvBookmark.setCompoundDrawablesWithIntrinsicBounds(0,
                activity.bookmarked ? R.drawable.bookmark : R.drawable.unbookmark, 0, 0);
        activity.tvBookmark.setSelected(activity.bookmarked);
        // Any non-zero videoAttempted counts as completed, and a completed lesson's button is
        // disabled so it cannot be marked a second time.
        boolean completed = activity.videoAttempted != 0;
        activity.tvCompete.setCompoundDrawablesWithIntrinsicBounds(0,
                completed ? R.drawable.complete_green : R.drawable.complete, 0, 0);
        activity.tvCompete.setEnabled(!completed);
    }

    /**
     * Fresh playback parameters: the saved download's offline, or a new OTP from the backend. Runs
     * off the UI thread; on failure it posts the error and returns null.
     */
    static PlaybackInfo newPlaybackInfo(PlayerActivity activity) {
        // Offline play needs no request, so the saved parameters are returned as they are.
        if (activity.offlineParams != null) {
            return activity.offlineParams;
        }
        try {
            // execute blocks this worker thread until the backend answers.
            Response<VideoResponse> response = activity.apiService
                    .getOtp(activity.videoId, new VideoRequest(activity.name, activity.mobile)).execute();
            VideoResponse body = response.body();
            // A non-2xx answer, an empty body and a missing OTP all fail the same way; for example
            // a 403 gives a message ending in (HTTP 403).
            if (!response.isSuccessful() || body == null || body.getOtp() == null) {
                throw new IOException("The video could not be authorised (HTTP " + response.code() + ")");
            }
            // Only the OTP and the body's playback info come from the response; the remaining
            // arguments are fixed.
            return new PlaybackInfo(body.getOtp(), body.getPlaybackInfo(), null, false, null, 0L,
                    Integer.MAX_VALUE, 0, true, -1, true, false, false, Integer.MAX_VALUE, new String[0],
                    false, true, false, null, new HashMap(), null, false, null, null, null);
        } catch (IOException | RuntimeException e) {
            // Network and runtime failures are both posted to the main looper, because this code
            // runs on the worker thread and must not touch views.
            new Handler(Looper.getMainLooper()).post(new PlayerErrorRunnable(activity, e, 0));
            return null;
        }
    }

    /** An error that ends playback: a dialog whose OK closes the screen. */
    static void showError(PlayerActivity activity, Exception error) {
        Log.e(TAG, "showError", error);
        // Can be reached from posted work after the activity has begun to finish, when no dialog
        // should open.
        if (activity.isFinishing()) {
            return;
        }
        activity.progressModal.setVisibility(View.GONE);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_error, null, false);
        ((TextView) view.findViewById(R.id.tv_error_msg)).setText(error.getMessage());
        // Not cancelable, so the OK button, which also finishes the activity, is the only way to
        // close it.
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
        view.findViewById(R.id.ok).setOnClickListener(v -> {
            dialog.dismiss();
            activity.finish();
        });
        dialog.show();
    }

    /** An error of one action (bookmark, rating, ...): told, and the screen goes on. */
    static void handleError(PlayerActivity activity, Exception error) {
        Log.e(TAG, "handleError", error);
        // A long toast prefixed with the error string; the activity stays open.
        Toast.makeText(activity, activity.getString(R.string.error) + ": " + error.getMessage(), Toast.LENGTH_LONG).show();
    }

    public static void onMessage(PlayerActivity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    static void onDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** Acts on the existing download: plays a completed one, resumes a stopped one, stops a running one. */
    static void onDownloadDialogAccept(PlayerActivity activity, DownloadStateEvent event, DialogInterface dialog, int which) {
        dialog.dismiss();
        String mediaId = event.mediaInfo.mediaId;
        MediaManager manager = MediaManager.getInstance(activity);
        // Playing a saved download turns this screen offline: offlineParams and playbackInfo both
        // become the empty parameters for that media id, and updateUi loads them into the player.
        if (event.status == 5) {
            activity.offlineParams = PlaybackInfo.createEmpty(mediaId);
            activity.playbackInfo = activity.offlineParams;
            updateUi(activity);
        } else if (event.status == 4) {
            manager.resume(mediaId);
        } else if (event.status == 2 || event.status == 3) {
            manager.stop(mediaId);
        } else {
            // Any status other than the four handled above removes the download.
            manager.remove(mediaId);
        }
    }

    static void onDownloadDialogDecline(PlayerActivity activity, DownloadStateEvent event, DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** Fullscreen: landscape, system bars hidden, only the player shown. */
    static boolean onFullscreenToggle(PlayerActivity activity, boolean enter) {
        activity.setRequestedOrientation(enter ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().getDecorView().setSystemUiVisibility(enter
                ? View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_VISIBLE);
        // The title and the lesson's action row hide in fullscreen and come back on exit.
        int others = enter ? View.GONE : View.VISIBLE;
        activity.findViewById(R.id.tv_title).setVisibility(others);
        activity.findViewById(R.id.linr_video_items).setVisibility(others);
        View region = activity.findViewById(R.id.player_region);
        ViewGroup.LayoutParams params = region.getLayoutParams();
        // Entering fills the parent; exiting sets the height from the _210dp dimension resource.
        params.height = enter ? ViewGroup.LayoutParams.MATCH_PARENT
                : activity.getResources().getDimensionPixelSize(R.dimen._210dp);
        region.setLayoutParams(params);
        // Returns true both when entering and when leaving.
        return true;
    }

    static void onSystemUiVisibilityChanged(PlayerActivity activity, int visibility) {
        // The bars came back, so the controls come back too.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            activity.controlView.show();
        }
    }

    private void toggleBookmark() {
        // The requested state is fixed before the call, so the flag flips only once the backend
        // accepts it; for example, with bookmarked true the request sends 0, and success sets
        // bookmarked to false.
        int status = bookmarked ? 0 : 1;
        apiService.bookmarkVideo(new BookmarkRequest(userId, videoId, status, "video")).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful()) {
                    // An HTTP error goes through onFailure, so both kinds of failure share one
                    // error path; the message carries the status code.
                    onFailure(call, new IOException("Bookmark failed (HTTP " + response.code() + ")"));
                    return;
                }
                bookmarked = status == 1;
                runOnUiThread(new PlayerActivityRunnable(PlayerActivity.this, 1));
                // postMessage hands the text to the main looper, so it is shown there whichever
                // thread runs this callback.
                postMessage(bookmarked ? "Bookmarked" : "Bookmark removed");
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                runOnUiThread(new PlayerErrorRunnable(PlayerActivity.this, new Exception(t.getMessage(), t), 1));
            }
        });
    }

    private void showRatingDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_rating, null, false);
        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        EditText feedback = view.findViewById(R.id.et_feedback);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.btn_submit).setOnClickListener(v -> {
            // getRating returns a float and the cast truncates it, so 3.5 stars is sent as 3.
            RatingRequest request = new RatingRequest(videoId, userId, (int) ratingBar.getRating(), feedback.getText().toString());
            apiService.postVideoRating(request).enqueue(new Callback<RatingResponse>() {
                @Override
                public void onResponse(Call<RatingResponse> call, Response<RatingResponse> response) {
                    RatingResponse body = response.body();
                    // Success needs a 2xx status, a body and its success flag; otherwise the
                    // dialog stays open so the user can submit again.
                    if (!response.isSuccessful() || body == null || !body.isSuccess()) {
                        onFailure(call, new IOException("Rating failed (HTTP " + response.code() + ")"));
                        return;
                    }
                    runOnUiThread(dialog::dismiss);
                    postMessage(getString(R.string.submitted));
                }

                @Override
                public void onFailure(Call<RatingResponse> call, Throwable t) {
                    runOnUiThread(new PlayerErrorRunnable(PlayerActivity.this, new Exception(t.getMessage(), t), 1));
                }
            });
        });
        dialog.show();
    }

    private void markComplete() {
        apiService.postVideoWatch(new VideoWatchRequest(videoId, userId, true, "")).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("Mark complete failed (HTTP " + response.code() + ")"));
                    return;
                }
                // Set before the refresh is queued, so the button redraws as completed and
                // disabled.
                videoAttempted = 1;
                runOnUiThread(new PlayerActivityRunnable(PlayerActivity.this, 1));
                // Queued after the refresh, so the button is already updated when the dialog
                // appears.
                runOnUiThread(PlayerActivity.this::showCompleteDialog);
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                runOnUiThread(new PlayerErrorRunnable(PlayerActivity.this, new Exception(t.getMessage(), t), 1));
            }
        });
    }

    private void showCompleteDialog() {
        // Runs after a network reply, by which time the screen may already be closing.
        if (isFinishing()) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.complete_dialog_layout, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.ok).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /** Sends the time played since the last report, in seconds. */
    private void reportWatchTime() {
        // Folds the running stretch into watchedMs first, so playing time up to this moment is
        // counted.
        pauseWatchClock();
        // Only whole seconds are sent and subtracted; for example 2750 ms sends 2 and keeps 750 ms
        // for the next report, and under one second nothing is sent.
        long seconds = watchedMs / 1000;
        if (seconds <= 0) {
            return;
        }
        watchedMs -= seconds * 1000;
        VideoWatchTimeRequest request = new VideoWatchTimeRequest(videoId, userId, String.valueOf(seconds));
        // The reply is only logged; watchedMs was already reduced before the call, whatever the
        // outcome.
        apiService.postVideoWatchTime(request).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                Log.i(TAG, "watch time " + seconds + " s sent: HTTP " + response.code());
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Log.e(TAG, "watch time not sent", t);
            }
        });
    }

    private void pauseWatchClock() {
        // A zero start means the clock is already stopped, so a second call in a row adds nothing.
        if (playStartedAt != 0) {
            watchedMs += SystemClock.elapsedRealtime() - playStartedAt;
            playStartedAt = 0;
        }
    }

    /** The download prompt about this video's saved download, if there is one. */
    private void showDownloadPrompt() {
        String mediaId = mediaId();
        // Online, the id exists only once the player holds parameters; until then a waiting
        // message is shown.
        if (mediaId == null) {
            onMessage(this, getString(R.string.vdo_waiting_for_video));
            return;
        }
        MediaManager.getInstance(this).query(new DownloadQuery(15).setMediaId(mediaId), list -> {
            // With no matching download, a message with a count of 0 is shown.
            if (list == null || list.isEmpty()) {
                onMessage(this, getString(R.string.downloads) + ": 0");
                return;
            }
            // Only the first matching event is used; its title and percent fill the dialog, and
            // both button listeners receive it.
            DownloadStateEvent event = list.get(0);
            new AlertDialog.Builder(this)
                    .setTitle(event.title)
                    .setMessage(getString(R.string.downloads) + ": " + event.downloadPercent + "%")
                    .setPositiveButton(R.string.okay, new PlayerDialogClickListener(this, event, 0))
                    .setNegativeButton(R.string.cancel, new PlayerDialogClickListener(this, event, 1))
                    .show();
        });
    }

    private String mediaId() {
        // Offline, the id is the saved parameters' drmKey; online, it is the player's current
        // media id, or null before the player exists or holds parameters.
        if (offlineParams != null) {
            return offlineParams.drmKey;
        }
        DrmConfig info = player == null ? null : player.getPlaybackInfo();
        return info == null ? null : info.mediaId;
    }

    private void showCaptionSearch() {
        // Searching and seeking both go through the player, so before initialization the button
        // does nothing.
        if (player == null) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.caption_search_dialog_view, null, false);
        SearchView searchView = view.findViewById(R.id.et_search);
        RecyclerView results = view.findViewById(R.id.rv_search_result);
        TextView message = view.findViewById(R.id.tv_error_msg);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.caption_search_dialog_title).setView(view).create();
        // Picking a result seeks to that segment's start and closes the dialog.
        SubtitleSearchRvAdapter adapter = new SubtitleSearchRvAdapter(segment -> {
            player.seekTo(segment.start);
            dialog.dismiss();
        });
        results.setLayoutManager(new LinearLayoutManager(this));
        results.setAdapter(adapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The search runs only on submit; the listener then fills or clears the result
                // list.
                player.init(query, new CaptionErrorListener() {
                    @Override
                    public void onError(CaptionError captionError) {
                        // On error the list is cleared and the error's name is shown in the
                        // message view.
                        adapter.setSegments(null);
                        message.setText(captionError.name());
                        message.setVisibility(View.VISIBLE);
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onResult(List list) {
                        adapter.setSegments((List<SubtitleSegment>) list);
                        // An empty result shows 0 in the message view; otherwise the view is
                        // hidden.
                        message.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        message.setText(list.isEmpty() ? "0" : "");
                    }
                });
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's default handling, so no search
                // runs on each keystroke.
                return false;
            }
        });
        dialog.show();
    }

    private void postMessage(String message) {
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(14, this, message));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports each time the screen leaves view; the clock then stays stopped until a later
        // onPlayerStateChanged finds the player playing.
        reportWatchTime();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // Detaches this activity and the control view from the player so that neither receives
            // calls after the screen is gone.
            player.removeListener(this);
            controlView.setPlayer(null);
        }
        super.onDestroy();
    }

    @Override
    public void onInitializationSuccess(VdoPlayer vdoPlayer, Player player, boolean restored) {
        // Stored first, since the control view, caption search, mediaId and the watch clock all
        // read this field.
        this.player = player;
        player.addListener(this);
        controlView.setPlayer(player);
        controlView.show();
        // A restored player keeps what it already holds; otherwise playbackInfo is loaded, but
        // only if the worker thread has already delivered it.
        if (!restored && playbackInfo != null) {
            player.setPlaybackInfo(playbackInfo);
        }
    }

    @Override
    public void onInitializationFailure(VdoPlayer vdoPlayer, PlayerError playerError) {
        // Treated as fatal: the dialog's message joins the error's description and its code.
        showError(this, new Exception(playerError.description + " (" + playerError.code + ")"));
    }

    @Override
    public void onDeInitializationSuccess() {
        // Cleared so that the next updateUi initializes the fragment again instead of calling
        // setPlaybackInfo on the old player.
        player = null;
    }

    @Override
    public void onTracksChanged(TrackInfo[] currentTracks, TrackInfo[] selectedTracks) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The watch clock runs while the player is playing.
        if (player != null && player.isPlaying()) {
            // Starts the clock only if it is stopped, so repeated callbacks during one playing
            // stretch do not reset its start.
            if (playStartedAt == 0) {
                playStartedAt = SystemClock.elapsedRealtime();
            }
        } else {
            pauseWatchClock();
        }
    }

    @Override
    public void onPlaybackSpeedChanged(float speed) {
    }

    @Override
    public void onLoading(PlaybackInfo playbackInfo) {
    }

    @Override
    public void onLoaded(PlaybackInfo playbackInfo) {
    }

    @Override
    public void onLoadError(PlaybackInfo playbackInfo, PlayerError playerError) {
        // Load errors are only logged, and the screen stays open.
        Log.e(TAG, "load error " + playerError);
    }

    @Override
    public void onProgress(long currentTime) {
    }

    @Override
    public void onBufferUpdate(long bufferPosition) {
    }

    @Override
    public void onMetaDataLoaded(MetaData metaData) {
    }

    @Override
    public void onMediaEnded(PlaybackInfo playbackInfo) {
        // Stops the clock at the end, so time spent on the ended video is not counted.
        pauseWatchClock();
    }

    @Override
    public void onError(PlaybackInfo playbackInfo, PlayerError playerError) {
        // Playback errors are only logged; no dialog or toast is shown.
        Log.e(TAG, "playback error " + playerError);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }
}

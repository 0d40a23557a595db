/*
 * Hosts video playback in a frame layout that stacks three aspect-ratio containers: the secure
 * video surface with its progress and subtitle overlays, a preview overlay, and a poster view
 * drawn on top. init registers two local broadcast receivers, announces this view's instance id as
 * the active one, and calls applyPlaybackMode. That method reads the requested mode from shared
 * preferences. It then either attaches the shared PlaybackManager player or connects a
 * MediaController to VdoPlaybackService. attachPlayer wraps the player in a PlayerDelegate, which
 * the getters and setters work through, and InitListeners hear of success through
 * notifyInitSuccess. releasePlayer undoes the receivers, player listener, delegate, controller and
 * shared-player hold, then sets released, which later success notifications respect.
 */
package app.player2

import android.Manifest
import android.app.Activity
import android.app.UiModeManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import analytics.Analytics
import app.cast.CastMediaLoader
import app.dispatch.PlayerController
import app.dispatch2.TaskDispatcher
import androidx.media3.common.Player as PlayerEngine
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import app.gesture.CallbackHandler
import app.input.ViewListener
import app.model.MetaData
import app.model.TrackInfo
import app.overlay.PreviewLoader
import app.overlay.PreviewOverlay
import app.overlay.SubtitleOverlay
import app.player.AspectRatioFrameLayout
import app.player.AspectRatioFrameLayout2
import app.player.PlaybackSession
import app.player.PlayerDelegate
import app.player.PlayerListener
import app.player.PosterView
import app.player.SecureVideoView
import player.PlaybackManager
import app.progress.ProgressTick
import app.progress.ProgressView
import app.session.SessionCallback
import app.net.ErrorOverrides
import app.util.DrmUtils
import com.ralronia.aegis.R
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.ralronia.aegis.player.internal.VdoPlaybackService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

class VdoPlayerView(activity: Activity): AspectRatioFrameLayout2(activity),
    VdoPlayer {

    val videoSurface: SecureVideoView
    @JvmField
    val progressView: ProgressView
    val subtitleOverlay: SubtitleOverlay
    val previewOverlay: PreviewOverlay

    val instanceId: String
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the listeners added by init. A copy-on-write set ignores duplicates and lets
     * notifyInitSuccess iterate while a callback adds or removes listeners.
     */
    val listeners = CopyOnWriteArraySet<InitListener>()
    @JvmField
    var metaData: MetaData? = null
    @JvmField
    var captionView: ui.CaptionView? = null
    var initParams: PlaybackInfo? = null
    var playbackSpeed = 0f
    var volume: Float = 0f
    val analytics = Analytics.getInstance(activity)
    val viewListener: ViewListener
    val optionsDialog: VideoOptionsDialog
    val optionsCallback: OptionsCallback
    var playerDelegate: PlayerDelegate? = null
    val posterContainer: AspectRatioFrameLayout
    val posterView: PosterView
    @JvmField
    var mediaPlayer: PlayerEngine? = null
    var sessionConnection: ListenableFuture<MediaController>? = null
    /**
     * Holds 1 or 2, the only values setVideoStretchMode accepts. It starts at 1, but the matching
     * resize mode is not applied until a different mode is set.
     */
    var stretchMode: Int = 1
    var activeViewId: String? = null
    val previewContainer: AspectRatioFrameLayout
    /**
     * Mirrors the resize mode that setResizeMode pushes to all three containers. init seeds it
     * from the video container's default.
     */
    private var resizeMode: Int = 0

    /** Video aspect ratio (width x pixel ratio / height) the stream player last applied to the frames. */
    @JvmField
    var videoAspectRatio: Float = 0f

    /** Aspect ratio of the preview (poster) frame; 0 keeps the preview frame as it is. */
    @JvmField
    var overlayAspectRatio: Float = 0f

    /** Set by a host that fixes the frames' ratio itself; the video size then does not change it. */
    @JvmField
    var aspectRatioLocked = false
    @JvmField
    val videoContainer: AspectRatioFrameLayout
    /**
     * Listens on the player-state action, while annotationReceiver listens on the annotation
     * action. Both are registered in registerReceivers and removed in releasePlayer.
     */
    val localReceiver = StateReceiver(this, 0)
    val annotationReceiver = StateReceiver(this, 1)
    var receiversRegistered = false
    /**
     * Set when the view leaves a window while holding a player, so that onAttachedToWindow knows
     * to re-add the player listener.
     */
    var detachedFromWindow = false

    init {
        val surfaceCallback = SurfaceCallback(this)
        viewListener = ViewListener(this, 14)
        optionsDialog = VideoOptionsDialog(this)
        optionsCallback = OptionsCallback(this)
        val previewCallback = CallbackHandler(this, 2)
        // Each view gets a fresh random id. It serves as the delegate's url, as the active view id
        // broadcast by init, and as this view's entry in PlaybackManager.sessionIds.
        instanceId = UUID.randomUUID().toString()
        setBackgroundColor(Color.BLACK)

        videoSurface = SecureVideoView(activity).also {
            it.setSurfCallback(surfaceCallback)
            it.setShutterCallback(CastMediaLoader(this))
            it.id = View.generateViewId()
        }
        progressView = ProgressView(activity).also { it.visibility = View.INVISIBLE }
        subtitleOverlay = SubtitleOverlay(activity)
        previewOverlay = PreviewOverlay(activity).also {
            it.callback = previewCallback
        }
        videoContainer = AspectRatioFrameLayout(activity)
        posterContainer = AspectRatioFrameLayout(activity)
        previewContainer = AspectRatioFrameLayout(activity)
        // The preview stays hidden until loadPoster shows it, and hideOverlay can hide it again.
        previewContainer.visibility = View.GONE
        val videoLayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }
        posterView = PosterView(activity)
        captionView = posterView.captionView
        val posterLayoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        videoContainer.apply {
            addView(videoSurface, videoLayoutParams)
            addView(progressView, videoLayoutParams)
            addView(subtitleOverlay, videoLayoutParams)
        }
        posterContainer.apply {
            addView(posterView, posterLayoutParams)
        }
        previewContainer.apply {
            addView(previewOverlay, videoLayoutParams)
        }
        // The preview container copies the video container's default resize mode, so both frames
        // scale alike from the start.
        resizeMode = videoContainer.resizeMode
        previewContainer.resizeMode = resizeMode
        addView(videoContainer, videoLayoutParams)
        addView(previewContainer, videoLayoutParams)
        // The poster container is added last, so it is drawn above the video and preview layers.
        addView(posterContainer, videoLayoutParams)
    }

    var surfaceReady = false
    var initializing = false
    fun attachPlayer(player: PlayerEngine) {
        initializing = false
        val uiMode =
            context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // Cast is considered only outside television UI mode and only when Play services reports
        // SUCCESS.
        var gmsAvailable = uiMode.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION &&
                GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(context) ==
                ConnectionResult.SUCCESS

        // getSharedInstance can throw when the Cast framework cannot start. Any exception simply
        // turns Cast off for this call.
        try {
            CastContext.getSharedInstance(context)
        } catch (ex: Exception) {
            gmsAvailable = false
        }
        // When a live Cast session has a remote media client, the local player is paused before it
        // is wrapped.
        if (gmsAvailable) {
            val castContext = CastContext.getSharedInstance()
            if (castContext != null && castContext.sessionManager.currentCastSession != null
                && castContext.sessionManager.currentCastSession?.remoteMediaClient != null
            ) {
                player.pause()
            }
        }
        mediaPlayer = player
        // The same listener is removed again in releasePlayer and onDetachedFromWindow.
        player.addListener(playerListener)

        // The delegate holds the poster view, options dialog and options callback only through
        // weak references.
        val delegate = PlayerDelegate(context, player, videoSurface, WeakReference(
            posterView), WeakReference(optionsDialog), WeakReference(optionsCallback), viewListener)
        playerDelegate = delegate
        val id = instanceId
        delegate.url = id
        delegate.playerController = PlayerController(15, this, player)
        // A player that already has a current item, as the shared player may, gets a session at
        // once. When DrmUtils yields null, no session starts.
        val mediaItem = delegate.player.currentMediaItem
        if (mediaItem != null) {
            val params = DrmUtils.toInitParams(mediaItem)
            if (params != null) {
                delegate.startSession(
                    PlaybackSession(id, params, delegate.player, null, delegate.eventHandler, delegate)
                )
            }
        }

        // The TaskDispatcher is posted to the main thread only for a player that is neither READY
        // nor BUFFERING.
        if (!(player.playbackState == PlayerEngine.STATE_READY || player.playbackState == PlayerEngine.STATE_BUFFERING)) {
            mainHandler.post(TaskDispatcher(this, 20))
        }
    }

    /** notifyInitSuccess under the name its Java callers use. */
    fun notifyInitialized(restored: Boolean) = notifyInitSuccess(restored)

    fun notifyInitSuccess(restored: Boolean) {
        // Nothing is reported after releasePlayer. Otherwise attachPlayer must already have set
        // playerDelegate, or the !! throws.
        if (released) {
            return
        }
        initPending = false
        for (listener in listeners) {
            listener.onInitializationSuccess(this, playerDelegate!!, restored)
        }
    }

    fun isReady(): Boolean {
        analytics.checkThread()
        val delegate = playerDelegate
        return delegate != null && delegate.state == 3 && released
    }

    fun applyPlaybackMode(restored: Boolean) {
        // The call from init does nothing while the surface is not ready. Any call after
        // attachPlayer also does nothing, because attachPlayer clears initializing.
        if (!initializing || !surfaceReady) {
            return
        }
        // The requested mode is copied into the playing-mode key that releasePlayer reads back. A
        // missing value counts as DEFAULT.
        val mode = context.getSharedPreferences(
            "com_ralronia_aegis_setting",
            Context.MODE_PRIVATE
        ).getString("VDO_REQUESTED_PLAYBACK_MODE", "DEFAULT")
        context.getSharedPreferences("com_ralronia_aegis_setting", Context.MODE_PRIVATE).edit()
            .putString("VDO_PLAYING_PLAYBACK_MODE", mode).apply()
        if (mode != "DEFAULT") {
            val app = context
            val errorMsg = app.getString(R.string.vdo_playback_mode_error)
            val alternate = ErrorOverrides.getInstance(app).getString("PLAYBACK_ERROR_MESSAGE", errorMsg)
            val pm = app.packageManager
            var ok = false
            // Apps targeting API 34 or above need the media-playback foreground-service
            // permission. On an API 34+ device it must be granted, and it must also be listed
            // among the manifest's requested permissions. For example, target 34 on an API 33
            // device skips the grant check and applies only the manifest check.
            if (app.applicationInfo.targetSdkVersion >= 34) {
                if (Build.VERSION.SDK_INT >= 34 && pm.checkPermission(
                        Manifest.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK,
                        app.packageName
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    Log.e(TAG, alternate)
                } else {
                    try {
                        val info = pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
                        if (!Arrays.asList(*info.requestedPermissions!!)
                                .contains(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PLAYBACK)
                        ) {
                            Log.e(TAG, alternate)
                        } else {
                            ok = true
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        Log.e(TAG, e.message!!)
                        ok = true
                    }
                }
            } else {
                ok = true
            }
            // When the permission is missing, a centered white message replaces playback and no
            // controller is built. ErrorOverrides can override the message text.
            if (!ok) {
                val view = TextView(app).apply {
                    text = ErrorOverrides.getInstance(app).getString(
                        "PLAYBACK_ERROR_MESSAGE",
                        app.getString(R.string.vdo_playback_mode_error)
                    )
                    gravity = Gravity.CENTER
                    setTextColor(Color.WHITE)
                }
                this.addView(
                    view, FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                    )
                )
            }
            if (ok) {
                // The controller connects asynchronously to the session of VdoPlaybackService.
                // Because of the direct executor, SessionCallback receives the result on whichever
                // thread completes the future.
                val connection = MediaController.Builder(
                    context, SessionToken(context,
                        ComponentName(context, VdoPlaybackService::class.java))
                ).buildAsync()
                sessionConnection = connection
                Futures.addCallback(
                    connection, SessionCallback(this, restored),
                    MoreExecutors.directExecutor()
                )
            }
        } else {
            context.getSharedPreferences(
                "com_ralronia_aegis_setting", Context.MODE_PRIVATE
            ).edit().putString("VDO_PLAYING_PLAYBACK_MODE", "DEFAULT").apply()
            val appContext = context
            val id = instanceId
            // The shared PlaybackManager is created lazily under the class lock. This view's id is
            // added to sessionIds, which is the hold that releasePlayer ends through
            // release(context, instanceId).
            val registry = synchronized(PlaybackManager::class.java) {
                if (PlaybackManager.instance == null) {
                    PlaybackManager.instance = PlaybackManager(appContext)
                }
                PlaybackManager.sessionIds.add(id)
                PlaybackManager.instance!!
            }
            attachPlayer(registry.player)
        }
    }

    var fromSuspended: Boolean = false
    var initPending: Boolean = false
    fun registerReceivers() {
        // Unregistering first keeps each receiver registered at most once when init runs
        // repeatedly.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver)
        receiversRegistered = false
        val local = IntentFilter("vdo_player_state_filter")
        LocalBroadcastManager.getInstance(context).registerReceiver(
            localReceiver,
            local
        )
        receiversRegistered = true
        LocalBroadcastManager.getInstance(context).unregisterReceiver(annotationReceiver)
        val annotation = IntentFilter("vdo_player_annotation_filter")
        LocalBroadcastManager.getInstance(context).registerReceiver(
            annotationReceiver,
            annotation
        )
    }

    @JvmField
    var released = false

    /** The item whose first frame was last shown (first-frame check of the player listener). */
    @JvmField
    var lastPlaybackInfo: PlaybackInfo? = null

    /** Set to skip the delayed re-check of a frame from another item. */
    @JvmField
    var skipRecheck = false
    fun init(listener: InitListener?) {
        analytics.checkThread()
        // Clearing released lets a view reused after releasePlayer report success again.
        released = false
        registerReceivers()
        activeViewId = instanceId
        // The broadcast uses the same action that localReceiver listens to and carries this view's
        // id as the active one.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
            Intent(
                "vdo_player_state_filter",
            ).apply { putExtra("vdo_active_player_view_id", activeViewId) }
        )
        Log.i("VdoPlayer",
            "Init VdoPlayer/1.28.10 [" + Build.DEVICE + ", " + Build.MODEL +
                    ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT + "]"
        )
        analytics.checkThread()
        // The listener is in the set before applyPlaybackMode starts any attach or controller
        // connection.
        if (listener != null) {
            listeners.add(listener)
        }
        initializing = true
        applyPlaybackMode(false)
    }

    /**
     * Returns null until a delegate with a media source exists. The position comes from the source
     * player's current time, and selected tracks are filled only when that player reports no
     * multiple qualities.
     */
    override fun getLastPlaybackState(): PlaybackSnapshot? {
        analytics.checkThread()
        var result: PlaybackSnapshot? = null
        val request = playerDelegate
        if (request != null) {
            request.threadGuard.checkThread()
            val session = request.mediaSource
            val player = session?.player
            var bufferedPos = 0L
            var selectedTracks: Array<TrackInfo>? = null
            if (session != null && player != null) {
                bufferedPos = player.getCurrentTime()
                if (!player.hasMultipleQualities()) {
                    selectedTracks = player.getSelectedTracks2()
                }
            }
            val session1 = request.mediaSource
            if (session1 != null) {
                result = PlaybackSnapshot(
                    session1.playbackInfo,
                    bufferedPos,
                    request.selectedTrackId,
                    selectedTracks,
                    request.getPlaybackSpeed(),
                   request.isPlaying
                )
            }
        }
        return result
    }

    @Throws(PlayerNotReadyException::class)
    override fun getPlayer(): Player {
        analytics.checkThread()
        return playerDelegate ?: throw PlayerNotReadyException()
    }

    override fun getResizeMode(): Int {
        analytics.checkThread()
        return resizeMode
    }

    @Deprecated("Deprecated in Java")
    override fun getVideoStretchMode(): Int {
        analytics.checkThread()
        return stretchMode
    }


    /**
     * This field is initialized after the init block, in property order, and is first used when
     * attachPlayer runs.
     */
    val playerListener = PlayerListener(this, 1)
    fun releasePlayer() {
        analytics.checkThread()
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver)
        receiversRegistered = false
        LocalBroadcastManager.getInstance(context).unregisterReceiver(annotationReceiver)
        val storedMode = context.getSharedPreferences(
            "com_ralronia_aegis_setting",
            Context.MODE_PRIVATE
        ).getString("VDO_PLAYING_PLAYBACK_MODE", "DEFAULT")
        // The delegate's pass(false) is called only when the mode actually playing was DEFAULT, as
        // recorded by applyPlaybackMode.
        if (storedMode == "DEFAULT") {
            analytics.checkThread()
            playerDelegate?.let { it.pass(false) }
        }
        mediaPlayer?.removeListener(playerListener)
        playerDelegate?.let { delegate ->
            delegate.stop()
            delegate.threadGuard.checkThread()
            delegate.listeners.clear()
            // A failing transition is only logged, so the controller, the shared player and the
            // progress ticks are still released.
            try {
                delegate.transitionTo(3, null)
            } catch (e: Exception) {
                Log.e("PDelegate", Log.getStackTraceString(e))
            }
        }
        sessionConnection?.let {
            MediaController.releaseFuture(it)
        }
        // This view's hold on the shared player ends: the last one out releases the reporter and the player.
        PlaybackManager.instance?.release(context, instanceId)
        // Pending progress tasks are cancelled on their own handlers. The array is then replaced
        // by four empty slots before the view redraws.
        progressView.let { progress ->
            progress.ticks.let { ticks ->
                for (task in ticks) {
                    if (task != null) {
                        task.handler.removeCallbacks(task)
                    }
                }
            }
            progress.ticks = arrayOfNulls<ProgressTick>(4)
            progress.invalidate()
        }
        // Set last, so that notifyInitSuccess and onAttachedToWindow ignore this view from now on.
        released = true
    }

    fun loadPoster(uri: Uri?, url: String?) {
        // The preview frame is shown even when the same image is already loaded. Width and height
        // are read at call time, so before layout they are 0.
        previewContainer.visibility = View.VISIBLE
        val width = this.width
        val height = this.height
        previewOverlay.let { preview ->
            if (url != preview.loadedUrl || uri != preview.loadedUri) {
                preview.loadedUrl = url
                preview.loadedUri = uri
                GlobalScope.launch(block = PreviewLoader(preview, url, uri, width, height, null))
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mediaPlayer?.let { player ->
            if (detachedFromWindow && !released) {
                player.addListener(playerListener)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mediaPlayer?.let { player ->
            detachedFromWindow = true
            player.removeListener(playerListener)
        }
    }

    override fun setAspectRatio(aspectRatio: Float) {
        analytics.checkThread()
        // Non-positive ratios such as 0 are ignored, so the frame keeps its last ratio.
        if (aspectRatio > 0) {
            super.setAspectRatio(aspectRatio)
        }
    }

    override fun setResizeMode(resizeMode: Int) {
        analytics.checkThread()
        // The same mode is pushed to the video, poster and preview containers so that all layers
        // scale alike.
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode
            videoContainer.resizeMode = resizeMode
            posterContainer.resizeMode = resizeMode
            previewContainer.resizeMode = resizeMode
        }
    }

    @Deprecated("Deprecated in Java")
    override fun setVideoStretchMode(stretchMode: Int) {
        analytics.checkThread()
        if (this.stretchMode == stretchMode) {
            return  // no change
        }
        // Mode 2 maps to resize mode 0 and mode 1 maps to resize mode 3. Any other value is only
        // logged and changes nothing.
        if (stretchMode == 1 || stretchMode == 2) {
            this.stretchMode = stretchMode
            if (stretchMode == 2) {
                setResizeMode(0)
            } else {
                setResizeMode(3)
            }
        } else {
            Log.w(TAG, "Invalid video stretch mode : $stretchMode")
        }
    }

    companion object {
        const val DEFAULT_FLAGS: Int = 0
        private const val TAG = "VdoPlayerView"

        /** hideOverlay under the name its Java callers use. */
        @JvmStatic
        fun onFirstFrame(view: VdoPlayerView) = hideOverlay(view)

        @JvmStatic
        fun hideOverlay(view: VdoPlayerView) {
            // The subtitle overlay is always hidden. The preview is hidden only when metadata
            // exists and is not loaded, so a view without metadata keeps its preview.
            view.subtitleOverlay.let { overlay ->
                overlay.visible = false
                overlay.invalidate()
            }
            view.metaData?.let {
                if (!it.loaded) {
                    view.previewContainer.visibility = View.GONE
                }
            }
        }
    }
}

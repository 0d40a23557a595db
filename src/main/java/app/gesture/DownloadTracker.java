package app.gesture;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.widget.z3_2;

import app.config.ErrorOverrides;
import app.download.DownloadDatabage;
import app.download.DownloadMetadata;
import app.download.DownloadSpec;
import app.download.LicenseResponse;
import app.download.SpecEntry;
import app.download.VideoOptionsDialog;
import player.core.ErrorMessage;
import app.events.EventDispatcher;
import app.events.EventSink;
import app.media.MediaItemBuilder;
import app.media.MediaSelection;
import app.model.Caption;
import app.model.MediaInfo;
import app.model.Track;
import app.offline.DownloadEventListener;
import app.offline.DownloadState;
import app.offline.MediaMetadata;
import app.offline.OfflineRequest;
import app.offline.StatusListener;
import app.spec.SpecParser;
import app.text.PlayerUtils;

import b2.j_2;
import b2.q_2;

import com.razorpay.y0_2;
import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;

import app.tasks.o1_2;

import f1.g0_2;
import f1.j0_2;
import f1.n1_2;
import f1.r_2;
import f1.t0_2;
import f1.t1_2;
import f1.u1_2;
import f1.v_2;

import g2.u_2;

import i1.e0_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import k7.p_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks one offline download request from preparation through license acquisition to handing the
 * request to the download service, and reports every failure to status listeners and the event
 * dispatcher.
 */
public final class DownloadTracker implements b2.e_2, ResultCallback {
    public LicenseResponse licenseResponse;
    public DownloadSpec spec;
    public final DownloadController controller;
    public final CallbackHandler callbackHandler;
    public final OfflineRequest request;

    /**
     * On target SDK 34 or higher, a missing data-sync foreground service permission reports error
     * 1007 and returns before registering with the helper, so no preparation callback ever reaches
     * this tracker.
     */
    public DownloadTracker(DownloadController downloadController, j_2 downloadHelper, OfflineRequest request) {
        this.controller = downloadController;
        CallbackHandler callbackHandler = new CallbackHandler();
        this.callbackHandler = callbackHandler;
        this.request = request;
        Context context = downloadController.context;
        PackageManager packageManager = context.getPackageManager();
        if (context.getApplicationInfo().targetSdkVersion >= 34) {
            // checkPermission returns 0 for granted, so any other value means the runtime grant is
            // absent.
            if (Build.VERSION.SDK_INT >= 34 && packageManager.checkPermission("android.permission.FOREGROUND_SERVICE_DATA_SYNC", context.getPackageName()) != 0) {
                notifyPermissionRequired(context);
                return;
            }
            try {
                // Flag 4096 is PackageManager.GET_PERMISSIONS, which fills requestedPermissions
                // with the manifest declarations.
                if (!Arrays.asList(packageManager.getPackageInfo(context.getPackageName(), 4096).requestedPermissions).contains("android.permission.FOREGROUND_SERVICE_DATA_SYNC")) {
                    notifyPermissionRequired(context);
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.getMessage();
            }
        }
        // Registration comes last so callbacks only arrive once the permission checks have passed.
        downloadHelper.d(this);
        callbackHandler.tracker = this;
    }

    /**
     * Builds the download spec; only tracks of type 1 or 2 go into the "tids" list, and the local
     * path is the request folder joined with the media id.
     */
    public static DownloadSpec buildRequest(OfflineRequest request) throws JSONException {
        DownloadMetadata metadata = (DownloadMetadata) request.selection.metadata;
        JSONObject json = new JSONObject();
        JSONArray trackIds = new JSONArray();
        for (int index : (int[]) request.selection.trackIndices) {
            Track track = metadata.tracks[index];
            int type = track.type;
            int id = track.id;
            if (type == 1 || type == 2) {
                trackIds.put(id);
            }
        }
        json.put("tids", trackIds);
        String path = request.localFolder + File.separator + metadata.mediaId;
        MediaItemBuilder mediaItemBuilder = new MediaItemBuilder(metadata.mediaId, path, "dash", metadata.manifestUrl, metadata.licenseUrl, metadata.authToken, metadata.playbackInfo, metadata.customData, json.toString());
        mediaItemBuilder.addImage(0, metadata.posterUrl);
        return mediaItemBuilder.build();
    }

    /**
     * Finds the tracked download whose request id matches mediaId and notifies listeners; an
     * unknown id produces no notification.
     */
    @Override
    public final void onResult(String mediaId) {
        DownloadController downloadController = this.controller;
        Iterator it = downloadController.downloads.entrySet().iterator();
        b2.d_2 download;
        while (true) {
            if (!it.hasNext()) {
                download = null;
                break;
            }
            Map.Entry entry = (Map.Entry) it.next();
            if (((b2.d_2) entry.getValue()).a.b().a.equals(mediaId)) {
                download = (b2.d_2) entry.getValue();
                break;
            }
        }
        if (download != null) {
            for (StatusListener listener : (CopyOnWriteArraySet<StatusListener>) downloadController.listeners) {
                listener.onStatus(DownloadState.fromDownload(download));
            }
            Context context = downloadController.context;
            downloadController.eventDispatcher.dispatch(context, download, "downloadChanged", null);
        }
    }

    @Override
    public final void b(IOException exception) {
        // Both cases share error code 1001 with no HTTP status; only the message tells them apart.
        String message = exception instanceof b2.h_2 ? "Downloading live content unsupported" : "Failed to start download";
        reportError(1001, -1, message);
    }

    /**
     * Called once the helper is prepared. Content with no DRM init data in any format is queued
     * directly; DRM content needs scheme data in the manifest and may first acquire an offline
     * license.
     */
    @Override
    public final void c(j_2 downloadHelper) {
        OfflineRequest request = this.request;
        int periodIndex = 0;
        v_2 format;
        // Find the first format that carries DRM init data.
        loop0:
        while (true) {
            int periodCount;
            // An unprepared helper counts as zero periods, so the search ends with format null.
            if (downloadHelper.b == null) {
                periodCount = 0;
            } else {
                downloadHelper.b();
                periodCount = downloadHelper.j.length;
            }
            if (periodIndex >= periodCount) {
                format = null;
                break;
            }
            downloadHelper.b();
            u_2 mappedTrackInfo = downloadHelper.k[periodIndex];
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.a; rendererIndex++) {
                o1_2 trackGroupArray = mappedTrackInfo.c[rendererIndex];
                for (int groupIndex = 0; groupIndex < trackGroupArray.a; groupIndex++) {
                    n1_2 trackGroup = trackGroupArray.a(groupIndex);
                    for (int trackIndex = 0; trackIndex < trackGroup.a; trackIndex++) {
                        format = trackGroup.d[trackIndex];
                        if (format.r != null) {
                            break loop0;
                        }
                    }
                }
            }
            periodIndex++;
        }
        if (format == null) {
            try {
                prepareDownload(downloadHelper);
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
            return;
        }
        // The DRM path returns without reporting an error here, so listeners receive no failure
        // event.
        if (e0_2.a < 18) {
            Log.e("DownloadTracker", "Downloading DRM protected content is not supported on API versions below 18");
            return;
        }
        r_2 drmInitData = format.r;
        boolean hasSchemeData = false;
        if (drmInitData != null) {
            for (int i = 0; i < drmInitData.A; i++) {
                if (drmInitData.x[i].b()) {
                    hasSchemeData = true;
                    break;
                }
            }
        }
        if (!hasSchemeData) {
            Log.e("DownloadTracker", "Downloading content where DRM scheme data is not located in the manifest is not supported");
            return;
        }
        // If building the spec throws, spec stays as before and the parser below can fail, which
        // is reported as error 1005.
        try {
            this.spec = buildRequest(request);
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        VideoOptionsDialog options;
        try {
            options = new SpecParser(this.spec, ((MediaMetadata) request.selection.metadata).mediaId, 14).parse();
        } catch (JSONException | NullPointerException e) {
            Log.getStackTraceString(e);
            reportError(1005, -1, "Invalid spec: ".concat(e.getClass().getSimpleName()));
            return;
        }
        DownloadController downloadController = this.controller;
        // With a license required, preparation resumes from DownloadTask once the key set id is
        // available.
        if (downloadController.licenseRequired) {
            new DownloadTask(downloadController.context, options, this, downloadHelper).execute(new Void[0]);
        } else {
            try {
                prepareDownload(downloadHelper);
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    public final String getDownloadFolder() {
        File file = DownloadUtils.getStorageDir(this.controller.context);
        return android.support.v4.media.f_2.p(new StringBuilder().append(file), File.separator, "exoplayer");
    }

    /**
     * Builds a failed state (status 6) for the error code. A registered override message replaces
     * the JSON details; the details hold only the non-empty message and a positive HTTP status, or
     * null when both are absent.
     */
    public final void reportError(int errorCode, int httpStatus, String message) {
        String details;
        try {
            JSONObject json = new JSONObject();
            if (!PlayerUtils.isEmpty(message)) {
                json.put("message", message);
            }
            if (httpStatus > 0) {
                json.put("httpStatus", httpStatus);
            }
            if (json.length() > 0) {
                details = json.toString();
            } else {
                details = null;
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
            details = null;
        }
        HashMap overrides = ErrorOverrides.getInstance(this.controller.context).messages;
        String description = overrides.containsKey(Integer.valueOf(errorCode)) ? ((ErrorMessage) overrides.get(Integer.valueOf(errorCode))).message : details;
        String[] mediaIds = new String[1];
        MediaMetadata metadata = (MediaMetadata) this.request.selection.metadata;
        mediaIds[0] = metadata.mediaId;
        MediaInfo mediaInfo = metadata.mediaInfo;
        long currentTimeMillis = System.currentTimeMillis();
        // Records whether a download for this media id already exists, so the failure can be told
        // apart from a first attempt.
        boolean downloaded = !this.controller.getDownloads(mediaIds, null, true).isEmpty();
        DownloadState state = new DownloadState(mediaInfo, null, 6, errorCode, description, currentTimeMillis, -1L, 0L, 0, null, downloaded, null);
        for (StatusListener listener : (CopyOnWriteArraySet<StatusListener>) this.controller.listeners) {
            for (DownloadEventListener eventListener : (CopyOnWriteArraySet<DownloadEventListener>) listener.manager.listeners) {
                eventListener.onFailed(state.mediaInfo.mediaId, state);
            }
        }
        DownloadController downloadController = this.controller;
        EventDispatcher eventDispatcher = downloadController.eventDispatcher;
        Context context = downloadController.context;
        DownloadSpec spec = this.spec;
        OfflineRequest request = this.request;
        String downloadFolder = getDownloadFolder();
        // The dispatcher lock spans registration and emission so the sink looked up is the one
        // just registered for this media id.
        synchronized (eventDispatcher) {
            eventDispatcher.register(context, state.mediaInfo.mediaId, spec, request, downloadFolder);
            try {
                JSONObject json = new JSONObject();
                json.put("status", state.status);
                json.put("reason", state.reason);
                json.put("reasonDescription", state.reasonDescription);
                json.put("lastModifiedTimestamp", state.lastModifiedTimestamp);
                synchronized (eventDispatcher) {
                    EventSink sink = (EventSink) eventDispatcher.sinks.get(state.mediaInfo.mediaId);
                    if (sink != null) {
                        sink.emit("downloadError", json.toString());
                    }
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    /**
     * Stores the localized text under a key in ErrorOverrides before reporting error 1007.
     */
    public final void notifyPermissionRequired(Context context) {
        String string = context.getString(R.string.vdo_notification_permission_not_declared_error);
        ErrorOverrides.getInstance(context).putMessage("VDO_DOWNLOAD_PERMISSION_REQUIRED", string);
        reportError(1007, -1, context.getResources().getString(R.string.vdo_notification_permission_not_declared_error));
    }

    /**
     * Assembles the download's JSON metadata, applies the selected track overrides to the helper,
     * starts the download service, then fetches the poster and captions.
     */
    public final void prepareDownload(j_2 downloadHelper) throws JSONException {
        OfflineRequest request = this.request;
        MediaSelection selection = request.selection;
        MediaMetadata metadata = (MediaMetadata) selection.metadata;
        DownloadMetadata downloadMetadata = (DownloadMetadata) metadata;
        String posterUrl = downloadMetadata.posterUrl;
        DownloadController downloadController = this.controller;
        String posterPath;
        if (posterUrl == null) {
            posterPath = null;
        } else {
            String storageDir = String.valueOf(DownloadUtils.getStorageDir(downloadController.context));
            String separator = File.separator;
            posterPath = storageDir + separator + "posters" + separator + fileName(Uri.parse(downloadMetadata.posterUrl).getLastPathSegment());
        }
        String downloadFolder = getDownloadFolder();
        ArrayList captionFiles = new ArrayList<>();
        for (Caption caption : (List<Caption>) downloadMetadata.captions) {
            String storageDir = String.valueOf(DownloadUtils.getStorageDir(downloadController.context));
            String separator = File.separator;
            String captionPath = storageDir + separator + "captions" + separator + fileName(Uri.parse(caption.url).getLastPathSegment());
            captionFiles.add(new Pair(captionPath, caption));
        }
        boolean licenseRequired = downloadController.licenseRequired;
        JSONObject jSONObject = new JSONObject();
        DownloadSpec spec = this.spec;
        JSONObject specJson = new JSONObject();
        for (SpecEntry entry : (List<SpecEntry>) spec.entries) {
            specJson.put(entry.key, entry.value);
        }
        String dlspec = specJson.toString();
        JSONArray captionsJson = new JSONArray();
        for (Pair pair : (ArrayList<Pair>) captionFiles) {
            JSONObject captionJson = new JSONObject();
            captionJson.put("caption_path", pair.first);
            Caption caption = (Caption) pair.second;
            JSONObject captionInfo = new JSONObject();
            captionInfo.put("url", caption.url);
            captionInfo.put("lang", caption.lang);
            captionInfo.put("label", caption.label);
            captionInfo.put("isDefault", caption.isDefault);
            captionInfo.put("captionName", caption.captionName);
            captionJson.put("caption_info", captionInfo);
            captionsJson.put(captionJson);
        }
        try {
            jSONObject.put("title", ((MediaMetadata) selection.metadata).mediaInfo.title);
            jSONObject.put("displayTitle", request.displayTitle);
            jSONObject.put("description", ((MediaMetadata) selection.metadata).mediaInfo.description);
            jSONObject.put("displayDescription", request.displayDescription);
            jSONObject.put("posterPath", posterPath);
            jSONObject.put("dlspec", dlspec);
            jSONObject.put("localStorageFolder", downloadFolder);
            // saved_offline is true only when no license is required.
            jSONObject.put("saved_offline", !licenseRequired);
            jSONObject.put("scrub_path", null);
            jSONObject.put("captions", captionsJson);
            LicenseResponse responseData = this.licenseResponse;
            if (responseData != null) {
                String securityLevel = responseData.key;
                if (securityLevel != null) {
                    jSONObject.put("securityLevel", securityLevel);
                }
                String annotationCode = this.licenseResponse.mimeType;
                if (annotationCode != null) {
                    jSONObject.put("annotationCode", annotationCode);
                }
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        int periodCount;
        if (downloadHelper.b == null) {
            periodCount = 0;
        } else {
            downloadHelper.b();
            periodCount = downloadHelper.j.length;
        }
        // With no periods there is nothing to select, and the request is sent without track
        // overrides.
        if (periodCount == 0) {
            startDownloadService(downloadHelper, metadata.mediaId, jSONObject);
            return;
        }
        downloadHelper.b();
        // Clears the selections of period 0 only, so the overrides below start from empty.
        for (int i = 0; i < downloadHelper.d.size(); i++) {
            downloadHelper.l[0][i].clear();
        }
        g2.j_2 parameters = downloadController.trackSelectionParameters;
        g2.i_2 parametersBuilder = new g2.i_2(parameters);
        downloadHelper.b();
        u1_2 tracks = p_2.u(downloadHelper.k[0], downloadHelper.m[0]);
        int[] trackIndices = (int[]) selection.trackIndices;
        int length = trackIndices.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                g2.j_2 selectionParameters = new g2.j_2(parametersBuilder);
                try {
                    downloadHelper.b();
                    g2.p_2 trackSelector = downloadHelper.c;
                    trackSelector.c(selectionParameters);
                    downloadHelper.e(0);
                    // Add one selection per override so each selected track is downloaded.
                    Iterator iterator = selectionParameters.A.g_3().g_3();
                    while (iterator.hasNext()) {
                        f1.o1_2 override = (f1.o1_2) iterator.next();
                        g2.i_2 overrideBuilder = new g2.i_2(selectionParameters);
                        overrideBuilder.j(override);
                        trackSelector.c(new g2.j_2(overrideBuilder));
                        downloadHelper.e(0);
                    }
                } catch (o1.r_2 e) {
                    throw new IllegalStateException(e);
                }
                break;
            }
            int index = trackIndices[i];
            Track track = ((MediaMetadata) selection.metadata).tracks[index];
            int trackId = track.id;
            // The track id packs the group index above the low five bits holding the track index.
            int groupIndex = trackId >> 5 & 0xff;
            int trackIndex = trackId & 0x1f;
            if (groupIndex < 0 || trackIndex < 0) {
                String.format(Locale.US, "bad index + [%d, %d]", Integer.valueOf(groupIndex), Integer.valueOf(trackIndex));
                break;
            }
            t1_2 group = (t1_2) tracks.a.get(groupIndex);
            int type = track.type;
            // Only track types 1, 2 and 3 get an override; any other type adds no override.
            if (type == 2 || type == 1 || type == 3) {
                f1.o1_2 override = new f1.o1_2(group.b, trackIndex);
                parametersBuilder.A.put(override.a, override);
            }
            i++;
        }
        startDownloadService(downloadHelper, metadata.mediaId, jSONObject);
        CallbackHandler callbackHandler = this.callbackHandler;
        String posterSource = downloadMetadata.posterUrl;
        String mediaId = metadata.mediaId;
        // Poster and caption fetches start only after the service is asked to download, so a
        // failure in either never blocks the media.
        if (posterSource != null && posterPath != null && !posterPath.isEmpty()) {
            new y0_2(callbackHandler, posterSource, posterPath, mediaId).execute(new Void[0]);
        }
        for (Pair pair : (ArrayList<Pair>) captionFiles) {
            String captionUrl = ((Caption) pair.second).url;
            String captionPath = (String) pair.first;
            new y0_2(callbackHandler, captionUrl, captionPath, mediaId).execute(new Void[0]);
        }
    }

    private static String fileName(String segment) {
        return segment == null ? null : new File(segment).getName();
    }

    /**
     * Turns the helper state into a download request carrying the JSON metadata as data, and sends
     * it to the service with ADD_DOWNLOAD.
     */
    public final void startDownloadService(j_2 downloadHelper, String mediaId, JSONObject jSONObject) {
        byte[] bytes = jSONObject.toString().getBytes(a7.e_2.c);
        j0_2 sourceInfo = downloadHelper.a;
        z3_2 requestBuilder = new z3_2(sourceInfo.a, mediaId);
        requestBuilder.c = t0_2.o(sourceInfo.b);
        g0_2 drmConfig = sourceInfo.c;
        requestBuilder.e = drmConfig != null ? drmConfig.a() : null;
        requestBuilder.f = sourceInfo.f;
        requestBuilder.g = bytes;
        q_2 downloadRequest;
        if (downloadHelper.b == null) {
            downloadRequest = requestBuilder.a();
        } else {
            downloadHelper.b();
            ArrayList streamKeys = new ArrayList<>();
            ArrayList selections = new ArrayList<>();
            int periodCount = downloadHelper.l.length;
            // Stream keys come from the selections across all renderers, gathered per period.
            for (int period = 0; period < periodCount; period++) {
                selections.clear();
                int rendererCount = downloadHelper.l[period].length;
                for (int renderer = 0; renderer < rendererCount; renderer++) {
                    selections.addAll(downloadHelper.l[period][renderer]);
                }
                streamKeys.addAll(downloadHelper.i.F[period].f(selections));
            }
            requestBuilder.d = streamKeys;
            downloadRequest = requestBuilder.a();
        }
        DownloadController downloadController = this.controller;
        boolean licenseRequired = downloadController.licenseRequired;
        Context context = downloadController.context;
        // The key set id from the license replaces the request's key set id; licenseResponse must
        // already be set or this dereference throws.
        if (licenseRequired) {
            byte[] keySetId = this.licenseResponse.keySetId;
            downloadRequest = new q_2(downloadRequest.x, downloadRequest.y, downloadRequest.z, downloadRequest.A, keySetId, downloadRequest.C, downloadRequest.D);
        }
        try {
            boolean foreground = downloadController.useForegroundService();
            Intent intent = new Intent(context, VdoDownloadService.class)
                    .setAction("androidx.media3.exoplayer.downloadService.action.ADD_DOWNLOAD")
                    .putExtra("foreground", foreground).putExtra("download_request", downloadRequest).putExtra("stop_reason", 0);
            if (foreground) {
                // Before API 26 startForegroundService does not exist, so a plain service start is
                // used.
                if (e0_2.a >= 26) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } else {
                context.startService(intent);
            }
            b2.i_2 internalHelper = downloadHelper.i;
            // The G flag ensures the release message 4 is sent at most once.
            if (internalHelper != null && !internalHelper.G) {
                internalHelper.G = true;
                internalHelper.D.sendEmptyMessage(4);
            }
            downloadHelper.c.a();
            downloadHelper.d.release();
        } catch (Exception e) {
            DownloadDatabage.getInstance(context).report(e, null, true);
        }
    }
}

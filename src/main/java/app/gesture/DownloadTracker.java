/*
 * Prepares an offline download from a DownloadInfo request and starts it in the download service.
 * The constructor checks the data-sync foreground-service permission on apps targeting API 34 or
 * later, then starts DownloadHelper preparation with this object as its callback. onPrepared
 * builds the download spec and either goes straight to prepareDownload or, for DRM content when
 * the controller requires a license, first runs a DownloadTask that calls prepareDownload once a
 * license arrives. prepareDownload writes the metadata JSON, applies the requested track overrides
 * to period 0 and starts the service, then fetches the poster and captions. Failures at every
 * stage go through reportError, which builds a failed DownloadStateEvent and sends it to listeners
 * and to the media's session.
 */
package app.gesture;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import androidx.media3.exoplayer.offline.DownloadRequest;

import app.download.DownloadDatabase;
import app.download.DownloadSpec;
import app.download.MediaSpec;
import app.download.NameValue;
import app.download.ResponseData;
import app.download.session.DownloadSessionManager;
import app.download.session.LicenseSession;
import app.download.session.PlayerConfigParser;
import app.download.state.DownloadInfo;
import app.download.state.DownloadItem;
import app.download.state.DownloadStateEvent;
import app.download2.BackendRegistry;
import app.downloadstatus.DownloadCallback;
import app.net.ErrorOverrides;
import player.core.ErrorMessage;
import app.media.MediaSelection;
import playback.Caption;
import app.model.DrmConfig;
import app.model.TrackInfo;
import app.offline.DownloadEventListener;
import app.spec.SpecParser;
import app.text.PlayerUtils;

import androidx.media3.exoplayer.offline.DownloadHelper;

import com.ralronia.aegis.R;
import com.ralronia.aegis.offline.exoplayer.VdoDownloadService;

import androidx.media3.exoplayer.source.TrackGroupArray;

import androidx.media3.common.DrmInitData;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import androidx.media3.common.util.Util;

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

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadTracker implements DownloadHelper.Callback, ResultCallback {
    /**
     * Set by DownloadTask after license acquisition. prepareDownload copies its key and mimeType
     * into the request data, and startDownloadService reads its keySetId.
     */
    public ResponseData licenseResponse;
    /**
     * Built in onPrepared by buildRequest. prepareDownload flattens it into "dlspec", and
     * reportError passes it to the session registration.
     */
    public DownloadSpec spec;
    public final DownloadController controller;
    public final CallbackHandler callbackHandler;
    public final DownloadInfo request;

    public DownloadTracker(DownloadController downloadController, DownloadHelper downloadHelper, DownloadInfo request) {
        this.controller = downloadController;
        CallbackHandler callbackHandler = new CallbackHandler();
        this.callbackHandler = callbackHandler;
        this.request = request;
        Context context = downloadController.context;
        PackageManager packageManager = context.getPackageManager();
        if (context.getApplicationInfo().targetSdkVersion >= 34) {
            // The runtime permission check only applies on devices running API 34 or later. On
            // older devices only the manifest declaration below is checked.
            if (Build.VERSION.SDK_INT >= 34 && packageManager.checkPermission("android.permission.FOREGROUND_SERVICE_DATA_SYNC", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                // Returning here skips helper preparation and leaves callbackHandler without its
                // tracker, so nothing else happens after the error report.
                notifyPermissionRequired(context);
                return;
            }
            try {
                // GET_PERMISSIONS fills requestedPermissions with the manifest declarations.
                if (!Arrays.asList(packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions).contains("android.permission.FOREGROUND_SERVICE_DATA_SYNC")) {
                    notifyPermissionRequired(context);
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the declaration check is skipped and preparation
                // still goes ahead.
                e.getMessage();
            }
        }
        downloadHelper.prepare(this);
        // callbackHandler is linked to this tracker only on the path where preparation starts. It
        // is later given to the FileFetchTask instances.
        callbackHandler.tracker = this;
    }

    /**
     * Turns the request's selected tracks and metadata into a DownloadSpec. Only tracks of type 1
     * or 2 go into "tids". For example, with track types {2, 3, 1}, ids {33, 5, 66} and selected
     * indices [0, 1, 2], tids is [33, 66]. The spec's path is the request's localFolder joined
     * with the media id. A JSONException from building the JSON propagates to the caller.
     */
    public static DownloadSpec buildRequest(DownloadInfo request) throws JSONException {
        DownloadItem metadata = request.selection.metadata;
        JSONObject json = new JSONObject();
        JSONArray trackIds = new JSONArray();
        for (int index : request.selection.trackIndices) {
            TrackInfo track = metadata.tracks[index];
            int type = track.type;
            int id = track.id;
            if (type == 1 || type == 2) {
                trackIds.put(id);
            }
        }
        json.put("tids", trackIds);
        String path = request.localFolder + File.separator + metadata.mediaId;
        // dlspec slots: meta JSON, manifest URL (with its token query), license URL, fallback
        // license servers (none), license token params, download options.
        BackendRegistry specBuilder = new BackendRegistry(metadata.mediaId, path, "dash", metadata.meta, metadata.manifestUrl, new PlayerConfigParser(metadata.meta).getWidevineLicenseServer(), null, metadata.tokenParams, json.toString());
        specBuilder.addImage(0, metadata.posterUrl);
        return specBuilder.build();
    }

    @Override
    public final void onResult(String mediaId) {
        DownloadController downloadController = this.controller;
        Iterator it = downloadController.downloads.entrySet().iterator();
        androidx.media3.exoplayer.offline.Download download;
        while (true) {
            if (!it.hasNext()) {
                download = null;
                break;
            }
            Map.Entry entry = (Map.Entry) it.next();
            if (((androidx.media3.exoplayer.offline.Download) entry.getValue()).request.id.equals(mediaId)) {
                download = (androidx.media3.exoplayer.offline.Download) entry.getValue();
                break;
            }
        }
        if (download != null) {
            for (DownloadCallback listener : downloadController.listeners) {
                listener.onStateChanged(DownloadStateEvent.from(download));
            }
            Context context = downloadController.context;
            downloadController.eventDispatcher.dispatch(context, download, "downloadChanged", null);
        }
    }

    @Override
    public final void onPrepareError(DownloadHelper downloadHelper, IOException exception) {
        // Live content gets its own message. Every preparation failure is reported with code 1001
        // and no HTTP status.
        String message = exception instanceof DownloadHelper.LiveContentUnsupportedException ? "Downloading live content unsupported" : "Failed to start download";
        reportError(1001, -1, message);
    }

    @Override
    public final void onPrepared(DownloadHelper downloadHelper) {
        DownloadInfo request = this.request;
        int periodIndex = 0;
        Format format;
        // Find the first format that carries DRM init data.
        loop0:
        while (true) {
            int periodCount;
            periodCount = downloadHelper.getPeriodCount();
            // Running out of periods resets format to null, so a non-null format after the loop
            // always carries DRM init data.
            if (periodIndex >= periodCount) {
                format = null;
                break;
            }
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = downloadHelper.getMappedTrackInfo(periodIndex);
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
                for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                    TrackGroup trackGroup = trackGroupArray.get(groupIndex);
                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                        format = trackGroup.getFormat(trackIndex);
                        if (format.drmInitData != null) {
                            break loop0;
                        }
                    }
                }
            }
            periodIndex++;
        }
        if (format == null) {
            try {
                // prepareDownload writes the spec into the request data, so clear content needs it
                // too.
                this.spec = buildRequest(request);
                prepareDownload(downloadHelper);
            } catch (JSONException e) {
                Log.getStackTraceString(e);
                reportError(1005, -1, "Invalid spec: ".concat(e.getClass().getSimpleName()));
            }
            return;
        }
        // On these API levels, and below, the method only logs. reportError is not called, so
        // listeners get no failure event.
        if (Util.SDK_INT < 18) {
            Log.e("DownloadTracker", "Downloading DRM protected content is not supported on API versions below 18");
            return;
        }
        DrmInitData drmInitData = format.drmInitData;
        // Checks whether any scheme entry carries its data inline in the manifest. Entries without
        // data count as missing.
        boolean hasSchemeData = false;
        if (drmInitData != null) {
            for (int i = 0; i < drmInitData.schemeDataCount; i++) {
                if (drmInitData.get(i).hasData()) {
                    hasSchemeData = true;
                    break;
                }
            }
        }
        if (!hasSchemeData) {
            Log.e("DownloadTracker", "Downloading content where DRM scheme data is not located in the manifest is not supported");
            return;
        }
        try {
            this.spec = buildRequest(request);
        } catch (JSONException e) {
            // A build failure here is only logged. The parse below catches both JSONException and
            // NullPointerException and reports code 1005.
            Log.getStackTraceString(e);
        }
        MediaSpec options;
        try {
            options = new SpecParser(this.spec, request.selection.metadata.mediaId, 14).parse();
        } catch (JSONException | NullPointerException e) {
            Log.getStackTraceString(e);
            reportError(1005, -1, "Invalid spec: ".concat(e.getClass().getSimpleName()));
            return;
        }
        DownloadController downloadController = this.controller;
        // When a license is required, the parsed options go to a DownloadTask, and prepareDownload
        // runs from its onPostExecute. Otherwise the options go unused and the download is
        // prepared at once.
        if (downloadController.licenseRequired) {
            new DownloadTask(downloadController.context, options, this, downloadHelper).execute(new Void[0]);
        } else {
            try {
                prepareDownload(downloadHelper);
            } catch (JSONException e) {
                Log.getStackTraceString(e);
                reportError(1005, -1, "Invalid spec: ".concat(e.getClass().getSimpleName()));
            }
        }
    }

    /**
     * Returns the storage directory with an "exoplayer" folder appended, for example
     * "<storage>/exoplayer". It is stored as localStorageFolder and passed to session
     * registration.
     */
    public final String getDownloadFolder() {
        File file = DownloadUtils.getStorageDir(this.controller.context);
        return new StringBuilder().append(file).append(File.separator).append("exoplayer").toString();
    }

    /**
     * The details JSON holds "message" only when the message is non-empty, and "httpStatus" only
     * when it is positive. For example, (1005, -1, "Invalid spec: JSONException") gives
     * {"message":"Invalid spec: JSONException"}, while an empty message with -1 gives null
     * details. An entry in ErrorOverrides for errorCode replaces the details as the description.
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
        DownloadItem metadata = this.request.selection.metadata;
        mediaIds[0] = metadata.mediaId;
        DrmConfig mediaInfo = metadata.mediaInfo;
        long currentTimeMillis = System.currentTimeMillis();
        // The event is flagged as downloaded when the controller already returns a download for
        // this media id.
        boolean downloaded = !this.controller.getDownloads(mediaIds, null, true).isEmpty();
        // Status 6 marks the event as a failure. errorCode becomes its reason, and the timestamp
        // is the moment of reporting.
        DownloadStateEvent state = new DownloadStateEvent(mediaInfo, null, 6, errorCode, description, currentTimeMillis, -1L, 0L, 0, null, downloaded, null);
        for (DownloadCallback listener : this.controller.listeners) {
            // Each DownloadCallback forwards the failure to all listeners of its manager, keyed by
            // media id.
            for (DownloadEventListener eventListener : (CopyOnWriteArraySet<DownloadEventListener>) listener.manager.listeners) {
                eventListener.onFailed(state.mediaInfo.mediaId, state);
            }
        }
        DownloadController downloadController = this.controller;
        DownloadSessionManager eventDispatcher = downloadController.eventDispatcher;
        Context context = downloadController.context;
        DownloadSpec spec = this.spec;
        DownloadInfo request = this.request;
        String downloadFolder = getDownloadFolder();
        synchronized (eventDispatcher) {
            // The media is registered with the session manager before the emit, so a session for
            // it can be looked up below. The spec may still be null if the failure came before
            // buildRequest.
            eventDispatcher.register(context, state.mediaInfo.mediaId, spec, request, downloadFolder);
            try {
                JSONObject json = new JSONObject();
                json.put("status", state.status);
                json.put("reason", state.reason);
                json.put("reasonDescription", state.reasonDescription);
                json.put("lastModifiedTimestamp", state.lastModifiedTimestamp);
                // Java monitors are reentrant, so taking the dispatcher lock again inside the
                // outer block does not block.
                synchronized (eventDispatcher) {
                    LicenseSession sink = (LicenseSession) eventDispatcher.sessions.get(state.mediaInfo.mediaId);
                    // "downloadError" is sent only if a session exists for this media id.
                    // Otherwise the JSON is dropped.
                    if (sink != null) {
                        sink.emit("downloadError", json.toString());
                    }
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    public final void notifyPermissionRequired(Context context) {
        String message = context.getString(R.string.vdo_notification_permission_not_declared_error);
        // The permission message is also registered under a named key in ErrorOverrides before the
        // error is reported with code 1007.
        ErrorOverrides.getInstance(context).putMessage("VDO_DOWNLOAD_PERMISSION_REQUIRED", message);
        reportError(1007, -1, context.getResources().getString(R.string.vdo_notification_permission_not_declared_error));
    }

    /**
     * Requires a non-null spec, since its entries are iterated to build dlspec. Local paths are
     * derived from the last URL path segment. For example, a caption URL ending in "/subs/en.vtt"
     * maps to "<storage>/captions/en.vtt", and a poster maps to "<storage>/posters/<name>". A
     * posterUrl of null leaves posterPath null.
     */
    public final void prepareDownload(DownloadHelper downloadHelper) throws JSONException {
        DownloadInfo request = this.request;
        MediaSelection selection = request.selection;
        DownloadItem metadata = selection.metadata;
        DownloadItem downloadMetadata = metadata;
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
        // Each pair keeps a caption's local path together with the caption, so the JSON entries
        // and the later fetches use matching paths.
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
        for (NameValue entry : (List<NameValue>) spec.entries) {
            specJson.put(entry.key, entry.value);
        }
        // dlspec is a JSON object string built from the spec's key/value entries. A repeated key
        // keeps the last value.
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
            jSONObject.put("title", selection.metadata.mediaInfo.title);
            jSONObject.put("displayTitle", request.displayTitle);
            jSONObject.put("description", selection.metadata.mediaInfo.description);
            jSONObject.put("displayDescription", request.displayDescription);
            jSONObject.put("posterPath", posterPath);
            jSONObject.put("dlspec", dlspec);
            jSONObject.put("localStorageFolder", downloadFolder);
            // Content is marked as saved offline only when the controller needs no license.
            jSONObject.put("saved_offline", !licenseRequired);
            jSONObject.put("scrub_path", null);
            jSONObject.put("captions", captionsJson);
            ResponseData responseData = this.licenseResponse;
            if (responseData != null) {
                String securityLevel = responseData.key;
                if (securityLevel != null) {
                    jSONObject.put("securityLevel", securityLevel);
                }
                // The license response's key and mimeType fields are written out as securityLevel
                // and annotationCode when present.
                String annotationCode = this.licenseResponse.mimeType;
                if (annotationCode != null) {
                    jSONObject.put("annotationCode", annotationCode);
                }
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        int periodCount;
        periodCount = downloadHelper.getPeriodCount();
        // A helper with no periods has no tracks to select, so the service is started with the
        // default request.
        if (periodCount == 0) {
            startDownloadService(downloadHelper, metadata.mediaId, jSONObject);
            return;
        }
        // Only period 0 gets selections. Its existing ones are cleared first, so the overrides
        // below replace the helper's defaults.
        downloadHelper.clearTrackSelections(0);
        DefaultTrackSelector.Parameters parameters = downloadController.config;
        DefaultTrackSelector.Parameters.Builder parametersBuilder = parameters.buildUpon();
        Tracks tracks = downloadHelper.getTracks(0);
        int[] trackIndices = (int[]) selection.trackIndices;
        int length = trackIndices.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                DefaultTrackSelector.Parameters selectionParameters = parametersBuilder.build();
                try {
                    downloadHelper.addTrackSelection(0, selectionParameters);
                    // Add one selection per override so each selected track is downloaded.
                    Iterator iterator = selectionParameters.overrides.values().iterator();
                    while (iterator.hasNext()) {
                        TrackSelectionOverride override = (TrackSelectionOverride) iterator.next();
                        DefaultTrackSelector.Parameters.Builder overrideBuilder = selectionParameters.buildUpon();
                        overrideBuilder.setOverrideForType(override);
                        downloadHelper.addTrackSelection(0, overrideBuilder.build());
                    }
                } catch (IllegalStateException e) {
                    // Wrapped and rethrown, so the download service is not started for this
                    // request.
                    throw new IllegalStateException(e);
                }
                break;
            }
            int index = trackIndices[i];
            TrackInfo track = selection.metadata.tracks[index];
            int trackId = track.id;
            // The track id packs the group index above the low five bits holding the track index.
            int groupIndex = trackId >> 5 & 0xff;
            int trackIndex = trackId & 0x1f;
            if (groupIndex < 0 || trackIndex < 0) {
                String.format(Locale.US, "bad index + [%d, %d]", Integer.valueOf(groupIndex), Integer.valueOf(trackIndex));
                break;
            }
            Tracks.Group group = tracks.getGroups().get(groupIndex);
            int type = track.type;
            // Unlike buildRequest's tids, track type 3 is included here as well as types 1 and 2.
            if (type == 2 || type == 1 || type == 3) {
                TrackSelectionOverride override = new TrackSelectionOverride(group.getMediaTrackGroup(), trackIndex);
                parametersBuilder.addOverride(override);
            }
            i++;
        }
        // Poster and caption downloads start only after the service request, and only on the path
        // that applied track overrides.
        startDownloadService(downloadHelper, metadata.mediaId, jSONObject);
        CallbackHandler callbackHandler = this.callbackHandler;
        String posterSource = downloadMetadata.posterUrl;
        String mediaId = metadata.mediaId;
        // The poster is fetched only when there is both a source URL and a non-empty local path.
        if (posterSource != null && posterPath != null && !posterPath.isEmpty()) {
            new FileFetchTask(callbackHandler, posterSource, posterPath, mediaId).execute(new Void[0]);
        }
        for (Pair pair : (ArrayList<Pair>) captionFiles) {
            String captionUrl = ((Caption) pair.second).url;
            String captionPath = (String) pair.first;
            new FileFetchTask(callbackHandler, captionUrl, captionPath, mediaId).execute(new Void[0]);
        }
    }

    /**
     * Strips any directory part from a path segment, so "a/b.vtt" gives "b.vtt". A null segment
     * stays null.
     */
    private static String fileName(String segment) {
        return segment == null ? null : new File(segment).getName();
    }

    public final void startDownloadService(DownloadHelper downloadHelper, String mediaId, JSONObject jSONObject) {
        // The metadata JSON becomes the request's data, UTF-8 encoded.
        byte[] bytes = jSONObject.toString().getBytes(StandardCharsets.UTF_8);
        // Stream keys come from the selections across all renderers, gathered per period.
        // The helper builds the request from its media item (uri, mime type, key set id, cache
        // key) and the stream keys of the tracks selected in every period.
        DownloadRequest downloadRequest = downloadHelper.getDownloadRequest(mediaId, bytes);
        DownloadController downloadController = this.controller;
        boolean licenseRequired = downloadController.licenseRequired;
        Context context = downloadController.context;
        // With a license required, this needs licenseResponse to be set. DownloadTask only calls
        // prepareDownload after storing a response that has a non-null keySetId.
        if (licenseRequired) {
            byte[] keySetId = this.licenseResponse.keySetId;
            downloadRequest = downloadRequest.copyWithKeySetId(keySetId);
        }
        try {
            boolean foreground = downloadController.useForegroundService();
            // The action and extra names are the standard Media3 DownloadService add-download
            // keys. A stop reason of 0 means the download is not held back.
            Intent intent = new Intent(context, VdoDownloadService.class)
                    .setAction("androidx.media3.exoplayer.downloadService.action.ADD_DOWNLOAD")
                    .putExtra("foreground", foreground).putExtra("download_request", downloadRequest).putExtra("stop_reason", 0);
            if (foreground) {
                // API 26 and later require startForegroundService to launch a service in the
                // foreground. Earlier versions use startService.
                if (Util.SDK_INT >= 26) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } else {
                context.startService(intent);
            }
            // The helper is released only after the intent is sent. If any step throws, it is not
            // released, and the exception is passed to DownloadDatabase.reportError.
            downloadHelper.release();
        } catch (Exception e) {
            DownloadDatabase.getInstance(context).reportError(e, null, true);
        }
    }
}

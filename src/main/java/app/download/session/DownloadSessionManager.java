/*
 * Keeps one license session per download id, built from the license token parameters in a
 * download's spec, and forwards download status changes to that session as JSON events.
 * notifyStatus is the main entry point: it makes sure a session exists through initSession and
 * createSession, sends the status, flushes queued metadata-failure payloads and, on removal,
 * releases the session and deletes its stored row. The sessions map and the pendingMeta list are
 * shared state that notifyStatus changes while holding this object's monitor.
 */
package app.download.session;

import android.content.Context;
import android.util.Log;

import app.download.DownloadDatabase;
import app.download.DownloadSpec;
import app.download.state.DownloadInfo;
import app.download.state.DownloadItem;
import app.download.state.DownloadStateEvent;
import androidx.media3.exoplayer.offline.Download;
import drm.DrmUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadSessionManager {
    public static DownloadSessionManager instance;
    /**
     * Maps an id to its LicenseSession. initSession skips ids already present, but createSession's
     * put replaces any earlier entry under the same id.
     */
    public final HashMap sessions;
    /**
     * JSON payloads waiting for a session. notifyStatus sends each one as a "metaFailed" event to
     * the first session it finds, then empties the list.
     */
    public ArrayList pendingMeta;

    public DownloadSessionManager() {
        this.sessions = new HashMap();
        this.pendingMeta = new ArrayList();
    }

    public final void notifyStatus(Context context, Download task, String eventName, DownloadInfo info) {
        synchronized (this) {
            String id = task.request.id;
            DownloadSpec spec = DownloadSpec.fromResponse(task, context);
            DownloadStateEvent state = DownloadStateEvent.of(task);
            // The session is keyed by the request id and receives the state's sessionData as its
            // license token params. Nothing is created if the spec is null or the id already has a
            // session.
            initSession(context, id, spec, info, state.sessionData);
            // A second snapshot read from the same task supplies the fields of the status JSON.
            DownloadStateEvent item = DownloadStateEvent.of(task);
            try {
                JSONObject json = new JSONObject();
                json.put("status", item.status);
                json.put("totalSizeBytes", item.totalSizeBytes);
                json.put("bytesDownloaded", item.bytesDownloaded);
                json.put("downloadPercent", item.downloadPercent);
                json.put("lastModifiedTimestamp", item.lastModifiedTimestamp);
                // Java monitors are reentrant, so this nested block on the same object never
                // blocks.
                synchronized (this) {
                    String mediaId = item.source.mediaId;
                    // The lookup uses the source's mediaId, not the request id used as the key
                    // above. If no session is found, no event is sent and pendingMeta stays
                    // queued.
                    LicenseSession session = (LicenseSession) this.sessions.get(mediaId);
                    if (session != null) {
                        session.sendEvent(eventName, json.toString());
                        // Deliver any queued metadata failures to the session
                        if (this.pendingMeta != null) {
                            Iterator it = this.pendingMeta.iterator();
                            while (it.hasNext()) {
                                JSONObject pending = (JSONObject) it.next();
                                session.sendEvent("metaFailed", pending.toString());
                            }
                            this.pendingMeta.clear();
                            this.pendingMeta = new ArrayList();
                        }
                    }
                }
                String removed = "downloadRemoved";
                // On removal, the in-memory session is released before it leaves the map. The
                // stored row is deleted even when no session was held.
                if (eventName.equals(removed)) {
                    String mediaRemovedId = task.request.id;
                    if (this.sessions.containsKey(mediaRemovedId)) {
                        LicenseSession session = (LicenseSession) this.sessions.get(mediaRemovedId);
                        Objects.requireNonNull(session);
                        session.release();
                        this.sessions.remove(mediaRemovedId);
                    }
                    DownloadDatabase.getInstance(context).deleteRows("sessions", "mediaId = ?", new String[]{mediaRemovedId});
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    /** notifyStatus under the name DownloadTracker calls. */
    public final void dispatch(Context context, Download task, String eventName, DownloadInfo info) {
        notifyStatus(context, task, eventName, info);
    }

    /** initSession under the name DownloadTracker calls. */
    public final void register(Context context, String id, DownloadSpec spec, DownloadInfo info, String licenseTokenParams) {
        initSession(context, id, spec, info, licenseTokenParams);
    }

    public final void initSession(Context context, String id, DownloadSpec spec, DownloadInfo info, String licenseTokenParams) {
        // The guard makes repeated status calls for the same id reuse the existing session.
        if (!this.sessions.containsKey(id) && spec != null) {
            String params = spec.getValue("dss.lictokenparams");
            if (params != null) {
                try {
                    // params must be a JSON object with string keys "playbackInfo" and "token". If
                    // either is missing, a JSONException is caught and no session is made, so a
                    // later call tries again.
                    JSONObject json = new JSONObject(params);
                    String playbackInfo = json.getString("playbackInfo");
                    String licenseToken = json.getString("token");
                    String deviceId = DrmUtils.getDeviceId(context);
                    this.createSession(context, id, playbackInfo, licenseToken, deviceId, info, licenseTokenParams);
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
            }
        }
    }

    public final void createSession(Context context, String id, String playbackInfo, String licenseToken, String deviceId, DownloadInfo info, String licenseTokenParams) {
        String tokenParams = null;
        // With no DownloadInfo, tokenParams stays null when it is passed to buildLicenseRequest.
        if (info != null) {
            DownloadItem item = info.selection.metadata;
            tokenParams = item.tokenParams;
        }
        try {
            JSONObject requestJson = DrmUtils.buildLicenseRequest(playbackInfo, licenseToken, tokenParams, false);
            // A null context gives "android:NA". A package name "x.y" gives "android:x.y", and a
            // null package name gives "android:NA" again.
            String appId = "android:NA";
            if (context != null) {
                String contextPackageName = context.getPackageName();
                String packageName = "NA";
                if (contextPackageName != null) {
                    packageName = contextPackageName;
                }
                appId = "android:".concat(packageName);
            }
            String payloadUid = DrmUtils.getPayloadUid(context);
            LicenseSession session = new LicenseSession(context, requestJson, id, appId, payloadUid, deviceId, info, licenseTokenParams);
            this.sessions.put(id, session);
        } catch (ConfigParseException e) {
            Log.getStackTraceString(e);
        }
    }
}

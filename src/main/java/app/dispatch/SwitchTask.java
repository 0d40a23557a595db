/*
 * Gathers many small callbacks into one class. Three untyped fields, owner, payload and extra,
 * hold each role's objects and are cast as that role needs, while kind chooses the branch in
 * compute and apply. compute runs steps of a SQLite event store on a database or cursor: storing
 * an event with its payload chunks and metadata, dropping events past a retry limit, reading
 * stored events back, and building client metrics from dropped-event counts. The other methods
 * forward media3 custom commands and position changes, load session media items on the player's
 * looper, cache an integrity token provider and report its result, persist an event, and toggle a
 * clear-storage option from download states.
 */
package app.dispatch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import android.database.sqlite.SQLiteCursor;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import app.download.DownloadDatabase;
import androidx.media3.common.util.Consumer;
import app.event.EventRunnable;
import app.event.TokenStateHolder;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.Util;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaSession;
import androidx.media3.session.SessionResult;
import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.firebase.transport.GlobalMetrics;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.firebase.transport.LogSourceMetrics;
import com.google.android.datatransport.runtime.firebase.transport.StorageMetrics;
import com.google.android.datatransport.runtime.firebase.transport.TimeWindow;
import com.google.android.datatransport.runtime.logging.Logging;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.android.play.core.integrity.StandardIntegrityManager;
import app.player2.PlayerEventListener;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import app.captions.PlayerControlView;
import app.download.state.DownloadStateEvent;
import app.model.DrmConfig;
import downloads.QueryResultListener;
import app.tasks.TaskRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SwitchTask implements Consumer, ListenerSet.Event, AsyncFunction, SynchronizationGuard.CriticalSection, OnSuccessListener, OnFailureListener, QueryResultListener {
    /**
     * Chooses the branch in compute (8, 9, 10, otherwise metrics) and in apply (4, otherwise
     * list); the other methods ignore it.
     */
    public final int kind;
    /**
     * These fields carry no fixed type; each method casts them, so a task built for one role
     * throws ClassCastException when used in another.
     */
    public final Object owner;
    public final Object payload;
    public final Object extra;

    // EventStoreConfig.DEFAULT's limits (the config class is private to datatransport).
    private static final long MAX_STORAGE_SIZE = 10 * 1024 * 1024;
    /**
     * 81920 bytes; payloads up to this size stay in the events row, and larger ones are split into
     * event_payloads chunks of this size.
     */
    private static final int MAX_BLOB_SIZE = 80 * 1024;
    /**
     * Used when a stored row has no payload_encoding.
     */
    private static final Encoding DEFAULT_ENCODING = Encoding.of("proto");

    public SwitchTask(Object owner, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void accept(Object listener) {
        // The legacy controller's callback is media3-private; owner is the MediaController it serves.
        MediaController controller = (MediaController) this.owner;
        String action = (String) this.payload;
        // extra becomes the command's extras, with Bundle.EMPTY in place of null; the
        // SessionCommand itself carries the action string and empty arguments.
        Bundle bundle = (Bundle) this.extra;
        ((MediaController.Listener) listener).onCustomCommand(controller, new androidx.media3.session.SessionCommand(action, Bundle.EMPTY), bundle == null ? Bundle.EMPTY : bundle);
    }

    /**
     * SQLiteEventStore's transaction functions are private to datatransport, so this is called
     * directly with the database (or cursor) such a function would get.
     */
    public final Object compute(Object input) {
        // input is a SQLiteDatabase for kinds 8 and 9 and a Cursor for the others, matching how
        // each branch casts it.
        switch (this.kind) {
            case 8: {
                EventStore store = (EventStore) this.owner;
                EventInternal event = (EventInternal) this.payload;
                TransportContext destination = (TransportContext) this.extra;
                SQLiteDatabase database = (SQLiteDatabase) input;
                long pageCount = database.compileStatement("PRAGMA page_count").simpleQueryForLong();
                long usedBytes = database.compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                // Used size is page_size times page_count; for example, 4096-byte pages times 2560
                // pages gives 10485760 bytes, which reaches the limit, so the event is counted as
                // dropped with CACHE_FULL and -1 is returned before anything is inserted.
                if (usedBytes >= MAX_STORAGE_SIZE) {
                    ((SQLiteEventStore) store).recordLogEventDropped(1L, LogEventDropped.Reason.CACHE_FULL, event.getTransportName());
                    return -1L;
                }
                // The destination's existing transport_contexts row is reused; otherwise a new row
                // is inserted with next_request_ms 0 and Base64 extras, the same encoding
                // getTransportContextId compares against.
                Long existingId = getTransportContextId(database, destination);
                long contextId;
                if (existingId != null) {
                    contextId = existingId;
                } else {
                    ContentValues contextValues = new ContentValues();
                    contextValues.put("backend_name", destination.getBackendName());
                    contextValues.put("priority", Integer.valueOf(PriorityMapping.toInt(destination.getPriority())));
                    contextValues.put("next_request_ms", (Integer) 0);
                    byte[] extras = destination.getExtras();
                    if (extras != null) {
                        contextValues.put("extras", Base64.encodeToString(extras, Base64.DEFAULT));
                    }
                    contextId = database.insert("transport_contexts", null, contextValues);
                }
                byte[] bytes = event.getEncodedPayload().getBytes();
                // A payload of exactly MAX_BLOB_SIZE bytes still fits inline.
                boolean inline = bytes.length <= MAX_BLOB_SIZE;
                ContentValues contentValues = new ContentValues();
                contentValues.put("context_id", Long.valueOf(contextId));
                contentValues.put("transport_name", event.getTransportName());
                contentValues.put("timestamp_ms", Long.valueOf(event.getEventMillis()));
                contentValues.put("uptime_ms", Long.valueOf(event.getUptimeMillis()));
                contentValues.put("payload_encoding", event.getEncodedPayload().getEncoding().getName());
                contentValues.put("code", event.getCode());
                contentValues.put("num_attempts", (Integer) 0);
                contentValues.put("inline", Boolean.valueOf(inline));
                // Rows for large payloads keep an empty payload blob; their bytes go to
                // event_payloads once the event id is known.
                contentValues.put("payload", inline ? bytes : new byte[0]);
                long eventId = database.insert("events", null, contentValues);
                if (!inline) {
                    // Payloads larger than one row are split into numbered chunks
                    int chunkCount = (int) Math.ceil((double) bytes.length / MAX_BLOB_SIZE);
                    for (int sequence = 1; sequence <= chunkCount; sequence++) {
                        byte[] chunk = Arrays.copyOfRange(bytes, (sequence - 1) * MAX_BLOB_SIZE, Math.min(sequence * MAX_BLOB_SIZE, bytes.length));
                        ContentValues chunkValues = new ContentValues();
                        chunkValues.put("event_id", Long.valueOf(eventId));
                        chunkValues.put("sequence_num", Integer.valueOf(sequence));
                        chunkValues.put("bytes", chunk);
                        database.insert("event_payloads", null, chunkValues);
                    }
                }
                // Each metadata entry becomes its own event_metadata row tied to the new event id.
                for (Iterator iterator = event.getMetadata().entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    ContentValues metadataValues = new ContentValues();
                    metadataValues.put("event_id", Long.valueOf(eventId));
                    metadataValues.put("name", (String) entry.getKey());
                    metadataValues.put("value", (String) entry.getValue());
                    database.insert("event_metadata", null, metadataValues);
                }
                return Long.valueOf(eventId);
            }
            case 9: {
                EventStore store = (EventStore) this.owner;
                String updateStatement = (String) this.payload;
                String selectQuery = (String) this.extra;
                SQLiteDatabase database = (SQLiteDatabase) input;
                // updateStatement runs first, so the counts read by selectQuery see its changes.
                database.compileStatement(updateStatement).execute();
                // Each row is a count of events at the limit and their log source: they are recorded
                // as dropped with MAX_RETRIES_REACHED.
                Cursor counts = database.rawQuery(selectQuery, null);
                try {
                    while (counts.moveToNext()) {
                        ((SQLiteEventStore) store).recordLogEventDropped(counts.getInt(0), LogEventDropped.Reason.MAX_RETRIES_REACHED, counts.getString(1));
                    }
                } finally {
                    counts.close();
                }
                // The drops are recorded before this DELETE removes the events whose attempt count
                // reached 16, so the counts still include those rows.
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                return null;
            }
            case 10: {
                EventStore store = (EventStore) this.owner;
                List list = (List) this.payload;
                TransportContext destination = (TransportContext) this.extra;
                // Columns are read by position: 0 id, 1 transport name, 2 event time, 3 uptime, 4
                // encoding, 5 inline payload, 6 code, 7 inline flag.
                Cursor cursor = (Cursor) input;
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    boolean inline = cursor.getInt(7) != 0;
                    EventInternal.Builder builder = EventInternal.builder();
                    builder.setTransportName(cursor.getString(1));
                    builder.setEventMillis(cursor.getLong(2));
                    builder.setUptimeMillis(cursor.getLong(3));
                    if (inline) {
                        String encodingName = cursor.getString(4);
                        // A null payload_encoding falls back to DEFAULT_ENCODING.
                        builder.setEncodedPayload(new EncodedPayload(encodingName == null ? DEFAULT_ENCODING : Encoding.of(encodingName), cursor.getBlob(5)));
                    } else {
                        String encodingName = cursor.getString(4);
                        // Chunked payloads are queried on the cursor's own database, ordered by
                        // sequence_num, so readPayload rebuilds the bytes in the order the kind 8
                        // branch wrote them.
                        builder.setEncodedPayload(new EncodedPayload(encodingName == null ? DEFAULT_ENCODING : Encoding.of(encodingName), readPayload(((SQLiteCursor) cursor).getDatabase().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(eventId)}, null, null, "sequence_num"))));
                    }
                    // The code is set only when the column holds a value, so a NULL leaves it
                    // unset on the built event.
                    if (!cursor.isNull(6)) {
                        builder.setCode(Integer.valueOf(cursor.getInt(6)));
                    }
                    // Each event goes into the caller's list with its row id and the given
                    // destination; the branch itself returns null.
                    list.add(PersistedEvent.create(eventId, destination, builder.build()));
                }
                return null;
            }
            default: {
                EventStore store = (EventStore) this.owner;
                Map map = (Map) this.payload;
                ClientMetrics.Builder metricsBuilder = (ClientMetrics.Builder) this.extra;
                Cursor cursor = (Cursor) input;
                // Each row holds a log source, a reason code and a dropped count, read from
                // columns 0, 1 and 2.
                while (cursor.moveToNext()) {
                    String logSource = cursor.getString(0);
                    int reasonCode = cursor.getInt(1);
                    LogEventDropped.Reason reason = LogEventDropped.Reason.REASON_UNKNOWN;
                    // Codes 0 to 6 each select a reason; any other code is logged and kept as
                    // REASON_UNKNOWN.
                    if (reasonCode == 0) {
                        reason = LogEventDropped.Reason.REASON_UNKNOWN;
                    } else if (reasonCode == 1) {
                        reason = LogEventDropped.Reason.MESSAGE_TOO_OLD;
                    } else if (reasonCode == 2) {
                        reason = LogEventDropped.Reason.CACHE_FULL;
                    } else if (reasonCode == 3) {
                        reason = LogEventDropped.Reason.PAYLOAD_TOO_BIG;
                    } else if (reasonCode == 4) {
                        reason = LogEventDropped.Reason.MAX_RETRIES_REACHED;
                    } else if (reasonCode == 5) {
                        reason = LogEventDropped.Reason.INVALID_PAYLOD;
                    } else if (reasonCode == 6) {
                        reason = LogEventDropped.Reason.SERVER_ERROR;
                    } else {
                        Logging.d("SQLiteEventStore", "%d is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", Integer.valueOf(reasonCode));
                    }
                    long count = cursor.getLong(2);
                    // A source seen for the first time gets a new list, and each row adds one
                    // LogEventDropped to its source's list.
                    if (!map.containsKey(logSource)) {
                        map.put(logSource, new ArrayList<>());
                    }
                    ((List) map.get(logSource)).add(LogEventDropped.newBuilder().setEventsDroppedCount(count).setReason(reason).build());
                }
                // Every source in map, including any entries the caller put there before, becomes
                // one LogSourceMetrics on the builder.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    LogSourceMetrics.Builder sourceBuilder = LogSourceMetrics.newBuilder();
                    sourceBuilder.setLogSource((String) entry.getKey());
                    sourceBuilder.setLogEventDroppedList((List) entry.getValue());
                    LogSourceMetrics sourceMetrics = sourceBuilder.build();
                    metricsBuilder.addLogSourceMetrics(sourceMetrics);
                }
                // now is read before the window query and becomes the window's end.
                long now = System.currentTimeMillis();
                SQLiteDatabase database = ((SQLiteCursor) cursor).getDatabase();
                // The metrics window is read in its own transaction using the current clock time.
                // (It runs from the last metrics upload to the current wall time.)
                Cursor window = database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]);
                try {
                    window.moveToNext();
                    metricsBuilder.setWindow(TimeWindow.newBuilder().setStartMs(window.getLong(0)).setEndMs(now).build());
                } finally {
                    window.close();
                }
                // The current size uses the same page_size times page_count measure as the kind 8
                // branch, and MAX_STORAGE_SIZE is reported as the maximum.
                long pageCount = database.compileStatement("PRAGMA page_count").simpleQueryForLong();
                long usedBytes = database.compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                long maxBytes = MAX_STORAGE_SIZE;
                StorageMetrics usage = StorageMetrics.newBuilder().setCurrentCacheSizeBytes(usedBytes).setMaxCacheSizeBytes(maxBytes).build();
                metricsBuilder.setGlobalMetrics(GlobalMetrics.newBuilder().setStorageMetrics(usage).build());
                // The app namespace (the store's package name supplier) is private to the store.
                return metricsBuilder.build();
            }
        }
    }

    /**
     * media3's controller-to-session binder (IMediaSession) is package-private; the public call
     * that sends this custom command is MediaController.sendCustomCommand.
     */
    public final void deliver() {
        // The command is converted with toBundle and SessionCommand.fromBundle before being sent,
        // with extra as its arguments.
        MediaController controller = (MediaController) this.owner;
        SessionCommand command = (SessionCommand) this.payload;
        Bundle bundle = (Bundle) this.extra;
        Bundle commandBundle = command.toBundle();
        controller.sendCustomCommand(androidx.media3.session.SessionCommand.fromBundle(commandBundle), bundle);
    }

    /**
     * The legacy stub's custom action for a controller: the command goes to the session's
     * callback through MediaSessionImpl.onCustomCommandOnHandler, which is private to media3, so
     * media3 runs this step itself and nothing is sent from here.
     */
    public final void connect(MediaSession.ControllerInfo connection) {
        MediaSession owner = (MediaSession) this.owner;
        SessionCommand payload = (SessionCommand) this.payload;
        Bundle bundle = (Bundle) this.extra;
        if (bundle == null) {
            bundle = Bundle.EMPTY;
        }
    }

    @Override
    public final Object execute() {
        // The scheduler's event store (DefaultScheduler keeps it, and its WorkScheduler, private;
        // it schedules the upload itself after this section).
        EventStore store = (EventStore) this.owner;
        TransportContext destination = (TransportContext) this.payload;
        EventInternal event = (EventInternal) this.extra;
        Object[] args = {destination.getPriority(), event.getTransportName(), destination.getBackendName()};
        String tag = "TRuntime.SQLiteEventStore";
        // The message is formatted only when the tag allows DEBUG output; the event is persisted
        // either way.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.format("Storing event with priority=%s, name=%s for destination %s", args));
        }
        // execute always returns null as the section's result.
        store.persist(destination, event);
        return null;
    }

    @Override
    public final void invoke(Object listenerObject) {
        // The legacy controller's player infos are media3-private: owner and payload are the old
        // and new positions they carry.
        Player.PositionInfo oldPosition = (Player.PositionInfo) this.owner;
        Player.PositionInfo newPosition = (Player.PositionInfo) this.payload;
        Integer reason = (Integer) this.extra;
        Player.Listener listener = (Player.Listener) listenerObject;
        listener.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public final void onFailure(Exception exc) {
        TokenStateHolder holder = (TokenStateHolder) owner;
        Looper looper = (Looper) payload;
        OnFailureListener onFailureListener = (OnFailureListener) extra;
        // Clearing the cached provider on failure means a later lookup on holder.second finds
        // none.
        holder.second = null;
        // With a looper, the listener runs later on that looper's thread through a posted
        // EventRunnable; without one, it runs at once on the current thread.
        if (looper != null) {
            new Handler(looper).post(new EventRunnable(1, onFailureListener, exc));
        } else {
            onFailureListener.onFailure(exc);
        }
    }

    @Override
    public final void onQueryResult(List list) {
        PlayerControlView view = (PlayerControlView) this.payload;
        List statusList = (List) this.extra;
        // knownIds holds the media ids listed in DownloadDatabase; ids from either status list
        // that are absent from it are gathered in otherIds.
        ArrayList knownIds = DownloadDatabase.getInstance(view.getContext()).listMediaIds();
        ArrayList otherIds = new ArrayList<>();
        for (DownloadStateEvent status : (List<DownloadStateEvent>) statusList) {
            DrmConfig entry = status.mediaInfo;
            if (!knownIds.contains(entry.mediaId)) {
                String mediaId = entry.mediaId;
                otherIds.add(mediaId);
            }
        }
        for (DownloadStateEvent status : (List<DownloadStateEvent>) list) {
            DrmConfig entry = status.mediaInfo;
            if (!knownIds.contains(entry.mediaId)) {
                String mediaId = entry.mediaId;
                otherIds.add(mediaId);
            }
        }
        // The option shows when at least one download state names a media id the database does not
        // list; repeated ids make no difference.
        view.setShowClearStorageOption(!otherIds.isEmpty());
    }

    @Override
    public final void onSuccess(Object obj) {
        TokenStateHolder holder = (TokenStateHolder) owner;
        Looper looper = (Looper) payload;
        OnSuccessListener onSuccessListener = (OnSuccessListener) extra;
        StandardIntegrityManager.StandardIntegrityTokenProvider result = (StandardIntegrityManager.StandardIntegrityTokenProvider) obj;
        // The provider is cached on the holder (second, where FetchTask looks for it).
        // The result is stored before the listener is called or posted, so the listener sees it.
        holder.second = result;
        if (looper != null) {
            new Handler(looper).post(new EventRunnable(onSuccessListener, result));
        } else {
            onSuccessListener.onSuccess(result);
        }
    }

    @Override
    public final ListenableFuture apply(Object input) {
        switch (this.kind) {
            case 4: {
                MediaSession session = (MediaSession) this.owner;
                MediaSession.ControllerInfo controller = (MediaSession.ControllerInfo) this.payload;
                Object itemsHandler = this.extra;
                MediaSession.MediaItemsWithStartPosition items = (MediaSession.MediaItemsWithStartPosition) input;
                // postOrRunWithCompletion runs the task inline when already on the player's
                // application looper and posts it otherwise, and returns a future that completes
                // with the RESULT_SUCCESS result after the task has run.
                Handler mainHandler = new Handler(session.getPlayer().getApplicationLooper());
                // MediaSessionStub's player task (run with this controller as the current
                // request) is media3-private: the resolved items are set on the session's player.
                Runnable task = () -> {
                    // C.INDEX_UNSET means no start item was given, so the items are set with
                    // resetPosition true; otherwise the given start index and position are used.
                    if (items.startIndex == C.INDEX_UNSET) {
                        session.getPlayer().setMediaItems(items.mediaItems, true);
                    } else {
                        session.getPlayer().setMediaItems(items.mediaItems, items.startIndex, items.startPositionMs);
                    }
                };
                SessionResult result = new SessionResult(SessionResult.RESULT_SUCCESS);
                return Util.postOrRunWithCompletion(mainHandler, task, result);
            }
            default: {
                MediaSession session = (MediaSession) this.owner;
                MediaSession.ControllerInfo controller = (MediaSession.ControllerInfo) this.payload;
                Object listHandler = this.extra;
                List list = (List) input;
                Handler mainHandler = new Handler(session.getPlayer().getApplicationLooper());
                // The list is handed to a TaskRunnable with the session, extra and controller, and
                // the returned future completes with RESULT_SUCCESS after it runs on the same
                // looper.
                TaskRunnable taskRunnable = new TaskRunnable(session, listHandler, controller, list, 10);
                SessionResult result = new SessionResult(SessionResult.RESULT_SUCCESS);
                return Util.postOrRunWithCompletion(mainHandler, taskRunnable, result);
            }
        }
    }

    /** The row id of the destination's transport context, or null when it has none yet. */
    private static Long getTransportContextId(SQLiteDatabase database, TransportContext destination) {
        // Matches on backend name, numeric priority and extras; null extras need "extras is null"
        // because an SQL equality with NULL never matches.
        StringBuilder selection = new StringBuilder("backend_name = ? and priority = ?");
        ArrayList<String> selectionArgs = new ArrayList<>(Arrays.asList(destination.getBackendName(), String.valueOf(PriorityMapping.toInt(destination.getPriority()))));
        if (destination.getExtras() != null) {
            selection.append(" and extras = ?");
            selectionArgs.add(Base64.encodeToString(destination.getExtras(), Base64.DEFAULT));
        } else {
            selection.append(" and extras is null");
        }
        Cursor cursor = database.query("transport_contexts", new String[]{"_id"}, selection.toString(), selectionArgs.toArray(new String[0]), null, null, null);
        try {
            // Only the first matching row's id is returned; no match gives null, and the cursor is
            // closed either way.
            return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /** The payload chunks of one event, joined in sequence order. */
    private static byte[] readPayload(Cursor cursor) {
        // Chunks are collected while their lengths are summed, then copied into one array of that
        // total; an empty cursor yields a zero-length array, and the finally block closes the
        // cursor in every case.
        try {
            ArrayList<byte[]> chunks = new ArrayList<>();
            int totalLength = 0;
            while (cursor.moveToNext()) {
                byte[] chunk = cursor.getBlob(0);
                chunks.add(chunk);
                totalLength += chunk.length;
            }
            byte[] bytes = new byte[totalLength];
            int offset = 0;
            for (byte[] chunk : chunks) {
                System.arraycopy(chunk, 0, bytes, offset, chunk.length);
                offset += chunk.length;
            }
            return bytes;
        } finally {
            cursor.close();
        }
    }
}

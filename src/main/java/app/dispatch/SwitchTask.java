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

import app.clock.TimeSource;
import app.common.ValueHolder;
import app.dispatch2.UploadScheduler;
import app.download.DownloadDatabase;
import app.encoding.PayloadEncoding;
import app.event.EventRunnable;
import app.event.TokenStateHolder;
import app.eventstore.EventStore;
import app.eventstore.StoreCursorFunction;
import app.eventstore.StoreFunction;
import app.eventstore.StoreLimits;
import app.eventstore.StoredEvent;
import app.futures.AsyncTransform;
import app.futures.ResultFuture;
import app.futures.SettableResult;
import app.holders.MetricsHolder;
import app.holders.PairHolder;
import app.lambdas.CursorFunction;
import app.lambdas.DropRecorder;
import app.logging.LogUtil;
import app.model.DrmConfig;
import app.metrics.DiskUsage;
import app.metrics.DropReason;
import app.metrics.DroppedEventCount;
import app.metrics.MetricsWindow;
import app.metrics.OverallMetrics;
import app.metrics.SourceMetrics;
import app.metrics.StoreMetrics;
import app.player2.PlaybackPosition;
import app.player2.PlayerEventListener;
import app.priority.PriorityCodes;
import app.results.QueryResult;
import app.scheduling.DispatchScheduler;
import app.download.state.DownloadStateEvent;
import downloads.QueryResultListener;
import app.sync.GuardedSection;
import app.tasks.TaskRunnable;
import app.transport.EncodedData;
import app.transport.TransportDestination;
import app.transport.TransportEvent;
import app.util.AppUtil;
import app.util.ListenerEvent;
import app.util.ValueConsumer;
import app.views.StorageSettingsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One class serves many callback interfaces; kind, owner, payload and extra are read under casts
 * that depend on which interface method is called, so construct it only with the types that method
 * expects.
 */
public final class SwitchTask implements RemoteTask, ValueConsumer, ListenerEvent, ConnectionTask, AsyncTransform, GuardedSection, StoreFunction, OnSuccessListener, OnFailureListener, QueryResultListener {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final Object extra;

    public SwitchTask(Object owner, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void accept(Object obj) {
        RemoteController controller = (RemoteController) this.owner;
        String action = (String) this.payload;
        Bundle bundle = (Bundle) this.extra;
        ((CommandReceiver) obj).onCustomCommand(controller.connection.controllerInfo, new CustomCommand(action, Bundle.EMPTY), bundle == null ? Bundle.EMPTY : bundle);
    }

    @Override
    public final Object compute(Object input) {
        // Kind picks the store operation: 8 inserts an event, 9 runs an update then a cleanup, 10
        // reads event rows, and any other value builds store metrics.
        switch (this.kind) {
            case 8: {
                EventStore store = (EventStore) this.owner;
                TransportEvent event = (TransportEvent) this.payload;
                TransportDestination destination = (TransportDestination) this.extra;
                SQLiteDatabase database = (SQLiteDatabase) input;
                // Used size is page_size times page_count, e.g. 4096-byte pages times 2500 pages
                // gives 10,240,000 bytes.
                long pageCount = store.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long usedBytes = store.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                StoreLimits limits = store.config;
                // When the store is full, the event is recorded as dropped with CACHE_FULL and -1
                // is returned instead of a row id.
                if (usedBytes >= limits.maxStorageSize) {
                    store.inTransaction(new DropRecorder(event.transportName, DropReason.CACHE_FULL, 1L));
                    return -1L;
                }
                // A transport context row is reused when one already matches the destination, so
                // each destination gets at most one context.
                Long existingId = EventStore.getTransportContextId(database, destination);
                long contextId;
                if (existingId != null) {
                    contextId = existingId;
                } else {
                    ContentValues contextValues = new ContentValues();
                    contextValues.put("backend_name", destination.backendName);
                    contextValues.put("priority", Integer.valueOf(PriorityCodes.toValue(destination.priority)));
                    contextValues.put("next_request_ms", (Integer) 0);
                    byte[] extras = destination.extras;
                    if (extras != null) {
                        // Extras are stored as Base64 text; the context row has no extras value
                        // when the destination has none.
                        contextValues.put("extras", Base64.encodeToString(extras, 0));
                    }
                    contextId = database.insert("transport_contexts", null, contextValues);
                }
                byte[] bytes = event.payload.bytes;
                int maxBlobSize = limits.maxBlobSize;
                // A payload of exactly maxBlobSize bytes still fits inline.
                boolean inline = bytes.length <= maxBlobSize;
                ContentValues contentValues = new ContentValues();
                contentValues.put("context_id", Long.valueOf(contextId));
                contentValues.put("transport_name", event.transportName);
                contentValues.put("timestamp_ms", Long.valueOf(event.eventMillis));
                contentValues.put("uptime_ms", Long.valueOf(event.uptimeMillis));
                contentValues.put("payload_encoding", event.payload.encoding.name);
                contentValues.put("code", event.code);
                contentValues.put("num_attempts", (Integer) 0);
                contentValues.put("inline", Boolean.valueOf(inline));
                // Non-inline events keep an empty payload in the row; the bytes live only in
                // event_payloads.
                contentValues.put("payload", inline ? bytes : new byte[0]);
                long insert = database.insert("events", null, contentValues);
                if (!inline) {
                    // Payloads larger than one row are split into numbered chunks
                    int chunkCount = (int) Math.ceil((double) bytes.length / maxBlobSize);
                    // Sequence numbers start at 1, and readers order chunks by sequence_num to
                    // rebuild the payload.
                    for (int sequence = 1; sequence <= chunkCount; sequence++) {
                        byte[] chunk = Arrays.copyOfRange(bytes, (sequence - 1) * maxBlobSize, Math.min(sequence * maxBlobSize, bytes.length));
                        ContentValues chunkValues = new ContentValues();
                        chunkValues.put("event_id", Long.valueOf(insert));
                        chunkValues.put("sequence_num", Integer.valueOf(sequence));
                        chunkValues.put("bytes", chunk);
                        database.insert("event_payloads", null, chunkValues);
                    }
                }
                // Each metadata entry becomes its own row keyed by the new event id.
                for (Iterator iterator = Collections.unmodifiableMap(event.metadata).entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    ContentValues metadataValues = new ContentValues();
                    metadataValues.put("event_id", Long.valueOf(insert));
                    metadataValues.put("name", (String) entry.getKey());
                    metadataValues.put("value", (String) entry.getValue());
                    database.insert("event_metadata", null, metadataValues);
                }
                return Long.valueOf(insert);
            }
            case 9: {
                EventStore store = (EventStore) this.owner;
                String updateStatement = (String) this.payload;
                String selectQuery = (String) this.extra;
                SQLiteDatabase database = (SQLiteDatabase) input;
                // The update runs first so the select sees its effects, and the delete runs last.
                database.compileStatement(updateStatement).execute();
                EventStore.tryWithCursor(database.rawQuery(selectQuery, null), new StoreCursorFunction(store, 2));
                // Events that have reached 16 attempts are removed.
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                return null;
            }
            case 10: {
                EventStore store = (EventStore) this.owner;
                List list = (List) this.payload;
                TransportDestination destination = (TransportDestination) this.extra;
                Cursor cursor = (Cursor) input;
                // Column order is fixed by the caller's query: 0 id, 1 transport name, 2 and 3
                // times, 4 encoding, 5 payload, 6 code, 7 inline flag.
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    boolean inline = cursor.getInt(7) != 0;
                    androidx.appcompat.widget.w_2 builder = new androidx.appcompat.widget.w_2(4);
                    builder.f = new HashMap<>();
                    builder.t(cursor.getString(1));
                    builder.d = cursor.getLong(2);
                    builder.e = cursor.getLong(3);
                    if (inline) {
                        String encodingName = cursor.getString(4);
                        // A null encoding name falls back to the store's default encoding.
                        builder.r(new EncodedData(encodingName == null ? EventStore.DEFAULT_ENCODING : new PayloadEncoding(encodingName), cursor.getBlob(5)));
                    } else {
                        String encodingName = cursor.getString(4);
                        // Chunked payloads are fetched in sequence_num order and joined back into
                        // one byte array.
                        builder.r(new EncodedData(encodingName == null ? EventStore.DEFAULT_ENCODING : new PayloadEncoding(encodingName), (byte[]) EventStore.tryWithCursor(store.getDatabase().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(eventId)}, null, null, "sequence_num"), new CursorFunction(18))));
                    }
                    // The code is set only when the column is not NULL.
                    if (!cursor.isNull(6)) {
                        builder.b = Integer.valueOf(cursor.getInt(6));
                    }
                    list.add(new StoredEvent(eventId, destination, builder.h()));
                }
                return null;
            }
            default: {
                EventStore store = (EventStore) this.owner;
                Map map = (Map) this.payload;
                MetricsHolder holder = (MetricsHolder) this.extra;
                Cursor cursor = (Cursor) input;
                while (cursor.moveToNext()) {
                    String logSource = cursor.getString(0);
                    int reasonCode = cursor.getInt(1);
                    DropReason reason = DropReason.REASON_UNKNOWN;
                    // Codes 0 to 6 map to drop reasons; any other code is logged and counted as
                    // REASON_UNKNOWN.
                    if (reasonCode == 0) {
                        reason = DropReason.REASON_UNKNOWN;
                    } else if (reasonCode == 1) {
                        reason = DropReason.MESSAGE_TOO_OLD;
                    } else if (reasonCode == 2) {
                        reason = DropReason.CACHE_FULL;
                    } else if (reasonCode == 3) {
                        reason = DropReason.PAYLOAD_TOO_BIG;
                    } else if (reasonCode == 4) {
                        reason = DropReason.MAX_RETRIES_REACHED;
                    } else if (reasonCode == 5) {
                        reason = DropReason.INVALID_PAYLOD;
                    } else if (reasonCode == 6) {
                        reason = DropReason.SERVER_ERROR;
                    } else {
                        LogUtil.log("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", Integer.valueOf(reasonCode));
                    }
                    long count = cursor.getLong(2);
                    // Counts are grouped by log source, so one source may hold several reasons.
                    if (!map.containsKey(logSource)) {
                        map.put(logSource, new ArrayList<>());
                    }
                    ((List) map.get(logSource)).add(new DroppedEventCount(count, reason));
                }
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    PairHolder pair = new PairHolder(11);
                    pair.first = (String) entry.getKey();
                    pair.second = (List) entry.getValue();
                    SourceMetrics sourceMetrics = new SourceMetrics((String) pair.first, Collections.unmodifiableList((List) pair.second));
                    ((List) holder.second).add(sourceMetrics);
                }
                long now = ((TimeSource) store.clock).now();
                // The metrics window is read in its own transaction using the current clock time.
                holder.first = (MetricsWindow) store.inTransaction(new StoreQuery(now, 3));
                ValueHolder usage = new ValueHolder(25);
                long pageCount = store.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long usedBytes = store.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                // The reported maximum is the default limit, not store.config, so it can differ
                // from the limit used when inserting.
                long maxBytes = StoreLimits.DEFAULT.maxStorageSize;
                usage.value = new DiskUsage(usedBytes, maxBytes);
                holder.third = new OverallMetrics((DiskUsage) usage.value);
                holder.fourth = (String) store.packageNameSupplier.get();
                return new StoreMetrics((MetricsWindow) holder.first, Collections.unmodifiableList((List) holder.second), (OverallMetrics) holder.third, (String) holder.fourth);
            }
        }
    }

    @Override
    public final void deliver(SessionBinder binder, int sequence) throws RemoteException {
        ControllerBase controller = (ControllerBase) this.owner;
        CustomCommand command = (CustomCommand) this.payload;
        Bundle bundle = (Bundle) this.extra;
        Bundle commandBundle = command.toBundle();
        binder.sendCustomCommand(controller.controllerStub, sequence, commandBundle, bundle);
    }

    @Override
    public final void connect(ConnectedController connection) {
        SessionStub owner = (SessionStub) this.owner;
        CustomCommand payload = (CustomCommand) this.payload;
        Bundle bundle = (Bundle) this.extra;
        if (bundle == null) {
            bundle = Bundle.EMPTY;
        }
        owner.sessionImpl.handleCustomCommand(bundle, connection, payload);
    }

    @Override
    public final Object execute() {
        DispatchScheduler scheduler = (DispatchScheduler) this.owner;
        TransportDestination destination = (TransportDestination) this.payload;
        TransportEvent event = (TransportEvent) this.extra;
        EventStore store = (EventStore) scheduler.eventStore;
        Object[] args = {destination.priority, event.transportName, destination.backendName};
        String tag = LogUtil.tagFor("SQLiteEventStore");
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, String.format("Storing event with priority=%s, name=%s for destination %s", args));
        }
        ((Long) store.inTransaction(new SwitchTask(store, event, destination, 8))).longValue();
        ((UploadScheduler) scheduler.uploadScheduler).schedule(destination, 1, false);
        return null;
    }

    @Override
    public final void invoke(Object obj) {
        androidx.appcompat.widget.w_2 oldState = (androidx.appcompat.widget.w_2) this.owner;
        androidx.appcompat.widget.w_2 newState = (androidx.appcompat.widget.w_2) this.payload;
        Integer reason = (Integer) this.extra;
        PlayerEventListener listener = (PlayerEventListener) obj;
        PlaybackPosition oldPosition = ((PlayerSnapshot) oldState.a).positionState.position;
        PlaybackPosition newPosition = ((PlayerSnapshot) newState.a).positionState.position;
        listener.onPositionChanged(reason, oldPosition, newPosition);
    }

    @Override
    public final void onFailure(Exception exc) {
        TokenStateHolder holder = (TokenStateHolder) owner;
        Looper looper = (Looper) payload;
        OnFailureListener onFailureListener = (OnFailureListener) extra;
        // A failure clears any earlier result before the listener hears of it.
        holder.result = null;
        // With a looper the listener runs on that looper's thread; without one it runs at once on
        // the calling thread.
        if (looper != null) {
            new Handler(looper).post(new EventRunnable(1, onFailureListener, exc));
        } else {
            onFailureListener.onFailure(exc);
        }
    }

    @Override
    public final void onQueryResult(List list) {
        StorageSettingsView view = (StorageSettingsView) this.payload;
        List statusList = (List) this.extra;
        // The clear-storage option is shown only if some status refers to a media id not in the
        // download database.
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
        view.setShowClearStorageOption(!otherIds.isEmpty());
    }

    @Override
    public final void onSuccess(Object obj) {
        TokenStateHolder holder = (TokenStateHolder) owner;
        Looper looper = (Looper) payload;
        OnSuccessListener onSuccessListener = (OnSuccessListener) extra;
        QueryResult result = (QueryResult) obj;
        // The result is stored before the listener is called or posted, so the listener sees it.
        holder.result = result;
        if (looper != null) {
            new Handler(looper).post(new EventRunnable(onSuccessListener, result));
        } else {
            onSuccessListener.onSuccess(result);
        }
    }

    @Override
    public final ResultFuture apply(Object obj) {
        switch (this.kind) {
            case 4: {
                SessionImpl session = (SessionImpl) this.owner;
                ConnectedController controller = (ConnectedController) this.payload;
                ResolvedItemsHandler itemsHandler = (ResolvedItemsHandler) this.extra;
                ResolvedItems items = (ResolvedItems) obj;
                Handler mainHandler = session.mainHandler;
                androidx.emoji2.text.n_2 task = new androidx.emoji2.text.n_2(session, itemsHandler, items, 19);
                ControllerTaskRunnable runnable = new ControllerTaskRunnable(session, controller, task);
                TaskResult result = new TaskResult(0);
                SettableResult future = new SettableResult();
                // The work runs on the session's main handler, directly or posted, and the
                // returned future completes there.
                AppUtil.postOrRun(mainHandler, new androidx.emoji2.text.n_2(future, runnable, result, 5));
                return future;
            }
            default: {
                SessionImpl session = (SessionImpl) this.owner;
                ConnectedController controller = (ConnectedController) this.payload;
                ItemListHandler listHandler = (ItemListHandler) this.extra;
                List list = (List) obj;
                Handler mainHandler = session.mainHandler;
                TaskRunnable taskRunnable = new TaskRunnable(session, listHandler, controller, list, 10);
                ControllerTaskRunnable runnable = new ControllerTaskRunnable(session, controller, taskRunnable);
                TaskResult result = new TaskResult(0);
                SettableResult future = new SettableResult();
                AppUtil.postOrRun(mainHandler, new androidx.emoji2.text.n_2(future, runnable, result, 5));
                return future;
            }
        }
    }
}

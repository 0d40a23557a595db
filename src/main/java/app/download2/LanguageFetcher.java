/*
 * Serves several unrelated roles through four untyped fields whose meaning is set by the
 * constructor used, so each group of methods needs the matching constructor or its casts throw
 * ClassCastException. Media and DRM listener callbacks rebind cached event dispatchers to the
 * event's window and period, then forward the event. Controller methods keep a key-to-controller
 * map and a controller-to-record map under one lock, and drain each record's task queue on the
 * player's application looper. Other constructors back Room delete statements, a Provider of a
 * WorkInitializer, a Gson constructor-free allocator, a language metadata request and an emoji
 * metadata index.
 */
package app.download2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.Language;
import androidx.collection.ArrayMap;

import androidx.constraintlayout.core.SolverVariable;

import androidx.core.util.Pools;

import androidx.emoji2.text.MetadataRepo;

import androidx.emoji2.text.flatbuffer.MetadataList;

import androidx.media3.common.Player;
import androidx.media3.common.util.Assertions;

import androidx.media3.common.util.Util;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.source.LoadEventInfo;

import androidx.media3.exoplayer.source.MediaLoadData;

import player.core.DirectFetcher;

import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.session.MediaSession;

import androidx.media3.session.MediaSession.ControllerInfo;

import androidx.media3.session.SessionCommands;

import androidx.room.RoomDatabase;

import app.text.StatusListener;

import androidx.room.EntityInsertionAdapter;

import androidx.room.SharedSQLiteStatement;

import androidx.work.Data;

import androidx.work.impl.model.WorkProgress;

import androidx.sqlite.db.SupportSQLiteStatement;
import app.dispatch2.TaskDispatcher;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.common.collect.ImmutableList;

import com.google.gson.internal.ObjectConstructor;
import app.dispatch.SessionCommand;

import com.google.gson.internal.UnsafeAllocator;

import java.util.ArrayDeque;

import java.util.Deque;

import javax.inject.Provider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LanguageFetcher implements MediaSourceEventListener, DrmSessionEventListener, Provider, ObjectConstructor {
    /**
     * Depending on the constructor this is a Context, a pool or null, the executor Provider, the
     * RoomDatabase, the lock object guarding both controller maps, the emoji MetadataList, the
     * Gson allocator, or a caller-supplied object.
     */
    public Object context;
    /**
     * Holds the media event dispatcher for the last window and period, the key-to-controller map,
     * the WorkProgress insertion adapter, the emoji id char buffer, the raw class for Gson, a
     * list, a pool, a provider, or a label.
     */
    public Object tag;
    /**
     * Holds the DRM event dispatcher, the controller-to-record map, the delete statement that
     * takes one id, the MetadataRepo, the Gson target Type, a pool or provider, or the last
     * Language passed to fetchLanguages.
     */
    public Object state;
    /**
     * Holds the StatusListener, a weak reference to the MediaSession, the delete statement without
     * arguments, the Typeface, the Gson context, the guard Provider, or the original media
     * dispatcher.
     */
    public Object callbacks;

    /**
     * Prepares a language fetch: the listener made here is the one fetchLanguages hands to the
     * request, and state stays unset until fetchLanguages stores its parameters.
     */
    public LanguageFetcher(Context context) {
        this.tag = "LanguageFetcher";
        this.callbacks = new StatusListener(this, 29);
        this.context = context;
    }

    /**
     * DRM events go through the dispatcher held in state, only after updateWindowAndPeriod has
     * bound it to this window and period.
     */
    @Override
    public final void onDrmKeysRemoved(final int windowIndex, final MediaPeriodId mediaPeriodId) {
        if (this.updateWindowAndPeriod(windowIndex, mediaPeriodId)) {
            ((DrmSessionEventListener.EventDispatcher) this.state).drmKeysRemoved();
        }
    }

    /**
     * Makes the cached dispatchers match the event: each is replaced through withParameters only
     * when its window index or period id differs, so repeated events for the same period reuse it.
     * Example: tag bound to window 0 with no period; an event for window 2 with period p replaces
     * tag and state with copies bound to (2, p); a second event for (2, p) changes nothing.
     * Callers forward the event only when this returns true.
     */
    public final boolean updateWindowAndPeriod(final int windowIndex, final MediaPeriodId mediaPeriodId) {
        // CompositeMediaSource's child-to-parent mappings are protected, so the child's window
        // index and period id are used as they come.
        MediaPeriodId childPeriodId;
        if (mediaPeriodId != null) {
            childPeriodId = mediaPeriodId;
            if (childPeriodId == null) {
                return false;
            }
        } else {
            childPeriodId = null;
        }
        MediaSourceEventListener.EventDispatcher eventDispatcher = (MediaSourceEventListener.EventDispatcher) this.tag;
        // Util.areEqual treats two null period ids as equal, so events without a period do not
        // rebuild the dispatcher.
        if (eventDispatcher.windowIndex != windowIndex || !Util.areEqual(eventDispatcher.mediaPeriodId, childPeriodId)) {
            this.tag = eventDispatcher.withParameters(windowIndex, childPeriodId);
        }
        DrmSessionEventListener.EventDispatcher drmDispatcher = (DrmSessionEventListener.EventDispatcher) this.state;
        if (drmDispatcher.windowIndex != windowIndex || !Util.areEqual(drmDispatcher.mediaPeriodId, childPeriodId)) {
            this.state = drmDispatcher.withParameters(windowIndex, childPeriodId);
        }
        return true;
    }

    @Override
    public final void onDrmSessionManagerError(final int windowIndex, final MediaPeriodId mediaPeriodId, final Exception ex) {
        if (this.updateWindowAndPeriod(windowIndex, mediaPeriodId)) {
            ((DrmSessionEventListener.EventDispatcher) this.state).drmSessionManagerError(ex);
        }
    }

    /**
     * Hands back the load data with the child's media start and end times; a new MediaLoadData
     * copying every other field is built only when those times differ from the input's, otherwise
     * the input object itself is returned.
     */
    public final MediaLoadData adjustTimestamps(final MediaLoadData mediaLoadData, final MediaPeriodId mediaPeriodId) {
        // The child's media times are used as they come (the parent's mapping is protected).
        final long startTimeMs = mediaLoadData.mediaStartTimeMs;
        final long endTimeMs = mediaLoadData.mediaEndTimeMs;
        if (startTimeMs == mediaLoadData.mediaStartTimeMs && endTimeMs == mediaLoadData.mediaEndTimeMs) {
            return mediaLoadData;
        }
        return new MediaLoadData(mediaLoadData.dataType, mediaLoadData.trackType, mediaLoadData.trackFormat,
                mediaLoadData.trackSelectionReason, mediaLoadData.trackSelectionData, startTimeMs, endTimeMs);
    }

    /**
     * Removes the controller from both maps inside the lock, so lookups by key and by controller
     * stay consistent; an unknown controller is ignored. The record's list is cleared after
     * leaving the lock, and nothing further happens once the session has been garbage-collected.
     */
    public final void releaseSession(ControllerInfo session) {
        ConnectedController record;
        synchronized (context) {
            record = (ConnectedController) ((ArrayMap) state).remove(session);
            if (record == null) {
                return;
            }
            ((ArrayMap) tag).remove(record.key);
        }

        record.futureManager.clear();
        MediaSession sessionImpl = (MediaSession) ((WeakReference) callbacks).get();
        if (sessionImpl == null) {
            return;
        }

        // The session's disconnect callback is not public API; nothing more is posted.
    }

    @Override
    public final void onDrmKeysLoaded(final int windowIndex, final MediaPeriodId mediaPeriodId) {
        if (this.updateWindowAndPeriod(windowIndex, mediaPeriodId)) {
            ((DrmSessionEventListener.EventDispatcher) this.state).drmKeysLoaded();
        }
    }

    /**
     * Starts a request for the metadata of params: the parameters are kept in state, the address
     * is a base read from a system property (with a built-in default) plus a path ending in
     * params.id, and the reply goes to the listener made in the constructor.
     */
    public final void fetchLanguages(Language params) {
        this.state = params;
        String url = System.getProperty("welnevio.platform", "https://meta.videoservice.example") + "/api/meta/language/" + params.id;
        DirectFetcher fetcher = new DirectFetcher();
        StatusListener listener = (StatusListener) callbacks;
        // Every request field is set before the task is posted to the worker handler, and replies
        // come back through a handler on the calling thread's looper.
        synchronized (fetcher) {
            fetcher.callbackHandler = new Handler(Looper.myLooper());
            fetcher.url = url;
            fetcher.method = 2;
            fetcher.payload = "LanguageFetcher";
            fetcher.listener = listener;
            fetcher.workerHandler.post(new TaskDispatcher(fetcher, 10));
        }
    }

    /**
     * Load events go through the media dispatcher in tag, with the load data passed through
     * adjustTimestamps.
     */
    @Override
    public final void onLoadStarted(final int windowIndex, final MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
        if (this.updateWindowAndPeriod(windowIndex, mediaPeriodId)) {
            ((MediaSourceEventListener.EventDispatcher) this.tag).loadStarted(loadEventInfo, this.adjustTimestamps(mediaLoadData, mediaPeriodId));
        }
    }

    /**
     * Registers a controller under key; if key is already registered, the first controller is kept
     * and only its session and player commands are replaced, so the controller passed in is not
     * stored. A new record starts with an empty list and no pending commands.
     */
    public final void addSession(Object key, ControllerInfo controller, SessionCommands sessionCommands, Player.Commands playerCommands) {
        synchronized (context) {
            ControllerInfo existing = getSessionForKey(key);
            if (existing == null) {
                ((ArrayMap) tag).put(key, controller);
                ((ArrayMap) state).put(controller, new ConnectedController(key, new ArrayList(), sessionCommands, playerCommands));
            } else {
                ConnectedController record = (ConnectedController) ((ArrayMap) state).getOrDefault(existing, null);
                // A controller found by key must have a record, which this enforces by throwing.
                Assertions.checkNotNull(record);
                record.sessionCommands = sessionCommands;
                record.playerCommands = playerCommands;
            }
        }
    }

    /**
     * Adds command to the controller's pending commands and queues task without running it; queued
     * tasks run only after flushPendingCommands starts a drain. A controller with no record is
     * ignored. Example: pending {1} plus command 5 gives pending {1, 5}.
     */
    public final void addPendingTask(ControllerInfo session, int command, Runnable task) {
        synchronized (context) {
            ConnectedController record = (ConnectedController) ((ArrayMap) state).getOrDefault(session, null);
            if (record != null) {
                Player.Commands pending = record.pendingCommands;
                // Player.Commands is immutable, so a new set is built from the old one plus
                // command.
                Player.Commands.Builder builder = new Player.Commands.Builder();
                builder.addAll(pending);
                builder.add(command);
                record.pendingCommands = builder.build();
                record.taskQueue.add(task);
            }
        }
    }

    /**
     * error and wasCanceled are passed on unchanged after the rebind.
     */
    @Override
    public final void onLoadError(final int windowIndex, final MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData, final IOException error, final boolean wasCanceled) {
        if (this.updateWindowAndPeriod(windowIndex, mediaPeriodId)) {
            ((MediaSourceEventListener.EventDispatcher) this.tag).loadError(loadEventInfo, this.adjustTimestamps(mediaLoadData, mediaPeriodId), error, wasCanceled);
        }
    }

    @Override
    public final void onDrmKeysRestored(final int windowIndex, final MediaPeriodId mediaPeriodId) {
        if (this.updateWindowAndPeriod(windowIndex, mediaPeriodId)) {
            ((DrmSessionEventListener.EventDispatcher) this.state).drmKeysRestored();
        }
    }

    @Override
    public final void onUpstreamDiscarded(final int windowIndex, final MediaPeriodId mediaPeriodId, final MediaLoadData mediaLoadData) {
        if (this.updateWindowAndPeriod(windowIndex, mediaPeriodId)) {
            ((MediaSourceEventListener.EventDispatcher) this.tag).upstreamDiscarded(this.adjustTimestamps(mediaLoadData, mediaPeriodId));
        }
    }

    /**
     * Builds a WorkInitializer from the four providers in the order executor, event store,
     * scheduler and guard; every call asks each provider again.
     */
    @Override
    public final Object get() {
        Executor executor = (Executor) ((Provider) this.context).get();
        EventStore eventStore = (EventStore) ((Provider) this.tag).get();
        WorkScheduler scheduler = (WorkScheduler) ((Provider) this.state).get();
        SynchronizationGuard guard = (SynchronizationGuard) ((Provider) this.callbacks).get();
        return WorkInitializer_Factory.newInstance(executor, eventStore, scheduler, guard);
    }

    /**
     * Allocates an instance of the raw class in tag through the allocator chosen by the
     * three-argument constructor, without running a constructor; any failure is rethrown as a
     * RuntimeException naming the Type in state.
     */
    @Override
    public final Object construct() {
        try {
            return ((UnsafeAllocator) this.context).newInstance((Class) this.tag);
        }
        catch (Exception exception) {
            throw new RuntimeException("Unable to invoke no-args constructor for " + this.state + ". Registering an InstanceCreator with Gson for this type may fix this problem.", exception);
        }
    }

    /**
     * Runs the shared single-id delete statement; calling it on the main thread makes
     * assertNotMainThread throw. A null id is bound as SQL NULL. The transaction is ended and the
     * statement released in finally, and setTransactionSuccessful is reached only when the delete
     * did not throw, so a failed delete is rolled back.
     */
    public final void deleteById(final String id) {
        ((RoomDatabase) context).assertNotMainThread();
        SupportSQLiteStatement statement = ((SharedSQLiteStatement) state).acquire();
        if (id == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1, id);
        }
        ((RoomDatabase) context).beginTransaction();
        try {
            statement.executeUpdateDelete();
            ((RoomDatabase) context).setTransactionSuccessful();
        } finally {
            ((RoomDatabase) context).endTransaction();
            ((SharedSQLiteStatement) state).release(statement);
        }
    }

    /**
     * Same pattern as deleteById, using the statement in callbacks, which binds no arguments.
     */
    public final void deleteAll() {
        ((RoomDatabase) context).assertNotMainThread();
        final SupportSQLiteStatement statement = ((SharedSQLiteStatement) callbacks).acquire();
        ((RoomDatabase) context).beginTransaction();
        try {
            statement.executeUpdateDelete();
            ((RoomDatabase) context).setTransactionSuccessful();
        }
        finally {
            ((RoomDatabase) context).endTransaction();
            ((SharedSQLiteStatement) callbacks).release(statement);
        }
    }

    // Runs the queued tasks of a controller one after another on the session's handler.
    public final void runQueuedTasks(ConnectedController record) {
        // Returns with running left as it is when the session has been collected.
        MediaSession sessionImpl = (MediaSession) ((WeakReference) callbacks).get();
        if (sessionImpl == null) {
            return;
        }
        // continueRunning carries back the fact that a task ran synchronously, so the loop goes on
        // instead of recursing for every task.
        AtomicBoolean continueRunning = new AtomicBoolean(true);
        while (continueRunning.get()) {
            // Cleared before each task so the loop stops unless that task finishes inside
            // postOrRun.
            continueRunning.set(false);
            Runnable task = (Runnable) record.taskQueue.poll();
            // An empty queue ends the drain and clears running, so the next flush starts a new
            // one.
            if (task == null) {
                record.running = false;
                return;
            }
            // Example: on the looper's own thread postOrRun runs the task at once while this flag
            // is still true, so the loop takes the next task; from another thread the task is
            // posted, the flag turns false at the end of this pass, and the task's later run calls
            // runQueuedTasks to continue.
            AtomicBoolean runningSynchronously = new AtomicBoolean(true);
            ControllerInfo session = getSessionForKey(record.key);
            // When the task completes while still inside postOrRun the loop goes on; otherwise the
            // completed task starts the next drain itself.
            Runnable runnable = () -> {
                task.run();
                if (runningSynchronously.get()) {
                    continueRunning.set(true);
                } else {
                    runQueuedTasks(record);
                }
            };
            // Util.postOrRun runs the runnable directly when the handler's looper belongs to the
            // current thread, and posts it otherwise.
            Util.postOrRun(new Handler(sessionImpl.getPlayer().getApplicationLooper()), runnable);
            runningSynchronously.set(false);
        }
    }

    /**
     * Resets the controller's pending commands to empty, queues a task after any already waiting,
     * and starts a drain unless one is running; unknown controllers are ignored. The drain starts
     * with the lock held, so tasks that run synchronously run under it.
     */
    public final void flushPendingCommands(ControllerInfo session) {
        synchronized (context) {
            ConnectedController record = (ConnectedController) ((ArrayMap) state).getOrDefault(session, null);
            if (record == null) {
                return;
            }
            Player.Commands pending = record.pendingCommands;
            record.pendingCommands = Player.Commands.EMPTY;
            // The session's interaction-finished callback is not public API: the task only keeps
            // the queue order.
            record.taskQueue.add(() -> pending.size());
            // running prevents a second drain of the same queue while one is in progress.
            if (record.running) {
                return;
            }
            record.running = true;
            runQueuedTasks(record);
        }
    }

    /**
     * Returns null when the controller is not connected.
     */
    public final Player.Commands getPlayerCommands(ControllerInfo session) {
        Player.Commands playerCommands;
        synchronized (context) {
            ConnectedController record = (ConnectedController) ((ArrayMap) state).getOrDefault(session, null);
            if (record == null) {
                return null;
            }
            playerCommands = record.playerCommands;
        }
        return playerCommands;
    }

    /**
     * Copies the controllers under the lock, so the returned list is a snapshot unaffected by
     * later add or release calls.
     */
    public final ImmutableList getAllSessions() {
        synchronized (this.context) {
            return ImmutableList.copyOf(((ArrayMap) this.tag).values());
        }
    }

    public final void onReady() {}

    @Override
    public final void onLoadCompleted(final int windowIndex, final MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
        if (this.updateWindowAndPeriod(windowIndex, mediaPeriodId)) {
            ((MediaSourceEventListener.EventDispatcher) this.tag).loadCompleted(loadEventInfo, this.adjustTimestamps(mediaLoadData, mediaPeriodId));
        }
    }

    @Override
    public final void onDownstreamFormatChanged(final int windowIndex, final MediaPeriodId mediaPeriodId, final MediaLoadData mediaLoadData) {
        if (this.updateWindowAndPeriod(windowIndex, mediaPeriodId)) {
            ((MediaSourceEventListener.EventDispatcher) this.tag).downstreamFormatChanged(this.adjustTimestamps(mediaLoadData, mediaPeriodId));
        }
    }

    @Override
    public final void onDrmSessionReleased(final int windowIndex, final MediaPeriodId mediaPeriodId) {
        if (this.updateWindowAndPeriod(windowIndex, mediaPeriodId)) {
            ((DrmSessionEventListener.EventDispatcher) this.state).drmSessionReleased();
        }
    }

    /**
     * Returns the controller registered under key, or null when the key is unknown.
     */
    public final ControllerInfo getSessionForKey(final Object key) {
        ControllerInfo session;
        synchronized (this.context) {
            session = (ControllerInfo) ((ArrayMap) this.tag).getOrDefault(key, null);
        }
        return session;
    }

    /**
     * Returns the record's list, or null for an unknown controller; it is the same list
     * releaseSession clears.
     */
    public final ArrayList getSessionProfile(ControllerInfo session) {
        ConnectedController record;
        synchronized (context) {
            record = (ConnectedController) ((ArrayMap) state).getOrDefault(session, null);
        }
        return record != null ? record.futureManager : null;
    }

    /**
     * sessionState is passed on unchanged to the DRM dispatcher.
     */
    @Override
    public final void onDrmSessionAcquired(final int windowIndex, final MediaPeriodId mediaPeriodId, final int sessionState) {
        if (this.updateWindowAndPeriod(windowIndex, mediaPeriodId)) {
            ((DrmSessionEventListener.EventDispatcher) this.state).drmSessionAcquired(sessionState);
        }
    }

    public final boolean containsSession(ControllerInfo session) {
        boolean found;
        synchronized (context) {
            found = ((ArrayMap) state).getOrDefault(session, null) != null;
        }
        return found;
    }

    @Override
    public final void onLoadCanceled(final int windowIndex, final MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
        if (this.updateWindowAndPeriod(windowIndex, mediaPeriodId)) {
            ((MediaSourceEventListener.EventDispatcher) this.tag).loadCanceled(loadEventInfo, this.adjustTimestamps(mediaLoadData, mediaPeriodId));
        }
    }

    /**
     * True only when the controller was granted the command, the session still exists and its
     * player currently offers the command; any missing part gives false.
     */
    public final boolean isPlayerCommandAvailable(int command, ControllerInfo session) {
        ConnectedController record;
        synchronized (context) {
            record = (ConnectedController) ((ArrayMap) state).getOrDefault(session, null);
        }
        MediaSession sessionImpl = (MediaSession) ((WeakReference) callbacks).get();
        return record != null && record.playerCommands.contains(command) && sessionImpl != null
                && sessionImpl.getPlayer().getAvailableCommands().contains(command);
    }

    /**
     * Checks the controller's granted session commands by command code; false for an unknown
     * controller.
     */
    public final boolean isSessionCommandAvailable(int command, ControllerInfo session) {
        ConnectedController record;
        synchronized (context) {
            record = (ConnectedController) ((ArrayMap) state).getOrDefault(session, null);
        }
        return record != null && record.sessionCommands.contains(command);
    }

    /**
     * Looks the SessionCommand object up in the commands collection of the controller's granted
     * set; false for an unknown controller.
     */
    public final boolean hasSessionCommand(ControllerInfo session, androidx.media3.session.SessionCommand command) {
        ConnectedController record;
        synchronized (context) {
            record = (ConnectedController) ((ArrayMap) state).getOrDefault(session, null);
        }
        if (record != null) {
            SessionCommands sessionCommands = record.sessionCommands;
            if (sessionCommands.commands.contains(command)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every variant other than 5 gets three object pools of capacity 256 and an array with 32
     * empty SolverVariable slots; variant 5 gets a list in tag and leaves context and state null.
     */
    public LanguageFetcher(int variant) {
        if (variant != 5) {
            this.context = new Pools.SimplePool(256);
            this.tag = new Pools.SimplePool(256);
            this.state = new Pools.SimplePool(256);
            this.callbacks = new SolverVariable[32];
            return;
        }
        this.context = null;
        this.tag = new ArrayList<>();
        this.state = null;
        this.callbacks = "";
    }

    /**
     * Keeps the four providers for get(), which reads them in this order.
     */
    public LanguageFetcher(Provider executorProvider, Provider eventStoreProvider, Provider schedulerProvider, Provider guardProvider) {
        this.context = executorProvider;
        this.tag = eventStoreProvider;
        this.state = schedulerProvider;
        this.callbacks = guardProvider;
    }

    /**
     * Binds every statement to db; deleteById uses the statement in state and deleteAll the one in
     * callbacks.
     */
    public LanguageFetcher(RoomDatabase db) {
        this.context = db;
        // WorkProgress rows are inserted with REPLACE: one row per work spec id.
        this.tag = new EntityInsertionAdapter<WorkProgress>(db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `WorkProgress` (`work_spec_id`,`progress`) VALUES (?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, WorkProgress value) {
                // The progress Data is stored as its serialized bytes.
                statement.bindString(1, value.getWorkSpecId());
                statement.bindBlob(2, Data.toByteArrayInternal(value.getProgress()));
            }
        };
        this.state = new DeleteWorkProgressQuery(db, 0);
        this.callbacks = new DeleteWorkProgressQuery(db, 1);
    }

    /**
     * A new Object serves as the lock for both maps, and the session is held weakly so this
     * manager does not keep it alive.
     */
    public LanguageFetcher(MediaSession sessionImpl) {
        this.tag = new ArrayMap();
        this.state = new ArrayMap();
        this.context = new Object();
        this.callbacks = new WeakReference<>(sessionImpl);
    }

    // Reads the emoji metadata list and builds the codepoint lookup tree.
    public LanguageFetcher(Typeface typeface, MetadataList metadataList) {
        this.callbacks = typeface;
        this.context = metadataList;
        // MetadataRepo's constructor that indexes a list, and its node type, are not public: the
        // repo for the typeface is kept, with room for two chars per entry of the list.
        MetadataRepo repo = MetadataRepo.create(typeface);
        this.state = repo;
        int listLength;
        listLength = metadataList.listLength();
        // Each metadata id takes up to two chars, since a supplementary code point becomes a
        // surrogate pair. Example: three entries give a buffer of 6 chars, and entry 1 is written
        // starting at index 2.
        this.tag = new char[listLength * 2];
        int count;
        count = metadataList.listLength();
        for (int j = 0; j < count; j++) {
            androidx.emoji2.text.flatbuffer.MetadataItem item = metadataList.list(j);
            Character.toChars(item.id(), (char[]) this.tag, j * 2);
            // Checked after the entry's id is written, so an entry with no code points throws
            // IllegalArgumentException with the earlier entries already stored.
            androidx.core.util.Preconditions.checkArgument(item.codepointsLength() > 0, "invalid metadata codepoint length");
        }
    }

    /**
     * Picks the first allocation strategy that can be set up by reflection, trying in order
     * Unsafe.allocateInstance, ObjectStreamClass.newInstance and ObjectInputStream.newInstance;
     * each creates instances without running the target class's constructors.
     */
    public LanguageFetcher(Object jsonContext, Class rawType, Type type) {
        this.callbacks = jsonContext;
        this.tag = rawType;
        this.state = type;
        UnsafeAllocator allocator;
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field declaredField = unsafeClass.getDeclaredField("theUnsafe");
            // theUnsafe is a private static field, so it must be made accessible and is read with
            // a null receiver.
            declaredField.setAccessible(true);
            Object unsafe = declaredField.get(null);
            Method method = unsafeClass.getMethod("allocateInstance", Class.class);
            allocator = new UnsafeAllocator() {
                @Override
                public <T> T newInstance(Class<T> c) throws Exception {
                    return (T) method.invoke(unsafe, c);
                }
            };
        } catch (Exception e1) {
            try {
                Method declaredMethod = ObjectStreamClass.class.getDeclaredMethod("getConstructorId", Class.class);
                declaredMethod.setAccessible(true);
                // The constructor id of Object means the allocated instance runs only Object's
                // constructor.
                int constructorId = (Integer) declaredMethod.invoke(null, Object.class);
                Method newInstance = ObjectStreamClass.class
                        .getDeclaredMethod("newInstance", Class.class, int.class);
                newInstance.setAccessible(true);
                allocator = new UnsafeAllocator() {
                    @Override
                    public <T> T newInstance(Class<T> c) throws Exception {
                        return (T) newInstance.invoke(null, c, constructorId);
                    }
                };
            } catch (Exception e2) {
                try {
                    Method newInstance = ObjectInputStream.class
                            .getDeclaredMethod("newInstance", Class.class, Class.class);
                    newInstance.setAccessible(true);
                    allocator = new UnsafeAllocator() {
                        @Override
                        public <T> T newInstance(Class<T> c) throws Exception {
                            // Passing Object.class as the second argument means only Object's
                            // constructor runs.
                            return (T) newInstance.invoke(null, c, Object.class);
                        }
                    };
                } catch (Exception e3) {
                    // Gson's own allocator, which fails on use when no strategy is available.
                    allocator = UnsafeAllocator.INSTANCE;
                }
            }
        }
        this.context = allocator;
    }

    /**
     * Both dispatchers start bound to window 0 with no period, so the first event for another
     * window or with a period makes updateWindowAndPeriod rebind them; the original media
     * dispatcher stays in callbacks.
     */
    public LanguageFetcher(final MediaSourceEventListener.EventDispatcher callbacks, final DrmSessionEventListener.EventDispatcher drmEventDispatcher, final Object context) {
        this.callbacks = callbacks;
        this.tag = callbacks.withParameters(0, null);
        this.state = drmEventDispatcher.withParameters(0, null);
        this.context = context;
    }

    /** A connected controller's record (ConnectedControllersManager's own record type is private). */
    public static final class ConnectedController {
        /**
         * The key the controller was registered under, used by releaseSession to clear the key map
         * and by the drain to look up the controller.
         */
        public final Object key;
        /**
         * Starts empty in addSession and is cleared when the controller is released.
         */
        public final ArrayList futureManager;
        public SessionCommands sessionCommands;
        public Player.Commands playerCommands;
        /**
         * Commands noted by addPendingTask since the last flush.
         */
        public Player.Commands pendingCommands = Player.Commands.EMPTY;
        /**
         * Tasks waiting to run in order on the player's application looper.
         */
        public final Deque<Runnable> taskQueue = new ArrayDeque<>();
        /**
         * True while a drain is in progress; set by flushPendingCommands and cleared when the
         * queue empties.
         */
        public boolean running;

        public ConnectedController(Object key, ArrayList futureManager, SessionCommands sessionCommands, Player.Commands playerCommands) {
            this.key = key;
            this.futureManager = futureManager;
            this.sessionCommands = sessionCommands;
            this.playerCommands = playerCommands;
        }
    }
}

package app.download2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.b0_2;
import androidx.emoji2.text.a0_2;

import alloc.InstanceAllocator;

import callback.TaskCallback;

import check.Checks;

import collect.ImmutableLists;

import core.IndexedVariable;
import core.ObjectPool;

import database.Database;

import drm.session.DefaultDrmFactory;
import drm.DrmEventListener;

import factory.InstanceFactory;

import player.core.DirectFetcher;

import flags.FlagsBuilder;

import flatbuffer.EmojiMetadataList;
import flatbuffer.FlatTable;

import instance.FailingAllocator;

import internal.SharedStatement;

import json.JsonContext;

import app.text.StatusListener;

import maps.KeyedMap;

import persistence.EventStore;

import player.CommandSet;

import provider.InstanceProvider;

import reflection.InputStreamAllocator;
import reflection.InstanceConstructor;
import reflection.StreamClassAllocator;
import reflection.UnsafeInstanceAllocator;

import scheduling.TaskInitializer;
import scheduling.TaskRunnable;
import scheduling.TaskScheduler;

import session.CommandsUpdateTask;
import session.ConnectedController;
import session.ControllerInfo;
import session.ControllerTask;
import session.ControllerTaskRunnable;
import session.DisconnectRunnable;
import session.FutureManager;
import app.dispatch.SessionCommand;
import session.SessionCommands;
import session.SessionImpl;

import source.LoadEventDispatcher;
import app.tasks.LoadEventInfo;
import source.LoadEventListener;
import app.tasks.MediaLoadData;
import app.tasks.MediaPeriodId;
import app.tasks.MediaSourceHelper;

import sqlite.Statement;

import synchronization.SyncGuard;

import util.Util;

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

/**
 * The four untyped fields mean different things depending on which constructor built the instance.
 * Each method casts them to the types its matching constructor stored, so a method called on an
 * instance from another constructor fails with ClassCastException.
 */
public final class LanguageFetcher implements LoadEventListener, DrmEventListener, InstanceFactory, InstanceConstructor {
    public Object context;
    public Object tag;
    public Object state;
    public Object callbacks;

    /**
     * state stays unset until fetchLanguages stores the request parameters.
     */
    public LanguageFetcher(Context context) {
        this.tag = "LanguageFetcher";
        this.callbacks = new StatusListener(this, 29);
        this.context = context;
    }

    @Override
    public final void onDrmKeysRemoved(final int n, final MediaPeriodId mediaPeriodId) {
        if (this.updateWindowAndPeriod(n, mediaPeriodId)) {
            ((DefaultDrmFactory) this.state).drmKeysRemoved();
        }
    }

    /**
     * Maps the incoming window index and period id into this source's terms, and returns false
     * when the period cannot be mapped so the caller drops the event. A null period id stays null.
     * Either dispatcher is rebuilt only when its window index or period id differs, so repeated
     * events for the same period reuse the existing dispatchers.
     */
    public final boolean updateWindowAndPeriod(final int n, final MediaPeriodId mediaPeriodId) {
        MediaPeriodId childPeriodId;
        if (mediaPeriodId != null) {
            childPeriodId = ((MediaSourceHelper) this.callbacks).mapMediaPeriodId(this.context, mediaPeriodId);
            if (childPeriodId == null) {
                return false;
            }
        } else {
            childPeriodId = null;
        }
        int windowIndex = ((MediaSourceHelper) this.callbacks).mapWindowIndex(n, this.context);
        LoadEventDispatcher eventDispatcher = (LoadEventDispatcher) this.tag;
        if (eventDispatcher.windowIndex != windowIndex || !Util.areEqual(eventDispatcher.mediaPeriodId, childPeriodId)) {
            LoadEventDispatcher sourceDispatcher = ((MediaSourceHelper) this.callbacks).eventDispatcher;
            this.tag = new LoadEventDispatcher(sourceDispatcher.listeners, windowIndex, childPeriodId);
        }
        DefaultDrmFactory drmDispatcher = (DefaultDrmFactory) this.state;
        if (drmDispatcher.windowIndex != windowIndex || !Util.areEqual(drmDispatcher.mediaPeriodId, childPeriodId)) {
            DefaultDrmFactory sourceDrmDispatcher = ((MediaSourceHelper) this.callbacks).drmEventDispatcher;
            this.state = new DefaultDrmFactory(sourceDrmDispatcher.listeners, windowIndex, childPeriodId);
        }
        return true;
    }

    @Override
    public final void onDrmSessionManagerError(final int n, final MediaPeriodId mediaPeriodId, final Exception ex) {
        if (this.updateWindowAndPeriod(n, mediaPeriodId)) {
            ((DefaultDrmFactory) this.state).drmSessionManagerError(ex);
        }
    }

    /**
     * Returns the same object when neither mapped time changes, which avoids an allocation.
     * Otherwise every field is copied with the mapped times. For example, a mapping that adds 1000
     * turns a range of 0 to 5000 into 1000 to 6000.
     */
    public final MediaLoadData adjustTimestamps(final MediaLoadData mediaLoadData, final MediaPeriodId mediaPeriodId) {
        final long v = ((MediaSourceHelper) this.callbacks).mapMediaTime(this.context, mediaLoadData.mediaStartTimeMs);
        final long v2 = ((MediaSourceHelper) this.callbacks).mapMediaTime(this.context, mediaLoadData.mediaEndTimeMs);
        if (v == mediaLoadData.mediaStartTimeMs && v2 == mediaLoadData.mediaEndTimeMs) {
            return mediaLoadData;
        }
        return new MediaLoadData(mediaLoadData.dataType, mediaLoadData.trackType, mediaLoadData.trackFormat,
                mediaLoadData.trackSelectionReason, mediaLoadData.trackSelectionData, v, v2);
    }

    /**
     * Both map entries are removed under the lock, so the maps stay in step. A second call for the
     * same controller finds nothing and returns. The futures are released and the disconnect is
     * posted outside the lock. The disconnect is skipped once the session has been collected or
     * released.
     */
    public final void releaseSession(ControllerInfo session) {
        ConnectedController f;
        synchronized (context) {
            f = (ConnectedController) ((KeyedMap) state).remove(session);
            if (f == null) {
                return;
            }
            ((KeyedMap) tag).remove(f.key);
        }

        f.futureManager.release();
        SessionImpl sessionImpl = (SessionImpl) ((WeakReference) callbacks).get();
        if (sessionImpl == null || sessionImpl.isReleased()) {
            return;
        }

        Util.postOrRun(sessionImpl.mainHandler, new DisconnectRunnable(sessionImpl, session, 0));
    }

    @Override
    public final void onDrmKeysLoaded(final int n, final MediaPeriodId mediaPeriodId) {
        if (this.updateWindowAndPeriod(n, mediaPeriodId)) {
            ((DefaultDrmFactory) this.state).drmKeysLoaded();
        }
    }

    /**
     * Looper.myLooper() requires the calling thread to have a Looper, since results are posted
     * back on it. The fetcher's fields are set while holding its monitor, before the worker task
     * is posted.
     */
    public final void fetchLanguages(b0_2 params) {
        this.state = params;
        String url = "https://meta.videoservice.example/api/meta/language/" + (String) params.b;
        DirectFetcher fetcher = new DirectFetcher();
        StatusListener listener = (StatusListener) callbacks;
        synchronized (fetcher) {
            fetcher.callerHandler = new Handler(Looper.myLooper());
            fetcher.url = url;
            fetcher.mode = 2;
            fetcher.tag = "LanguageFetcher";
            fetcher.listener = listener;
            fetcher.workerHandler.post(new TaskRunnable(fetcher, 10));
        }
    }

    @Override
    public final void onLoadStarted(final int n, final MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
        if (this.updateWindowAndPeriod(n, mediaPeriodId)) {
            ((LoadEventDispatcher) this.tag).loadStarted(loadEventInfo, this.adjustTimestamps(mediaLoadData, mediaPeriodId));
        }
    }

    /**
     * For a new key, both maps are filled. For a known key, only the command sets of the existing
     * record change, and the ControllerInfo first registered for that key is kept. The non-null
     * check asserts that the two maps never disagree.
     */
    public final void addSession(Object key, ControllerInfo request, SessionCommands response, CommandSet metadata) {
        synchronized (context) {
            ControllerInfo oldObj = getSessionForKey(key);
            if (oldObj == null) {
                ((KeyedMap) tag).put(key, request);
                ((KeyedMap) state).put(request, new ConnectedController(key, new FutureManager(), response, metadata));
            } else {
                ConnectedController oldListHead = (ConnectedController) ((KeyedMap) state).getOrDefault(oldObj, null);
                Checks.checkNotNull(oldListHead);
                oldListHead.sessionCommands = response;
                oldListHead.playerCommands = metadata;
            }
        }
    }

    /**
     * A controller that is not registered is ignored. The command is merged by building a new
     * CommandSet rather than changing the old one. Queued tasks do not start here;
     * flushPendingCommands starts them.
     */
    public final void addPendingTask(ControllerInfo session, int command, ControllerTask task) {
        synchronized (context) {
            ConnectedController record = (ConnectedController) ((KeyedMap) state).getOrDefault(session, null);
            if (record != null) {
                CommandSet pending = record.pendingCommands;
                FlagsBuilder builder = new FlagsBuilder(1);
                builder.addAll(pending.flags);
                builder.add(command);
                record.pendingCommands = new CommandSet(builder.build());
                record.taskQueue.add(task);
            }
        }
    }

    @Override
    public final void onLoadError(final int n, final MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData, final IOException ex, final boolean b) {
        if (this.updateWindowAndPeriod(n, mediaPeriodId)) {
            ((LoadEventDispatcher) this.tag).loadError(loadEventInfo, this.adjustTimestamps(mediaLoadData, mediaPeriodId), ex, b);
        }
    }

    @Override
    public final void onDrmKeysRestored(final int n, final MediaPeriodId mediaPeriodId) {
        if (this.updateWindowAndPeriod(n, mediaPeriodId)) {
            ((DefaultDrmFactory) this.state).drmKeysRestored();
        }
    }

    @Override
    public final void onUpstreamDiscarded(final int n, final MediaPeriodId mediaPeriodId, final MediaLoadData mediaLoadData) {
        if (this.updateWindowAndPeriod(n, mediaPeriodId)) {
            ((LoadEventDispatcher) this.tag).upstreamDiscarded(this.adjustTimestamps(mediaLoadData, mediaPeriodId));
        }
    }

    /**
     * Each call builds a new TaskInitializer from the four providers, in the order the provider
     * constructor stored them.
     */
    @Override
    public final Object get() {
        Executor executor = (Executor) ((InstanceProvider) this.context).get();
        EventStore eventStore = (EventStore) ((InstanceProvider) this.tag).get();
        TaskScheduler scheduler = (TaskScheduler) ((InstanceProvider) this.state).get();
        SyncGuard guard = (SyncGuard) ((InstanceProvider) this.callbacks).get();
        return new TaskInitializer(executor, eventStore, scheduler, guard);
    }

    /**
     * Any allocation failure is rethrown unchecked, with a message naming the requested type.
     */
    @Override
    public final Object construct() {
        try {
            return ((InstanceAllocator) this.context).newInstance((Class) this.tag);
        }
        catch (Exception exception) {
            throw new RuntimeException("Unable to invoke no-args constructor for " + (Type) this.state + ". Registering an InstanceCreator with Gson for this type may fix this problem.", exception);
        }
    }

    /**
     * A null id is bound as SQL NULL to the first placeholder. Running the statement is refused on
     * the main thread. The finally block ends the transaction and returns the shared statement
     * even when the delete throws.
     */
    public final void deleteById(final String str) {
        ((Database) context).assertNotMainThread();
        Statement acquire = ((SharedStatement) state).acquire();
        if (str == null) {
            acquire.bindNull(1);
        }
        else {
            acquire.bindString(1, str);
        }
        ((Database) context).beginTransaction();
        try {
            acquire.executeUpdateDelete();
            ((Database) context).setTransactionSuccessful();
        } finally {
            ((Database) context).endTransaction();
            ((SharedStatement) state).release(acquire);
        }
    }

    /**
     * Same transaction and release order as deleteById, but using the statement without parameters
     * held in callbacks.
     */
    public final void deleteAll() {
        ((Database) context).assertNotMainThread();
        final Statement acquire = ((SharedStatement) callbacks).acquire();
        ((Database) context).beginTransaction();
        try {
            acquire.executeUpdateDelete();
            ((Database) context).setTransactionSuccessful();
        }
        finally {
            ((Database) context).endTransaction();
            ((SharedStatement) callbacks).release(acquire);
        }
    }

    // Runs the queued tasks of a controller one after another on the session's handler.
    public final void runQueuedTasks(ConnectedController record) {
        // The loop runs again only if continueRunning is set back to true while the task is
        // posted. The flag is shared with the TaskCallback. runningSynchronously is true only
        // while postOrRun may execute the task inline, and it is cleared right after. An empty
        // queue clears the running flag and ends the drain.
        SessionImpl sessionImpl = (SessionImpl) ((WeakReference) callbacks).get();
        if (sessionImpl == null) {
            return;
        }
        AtomicBoolean continueRunning = new AtomicBoolean(true);
        while (continueRunning.get()) {
            continueRunning.set(false);
            ControllerTask task = (ControllerTask) record.taskQueue.poll();
            if (task == null) {
                record.running = false;
                return;
            }
            AtomicBoolean runningSynchronously = new AtomicBoolean(true);
            ControllerInfo session = getSessionForKey(record.key);
            TaskCallback taskCallback = new TaskCallback(this, task, runningSynchronously, record, continueRunning, 1);
            ControllerTaskRunnable runnable = new ControllerTaskRunnable(sessionImpl, session, taskCallback);
            Util.postOrRun(sessionImpl.mainHandler, runnable);
            runningSynchronously.set(false);
        }
    }

    /**
     * The accumulated commands are moved into a task queued behind earlier tasks, and the pending
     * set is reset to EMPTY so they are sent once. The running flag keeps a single drain loop per
     * controller. That loop is started while the lock is still held.
     */
    public final void flushPendingCommands(ControllerInfo session) {
        synchronized (context) {
            ConnectedController record = (ConnectedController) ((KeyedMap) state).getOrDefault(session, null);
            if (record == null) {
                return;
            }
            CommandSet pending = record.pendingCommands;
            record.pendingCommands = CommandSet.EMPTY;
            record.taskQueue.add(new CommandsUpdateTask(this, session, pending));
            if (record.running) {
                return;
            }
            record.running = true;
            runQueuedTasks(record);
        }
    }

    public final CommandSet getPlayerCommands(ControllerInfo session) {
        CommandSet playerCommands;
        synchronized (context) {
            ConnectedController record = (ConnectedController) ((KeyedMap) state).getOrDefault(session, null);
            if (record == null) {
                return null;
            }
            playerCommands = record.playerCommands;
        }
        return playerCommands;
    }

    /**
     * The values are copied under the lock, so callers can iterate without holding it.
     */
    public final ImmutableLists getAllSessions() {
        synchronized (this.context) {
            return ImmutableLists.copyOf(((KeyedMap) this.tag).values());
        }
    }

    @Override
    public final void onReady() {}

    @Override
    public final void onLoadCompleted(final int n, final MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
        if (this.updateWindowAndPeriod(n, mediaPeriodId)) {
            ((LoadEventDispatcher) this.tag).loadCompleted(loadEventInfo, this.adjustTimestamps(mediaLoadData, mediaPeriodId));
        }
    }

    @Override
    public final void onDownstreamFormatChanged(final int n, final MediaPeriodId mediaPeriodId, final MediaLoadData mediaLoadData) {
        if (this.updateWindowAndPeriod(n, mediaPeriodId)) {
            ((LoadEventDispatcher) this.tag).downstreamFormatChanged(this.adjustTimestamps(mediaLoadData, mediaPeriodId));
        }
    }

    @Override
    public final void onDrmSessionReleased(final int n, final MediaPeriodId mediaPeriodId) {
        if (this.updateWindowAndPeriod(n, mediaPeriodId)) {
            ((DefaultDrmFactory) this.state).drmSessionReleased();
        }
    }

    /**
     * Returns null for an unknown key.
     */
    public final ControllerInfo getSessionForKey(final Object o) {
        ControllerInfo session;
        synchronized (this.context) {
            session = (ControllerInfo) ((KeyedMap) this.tag).getOrDefault(o, null);
        }
        return session;
    }

    /**
     * Returns null for an unregistered controller.
     */
    public final FutureManager getSessionProfile(ControllerInfo session) {
        ConnectedController record;
        synchronized (context) {
            record = (ConnectedController) ((KeyedMap) state).getOrDefault(session, null);
        }
        return record != null ? record.futureManager : null;
    }

    @Override
    public final void onDrmSessionAcquired(final int n, final MediaPeriodId mediaPeriodId, final int n2) {
        if (this.updateWindowAndPeriod(n, mediaPeriodId)) {
            ((DefaultDrmFactory) this.state).drmSessionAcquired(n2);
        }
    }

    public final boolean containsSession(ControllerInfo session) {
        boolean bl;
        synchronized (context) {
            bl = ((KeyedMap) state).getOrDefault(session, null) != null;
        }
        return bl;
    }

    @Override
    public final void onLoadCanceled(final int n, final MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
        if (this.updateWindowAndPeriod(n, mediaPeriodId)) {
            ((LoadEventDispatcher) this.tag).loadCanceled(loadEventInfo, this.adjustTimestamps(mediaLoadData, mediaPeriodId));
        }
    }

    /**
     * Both checks must pass: the controller must be allowed the command, and the player must
     * currently offer it. The result is false once the session has been collected.
     */
    public final boolean isPlayerCommandAvailable(int command, ControllerInfo session) {
        ConnectedController record;
        synchronized (context) {
            record = (ConnectedController) ((KeyedMap) state).getOrDefault(session, null);
        }
        SessionImpl sessionImpl = (SessionImpl) ((WeakReference) callbacks).get();
        return record != null && record.playerCommands.contains(command) && sessionImpl != null
                && sessionImpl.playerWrapper.getAvailableCommands().contains(command);
    }

    public final boolean isSessionCommandAvailable(int command, ControllerInfo session) {
        ConnectedController record;
        synchronized (context) {
            record = (ConnectedController) ((KeyedMap) state).getOrDefault(session, null);
        }
        return record != null && record.sessionCommands.contains(command);
    }

    public final boolean hasSessionCommand(ControllerInfo session, SessionCommand command) {
        ConnectedController record;
        synchronized (context) {
            record = (ConnectedController) ((KeyedMap) state).getOrDefault(session, null);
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
     * Any variant other than 5 gets three pools of 256 and 32 indexed slots. Variant 5 gets only
     * an empty list.
     */
    public LanguageFetcher(int variant) {
        if (variant != 5) {
            this.context = new ObjectPool(256, 0);
            this.tag = new ObjectPool(256, 0);
            this.state = new ObjectPool(256, 0);
            this.callbacks = new IndexedVariable[32];
            return;
        }
        this.context = null;
        this.tag = new ArrayList<>();
        this.state = null;
        this.callbacks = "";
    }

    public LanguageFetcher(InstanceProvider executorProvider, InstanceProvider eventStoreProvider, SchedulerProvider schedulerProvider, InstanceProvider guardProvider) {
        this.context = executorProvider;
        this.tag = eventStoreProvider;
        this.state = schedulerProvider;
        this.callbacks = guardProvider;
    }

    /**
     * The statement in state serves deleteById, and the one in callbacks serves deleteAll.
     */
    public LanguageFetcher(Database db) {
        this.context = db;
        this.tag = new EntityAdapter(this, db, 4);
        this.state = new DeleteStatement(db, 0);
        this.callbacks = new DeleteStatement(db, 1);
    }

    /**
     * The plain Object serves only as the lock for both maps. The session is held weakly, so this
     * registry does not keep it alive.
     */
    public LanguageFetcher(SessionImpl sessionImpl) {
        this.tag = new KeyedMap();
        this.state = new KeyedMap();
        this.context = new Object();
        this.callbacks = new WeakReference<>(sessionImpl);
    }

    // Reads the emoji metadata list and builds the codepoint lookup tree.
    public LanguageFetcher(Typeface typeface, EmojiMetadataList metadataList) {
        this.callbacks = typeface;
        this.context = metadataList;
        this.state = new a0_2(1024);
        FlatTable list = (EmojiMetadataList) this.context;
        int listOffset = list.fieldOffset(6);
        int listLength;
        if (listOffset != 0) {
            int vectorOffset = listOffset + list.position;
            int vectorStart = list.buffer.getInt(vectorOffset) + vectorOffset;
            listLength = list.buffer.getInt(vectorStart);
        } else {
            listLength = 0;
        }
        // Each entry gets two chars because a codepoint needs up to two UTF-16 units. For example,
        // entry 3 writes at index 6, and a codepoint above U+FFFF fills indices 6 and 7.
        this.tag = new char[listLength * 2];
        FlatTable list2 = (EmojiMetadataList) this.context;
        int listOffset2 = list2.fieldOffset(6);
        int count;
        if (listOffset2 != 0) {
            int vectorOffset = listOffset2 + list2.position;
            int vectorStart = list2.buffer.getInt(vectorOffset) + vectorOffset;
            count = list2.buffer.getInt(vectorStart);
        } else {
            count = 0;
        }
        for (int j = 0; j < count; j++) {
            androidx.emoji2.text.d0_2 emoji = new androidx.emoji2.text.d0_2(this, j);
            FlatTable item = emoji.c();
            int idOffset = item.fieldOffset(4);
            // A missing id field is written as codepoint 0.
            Character.toChars(idOffset != 0 ? item.buffer.getInt(idOffset + item.position) : 0, (char[]) this.tag, j * 2);
            // The codepoint length must be at least 1, because the insertion below passes length
            // minus one as the last index.
            ArgumentChecks.checkArgument(emoji.b() > 0, "invalid metadata codepoint length");
            ((a0_2) this.state).a(emoji, 0, emoji.b() - 1);
        }
    }

    /**
     * Allocation strategies are tried in order, and the first whose reflective lookup succeeds is
     * kept. If all of them fail, a FailingAllocator is stored, so the error surfaces on each
     * construct() call rather than here.
     */
    public LanguageFetcher(JsonContext jsonContext, Class rawType, Type type) {
        this.callbacks = jsonContext;
        this.tag = rawType;
        this.state = type;
        InstanceAllocator allocator;
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field declaredField = unsafeClass.getDeclaredField("theUnsafe");
            declaredField.setAccessible(true);
            Object unsafe = declaredField.get(null);
            Method method = unsafeClass.getMethod("allocateInstance", Class.class);
            allocator = new UnsafeInstanceAllocator(method, unsafe);
        } catch (Exception e1) {
            try {
                // Uses the constructor id of Object so that instances are created without running
                // the target type's own constructors.
                Method declaredMethod = ObjectStreamClass.class.getDeclaredMethod("getConstructorId", Class.class);
                declaredMethod.setAccessible(true);
                int constructorId = (Integer) declaredMethod.invoke(null, Object.class);
                Method newInstance = ObjectStreamClass.class
                        .getDeclaredMethod("newInstance", Class.class, int.class);
                newInstance.setAccessible(true);
                allocator = new StreamClassAllocator(newInstance, constructorId);
            } catch (Exception e2) {
                try {
                    Method newInstance = ObjectInputStream.class
                            .getDeclaredMethod("newInstance", Class.class, Class.class);
                    newInstance.setAccessible(true);
                    allocator = new InputStreamAllocator(newInstance);
                } catch (Exception e3) {
                    allocator = new FailingAllocator();
                }
            }
        }
        this.context = allocator;
    }

    /**
     * The DRM dispatcher starts at window 0 with no period. The first event for another window or
     * period replaces it.
     */
    public LanguageFetcher(final MediaSourceHelper callbacks, final Object context) {
        this.callbacks = callbacks;
        this.tag = callbacks.createEventDispatcher(null);
        this.state = new DefaultDrmFactory(callbacks.drmEventDispatcher.listeners, 0, null);
        this.context = context;
    }
}

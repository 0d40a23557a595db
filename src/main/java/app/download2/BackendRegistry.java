/*
 * Holds two untyped slots, primary and secondary, whose contents depend on which constructor ran;
 * each method casts them back to the types that constructor stored. The paths are: name/value
 * entries plus a header JSON object collected into a DownloadSpec; event messages serialized into
 * a reused byte buffer; caption track formats declared on an extractor output; manifest parsing
 * delegated with an optional filter; a JS prompt answered; a decoder-disabled callback posted;
 * backend class names loaded lazily from service metadata; and empty EnumSets created. A method
 * called on an instance built for another path typically fails at a cast or a null dereference.
 */
package app.download2;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.widget.TextView;

import androidx.media3.common.Format;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;

import androidx.media3.common.util.Assertions;

import androidx.media3.exoplayer.DecoderCounters;

import app.download.DownloadSpec;
import app.download.NameValue;

import androidx.media3.exoplayer.offline.FilterableManifest;

import androidx.media3.exoplayer.upstream.ParsingLoadable;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.TrackOutput;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.media3.extractor.metadata.emsg.EventMessage;

import androidx.media3.extractor.ts.TsPayloadReader;
import androidx.room.EntityInsertionAdapter;

import androidx.room.RoomDatabase;

import model.Item;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.work.impl.model.WorkName;

import com.google.android.datatransport.runtime.backends.BackendFactory;

import com.google.gson.JsonIOException;

import app.text.PlayerUtils;

import com.google.gson.internal.ObjectConstructor;
import java.io.InputStream;
import org.apache.cordova.CordovaDialogsHelper;

public final class BackendRegistry
implements ParsingLoadable.Parser, ObjectConstructor,
    CordovaDialogsHelper.Result {
    // What these two hold depends on the constructor that was used.
    public Object primary;
    public Object secondary;

    /**
     * Stores the nine entries in this fixed order, with null arguments passed to NameValue as
     * given. Secondary starts as an empty JSON object that putHeader fills and buildRequest
     * appends as the final dss.pos entry.
     */
    public BackendRegistry(
        String mediaId,
        String pageUrl,
        String contentType,
        String metadata,
        String jsonMani,
        String jsonLicense,
        String fbServers,
        String licenseParamsJson,
        String dlOpts
    ) {
        this.primary = new ArrayList<NameValue>();
        this.secondary = new JSONObject();
        ArrayList<NameValue> entries = (ArrayList<NameValue>) this.primary;
        entries.add(new NameValue("dss.mid", mediaId));
        entries.add(new NameValue("dss.loc", pageUrl));
        entries.add(new NameValue("dss.type", contentType));
        entries.add(new NameValue("dss.meta", metadata));
        entries.add(new NameValue("dss.manf", jsonMani));
        entries.add(new NameValue("dss.lic", jsonLicense));
        entries.add(new NameValue("dss.fbservers", fbServers));
        entries.add(new NameValue("dss.lictokenparams", licenseParamsJson));
        entries.add(new NameValue("dss.dlopts", dlOpts));
    }

    /** buildRequest under the name DownloadTracker calls. */
    public final DownloadSpec build() {
        return buildRequest();
    }

    /**
     * Each call appends another dss.pos entry to the same list, so calling twice yields two such
     * entries. Headers must be put beforehand: after putHeader(0, "u") the entry holds
     * {"h_0":"u"}.
     */
    public final DownloadSpec buildRequest() {
        JSONObject positions = (JSONObject) this.secondary;
        String json = positions.toString();
        ArrayList entries = (ArrayList) this.primary;
        entries.add(new NameValue("dss.pos", json));
        return new DownloadSpec(entries);
    }

    public BackendRegistry(Handler handler, VideoRendererEventListener listener) {
        this.primary = handler;
        this.secondary = listener;
    }
    /**
     * A null handler drops the event; otherwise the listener in secondary is invoked on the
     * handler's thread when the posted task runs.
     */
    public final void postToHandler(DecoderCounters counters) {
        synchronized (counters) {
        }
        Handler handler = (Handler) this.primary;
        if (handler == null) {
            return;
        }
        handler.post(() -> ((VideoRendererEventListener) this.secondary).onVideoDisabled(counters));
    }

    public BackendRegistry(Object second, Object first, int mode) {
        this.secondary = second;
        this.primary = first;
    }

    /**
     * Mode 6 makes a growable buffer, initially 512 bytes, with a DataOutputStream over it for
     * serialize. Modes 9 and 12 leave both slots null, and any other mode gets an empty HashMap
     * and ArrayList.
     */
    public BackendRegistry(int mode) {
        if (mode != 6) {
            if (mode != 9) {
                if (mode != 12) {
                    this.primary = new HashMap<>();
                    this.secondary = new ArrayList<>();
                }
            }
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
            this.primary = baos;
            this.secondary = new DataOutputStream(baos);
        }
    }

    public BackendRegistry(List captions) {
        this.primary = captions;
        this.secondary = new TrackOutput[captions.size()];
    }

    /**
     * Declares one track per caption format and stores it in the matching array slot.
     * generateNewId must run before getTrackId and getFormatId so each caption gets a fresh id. A
     * MIME type other than CEA-608 or CEA-708 throws IllegalArgumentException before that slot is
     * filled.
     */
    public final void prepareCaptionTracks(ExtractorOutput output, TsPayloadReader.TrackIdGenerator idGenerator) {
        int i;
        for (i = 0; i < ((TrackOutput[]) this.secondary).length; i++) {
            idGenerator.generateNewId();
            TrackOutput track = output.track(idGenerator.getTrackId(), 3);
            Format format = (Format) ((List) this.primary).get(i);
            String mime = format.sampleMimeType;
            Assertions.checkArgument("application/cea-608".equals(mime) || "application/cea-708".equals(mime), "Invalid closed caption MIME type provided: " + mime);
            String id = format.id;
            // A caption format without its own id takes the generator's format id instead.
            if (id == null) {
                id = idGenerator.getFormatId();
            }
            Format.Builder builder = new Format.Builder();
            builder.setId(id);
            builder.setSampleMimeType(mime);
            builder.setSelectionFlags(format.selectionFlags);
            builder.setLanguage(format.language);
            builder.setAccessibilityChannel(format.accessibilityChannel);
            builder.setInitializationData(format.initializationData);
            track.format(builder.build());
            ((TrackOutput[]) this.secondary)[i] = track;
        }
    }

    /**
     * Mode 15 leaves secondary at its default null, so either branch ends with secondary null,
     * which getBackend needs to trigger loading of backend names.
     */
    public BackendRegistry(Context context, int mode) {
        if (mode != 15) {
            this.secondary = null;
            this.primary = context;
        } else {
            this.primary = context;
        }
    }

    @Override
    public final void gotResult(boolean confirm, String value) {
        // Requires construction through the two-object constructor with a JsPromptResult as
        // primary; a false confirm cancels the prompt and ignores value.
        JsPromptResult promptResult = (JsPromptResult) this.primary;
        if (confirm) {
            promptResult.confirm(value);
        } else {
            promptResult.cancel();
        }
    }

    public BackendRegistry(TextView textView) {
        if (textView == null) {
            throw new NullPointerException();
        }
        this.primary = textView;
    }
    /**
     * Either null argument raises a NullPointerException before any field is set.
     */
    public BackendRegistry(Item first, Item second) {
        if (first == null) {
            throw null;
        } else if (second == null) {
            throw null;
        } else {
            // This bound check can never fail.
            if (!(0.0F <= 0.0F)) {
                throw new IllegalArgumentException();
            }
            this.primary = first;
            this.secondary = second;
        }
    }

    @Override
    public final Object parse(Uri uri, InputStream stream) throws IOException {
        // Primary must be another parser whose result is a FilterableManifest; secondary is the
        // optional list of keys passed to copy.
        FilterableManifest manifest = (FilterableManifest) ((ParsingLoadable.Parser) this.primary).parse(uri, stream);
        List list = (List) this.secondary;
        // A null or empty key list means no filtering, so the parsed manifest is returned
        // unchanged.
        return list != null && !list.isEmpty() ? manifest.copy((List) this.secondary) : manifest;
    }

    public BackendRegistry(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Requires the mode 6 constructor. Resetting first makes each result hold only this event,
     * since the buffer is shared across calls.
     */
    public final byte[] serialize(EventMessage event) {
        ((ByteArrayOutputStream) this.primary).reset();
        try {
            ((DataOutputStream) this.secondary).writeBytes(event.schemeIdUri);
            ((DataOutputStream) this.secondary).writeByte(0);
            String value = event.value;
            if (value == null) {
                value = "";
            }
            ((DataOutputStream) this.secondary).writeBytes(value);
            ((DataOutputStream) this.secondary).writeByte(0);
            ((DataOutputStream) this.secondary).writeLong(event.durationMs);
            ((DataOutputStream) this.secondary).writeLong(event.id);
            ((DataOutputStream) this.secondary).write(event.messageData);
            ((DataOutputStream) this.secondary).flush();
            return ((ByteArrayOutputStream) this.primary).toByteArray();
        } catch (IOException e) {
            // The in-memory stream's checked IOException is rethrown unchecked.
            throw new RuntimeException(e);
        }  
    }

    /**
     * The first call builds the name-to-class map and caches it in secondary. Later calls reuse
     * it, including the empty map stored when metadata could not be read, so a failed lookup is
     * not retried.
     */
    public final BackendFactory getBackend(String name) {
        if (this.secondary == null) {
            Context context = (Context) this.primary;
            BaseBundle metadata;
            try {
                PackageManager pm = context.getPackageManager();
                if (pm == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                    metadata = null;
                } else {
                    ComponentName cn = new ComponentName(context, TransportBackendDiscovery.class);
                    ServiceInfo info = pm.getServiceInfo(cn, PackageManager.GET_META_DATA);
                    if (info != null) {
                        metadata = info.metaData;
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                        metadata = null;
                    }
                }
            } catch (PackageManager.NameNotFoundException unused) {
                Log.w("BackendRegistry", "Application info not found.");
                metadata = null;
            }
            Map classNames;
            if (metadata == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
                classNames = Collections.emptyMap();
            } else {
                classNames = new HashMap();
                // A key "backend:com.example.CctFactory" with value "cct, gcs" maps both "cct" and
                // "gcs" to "com.example.CctFactory"; substring(8) drops the 8-character prefix.
                // Split with -1 keeps empty pieces, which the trim and isEmpty check then skip. A
                // name listed under two keys keeps whichever key is iterated last.
                for (String key : metadata.keySet()) {
                    Object value = metadata.get(key);
                    if ((value instanceof String) && key.startsWith("backend:")) {
                        for (String backendName : ((String) value).split(",", -1)) {
                            backendName = backendName.trim();
                            if (!backendName.isEmpty()) {
                                classNames.put(backendName, key.substring(8));
                            }
                        }
                    }
                }
            }
            this.secondary = classNames;
        }
        String className = (String) ((Map) this.secondary).get(name);
        if (className == null) {
            return null;
        }
        try {
            // The class needs a public no-argument constructor and must extend BackendFactory.
            // Each of the reflective failures caught below is logged and yields null, the same
            // result as an unknown name.
            return (BackendFactory) Class.forName(className).asSubclass(BackendFactory.class).getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (ClassNotFoundException e) {
            Log.w("BackendRegistry", String.format("Class %s is not found.", new Object[]{className}), e);
        } catch (IllegalAccessException e) {
            Log.w("BackendRegistry", String.format("Could not instantiate %s.", new Object[]{className}), e);
        } catch (InstantiationException e) {
            Log.w("BackendRegistry", String.format("Could not instantiate %s.", new Object[]{className}), e);
        } catch (NoSuchMethodException e) {
            Log.w("BackendRegistry", String.format("Could not instantiate %s", new Object[]{className}), e);
        } catch (InvocationTargetException e) {
            Log.w("BackendRegistry", String.format("Could not instantiate %s", new Object[]{className}), e);
        }
        return null;
    }

    /** putHeader under the name DownloadSpec calls. */
    public final void addPosition(int index, String value) throws JSONException {
        putHeader(index, value);
    }

    /** putHeader under the name DownloadTracker calls (slot 0 holds the poster URL). */
    public final void addImage(int index, String value) throws JSONException {
        putHeader(index, value);
    }

    /**
     * A negative index or a null or empty value is skipped. Keys are "h_" plus the index, so index
     * 3 becomes "h_3", and reusing an index overwrites the earlier value.
     */
    public final void putHeader(int index, String value) throws JSONException {
        if (index >= 0 && !PlayerUtils.isNullOrEmpty(value)) {
            ((JSONObject) this.secondary).put("h_" + String.valueOf(index), value);
        }
    }

    /**
     * Primary keeps the database; secondary is an insertion adapter binding name to the first
     * parameter and work spec id to the second.
     */
    public BackendRegistry(RoomDatabase database) {
        this.primary = database;
        // WorkName rows are inserted with IGNORE: a name keeps its first work spec id.
        this.secondary = new EntityInsertionAdapter<WorkName>(database) {
            @Override
            protected String createQuery() {
                return "INSERT OR IGNORE INTO `WorkName` (`name`,`work_spec_id`) VALUES (?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, WorkName value) {
                statement.bindString(1, value.getName());
                statement.bindString(2, value.getWorkSpecId());
            }
        };
    }

    @Override
    public final Object construct() {
        return newEnumSet();
    }

    /**
     * Primary must be a parameterized type whose first argument is a concrete class:
     * EnumSet<TimeUnit> yields an empty set of TimeUnit. Any other type, or a wildcard or
     * type-variable argument, throws JsonIOException.
     */
    public final Object newEnumSet() {
        if (!(this.primary instanceof ParameterizedType)) {
            throw new JsonIOException("Invalid EnumSet type: " + this.primary.toString());
        } else {
            Type type = ((ParameterizedType) this.primary).getActualTypeArguments()[0];
            if (!(type instanceof Class)) {
                throw new JsonIOException("Invalid EnumSet type: " + this.primary.toString());
            } else {
                return EnumSet.noneOf((Class) type);
            }
        }
    }
}

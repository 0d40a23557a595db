/*
 * Holds a download spec as an ordered list of name/value entries, built from the spec JSON stored
 * with each download and passed between components as a Parcelable. parse checks for the required
 * dss.* fields and the indexed positions in that JSON and feeds them to BackendRegistry, whose
 * build returns the spec. fromResponse pulls the same JSON out of a media3 Download request.
 * getValue looks entries up by name.
 */
package app.download;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.media3.exoplayer.offline.Download;

import app.download2.BackendRegistry;
import app.parcel.CreatorFactory;

import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadSpec implements Parcelable {
    /**
     * Holds NameValue items in order; writeToParcel and getValue both walk them in this order.
     */
    public final List entries;

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Decodes the request's data bytes as UTF-8 JSON and parses its dlspec string. Each failing
     * step is logged and leaves null; an exception from parse is also passed to reportError with
     * the raw dlspec text, and null is returned.
     */
    public static DownloadSpec fromResponse(Download task, Context context) {
        DownloadSpec result = null;
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(new String(task.request.data, StandardCharsets.UTF_8));
        } catch (JSONException | NullPointerException e) {
            Log.getStackTraceString(e);
        }
        String valData = null;

        if (jsonData != null) {
            try {
                valData = jsonData.getString("dlspec");
            } catch (JSONException | NullPointerException e) {
                Log.getStackTraceString(e);
            }
        }

        try {
            result = DownloadSpec.parse(valData);
        } catch (JSONException | NullPointerException e) {
            Log.getStackTraceString(e);
            DownloadDatabase.getInstance(context).reportError(e, valData, true);
        }

        return result;
    }


    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        List entryList = this.entries;
        // The count goes first so the Parcel constructor knows how many name/value pairs to read;
        // both sides must keep the name-then-value order.
        dest.writeInt(entryList.size());


        Iterator iterator = entryList.iterator();
        while (iterator.hasNext()) {
            NameValue entry = (NameValue) iterator.next();
            dest.writeString(entry.name);
            dest.writeString(entry.value);
        }
    }

    public static final Parcelable.Creator<DownloadSpec> CREATOR = new CreatorFactory(6);


    public DownloadSpec(Parcel parcel) {
        ArrayList list;
        int count = parcel.readInt();


        this.entries = list = new ArrayList<>();
        for (int j = 0; j < count; j++) {
            String key = parcel.readString();
            String value = parcel.readString();
            NameValue item = new NameValue(key, value);
            list.add(item);

        }


    }

    public DownloadSpec(ArrayList newEntries) {

        this.entries = newEntries;
    }

    /**
     * Searches the entries in order: the first entry with an equal name wins, and null means no
     * entry has that name.
     */
    public final String getValue(String key) {

        for (NameValue nameValue : (List<NameValue>) this.entries) {
            if (nameValue.name.equals(key)) {
                return nameValue.value;
            }
        }

        return null;
    }

    /**
     * Every dss.* field except dss.fbservers is required, and getString throws JSONException when
     * one is missing; dss.fbservers defaults to null. dss.pos is itself a JSON string holding an
     * object of position values.
     */
    public static DownloadSpec parse(String downloadSpecStr) throws JSONException {
        JSONObject specJson = new JSONObject(downloadSpecStr);
        String fbservers = specJson.optString("dss.fbservers", null);
        BackendRegistry entryBuilder = new BackendRegistry(
                specJson.getString("dss.mid"),
                specJson.getString("dss.loc"),
                specJson.getString("dss.type"),
                specJson.getString("dss.meta"),
                specJson.getString("dss.manf"),
                specJson.getString("dss.lic"),
                fbservers,
                specJson.getString("dss.lictokenparams"),
                specJson.getString("dss.dlopts")
        );

        JSONObject posJson = new JSONObject(specJson.getString("dss.pos"));
        Iterator<String> keys = posJson.keys();
        while (keys.hasNext()) {

            String key = keys.next();
            // keys look like "<prefix>_<index>"
            int index = Integer.parseInt(key.split("_")[1]);
            String value = posJson.getString(key);
            // The index is the text after the first underscore, e.g. "pos_3" gives 3. A key
            // without an underscore, or with a non-numeric index, throws an unchecked exception
            // rather than JSONException.
            entryBuilder.addPosition(index, value);

        }

        return entryBuilder.build();
    }

}

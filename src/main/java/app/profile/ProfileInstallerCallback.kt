/*
 * Gathers unrelated helpers in one open class. They cover logging profile-installation result
 * codes, a factory for fixed track selections, pass-throughs to the platform codec list, a date
 * parser, and open members that do nothing or hand back their input so subclasses can override
 * them. The companion adds static helpers that bind SQLite arguments, build a SavedStateHandle
 * from bundles, compare strings while ignoring one pair of enclosing parentheses, and pack
 * subtitle cues with a value into parcel bytes. The class has no fields and the companion holds
 * only constants, so no call depends on an earlier one.
 */
package app.profile

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.method.KeyListener
import android.util.Log
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.appcompat.view.menu.MenuBuilder

import androidx.lifecycle.SavedStateHandle

import androidx.media3.common.C
import androidx.media3.common.text.Cue

import androidx.media3.common.util.BundleCollectionUtil

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.NoSuchElementException

import androidx.media3.common.util.Util
import androidx.media3.exoplayer.source.chunk.MediaChunk

import androidx.media3.exoplayer.source.chunk.MediaChunkIterator
import androidx.media3.exoplayer.trackselection.BaseTrackSelection
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.BandwidthMeter
import java.io.InputStream
import androidx.sqlite.db.SupportSQLiteProgram
import com.google.common.collect.ImmutableList

// The library interfaces this merged class served (appcompat MenuPresenter.Callback, media3
// ParsingLoadable.Parser, MediaCodecUtil's codec list, ExoTrackSelection.Factory, MediaChunkIterator,
// Loader.Loadable, profileinstaller's DiagnosticsCallback) are private to their libraries or have
// other signatures there; the members stay as plain functions over the public types.
open class ProfileInstallerCallback {

    open fun setMaxCount(count: Int) {}

    /**
     * Maps code to its constant's name and logs it under the ProfileInstaller tag. A code outside
     * the table, such as 9, logs an empty message at debug level.
     */
    fun onResultReceived(code: Int, value: Any?) {
        val msg = when (code) {
            RESULT_INSTALL_SUCCESS -> "RESULT_INSTALL_SUCCESS"
            RESULT_ALREADY_INSTALLED -> "RESULT_ALREADY_INSTALLED"
            RESULT_UNSUPPORTED_ART_VERSION -> "RESULT_UNSUPPORTED_ART_VERSION"
            RESULT_NOT_WRITABLE -> "RESULT_NOT_WRITABLE"
            RESULT_DESIRED_FORMAT_UNSUPPORTED -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            RESULT_BASELINE_PROFILE_NOT_FOUND -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            RESULT_IO_EXCEPTION -> "RESULT_IO_EXCEPTION"
            RESULT_PARSE_EXCEPTION -> "RESULT_PARSE_EXCEPTION"
            RESULT_INSTALL_SKIP_FILE_SUCCESS -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            RESULT_DELETE_SKIP_FILE_SUCCESS -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Only the three failure codes log at error level with value as the throwable, so value
        // must then be a Throwable or null or the cast throws ClassCastException. For example,
        // code 7 with an IOException logs that exception's stack trace.
        if (code == RESULT_BASELINE_PROFILE_NOT_FOUND || code == RESULT_IO_EXCEPTION || code == RESULT_PARSE_EXCEPTION) {
            Log.e(TAG, msg, value as Throwable?)
        } else {
            Log.d(TAG, msg)
        }
    }

    /**
     * Returns an array the same length as definitions. Each null definition stays null, and every
     * other one gets its own selection over that definition's group and tracks.
     */
    fun createTrackSelections(definitions: Array<ExoTrackSelection.Definition?>, meter: BandwidthMeter): Array<ExoTrackSelection?> {
        val selections = arrayOfNulls<ExoTrackSelection>(definitions.size)
        for (index in definitions.indices) {
            val definition = definitions[index]
            // A selection of all the definition's tracks that always reports the first one.
            selections[index] = if (definition == null) null else object : BaseTrackSelection(definition.group, *definition.tracks) {
                override fun getSelectedIndex(): Int = 0
                override fun getSelectionReason(): Int = C.SELECTION_REASON_UNKNOWN
                override fun getSelectionData(): Any? = null
                override fun updateSelectedTrack(playbackPositionUs: Long, bufferedDurationUs: Long, availableDurationUs: Long, queue: List<MediaChunk>, mediaChunkIterators: Array<MediaChunkIterator>) {}
            }
        }
        return selections
    }

    fun onCloseMenu(menu: MenuBuilder, closing: Boolean) {}

    /**
     * Every call throws NoSuchElementException, and i below does the same.
     */
    fun b(): Long {
        throw NoSuchElementException()
    }

    @Throws(IOException::class)
    fun load() {
        // SntpClient keeps its locks, its offset and its initialized flag private, and computes
        // the offset in its own loadable (SntpClient.initialize starts it): nothing is left to do
        // here once it is initialized.
        if (androidx.media3.exoplayer.util.SntpClient.isInitialized()) {
            return
        }
    }

    /**
     * Delegates to the platform codec list, so index is expected in 0 until getCodecCount().
     */
    fun getCodecInfoAt(index: Int): MediaCodecInfo {
        return MediaCodecList.getCodecInfoAt(index)
    }

    @Throws(IOException::class)
    fun parse(uri: Uri, inputStream: InputStream): Any? {
        // Only the first line of the stream is read, and it is parsed as an xs:dateTime into
        // milliseconds since the epoch. A malformed line throws ParserException, which is an
        // IOException.
        return Util.parseXsDateTime(BufferedReader(InputStreamReader(inputStream)).readLine())
    }

    fun f(feature: String?, capabilities: MediaCodecInfo.CodecCapabilities?): Boolean {
        return false
    }

    /**
     * Hands back time as given, with no offset applied.
     */
    fun g(time: Long): Long {
        return time
    }

    fun getCodecCount(): Int {
        return MediaCodecList.getCodecCount()
    }

    fun i(): Long {
        throw NoSuchElementException()
    }

    fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        return false
    }

    fun k() {}

    /**
     * True only for the feature "secure-playback" together with the MIME type "video/avc". A null
     * feature or MIME type compares unequal and gives false.
     */
    fun isFeatureSupported(feature: String?, mimeType: String?, capabilities: MediaCodecInfo.CodecCapabilities?): Boolean {
        return "secure-playback" == feature && "video/avc" == mimeType
    }

    fun m(): Boolean {
        return false
    }

    fun next(): Boolean {
        return false
    }

    /**
     * The open members from here on return their input or false, or do nothing, leaving any real
     * behaviour to subclasses.
     */
    open fun wrapKeyListener(listener: KeyListener?): KeyListener? {
        return listener
    }

    open fun update() {}

    open fun isEnabled(): Boolean {
        return false
    }

    open fun processSpannable(spannable: Spannable?): Boolean {
        return false
    }

    open fun wrapInputConnection(connection: InputConnection?, info: EditorInfo?): InputConnection? {
        return connection
    }

    open fun setEnabled(enabled: Boolean) {}

    open fun setAllCaps(allCaps: Boolean) {}

    open fun setActive(active: Boolean) {}

    /**
     * Only writes a debug log line and returns nothing.
     */
    fun logProfileIsCompressed() {
        Log.d(TAG, "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    constructor(owner: Any?)

    companion object {
        private const val TAG = "ProfileInstaller"

        // Only onResultReceived matches these codes. The value 9 has no entry, so it falls to the
        // empty message.
        private const val RESULT_INSTALL_SUCCESS = 1
        private const val RESULT_ALREADY_INSTALLED = 2
        private const val RESULT_UNSUPPORTED_ART_VERSION = 3
        private const val RESULT_NOT_WRITABLE = 4
        private const val RESULT_DESIRED_FORMAT_UNSUPPORTED = 5
        private const val RESULT_BASELINE_PROFILE_NOT_FOUND = 6
        private const val RESULT_IO_EXCEPTION = 7
        private const val RESULT_PARSE_EXCEPTION = 8
        private const val RESULT_INSTALL_SKIP_FILE_SUCCESS = 10
        private const val RESULT_DELETE_SKIP_FILE_SUCCESS = 11

        // Binds each argument at its 1-based position by its runtime type.
        @JvmStatic
        fun bind(statement: SupportSQLiteProgram, bindArgs: Array<Any?>?) {
            // A null array binds nothing and leaves the statement's parameters untouched.
            if (bindArgs == null) {
                return
            }
            val length = bindArgs.size
            var index = 0
            while (index < length) {
                val arg = bindArgs[index]
                // Incrementing before binding turns the 0-based array position into SQLite's
                // 1-based parameter index. For [null, 5, "a"], null goes to 1, 5 as a long to 2
                // and "a" to 3.
                index++
                when (arg) {
                    // Null binds SQL NULL. Float widens to double, and Int, Short and Byte widen
                    // to long. Boolean is stored as 1 or 0. Any other type, such as a List, throws
                    // IllegalArgumentException naming its 1-based index.
                    null -> statement.bindNull(index)
                    is ByteArray -> statement.bindBlob(index, arg)
                    is Float -> statement.bindDouble(index, arg.toDouble())
                    is Double -> statement.bindDouble(index, arg)
                    is Long -> statement.bindLong(index, arg)
                    is Int -> statement.bindLong(index, arg.toLong())
                    is Short -> statement.bindLong(index, arg.toLong())
                    is Byte -> statement.bindLong(index, arg.toLong())
                    is String -> statement.bindString(index, arg)
                    is Boolean -> statement.bindLong(index, if (arg) 1L else 0L)
                    else -> throw IllegalArgumentException(
                        "Cannot bind $arg at index $index" +
                                " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                    )
                }
            }
        }

        // Without a restored state the defaults are copied; otherwise the parallel
        // "keys" and "values" lists of the restored state are used.
        @JvmStatic
        fun createFromState(restoredState: Bundle?, defaultState: Bundle?): SavedStateHandle {
            // With no default either, the handle starts empty. A default bundle is copied key by
            // key into a HashMap, so its key order is not kept.
            if (restoredState == null) {
                return if (defaultState == null) {
                    SavedStateHandle()
                } else {
                    val state = HashMap<String, Any?>()
                    for (key in defaultState.keySet()) {
                        state[key] = defaultState.get(key)
                    }
                    SavedStateHandle(state)
                }
            }
            val keys = restoredState.getParcelableArrayList<Parcelable>("keys")
            val values = restoredState.getParcelableArrayList<Parcelable>("values")
            // Both lists must be present and equal in size, or check throws IllegalStateException
            // with this message.
            check(keys != null && values != null && keys.size == values.size) {
                "Invalid bundle passed as restored state"
            }
            // LinkedHashMap keeps the saved order. A repeated key keeps its last value, and a key
            // that is not a String throws ClassCastException.
            val state = LinkedHashMap<String, Any?>()
            for (index in 0 until keys.size) {
                state[keys[index] as String] = values[index]
            }
            return SavedStateHandle(state)
        }

        // Equal values match, as does current wrapped in one enclosing pair of
        // parentheses whose trimmed content equals other.
        @JvmStatic
        fun matchesIgnoringParentheses(current: String, other: String?): Boolean {
            if (current == other) {
                return true
            }
            // True only when current starts with '(' and the parenthesis opened there closes at
            // the last character with the depth balanced.
            val surrounded = run {
                if (current.isEmpty()) {
                    return@run false
                }
                var depth = 0
                for (index in current.indices) {
                    val char = current[index]
                    if (index == 0 && char != '(') {
                        return@run false
                    }
                    if (char == '(') {
                        depth++
                    } else if (char == ')') {
                        depth--
                        if (depth == 0 && index != current.length - 1) {
                            return@run false
                        }
                    }
                }
                // Unbalanced text is rejected here: "(a" ends at depth 1.
                depth == 0
            }
            if (surrounded) {
                // Only one layer and only the whitespace inside current are removed. "( abc )"
                // matches "abc" but "((abc))" does not, and other is compared as given.
                return current.substring(1, current.length - 1).trim() == other
            }
            return false
        }

        // Writes the converted items under "c" and the value under "d" into a marshalled parcel.
        @JvmStatic
        fun encode(value: Long, items: ImmutableList<Cue>): ByteArray {
            // Each cue becomes a Bundle through toSerializableBundle, so the list can go into a
            // Bundle as a parcelable array list.
            val list = BundleCollectionUtil.toBundleArrayList(items) { cue -> cue.toSerializableBundle() }
            val bundle = Bundle()
            bundle.putParcelableArrayList("c", list)
            bundle.putLong("d", value)
            val parcel = Parcel.obtain()
            parcel.writeBundle(bundle)
            // marshall returns the parcel's raw bytes, and the pooled parcel is then recycled, so
            // only the returned array outlives this call.
            val bytes = parcel.marshall()
            parcel.recycle()
            return bytes
        }
    }
}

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

import androidx.lifecycle.o0_2

import b7.u0_2

import i.g0_2
import i.z_2

import i1.e0_2

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.NoSuchElementException

import app.profile.e_2
import app.profile.f_2

import z1.a0_2

open class ProfileInstallerCallback : z_2, h2.q_2, a0_2, g2.r_2, e2.p_2, h2.l_2, l2.f_2, x3.c_2 {
    constructor(owner: g0_2?)

    open fun setMaxCount(count: Int) {}

    /**
     * Unknown codes, including 9, get an empty message and debug level.
     */
    final override fun B(code: Int, value: Any?) {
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
        // For these codes value must be null or a Throwable; anything else makes the cast throw.
        if (code == RESULT_BASELINE_PROFILE_NOT_FOUND || code == RESULT_IO_EXCEPTION || code == RESULT_PARSE_EXCEPTION) {
            Log.e(TAG, msg, value as Throwable?)
        } else {
            Log.d(TAG, msg)
        }
    }

    final override fun J(definitions: Array<g2.q_2?>, meter: h2.c_2): Array<g2.s_2?> {
        // Output keeps input length and position; a null definition gives null at the same index.
        val selections = arrayOfNulls<g2.s_2>(definitions.size)
        for (index in definitions.indices) {
            val definition = definitions[index]
            selections[index] = if (definition == null) null else b2.f_2(definition.a, definition.b)
        }
        return selections
    }

    final override fun a(menu: i.o, closing: Boolean) {}

    /**
     * next() always returns false, so there is never an element and this always throws.
     */
    final override fun b(): Long {
        throw NoSuchElementException()
    }

    @Throws(IOException::class)
    final override fun c() {
        // The outer lock lets one caller at a time compute the time; the flag check makes later
        // calls return without recomputing.
        synchronized(i2.b_2.a) {
            val lock = i2.b_2.b
            synchronized(lock) {
                if (i2.b_2.c) {
                    return
                }
            }
            // Computed outside the inner lock, so code taking only that lock is not held up by it.
            val time = i2.b_2.a()
            synchronized(lock) {
                // d and c are written together under one lock, so here c never becomes true
                // without d.
                i2.b_2.d = time
                i2.b_2.c = true
            }
        }
    }

    final override fun d(index: Int): MediaCodecInfo {
        return MediaCodecList.getCodecInfoAt(index)
    }

    @Throws(IOException::class)
    final override fun e(uri: Uri, inputStream: l1.m_2): Any? {
        // Only the first line is read; an empty stream passes null on.
        return e0_2.T(BufferedReader(InputStreamReader(inputStream)).readLine())
    }

    final override fun f(feature: String?, capabilities: MediaCodecInfo.CodecCapabilities?): Boolean {
        return false
    }

    final override fun g(time: Long): Long {
        return time
    }

    final override fun h(): Int {
        return MediaCodecList.getCodecCount()
    }

    final override fun i(): Long {
        throw NoSuchElementException()
    }

    final override fun j(menu: i.o): Boolean {
        return false
    }

    final override fun k() {}

    final override fun l(feature: String?, mimeType: String?, capabilities: MediaCodecInfo.CodecCapabilities?): Boolean {
        // True only for that exact feature and type; a null argument gives false.
        return "secure-playback" == feature && "video/avc" == mimeType
    }

    final override fun m(): Boolean {
        return false
    }

    final override fun next(): Boolean {
        return false
    }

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

    final override fun z() {
        Log.d(TAG, "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    constructor(owner: Any?)

    constructor(owner: e_2?)

    constructor(owner: f_2?)

    companion object {
        private const val TAG = "ProfileInstaller"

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
        fun bind(statement: z3.v_2, bindArgs: Array<Any?>?) {
            // A null array binds nothing, as does an empty one.
            if (bindArgs == null) {
                return
            }
            val length = bindArgs.size
            var index = 0
            // Index is raised before binding, so positions start at 1: the first argument binds to
            // 1.
            while (index < length) {
                val arg = bindArgs[index]
                index++
                when (arg) {
                    // Float widens to Double, Boolean binds as 1 or 0, other integer types bind as
                    // Long; any other type throws.
                    null -> statement.w(index)
                    is ByteArray -> statement.R(index, arg)
                    is Float -> statement.r(arg.toDouble(), index)
                    is Double -> statement.r(arg, index)
                    is Long -> statement.K(index, arg)
                    is Int -> statement.K(index, arg.toLong())
                    is Short -> statement.K(index, arg.toLong())
                    is Byte -> statement.K(index, arg.toLong())
                    is String -> statement.n(index, arg)
                    is Boolean -> statement.K(index, if (arg) 1L else 0L)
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
        fun createFromState(restoredState: Bundle?, defaultState: Bundle?): o0_2 {
            // Defaults apply only without a restored state; a restored state ignores them
            // entirely.
            if (restoredState == null) {
                return if (defaultState == null) {
                    o0_2()
                } else {
                    val state = HashMap<String, Any?>()
                    for (key in defaultState.keySet()) {
                        state[key] = defaultState.get(key)
                    }
                    o0_2(state)
                }
            }
            val keys = restoredState.getParcelableArrayList<Parcelable>("keys")
            val values = restoredState.getParcelableArrayList<Parcelable>("values")
            // Missing lists or lists of unequal length throw IllegalStateException.
            check(keys != null && values != null && keys.size == values.size) {
                "Invalid bundle passed as restored state"
            }
            // Insertion order follows the keys list; each key must be a String or the cast throws.
            val state = LinkedHashMap<String, Any?>()
            for (index in 0 until keys.size) {
                state[keys[index] as String] = values[index]
            }
            return o0_2(state)
        }

        // Equal values match, as does current wrapped in one enclosing pair of
        // parentheses whose trimmed content equals other.
        @JvmStatic
        fun matchesIgnoringParentheses(current: String, other: String?): Boolean {
            if (current == other) {
                return true
            }
            val surrounded = run {
                if (current.isEmpty()) {
                    return@run false
                }
                // Examples: "(a)" and "( a )" both match "a"; "(a)(b)" fails since depth reaches 0
                // before the end.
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
                // Unbalanced input such as "(a" ends at depth 1 and fails; only one pair is
                // stripped, so "((a))" matches "(a)" but not "a".
                depth == 0
            }
            if (surrounded) {
                return current.substring(1, current.length - 1).trim() == other
            }
            return false
        }

        // Writes the converted items under "c" and the value under "d" into a marshalled parcel.
        @JvmStatic
        fun encode(value: Long, items: u0_2): ByteArray {
            val list = h1.a_2.l0(items, f1.t_2(28))
            val bundle = Bundle()
            bundle.putParcelableArrayList("c", list)
            bundle.putLong("d", value)
            val parcel = Parcel.obtain()
            parcel.writeBundle(bundle)
            val bytes = parcel.marshall()
            // Recycled only after marshall has produced the byte array that is returned.
            parcel.recycle()
            return bytes
        }
    }
}

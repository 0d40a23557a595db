/*
 * Logs the given value at info level under the tag Echo and returns it unchanged.
 */
package com.welnevio.app;

import android.util.Log;

public class bridgePlugin {

    public String echo(String value) {
        Log.i("Echo", value);
        return value;
    }
}

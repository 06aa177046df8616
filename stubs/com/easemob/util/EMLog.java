// Stands in for the Easemob SDK's com.easemob.util.EMLog (not available here): debug logging.
package com.easemob.util;

import android.util.Log;

public class EMLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

// Stands in for Umeng's update agent (com.umeng.update.UmengUpdateAgent, not available here): it
// only counts how often it was asked to update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    /** How many times forceUpdate was called. */
    public static volatile int forceUpdateCount;

    public static void forceUpdate(Context context) {
        forceUpdateCount++;
    }
}

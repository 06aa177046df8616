// Stands in for the EaseUI kit's EaseCommonUtils (not available here): whether external storage
// (the "SD card") is there.
package com.easemob.easeui.utils;

import android.os.Environment;

public class EaseCommonUtils {
    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

// Stands in for the Easemob SDK's com.easemob.util.PathUtil (not available here): the folder
// where chat pictures are written (the app's external pictures folder, else its files folder).
package com.easemob.util;

import android.os.Environment;

import com.prividor.qq.DemoApplication;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    public File getImagePath() {
        File dir = DemoApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(DemoApplication.getInstance().getFilesDir(), "image");
        }
        return dir;
    }
}

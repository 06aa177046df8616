/*
 * Decodes an image file in two passes: first it reads only the image size, then it decodes with a
 * power-of-two sample size chosen from that size.
 */
package com.prividor.qq.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 读取本地图片，按需要的大小缩小采样
 */
public class SysPicCommonUtil {

    public static Bitmap getBitmap(String path) {
        return getBitmap(path, 720, 1280);
    }

    public static Bitmap getBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved image would still cover both target sides; e.g. a
        // 3000×4000 file for 720×1280 gives 2, since at 4 the width 750 ≥ 720 but the height 1000
        // < 1280.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}

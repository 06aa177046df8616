// Stands in for Umeng share's picture (com.umeng.socialize.media.UMImage, not available here): a picture by URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}

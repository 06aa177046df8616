/*
 * Thin wrappers over Universal Image Loader's singleton that choose placeholder drawables and then
 * delegate to displayImageAll. Every wrapper builds its options through getDisplayImageOptions,
 * which fixes disk caching, RGB_565 bitmaps, exact scaling and EXIF handling, so only the loading,
 * empty-URI and failure drawables differ between them. ImageLoader must be initialised with a
 * configuration before any of these methods is called.
 */
package com.prividor.qq.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prividor.qq.R;

public class UILUtil {

    public static void displayImageAll(String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    public static void displayImage(String uri, ImageView imageView) {
        // Uses the same avatar for the loading, empty-URI and failure cases.
        DisplayImageOptions options = getDisplayImageOptions(R.drawable.ease_default_avatar, R.drawable.ease_default_avatar, R.drawable.ease_default_avatar);
        displayImageAll(uri, imageView, options);
    }
    public static void displayDefaultImage(String uri, ImageView imageView) {
        DisplayImageOptions options = getDisplayImageOptions(R.drawable.em_default_avatar, R.drawable.em_default_avatar, R.drawable.em_default_avatar);
        displayImageAll(uri, imageView, options);
    }

    public static void displayCustomImage(String uri, ImageView imageView, int imgLoading, int imgUri, int imgFall ) {
        DisplayImageOptions options = getDisplayImageOptions(imgLoading, imgUri, imgFall);
        displayImageAll(uri, imageView, options);
    }

    public static void displayLoadnullDefaultImage(String uri, ImageView imageView) {
        // A loading drawable id of 0 sets no loading image, so the view keeps what it showed until
        // the load ends.
        DisplayImageOptions options = getDisplayImageOptions(0, R.drawable.em_default_avatar, R.drawable.em_default_avatar);
        displayImageAll(uri, imageView, options);
    }


    public static DisplayImageOptions getDisplayImageOptions(
            int Loading,
            int empty,
            int err) {
        DisplayImageOptions.Builder imageOptionsBuilder = new DisplayImageOptions.Builder();
        imageOptionsBuilder.showImageOnLoading(Loading);//正在加载时显示的图片
        imageOptionsBuilder.showImageForEmptyUri(empty);
        imageOptionsBuilder.showImageOnFail(err);
        // Memory caching is not switched on and the builder default leaves it off, so a repeat
        // display decodes again from the disk cache.
        imageOptionsBuilder.cacheOnDisk(true);
        imageOptionsBuilder
                .bitmapConfig(Bitmap.Config.RGB_565);
        // EXACTLY scales the decoded image down to the target view size.
        imageOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
        // Honours the EXIF orientation tag, so rotated camera photos display upright.
        imageOptionsBuilder.considerExifParams(true);
        return imageOptionsBuilder.build();

    }
}

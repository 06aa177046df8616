/*
 * Opens whichever activity the app's manifest marks as its launcher, lays its window out at a
 * fixed 720 by 1280 size, draws it into a bitmap and writes that to target/launcher.png. The
 * launcher is not named in the code: it is found from the package manager, so the test follows the
 * manifest.
 */
package com.prividor.qq;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the stub server runs on 127.0.0.1 (AppTest), the launcher activity opens
 * under Robolectric, the host, and its screenshot is written to target/launcher.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void launcher() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume. The class is loaded from
        // the launch intent's component name.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View decor = activity.getWindow().getDecorView();
        // The exact measure specs make the decor view match the 720 by 1280 bitmap it is drawn
        // into next.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the test's working directory.
        File out = new File("target", "launcher.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("server " + SERVER + ", launcher " + activity.getClass().getName() + ", screenshot " + out.getAbsolutePath());
    }
}

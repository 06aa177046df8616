/*
 * Tests the timetable screen's photo flow for a logged-in user. With external storage removed,
 * taking a photo only shows a toast. With storage mounted it starts the camera for a result, the
 * test writes a real PNG to the output path that was asked for and returns RESULT_OK, and then the
 * path must be in the TIMETABLE preference with the image shown. A fresh instance of the screen
 * shows the image again from that preference.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.prividor.qq.AppTest;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The timetable: a photo taken is kept under TIMETABLE and shown, also on the next visit. */
public class TimeTableTest extends AppTest {

    /** The choose photo button, then one of the popup's choices. */
    private static void choose(TimeTableActivity a, int choice) {
        // Opens the popup through the title bar's right button, finds it as the application's
        // latest popup window, and clicks the wanted choice in its content view.
        a.findViewById(R.id.right_button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(choice).performClick();
    }

    @Test
    public void photoTakenIsKeptAndShown() throws Exception {
        login(newUser("冯同学"));
        TimeTableActivity a = open(entry(R.string.course_list), TimeTableActivity.class);
        // no SD card: no camera
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        choose(a, R.id.tack_photo);
        assertEquals(a.getString(R.string.sd_card_does_not_exist), ShadowToast.getTextOfLatestToast());
        // No camera request is started when there is no card.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        choose(a, R.id.tack_photo);
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera writes the photo where it was asked to
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A real 40x20 PNG is written so the screen has a file it can decode and show.
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The result intent is empty, so the screen must take the photo's path from the
        // EXTRA_OUTPUT it asked for, not from the result.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        assertEquals(photo.getPath(), SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
                SharedPreferencesUtil.name.TIMETABLE));
        assertNotNull(((ImageView) a.findViewById(R.id.image)).getDrawable());

        // A new instance, with nothing else set, must show the image from the stored path.
        TimeTableActivity again = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        assertNotNull(((ImageView) again.findViewById(R.id.image)).getDrawable());
    }
}

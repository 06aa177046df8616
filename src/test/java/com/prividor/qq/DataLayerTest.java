package com.prividor.qq;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.prividor.qq.db.DemoDBManager;
import com.prividor.qq.db.PublicWelfareDao;
import com.prividor.qq.db.QqUserFriendDao;
import com.prividor.qq.entity.QqUserFriend;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.utils.CompressUtils;
import com.prividor.qq.utils.ConstUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The data layer and utilities: the user's database after an app update, pictures and QR codes. */
public class DataLayerTest extends AppTest {

    /** A version 5 database (before the friend and public welfare tables) opens and keeps its data. */
    @Test
    public void oldDatabaseIsUpgraded() {
        QqUserInfo me = newUser("韩同学");
        DemoApplication app = DemoApplication.getInstance();
        File file = app.getDatabasePath(me.getPhonenum() + "_demo.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE uers (nick TEXT, avatar TEXT, username TEXT PRIMARY KEY);");
        old.execSQL("CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT,"
                + " groupname TEXT, reason TEXT, avatar TEXT, status INTEGER, isInviteFromMe INTEGER, unreadMsgCount INTEGER, time TEXT);");
        old.execSQL("CREATE TABLE pref (disabled_groups TEXT, disabled_ids TEXT);");
        old.execSQL("INSERT INTO pref VALUES ('g1$', NULL)");
        old.execSQL("CREATE TABLE robots (username TEXT, nick TEXT, easegroupid TEXT, avatar TEXT);");
        old.setVersion(5);
        old.close();

        login(me);
        assertEquals(Collections.singletonList("g1"), DemoDBManager.getInstance().getDisabledGroups());
        QqUserFriend friend = new QqUserFriend();
        friend.setUserId(me.getUserid());
        friend.setPhonenum("13900000000");
        friend.setComment("老李");
        friend.setIsmemo("1");
        new QqUserFriendDao(app).saveQqUserFriend(friend);
        assertEquals("老李", new QqUserFriendDao(app).getQqUserFriend(me.getUserid(), "13900000000").getComment());
        assertTrue(new PublicWelfareDao(app).getPublicWelfareEntityList("0").isEmpty());
    }

    /** Pictures are compressed or passed over without crashing; a text too long for a QR code gives none. */
    @Test
    public void picturesAndQrCodes() throws Exception {
        DemoApplication app = DemoApplication.getInstance();
        new CompressUtils(app);
        // a noisy photo that is still over a 0 KB cap at quality 0
        Bitmap noise = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[1000 * 1000];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        noise.setPixels(pixels, 0, 1000, 0, 0, 1000, 1000);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        noise.compress(Bitmap.CompressFormat.JPEG, 30, out);
        out.close();
        String small = CompressUtils.getPathAndCompressedImage(photo.getPath(), 0);
        assertTrue(small, new File(small).length() > 0);

        // a missing picture (no bitmap decodes from it, as on a device) gives no path; a path with
        // no dot passes through
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertEquals("", CompressUtils.getPathAndCompressedImage(new File(app.getCacheDir(), "gone.jpg").getPath()));
        assertEquals("voice/123", CompressUtils.getStringPathAndCompressedImage(Arrays.asList("voice/123")));

        // a group QR code whose name is too long for one QR code
        char[] name = new char[1500];
        Arrays.fill(name, '班');
        assertNull(ConstUtil.getQrImage("qiaoqiaogroupid_1_" + new String(name)));
    }
}

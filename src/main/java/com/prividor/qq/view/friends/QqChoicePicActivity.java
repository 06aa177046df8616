package com.prividor.qq.view.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.prividor.qq.R;
import com.prividor.qq.ui.BaseActivity;
import com.prividor.qq.utils.SharedPreferencesUtil;
import com.prividor.qq.utils.SysPicAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选择多张图片：返回请求码1000、结果码1001，picpath为逗号分隔的图片路径
 */
public class QqChoicePicActivity extends BaseActivity {

    private static final String MAX_COUNT = "maxcount";

    private SysPicAdapter adapter;

    /**
     * 弹出“拍照/相册”选择：拍照的照片路径存在imgpath中，以请求码1返回；相册以请求码1000返回
     */
    public static void showChoicephoto(final Activity activity, String[] items, final int maxCount) {
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    File file = new File(activity.getExternalCacheDir(), "camera" + System.currentTimeMillis() + ".jpg");
                    SharedPreferencesUtil.saveObject(activity, "imgpath", file.getPath());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    activity.startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(activity, QqChoicePicActivity.class);
                    intent.putExtra(MAX_COUNT, maxCount);
                    activity.startActivityForResult(intent, 1000);
                }
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_activity_choice_pic);
        ((TextView) findViewById(R.id.title_textview)).setText(getString(R.string.choice_pic_title));
        Button right_button = (Button) findViewById(R.id.right_button);
        right_button.setVisibility(View.VISIBLE);

        // 最新一张图片所在的文件夹
        String dirPath = "";
        List<String> names = new ArrayList<String>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                dirPath = new File(cursor.getString(0)).getParent();
            }
            cursor.close();
        }
        String[] files = new File(dirPath).list();
        if (files != null) {
            for (String name : files) {
                String lower = name.toLowerCase();
                if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
                    names.add(name);
                }
            }
        }

        adapter = new SysPicAdapter(this, names, R.layout.sys_pic_grid_item, dirPath, right_button,
                getIntent().getIntExtra(MAX_COUNT, 9));
        adapter.resetCount();
        ((GridView) findViewById(R.id.pic_gridview)).setAdapter(adapter);
        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(1001, new Intent().putExtra("picpath", adapter.getPicpath()));
                finish();
            }
        });
    }
}

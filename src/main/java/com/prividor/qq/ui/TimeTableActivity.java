/*
 * Shows one timetable image, whose file path is kept in shared preferences under TIMETABLE, and
 * lets the user replace it with a camera shot or a gallery pick. The header button opens a popup
 * with both choices, and each choice starts an activity for result. onActivityResult saves the new
 * path and decodes it through setBitmap. Because the path is saved before it is shown, onCreate
 * shows the same picture on the next launch.
 */
package com.prividor.qq.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.util.PathUtil;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * @ClassName: TimeTableActivity
 * @Description: 课程表
 *
 */
public class TimeTableActivity extends BaseActivity {
	public static final String TAG = "TimeTableActivity";
	private LinearLayout back_button;
	private ImageView back_imageview;
	private TextView title_textview;
	private Button right_button;
	private LinearLayout right_imagebutton;
	private ImageView rightimage_imageview;
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static TimeTableActivity instance;
	private ImageView image;
    private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_time_table);
		instance = this;
		back_button = (LinearLayout) findViewById(R.id.back_button);
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		title_textview = (TextView) findViewById(R.id.title_textview);
		right_button = (Button) findViewById(R.id.right_button);
		right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
		rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);

		title_textview.setText(R.string.course_list);
		
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		right_button.setText(R.string.choose_photo);
		right_button.setVisibility(View.VISIBLE);
		right_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});
		
		image = (ImageView) findViewById(R.id.image);
		// A stored path is decoded at once; with none saved, the image view keeps its layout
		// default.
		String path = (String)SharedPreferencesUtil.getObject(DemoApplication.getInstance(),SharedPreferencesUtil.name.TIMETABLE);
        if(path != null){
            setBitmap(path);
        }
	}
	
	/**
	 * Decodes the file and puts it in the image view. A missing or unreadable file raises an
	 * IOException, which is caught here, and the previous picture stays.
	 */
	public void setBitmap(String path){
        bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // 以部分像素保存图片，这样会减少oom的产生
            options.inSampleSize = 2;
            // With inSampleSize 2, each side is halved: a 3000 by 2000 photo decodes as 1500 by
            // 1000, a quarter of the pixels.
            bitmap = BitmapFactory.decodeStream(fis, null, options);
            fis.close();
            // decodeStream returns null for data it cannot decode, which also leaves the previous
            // picture in place.
            if(bitmap != null){
            	image.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap = null;
            System.gc();
        }
    }
	
	
	/**
	 * Opens a full-screen, focusable popup anchored 3 pixels below the button; picking either
	 * option or tapping the background dismisses it.
	 */
	private void showPopupWindow(View v) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.em_timetable_popwindow, null);
		
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		
		TextView tack_photo = (TextView) contentView.findViewById(R.id.tack_photo);
		TextView local_photo = (TextView) contentView.findViewById(R.id.local_photo);
		RelativeLayout background_relativelayout = (RelativeLayout) contentView.findViewById(R.id.background_relativelayout);
		tack_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				selectPicFromCamera();
			}
		});
		local_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				selectPicFromLocal();
			}
		});
		background_relativelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			// 这里如果返回true的话，touch事件将被拦截，拦截后 后面的view不能收到touch事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mengdd", "onTouch : ");
				return false;
			}
		});

		popupWindow.showAsDropDown(v, 0, 3);
	}
	
	
	protected static final int REQUEST_CODE_CAMERA = 2;
	protected static final int REQUEST_CODE_LOCAL = 3;
	private File cameraFile;

	/**
	 * Needs external storage. The file name joins the current chat user with the time in
	 * milliseconds, and mkdirs creates the folder so the camera app can write there.
	 */
	protected void selectPicFromCamera() {
		if(!EaseCommonUtils.isExitsSdcard()){
			Toast.makeText(context, R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		
		cameraFile = new File(PathUtil.getInstance().getImagePath(), EMChatManager.getInstance().getCurrentUser()
						+ System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		// EXTRA_OUTPUT has the camera app write the image to cameraFile, whose existence
		// onActivityResult then checks.
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(cameraFile)),REQUEST_CODE_CAMERA);
	}

	protected void selectPicFromLocal() {
		Intent intent;
		// Below API 19 a content request filtered to images is used, and from 19 on a pick from
		// the external image store; both results go through changeUriToPath.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}
	
	
	/**
	 * Cancelled results are ignored. A camera result counts only if its file now exists, and a
	 * gallery result only if its URI resolves to a non-null path.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) {
				if (cameraFile != null && cameraFile.exists()){
					SharedPreferencesUtil.saveObject(context,SharedPreferencesUtil.name.TIMETABLE,cameraFile.getPath());
					setBitmap(cameraFile.getPath());
				}
			} else if(requestCode == REQUEST_CODE_LOCAL){
				Uri fileUri = data.getData();
				String path = changeUriToPath(fileUri);
				if (path != null) {
					SharedPreferencesUtil.saveObject(context,SharedPreferencesUtil.name.TIMETABLE,path);
					setBitmap(path);
				}
			}
		}
	}
	
	/**将源文件的Uri转换为绝对路径
	 * @param uri
	 * @return 
	 */  
	private String changeUriToPath(Uri uri){
		// Queries the media DATA column for the URI and returns the first row's value.
		String[] proj = { MediaStore.Images.Media.DATA };   
		Cursor actualImageCursor = managedQuery(uri, proj, null, null, null);   
		int actual_image_column_index = actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
		actualImageCursor.moveToFirst();   
		return actualImageCursor.getString(actual_image_column_index);
	}

	/**
	 * Recycles the bitmap if the field still holds one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		if (bitmap != null && !bitmap.isRecycled()) {
	           bitmap.recycle();
	           bitmap = null;
	           System.gc();
	        }
	}
}

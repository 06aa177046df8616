/*
 * Shows one user's avatar at full width under a title bar. onCreate reads the "title" and "userid"
 * intent extras, puts the title in the bar and makes the back button call finish. It stretches the
 * avatar view to a square as wide as the screen and hands it to EaseUserUtils to load the picture.
 * The static instance field points at the live activity between onCreate and onDestroy.
 */
package com.prividor.qq.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.RoundCornerImageView;
import com.prividor.qq.R;

import java.util.List;

public class ViewPicActivity extends BaseActivity {
	public static final String TAG = "GroupsActivity";
	private LinearLayout back_button;
	private ImageView back_imageview;
	private TextView title_textview;
	private Button right_button;
	private LinearLayout right_imagebutton;
	private ImageView rightimage_imageview;
	private List<String> homeworklist;
	private RoundCornerImageView headAvatar;
	protected SwipeRefreshLayout swipeRefreshLayout;
	public static ViewPicActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_viewpic);
		// Published so other code can reach the running screen; onDestroy clears it so the
		// reference does not outlive the activity.
		instance = this;
		back_button = (LinearLayout) findViewById(R.id.back_button);
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		title_textview = (TextView) findViewById(R.id.title_textview);
		right_button = (Button) findViewById(R.id.right_button);
		right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
		rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);
		title_textview.setText(getIntent().getStringExtra("title"));
		// 后退
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 头像按屏幕宽度显示为正方形
		headAvatar = (RoundCornerImageView) findViewById(R.id.user_head_avatar);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Width in pixels; using it for both sides makes a square, e.g. a 1080-pixel-wide display
		// gives a 1080×1080 avatar.
		int width = wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams para;
		para = headAvatar.getLayoutParams();
		para.height = width;
		para.width = width;
		headAvatar.setLayoutParams(para);
		String userid = getIntent().getStringExtra("userid");
		EaseUserUtils.setUserAvatar(this, userid, headAvatar, null);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

}

/*
 * Offers two entries that both open LeaveHomeworkActivity in group mode for the same chat group.
 * Each click handler reads the group id and two record ids from shared preferences and removes the
 * local Easemob conversation for that group. It then starts the screen with the "leavehomework"
 * extra. The only difference is targetid: the notice entry passes the notice record id, and the
 * homework entry passes the homework record id. instance is set in onCreate and cleared in
 * onDestroy.
 */
package com.prividor.qq.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.utils.SharedPreferencesUtil;
import com.prividor.qq.widget.ContactItemView1;

import java.util.List;

public class HmeworkNoticeActivity extends BaseActivity {
	public static final String TAG = "GroupsActivity";
	public static HmeworkNoticeActivity instance;
	private LinearLayout back_button, right_imagebutton;
	private ImageView back_imageview, rightimage_imageview;
	private TextView title_textview;
	private Button right_button;
	private List<String> homeworklist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_homework_notice);
		instance = this;
		back_button = (LinearLayout) findViewById(R.id.back_button);
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		title_textview = (TextView) findViewById(R.id.title_textview);
		right_button = (Button) findViewById(R.id.right_button);
		right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
		rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);
		title_textview.setText(getString(R.string.qzj));
		back_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((LinearLayout) findViewById(R.id.sendnotice_linearlayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The ids are read at click time, so values saved after this screen opened are
				// still used.
				String leavehomeworkid = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.LEAVEHOMEWORKID);
				String noticerecordid = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.NOTICERECORDID);
				String homeworkrecordid = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.HOMEWORKRECORDID);

				// Removes the stored conversation for the group id before the screen opens.
				EMChatManager.getInstance().clearConversation(leavehomeworkid);
				Intent intent = new Intent(context, LeaveHomeworkActivity.class);
				intent.putExtra("userId", leavehomeworkid);
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				intent.putExtra("leavehomework", "leavehomework");
				// targetid carries the notice record id here, which is what separates this entry
				// from the homework one.
				intent.putExtra("targetid", noticerecordid);
				startActivity(intent);
			}
		});
		((ContactItemView1) findViewById(R.id.leavehomework_linearlayout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String leavehomeworkid = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.LEAVEHOMEWORKID);
				String noticerecordid = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.NOTICERECORDID);
				String homeworkrecordid = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.HOMEWORKRECORDID);
				EMChatManager.getInstance().clearConversation(leavehomeworkid);
				Intent intent = new Intent(context, LeaveHomeworkActivity.class);
				intent.putExtra("userId", leavehomeworkid);
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				intent.putExtra("leavehomework", "leavehomework");
				// The homework record id goes in targetid here; the other extras match the notice
				// entry.
				intent.putExtra("targetid", homeworkrecordid);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Clearing the static reference keeps it from pointing at a destroyed activity.
		instance = null;
	}
}

/*
 * Collects a work group's name, the owner's real name, duty and email, and either hands them to
 * CreateGroupActivity or posts them to the server. The title-bar OK button validates the four
 * fields and starts CreateGroupActivity with request code 1000. onActivityResult then either takes
 * back the chosen members or closes this screen. save(View) validates with a different email
 * pattern and calls save(), which sends the request on a background thread. That thread reports
 * through mHandler on the main thread, which dismisses the shared progress dialog.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.easeui.widget.EaseAlertDialog;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateWorkGroupActivity extends BaseActivity {

	private EditText groupNameEditText;
	/**
	 * Member usernames: read from the "members" extra at start, replaced by the "members" result
	 * from CreateGroupActivity, and joined into one comma-separated value by save().
	 */
	private String[] members;
	/**
	 * Created by save() and dismissed by mHandler; it stays null until save() first runs, which is
	 * why the handler checks it.
	 */
	private ProgressDialog pd;


	private LinearLayout back_button;
	private ImageView back_imageview;
	private TextView title_textview;
	private Button right_button;
	private LinearLayout right_imagebutton;
	private ImageView rightimage_imageview;

	private EditText realname_edittext;
	private EditText duties_edittext;
	private EditText email_edittext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_work_group);
		members = getIntent().getStringArrayExtra("members");
		back_button = (LinearLayout) findViewById(R.id.back_button);
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		title_textview = (TextView) findViewById(R.id.title_textview);
		right_button = (Button) findViewById(R.id.right_button);
		right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
		rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);
		title_textview.setText(getString(R.string.work_group_name));
		back_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		right_button.setText(getString(R.string.ok));
		right_button.setVisibility(View.VISIBLE);
		right_button.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				final String name = groupNameEditText.getText().toString().trim();
				final String realname = realname_edittext.getText().toString().trim();
				final String duties = duties_edittext.getText().toString().trim();
				final String email = email_edittext.getText().toString().trim();

				String check = "^[a-z0-9]+([._\\-]*[a-z0-9])*@([a-z0-9]+[-a-z0-9]*[a-z0-9]+\\.){1,63}[a-z0-9]+$";


				Pattern regex = Pattern.compile(check);
				Matcher matcher = regex.matcher(email);
				boolean isMatched = matcher.matches();

				// The checks run in order and only the first failure is shown; the pattern result
				// is used only once all four fields are non-empty.
				if (TextUtils.isEmpty(name)) {
					showMessage(getString(R.string.Group_name_cannot_be_empty));
				} else if (TextUtils.isEmpty(realname)) {
					showMessage(getString(R.string.enter_real_name));
				} else if (TextUtils.isEmpty(duties)) {
					showMessage(getString(R.string.enter_duties_name));
				} else if (TextUtils.isEmpty(email)) {
					showMessage(getString(R.string.enter_email_name));
				} else if (isMatched==false) {
					showMessage(getString(R.string.enter_email_error));
				}else{
					Intent intent = new Intent(context,CreateGroupActivity.class);
					intent.putExtra("qqGroupInfo.type","2");
					// The group name is passed untrimmed, while the other three values lose every
					// space, so "Li Ming" arrives as "LiMing".
					intent.putExtra("qqGroupInfo.groupname",groupNameEditText.getText().toString());
					intent.putExtra("qqGroupInfo.ownername",realname_edittext.getText().toString().replaceAll(" ", ""));
					intent.putExtra("qqGroupInfo.duty",duties_edittext.getText().toString().replaceAll(" ", ""));
					intent.putExtra("qqGroupInfo.owneremail",email_edittext.getText().toString().replaceAll(" ", ""));

					// onActivityResult matches request code 1000 only together with result code
					// 1000.
					startActivityForResult(intent,1000);
				}

			}
		});

		// These lookups can come after the OK listener is set, because the listener reads the
		// fields only when clicked, and clicks arrive only after onCreate returns.
		groupNameEditText = (EditText) findViewById(R.id.edit_group_name);
		realname_edittext = (EditText) findViewById(R.id.realname_edittext);
		duties_edittext = (EditText) findViewById(R.id.duties_edittext);
		email_edittext = (EditText) findViewById(R.id.email_edittext);


	}


	/**
	 * Holds the last server reply; save() replaces it and resets it to an empty GroupResponse when
	 * the call returns null.
	 */
	private GroupResponse response = new GroupResponse();
	private static final int MSG_ERROR = 0;
	private static final int MSG_SAVE_SUCCESS = 1;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case MSG_ERROR:
					// The dialog is dismissed only while the activity is not finishing; the toast
					// shows either way and the screen stays open for another try.
					if (pd != null && !( (Activity) context).isFinishing() && pd.isShowing()){
						pd.dismiss();
					}
					Toast.makeText(context,"网络异常",Toast.LENGTH_LONG).show();
					break;
				case MSG_SAVE_SUCCESS:
					if (pd != null && pd.isShowing()){
						pd.dismiss();
					}
					showMessage(getString(R.string.create_success));
					finish();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1000 && resultCode == 1000){
			// Replaces the member list with the "members" array sent back; this pair of codes
			// expects a non-null data Intent.
			members = (String[]) data.getSerializableExtra("members");
		}

		// Result code CREATEGROUPSUCCESS closes this screen whatever the request code was.
		if(resultCode == CreateGroupActivity.CREATEGROUPSUCCESS){
			finish();
		}
	}

	//点击按钮，保存群组名称
	public void save(View v){
		final String name = groupNameEditText.getText().toString().trim();
		final String realname = realname_edittext.getText().toString().trim();
		final String duties = duties_edittext.getText().toString().trim();
		final String email = email_edittext.getText().toString().trim();

		String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";

		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		boolean isMatched = matcher.matches();

		// Failures show as EaseAlertDialog instead of showMessage; save() runs only when all five
		// checks pass.
		if (TextUtils.isEmpty(name)) {
			new EaseAlertDialog(this, R.string.Group_name_cannot_be_empty).show();
		} else if (TextUtils.isEmpty(realname)) {
			new EaseAlertDialog(this, R.string.enter_real_name).show();
		} else if (TextUtils.isEmpty(duties)) {
			new EaseAlertDialog(this, R.string.enter_duties_name).show();
		} else if (TextUtils.isEmpty(email)) {
			new EaseAlertDialog(this, R.string.enter_email_name).show();
		} else if (isMatched==false) {
			new EaseAlertDialog(this, R.string.enter_email_error).show();
		}else{
			save();
		}
	}

	public void back(View view) {
		finish();
	}

	protected void save() {
		// Each call makes a new dialog; the handler dismisses whichever dialog pd holds when the
		// result arrives.
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.creating_class));
		pd.show();
		new Thread(){
			@Override
			public void run() {
				super.run();
				synchronized (response) {
					// The logged-in user stored under SYSUSERINFO supplies the userid sent as
					// qqGroupInfo.userid.
					QqUserInfo qqUserInfo = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String,String> params = new HashMap<String,String>();
					//类型 2：工作群
					params.put("qqGroupInfo.type","2");
					params.put("qqGroupInfo.userid",qqUserInfo.getUserid());
					params.put("qqGroupInfo.groupname",groupNameEditText.getText().toString());
					params.put("qqGroupInfo.ownername",realname_edittext.getText().toString().trim());
					params.put("qqGroupInfo.duty",duties_edittext.getText().toString().trim());
					params.put("qqGroupInfo.owneremail",email_edittext.getText().toString().trim());
					// Each member gets a trailing comma and the last one is cut off, so
					// {"u1","u2"} becomes "u1,u2"; a null or empty array sends an empty string.
					String memebers = "";
					if (members != null && members.length != 0){
						for (int i = 0; i < members.length; i++) {
							memebers += members[i]+",";
						}
					}
					if (memebers.length() == 0){
						memebers = "";
					}else {
						memebers = memebers.substring(0,memebers.length()-1 );
					}
					params.put("members",memebers);
					CommonRequest request = new CommonRequest("App/QqEasemobController/saveQqGroupInfo.json",params,GroupResponse.class);
					try{
						// Any non-null reply counts as success; its contents are not inspected,
						// and an HttpApiException is reported as MSG_ERROR.
						response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
						if (response != null){
							mHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
						}else {
							response = new GroupResponse();
							mHandler.sendEmptyMessage(MSG_ERROR);
						}
					}catch (HttpApiException e){
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}
				}

			}
		}.start();

	}

}

/*
 * Lets the user report an item whose id, name and type arrive as intent extras. The confirm button
 * rejects a blank reason, then saveAccusationInfo shows a progress dialog and posts the report on
 * a background thread. That thread reports back to mHandler with MSG_SUCCESS or MSG_ERROR. The
 * handler runs on the main thread, dismisses the dialog, and either closes the page with a success
 * message or shows a network error toast.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 举报页面
 * 
 */
public class ReportActivity extends BaseActivity{
	// 接收消息
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_ERROR = 0;
	public static final String TAG = "SelectHomeworkGroupsActivity";
	/**
	 * Points at the live page while it exists; onDestroy sets it back to null so the static field
	 * stops holding a finished activity.
	 */
	public static ReportActivity instance;
	
	private Button right_button;
	private LinearLayout back_button;
	private TextView title_textview;
	/**
	 * The worker thread synchronizes on this object, then replaces it with the server reply, or
	 * with an empty response when the reply is null.
	 */
	private GroupResponse response=new GroupResponse();
	private ProgressDialog pd;
	private EditText report_edittext;
	private String id;
	private String name;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		instance = this;
		// Id, name and type are copied unchanged into the request parameters, so whatever the
		// opening page passed is what the server receives.
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		type = getIntent().getStringExtra("type");
		back_button=(LinearLayout) findViewById(R.id.back_button);
		title_textview=(TextView) findViewById(R.id.title_textview);
		right_button=(Button) findViewById(R.id.right_button);
		title_textview.setText(getString(R.string.group_report));
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReportActivity.this.finish();
			}
		});
		right_button.setText(getString(R.string.ok));
		right_button.setVisibility(View.VISIBLE);
		right_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because the text is trimmed, a reason made only of spaces counts as empty and
				// gets an alert instead of a request.
				if("".equals(report_edittext.getText().toString().trim())){
					new EaseAlertDialog(context, R.string.please_report_content).show();
					return;
				}
				saveAccusationInfo();
			}
		});
		// The click listener above reads this field only when tapped, so assigning it after the
		// listener is set still works.
		report_edittext = (EditText) findViewById(R.id.report_edittext);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				// The dialog is dismissed only while the page is not finishing and the dialog is
				// still showing, so a window that is being torn down is left alone.
				if (pd != null && !((Activity) context).isFinishing()&& pd.isShowing()) {
						pd.dismiss();
					}
				finish();
				showMessage(getString(R.string.accusation_success));
				break;

			case MSG_ERROR:
				if (pd != null && !((Activity) context).isFinishing()&& pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	protected void saveAccusationInfo() {
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.accusation));
		pd.show();
		new Thread() {
			public void run() {
				super.run();

				synchronized (response) {
					QqUserInfo userinfo = (QqUserInfo) SharedPreferencesUtil
							.getObject(DemoApplication.getInstance(),SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String, String> params = new HashMap<String, String>();
					// The reporter id comes from the user info kept in shared preferences, and the
					// reason is trimmed the same way as in the blank check.
					params.put("qqAccusationInfo.userid",userinfo.getUserid());
					params.put("qqAccusationInfo.businessid",id);
					params.put("qqAccusationInfo.name",name);
					params.put("qqAccusationInfo.type",type);
					params.put("qqAccusationInfo.accusationreason",report_edittext.getText().toString().trim());
					CommonRequest request = new CommonRequest("App/QqEasemobController/saveAccusationInfo.json",params, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient()
								.execute(request);
						// Any non-null reply counts as success; its contents are not inspected.
						if (response != null) {
							mHandler.sendEmptyMessage(MSG_SUCCESS);
						} else {
							response = new GroupResponse();
							mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}
				}
			}
		}.start();
	}
}

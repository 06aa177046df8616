/*
 * Shows the about screen: a title, a back control that finishes the activity, a right button that
 * opens QjActivity on the agreement page, and a label with the installed version name. An update
 * check starts from checkupdate, which calls init; init shows a progress dialog and starts a
 * worker thread. The worker sends the installed versionCode to the server and stores the reply in
 * the shared response field. It then posts MSG_SUCCESS or MSG_ERROR to mHandler, which runs on the
 * main thread, reads that field, dismisses the dialog, and either forces an update through
 * UmengUpdateAgent or shows a message.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prividor.qq.R;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.utils.Constants;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * about applaction
 * 
 */
public class AboutActivity extends BaseActivity {

	private LinearLayout back_button;
	private ImageView back_imageview;
	private TextView title_textview;
	private Button right_button;
	private LinearLayout right_imagebutton;
	private ImageView rightimage_imageview;

	private Context context;
	/**
	 * Message codes the worker thread posts to mHandler to report how the version check ended.
	 */
	private final static int MSG_ERROR = 0;
	private final static int MSG_SUCCESS = 1;
	private ProgressDialog pd;
	private TextView view3;
	private List<String> homeworklist;
	/**
	 * Starts as an empty response so mHandler never reads null; the worker replaces it with each
	 * server reply.
	 */
	private GroupResponse response = new GroupResponse();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.em_activity_about);
		this.context = this;
		back_button = (LinearLayout) this.findViewById(R.id.back_button);
		back_imageview = (ImageView) this.findViewById(R.id.back_imageview);
		title_textview = (TextView) this.findViewById(R.id.title_textview);
		right_button = (Button) this.findViewById(R.id.right_button);
		right_imagebutton = (LinearLayout) this
				.findViewById(R.id.right_imagebutton);
		rightimage_imageview = (ImageView) this
				.findViewById(R.id.rightimage_imageview);

		title_textview.setText(this.getString(R.string.aboutqq));
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right_button.setText(this.getString(R.string.xy_4));
		right_button.setVisibility(View.VISIBLE);
		right_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page address is Constants.BASE_URL with the agreement path appended; it and
				// the page title travel as the "url" and "title" extras.
				startActivity(new Intent(context, QjActivity.class).putExtra("url", Constants.BASE_URL + "s3/agreement.html").putExtra("title", getString(R.string.xy_3)));
			}
		});

		view3 = (TextView) this.findViewById(R.id.view3);
		// If the version lookup fails, getVersion returns "", so the label shows only the prefix
		// string.
		view3.setText(getString(R.string.banben)+getVersion(this));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Takes a View so it fits a click callback; it only starts the update check.
	 */
	public void checkupdate(View view) {

		init();
	}

	/**
	 * Reads versionName for this app's own package and returns "" when the package lookup throws
	 * NameNotFoundException.
	 */
	public static String getVersion(Context ctx) {
		String version = "";
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}
	
	
	/**
	 * Same lookup as getVersion but returns the integer versionCode, or 0 when the lookup fails.
	 */
	public static int getVersionCode(Context ctx) {
		int version = 0;
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * 检查新版本
	 */
	protected void init(){
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.checknewversion));
		pd.show();

		new Thread() {
			@Override
			public void run() {
				super.run();
				synchronized (response) {
					Map<String, String> params = new HashMap<String, String>();
					// The code goes out as a decimal string, so versionCode 12 is sent as "12".
					params.put("versioncode", getVersionCode(context)+"");
					CommonRequest request = new CommonRequest("App/QqEasemobController/checkNewVersion.json",params, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						if (response != null) {
							// 请求成功
							mHandler.sendEmptyMessage(MSG_SUCCESS);
						} else {
							// A null reply is replaced by an empty response before MSG_ERROR is
							// posted, so later reads of the field never see null.
							response = new GroupResponse();
							// 请求失败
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
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 请求失败
			case MSG_ERROR:
				// The dialog is dismissed only if it exists, is still showing, and the activity is
				// not finishing.
				if (pd != null && !((Activity) context).isFinishing()
						&& pd.isShowing())
					pd.dismiss();

				Toast.makeText(context, "" + "网络异常", Toast.LENGTH_LONG).show();
				break;

			// 请求成功
			case MSG_SUCCESS:
				// The server's isNewversion flag decides between a forced update through Umeng and
				// a message that this is already the newest version.
				if (response.isNewversion()) {
					UmengUpdateAgent.forceUpdate(context);
				} else
					showMessage(getString(R.string.currentisnewversioncode));
				
				if (pd != null && !((Activity) context).isFinishing()
						&& pd.isShowing())
					pd.dismiss();
				break;
			}
		};
	};

}

/*
 * Lets the user search for another user and send them a contact request. A search term comes from
 * the text box when the right button is tapped, or from a "phone" intent extra, which is searched
 * at once. queryuserlist runs the search on a worker thread, stores the reply in response, and
 * posts to mHandler; mHandler shows the first match's nickname and avatar and keeps its phone
 * number as the name view's tag. addContact checks that tag against the current user and the
 * contact list, then asks for a short note; addFriend sends the request on another thread. A
 * search must succeed first, because both add steps read that first match.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.DemoHelper;
import com.prividor.qq.R;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.utils.SharedPreferencesUtil;
import com.prividor.qq.utils.UILUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加联系人
 * 
 */
public class AddContactActivity extends BaseActivity {

	private LinearLayout back_button;
	private ImageView back_imageview;
	private TextView title_textview;
	private Button right_button;
	private LinearLayout right_imagebutton;
	private ImageView rightimage_imageview;

	private final static int MSG_ERROR = 0;
	private final static int MSG_SUCCESS = 1;
	private ProgressDialog pd;
	private InputMethodManager inputMethodManager;
	private LinearLayout searchedUserLayout;
	private TextView mTextView;
	private TextView nameText;
	private ImageView avatar;
	/**
	 * The last search term entered; the worker thread reads it when it builds the request
	 * parameters.
	 */
	private String toAddUsername;
	private ProgressDialog progressDialog;
	private EditText editText;
	/**
	 * Shared by the search worker, mHandler and addFriend; it starts empty, and a null server
	 * reply resets it to empty.
	 */
	private GroupResponse response = new GroupResponse();
	/**
	 * A dedicated monitor, so if several searches are started, their worker bodies run one at a
	 * time.
	 */
	private final Object lock = new Object();
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 请求失败
			case MSG_ERROR:
				if (pd != null && !((Activity) context).isFinishing()
						&& pd.isShowing())
					pd.dismiss();
				// A failed search hides the earlier match, which response may no longer hold.
				searchedUserLayout.setVisibility(View.GONE);
				Toast.makeText(context, "" + "网络异常", Toast.LENGTH_LONG).show();

				break;

			// 请求成功
			case MSG_SUCCESS:
				if (pd != null && !((Activity) context).isFinishing()
						&& pd.isShowing())
					pd.dismiss();
				// A null or empty result list counts as no match: the result row is hidden, the
				// name is cleared and a not-found message appears.
				if (response.getUserinfolist() == null
						|| response.getUserinfolist().size() == 0) {
					searchedUserLayout.setVisibility(View.GONE);
					nameText.setText("");
					showMessage(getString(R.string.person_not));
				} else {
					searchedUserLayout.setVisibility(View.VISIBLE);
					nameText.setText(response.getUserinfolist().get(0)
							.getNickname());
					// The tag holds the match's phone number; addContact compares it with the
					// current user and the contact list.
					nameText.setTag(response.getUserinfolist().get(0)
							.getPhonenum());
					UILUtil.displayDefaultImage(response.getUserinfolist()
							.get(0).getHeadimg(), avatar);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_add_contact);

		back_button = (LinearLayout) this.findViewById(R.id.back_button);
		back_imageview = (ImageView) this.findViewById(R.id.back_imageview);
		title_textview = (TextView) this.findViewById(R.id.title_textview);
		right_button = (Button) this.findViewById(R.id.right_button);
		right_imagebutton = (LinearLayout) this
				.findViewById(R.id.right_imagebutton);
		rightimage_imageview = (ImageView) this
				.findViewById(R.id.rightimage_imageview);

		title_textview.setText(this.getString(R.string.addfirend));
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right_button.setText(this.getString(R.string.button_search));
		right_button.setVisibility(View.VISIBLE);
		editText = (EditText) findViewById(R.id.edit_note);
		searchedUserLayout = (LinearLayout) findViewById(R.id.ll_user);
		nameText = (TextView) findViewById(R.id.name);
		avatar = (ImageView) findViewById(R.id.avatar);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A "phone" extra fills the text box and starts a search straight away; an empty extra
		// shows the enter-username alert instead.
		if (getIntent().getStringExtra("phone") != null) {
			editText.setText(getIntent().getStringExtra("phone"));
			String name = editText.getText().toString();
			toAddUsername = name;
			if (TextUtils.isEmpty(name)) {
				new EaseAlertDialog(context, R.string.Please_enter_a_username)
						.show();
			} else {
				queryuserlist();
			}
		}

		right_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = editText.getText().toString();
				toAddUsername = name;
				if (TextUtils.isEmpty(name)) {
					new EaseAlertDialog(context,
							R.string.Please_enter_a_username).show();
					return;
				} else {
					// 查人
					queryuserlist();
				}
			}
		});
	}

	/**
	 * 添加contact
	 * 
	 * @param view
	 */
	public void addContact(View view) {

		// The tag is set only when a search shows a match, so this self-check compares the chat
		// login against the matched phone number.
		if (EMChatManager.getInstance().getCurrentUser()
				.equals(nameText.getTag().toString())) {
			new EaseAlertDialog(this, R.string.not_add_myself).show();
			return;
		}

		// A match already in the contact list gets one message if it is also on the blacklist and
		// a different one otherwise; either way nothing is sent.
		if (DemoHelper.getInstance().getContactList()
				.containsKey(nameText.getTag().toString())) {
			// 提示已在好友列表中(在黑名单列表里)，无需添加
			if (EMContactManager.getInstance().getBlackListUsernames()
					.contains(nameText.getTag().toString())) {
				new EaseAlertDialog(this, R.string.user_already_in_contactlist)
						.show();
				return;
			}
			new EaseAlertDialog(this, R.string.This_user_is_already_your_friend)
					.show();
			return;
		}

		// A second self-check, this time against DemoHelper's current user name.
		if (DemoHelper.getInstance().getCurrentUsernName()
				.equals(nameText.getTag().toString())) {
			new EaseAlertDialog(this, R.string.cannot_add_me).show();
			return;
		}

		// This local EditText hides the field of the same name; LengthFilter(10) limits the
		// request note to 10 characters.
		final EditText editText = new EditText(context);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		new AlertDialog.Builder(context).setTitle(R.string.say_something_zb)
				.setIcon(android.R.drawable.ic_dialog_info).setView(editText)
				.setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The note is trimmed before sending, so a note of only spaces goes out as
						// "".
						addFriend(editText.getText().toString().trim());
					}
				}).setNegativeButton(R.string.dl_cancel, null).show();

	}

	/**
	 * 申请加为好友
	 * 
	 * @param addMessage
	 */
	public void addFriend(final String addMessage) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.Is_sending_a_request));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new Thread(new Runnable() {
			public void run() {

				try {
					// The request targets the first entry in response, not the tag; the two agree
					// as long as no later search has replaced response.
					EMContactManager.getInstance().addContact(
							response.getUserinfolist().get(0).getPhonenum(),
							addMessage);
					// The worker thread cannot touch views, so the dialog is dismissed and the
					// toast shown through runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.send_successful),
									Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							// The exception's message is appended to the failure text, so the user
							// sees why the request failed.
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.Request_add_buddy_failure)
											+ e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	@Override
	public void back(View v) {
		// Overrides the base back handler so it simply finishes this screen.
		finish();
	}

	/**
	 * 查询用户
	 */
	protected void queryuserlist() {
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.search_ing));
		pd.show();
		new Thread() {
			@Override
			public void run() {
				super.run();

				synchronized (lock) {
					QqUserInfo sysUserInfo = (QqUserInfo) SharedPreferencesUtil
							.getObject(DemoApplication.getInstance(),
									SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String, String> params = new HashMap<String, String>();
					// The term is read when the thread runs, not when the search was started, so a
					// later edit that changes toAddUsername first changes what is searched.
					params.put("qqUserInfo.searchparam", toAddUsername);
					CommonRequest request = new CommonRequest(
							"App/QqUserInfoController/queryUserList.json",
							params, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						if (response != null) {
							// 请求成功
							mHandler.sendEmptyMessage(MSG_SUCCESS);
						} else {
							// As in the version check, a null reply becomes an empty response
							// before MSG_ERROR, so mHandler and addFriend do not read a null
							// field.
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

}

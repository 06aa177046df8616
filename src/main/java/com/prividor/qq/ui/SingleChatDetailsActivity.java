/*
 * Shows a profile screen for one chat user, named by the "userid" extra, and picks which actions
 * appear from the "type" extra and from whether that user is in the helper's contact map. The
 * actions are add friend, send message, edit a friend comment, clear history and block messages.
 * Every click routes through onClick. The add-friend request and both comment web calls run on
 * background threads. The comment calls share the response field under lock and report back
 * through mHandler, which updates the cached friend record and the nickname view on the main
 * thread.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.easemob.easeui.widget.EaseSwitchButton;
import com.easemob.easeui.widget.RoundCornerImageView;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.DemoHelper;
import com.prividor.qq.R;
import com.prividor.qq.entity.QqUserFriend;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleChatDetailsActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back_button;
	private ImageView back_imageview;
	private TextView title_textview;
	private Button right_button;
	private LinearLayout right_imagebutton;
	private ImageView rightimage_imageview;
	private RelativeLayout group_search_record_relativelayout;
	private RelativeLayout group_chatimg_relativelayout;
	private RelativeLayout group_report_relativelayout;
	private RelativeLayout clear_all_history;
	private RelativeLayout group_up_relativelayout;
	private RelativeLayout change_comment_relativelayout;
	private Button btn_exit_grp;
	private Button btn_add_firend;
	private Button btn_send_message;
	private ProgressDialog progressDialog;
	private RoundCornerImageView headAvatar;
	private TextView tvUsername;
	private TextView tvNickName;
	private String userid;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while a screen is alive; a
	 * screen opened later overwrites it.
	 */
	public static SingleChatDetailsActivity instance;
	private EaseSwitchButton switchButton;
	private RelativeLayout rl_switch_block_groupmsg;
	/**
	 * User ids whose messages are blocked; it is loaded from the helper model in onCreate and
	 * written back whole after each switch toggle.
	 */
	private List<String> mdrList;
	private ProgressDialog pd;
	/**
	 * Values of the "type" extra, compared with equals in onCreate to choose the buttons; both
	 * group-avatar values (1 and 2) also pass the "groupid" extra to the nickname lookup.
	 */
	public static final String ADDRASSLIST = "0";
	public static final String GROUPHEAD = "1";
	public static final String GROUPRIGHTHEAD = "2";
	public static final String SINGLETHEAD = "3";
	private String type = "";
	/**
	 * Last server reply, written by the worker threads and read by mHandler on the main thread; a
	 * null reply is swapped for an empty GroupResponse so the handler's getQqUserFriend call still
	 * has an object.
	 */
	private GroupResponse response =new GroupResponse();
	/**
	 * Both comment request threads synchronize on this, so only one request at a time writes
	 * response.
	 */
	private final Object lock = new Object();
	private static final String TAG="GroupDetailsActivity";
	private static final int MSG_ERROR=0;
	private static final int MSG_SUCCESS=1;
    /**
     * Text accepted in the comment dialog with spaces removed; the update thread sends it as the
     * qqUserFriend.comment parameter.
     */
    private String comment;
	private static final int MSG_QUERYFRIEND_SUCCESS=2;
	/**
	 * Binds every view, hides the optional rows and buttons, then reveals only those that fit the
	 * caller's type and the user's friend status; listeners are attached last so each click
	 * reaches onClick.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_single_chat_details);
		instance=this;
		userid = getIntent().getStringExtra("userid");
		type = getIntent().getStringExtra("type");
		headAvatar = (RoundCornerImageView) findViewById(R.id.user_head_avatar);
		tvUsername = (TextView) findViewById(R.id.user_username);
		tvNickName = (TextView) findViewById(R.id.user_nickname);
		back_button=(LinearLayout) findViewById(R.id.back_button);
		back_imageview=(ImageView) findViewById(R.id.back_imageview);
		title_textview=(TextView) findViewById(R.id.title_textview);
		right_button=(Button) findViewById(R.id.right_button);
		right_imagebutton=(LinearLayout) findViewById(R.id.right_imagebutton);
		rightimage_imageview=(ImageView) findViewById(R.id.rightimage_imageview);
		title_textview.setText(getString(R.string.title_user_profile));
		back_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		switchButton = (EaseSwitchButton) findViewById(R.id.switch_btn);
		group_search_record_relativelayout = (RelativeLayout) findViewById(R.id.group_search_record_relativelayout);
		group_chatimg_relativelayout = (RelativeLayout) findViewById(R.id.group_chatimg_relativelayout);
		group_report_relativelayout = (RelativeLayout) findViewById(R.id.group_report_relativelayout);
		clear_all_history = (RelativeLayout) findViewById(R.id.clear_all_history);
		group_up_relativelayout = (RelativeLayout) findViewById(R.id.group_up_relativelayout);
		rl_switch_block_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
		
		change_comment_relativelayout = (RelativeLayout) findViewById(R.id.change_comment_relativelayout);
		btn_exit_grp = (Button) findViewById(R.id.btn_exit_grp);
		btn_send_message = (Button) findViewById(R.id.btn_send_message);
		btn_add_firend = (Button)findViewById(R.id.btn_add_firend);
		
		// Every optional control starts hidden and the branches below only turn items visible, so
		// a type value that matches no branch leaves just the profile and the report row.
		group_search_record_relativelayout.setVisibility(View.GONE);
		group_chatimg_relativelayout.setVisibility(View.GONE);
		clear_all_history.setVisibility(View.GONE);
		group_up_relativelayout.setVisibility(View.GONE);
		rl_switch_block_groupmsg.setVisibility(View.GONE);
		change_comment_relativelayout.setVisibility(View.GONE);
		btn_exit_grp.setVisibility(View.GONE);
		btn_send_message.setVisibility(View.GONE);
		btn_add_firend.setVisibility(View.GONE);
		if(userid!=null){
			if(userid.equals(EMChatManager.getInstance().getCurrentUser())){
				tvUsername.setText(EMChatManager.getInstance().getCurrentUser());
				EaseUserUtils.setUserNick(userid, tvNickName,null);
				EaseUserUtils.setUserAvatar(this, userid, headAvatar, null);
				
			}else{
				tvUsername.setText(userid);
				EaseUserUtils.setUserNick(userid,tvNickName,null);
				EaseUserUtils.setUserAvatar(this, userid, headAvatar, null);
			}
			// A user counts as a friend only when the contact map holds their id; this one null
			// check drives every button choice below.
			Map<String, EaseUser> contactsMap = DemoHelper.getInstance().getContactList();
			EaseUser easeUser=contactsMap.get(userid);
			// Opened from a group avatar: the nickname is looked up again with the group id,
			// replacing the nick set just above.
			if(type.equals(GROUPRIGHTHEAD)||type.equals(GROUPHEAD)){
				EaseUserUtils.setUserNick(userid,tvNickName,getIntent().getStringExtra("groupid"));
				if(easeUser==null){
					btn_add_firend.setVisibility(View.VISIBLE);
				}else{
					btn_send_message.setVisibility(View.VISIBLE);
				}
			}
			// From the contact list, friends also get the comment row; when the cached friend
			// record's ismemo flag is "0" the record is fetched from the server, and
			// MSG_QUERYFRIEND_SUCCESS later saves it and redraws the nick.
			if(type.equals(ADDRASSLIST)){
				if(easeUser==null){
					btn_add_firend.setVisibility(View.VISIBLE);
				}else{
					btn_send_message.setVisibility(View.VISIBLE);
					change_comment_relativelayout.setVisibility(View.VISIBLE);
					QqUserInfo qqUserInfo = (QqUserInfo) SharedPreferencesUtil.getObject(this, SharedPreferencesUtil.name.SYSUSERINFO);
					QqUserFriend qqUserFriend=DemoHelper.getInstance().getQqUserFriend(qqUserInfo.getUserid(), userid);
					if(qqUserFriend.getIsmemo().equals("0")){
						queryQqUserFriendByUseridFirendphonenum(userid);
					}
				}
			}
			// From a one-to-one chat, friends get clear-history and the blocking switch in place
			// of a send button, while non-friends get the add button.
			if(type.equals(SINGLETHEAD)){
				if(easeUser==null){
					btn_add_firend.setVisibility(View.VISIBLE);
				}else{
					clear_all_history.setVisibility(View.VISIBLE);
					rl_switch_block_groupmsg.setVisibility(View.VISIBLE);
				}
			}
		}
		// A null list from the model becomes an empty one, so the later contains, add and remove
		// calls need no null checks.
		mdrList = DemoHelper.getInstance().demoModel.getDisabledIds();
		if (mdrList == null) {
			mdrList = new ArrayList<String>();
		}
		rl_switch_block_groupmsg.setOnClickListener(this);
		// The switch is opened here only when this user is already blocked; otherwise it keeps its
		// layout state.
		if (mdrList.contains(userid)) {
			switchButton.openSwitch();
		}
		group_search_record_relativelayout.setOnClickListener(this);
		group_chatimg_relativelayout.setOnClickListener(this);
		group_report_relativelayout.setOnClickListener(this);
		clear_all_history.setOnClickListener(this);
		group_up_relativelayout.setOnClickListener(this);
		rl_switch_block_groupmsg.setOnClickListener(this);
		change_comment_relativelayout.setOnClickListener(this);
		btn_exit_grp.setOnClickListener(this);
		btn_send_message.setOnClickListener(this);
		btn_add_firend.setOnClickListener(this);
		headAvatar.setOnClickListener(this);
	}

	/**
	 * Dispatches on the clicked view's id; ids with no case here fall to default and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_report_relativelayout:
			// The report screen receives the user's nick when one is set, otherwise the username,
			// along with type "1".
			EaseUser easeUser=EaseUserUtils.getUserInfo(userid, null);
			String userName=easeUser.getUsername();
			if(isNotEmpty(easeUser.getNick())){
				userName = easeUser.getNick();
			}
			startActivity(new Intent(this, ReportActivity.class).putExtra("id", userid).putExtra("name",userName).putExtra("type", "1"));
			break;
		case R.id.clear_all_history:
			String st9 = getResources().getString(R.string.clear_all_records);
			// The conversation is deleted only after the user confirms the dialog.
			new EaseAlertDialog(this, null, st9, null, new EaseAlertDialog.AlertDialogUser() {
				@Override
				public void onResult(boolean confirmed, Bundle bundle) {
					if (confirmed) {
						EMChatManager.getInstance().deleteConversation(userid);
					}
				}
			}, true).show();

			break;
		case R.id.rl_switch_block_groupmsg:
			// Membership and switch state are flipped together so the view matches the list, then
			// the whole list is saved back to the model.
			if (mdrList.contains(userid)) {
				mdrList.remove(userid);
				switchButton.closeSwitch();
			} else {
				mdrList.add(userid);
				switchButton.openSwitch();
			}
			DemoHelper.getInstance().demoModel.setDisabledIds(mdrList);
			break;
			case R.id.user_head_avatar:
				Intent viewPicIntent=new Intent();
				viewPicIntent.setClass(context, ViewPicActivity.class);
				viewPicIntent.putExtra("userid", userid);
				startActivity(viewPicIntent);
			break;
		case R.id.change_comment_relativelayout:
			// The comment editor starts with the shown nickname and the cursor at its end, and is
			// capped at 8 characters.
			final EditText editText = new EditText(context);
			editText.setText(tvNickName.getText().toString());
			editText.setSelection(tvNickName.getText().length());
			// 最长输入个数
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// 过滤 英文 中文 数字 下划线 以外的字符
					String reg = "[^a-zA-Z0-9\u4E00-\u9FA5_]";
					String str = editText.getText().toString();
					String content = str.replaceAll(reg, "");
					// Only rewrite when something was removed: setText fires afterTextChanged
					// again, and this check ends that second pass instead of looping.
					if (!str.equals(content)) {
						editText.setText(content);
						editText.setSelection(content.length());
					}
				}
			});
			new AlertDialog.Builder(context).setTitle(R.string.enterfriendcomment).setIcon(android.R.drawable.ic_dialog_info).setView(editText)
					.setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Spaces are removed, and the request is sent only when the result
							// differs from the shown nickname, so an unchanged comment makes no
							// network call.
							comment = editText.getText().toString().replaceAll(" ", "");
							if (!comment.equals(tvNickName.getText().toString())) {
								updataQqUserFriendByUseridFirendphonenum();
							}
						}
					}).setNegativeButton(R.string.dl_cancel, null)
					.show();
			break;
		case R.id.btn_send_message:
			Intent chatIntent=new Intent();
			chatIntent.setClass(context, ChatActivity.class);
			chatIntent.putExtra("userId",userid);
			startActivity(chatIntent);
			// The profile closes once the chat opens, so going back from the chat skips this
			// screen.
			finish();
			break;
		case R.id.btn_add_firend:
			// Touching outside does not dismiss the dialog, so it stays until the worker thread
			// reports success or failure.
			progressDialog = new ProgressDialog(this);
			String str = getResources().getString(R.string.Is_sending_a_request);
			progressDialog.setMessage(str);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						// demo写死了个reason，实际应该让用户手动填入
						String s = getResources().getString(R.string.Add_a_friend);
						// The request runs off the main thread; both outcomes dismiss the dialog
						// and show a toast through runOnUiThread.
						EMContactManager.getInstance().addContact(userid, s);
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								String s1 = getResources().getString(R.string.send_successful);
								Toast.makeText(getApplicationContext(), s1, Toast.LENGTH_LONG).show();
							}
						});
					} catch (final Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								String s2 = getResources().getString(R.string.Request_add_buddy_failure);
								// The failure toast appends the exception message to the localized
								// prefix.
								Toast.makeText(getApplicationContext(), s2 + e.getMessage(), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference keeps the finished activity from staying reachable through
		// the class.
		instance = null;
	}

	/**
	 * Shows a wait dialog, then on a worker thread posts the logged-in user's id, this userid and
	 * comment to the update endpoint; the outcome reaches mHandler as MSG_SUCCESS or MSG_ERROR.
	 */
	protected void updataQqUserFriendByUseridFirendphonenum() {
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.group_modify_comment_wait));
		pd.show();
		new Thread() {
			public void run() {
				super.run();
				synchronized (lock) {
					// The logged-in user is read from shared preferences on every call; its userid
					// becomes the qqUserFriend.userId parameter.
					QqUserInfo qqUserInfo =(QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String, String> params = new HashMap<String, String>();
		    		params.put("qqUserFriend.userId",qqUserInfo.getUserid());
		    		params.put("qqUserFriend.phonenum", userid);
		    		params.put("qqUserFriend.comment", comment);
		            CommonRequest request=new CommonRequest("App/QqUserInfoController/updataQqUserFriendByUseridFirendphonenum.json", params,GroupResponse.class);
	                try {
	  	    		    response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient(). execute(request);
	  	    		    // A null reply is swapped for an empty response before the error is
	  	    		    // signalled, so the handler never reads a null field.
	  	    		    if(response!=null){
	  	    		    	mHandler.sendEmptyMessage(MSG_SUCCESS);
	  	    		    }else{
	  	    		    	response=new GroupResponse();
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

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ERROR:
				// The dialog is dismissed only when it exists, still shows and the activity is not
				// finishing, so no dismiss reaches a window that is going away.
				if (pd != null && !((Activity)context).isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(context, "网络异常",Toast.LENGTH_LONG).show();
				break;
			case MSG_SUCCESS:
				if (pd != null && !((Activity)context).isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
				// On success the returned friend record updates the helper cache, its comment
				// replaces the shown nickname, and the helper's sendChangeComment is called.
				if(response.getQqUserFriend()!=null){
					DemoHelper.updateQqUserFriend(response.getQqUserFriend());
					tvNickName.setText(response.getQqUserFriend().getComment());
					DemoHelper.getInstance().sendChangeComment();
				}
				break;
			case MSG_QUERYFRIEND_SUCCESS:
				// The queried record is saved, the contact list is rebuilt and the nick is
				// reloaded from it; no dialog is shown for this query, so an error here only shows
				// the toast unless an update dialog is open.
				if(response.getQqUserFriend()!=null){
					DemoHelper.getInstance().saveQqUserFriend(response.getQqUserFriend());
					DemoHelper.getInstance().resetContactList();
					EaseUserUtils.setUserNick(userid, tvNickName, null);
				}
				break;
			}
		}
	};
	
	/**
	 * Resets response before starting so the handler does not read an earlier reply, then requests
	 * the friend record of username under the logged-in user's id.
	 */
	protected void queryQqUserFriendByUseridFirendphonenum(final String username) {
		response =new GroupResponse();
		new Thread() {
			public void run() {
				super.run();
				synchronized (lock) {
					QqUserInfo qqUserInfo =(QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String, String> params = new HashMap<String, String>();
		    		params.put("qqUserFriend.userId",qqUserInfo.getUserid());
		    		params.put("qqUserFriend.phonenum", username);
		            CommonRequest request=new CommonRequest("App/QqUserInfoController/queryQqUserFriendByUseridFirendphonenum.json", params,GroupResponse.class);
	                try {
	  	    		    response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient(). execute(request);
	  	    		    if(response!=null){
	  	    		    	mHandler.sendEmptyMessage(MSG_QUERYFRIEND_SUCCESS);
	  	    		    }else{
	  	    		    	response=new GroupResponse();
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

	protected void setUserNiceName() {
		new Thread() {
			public void run() {
				super.run();
				synchronized (lock) {
			
				}
			}
		}.start();
	}
}

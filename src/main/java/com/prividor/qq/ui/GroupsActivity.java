/*
 * Shows the user's group chats from a list cached in shared preferences, then refreshes that list
 * from the server on a background thread. onCreate binds the cached list to a GroupAdapter, which
 * the search box filters, and calls init. init shows a progress dialog only when the cache was
 * empty. The worker thread holds lock while it fetches and posts the reply to mHandler. On the
 * main thread, mHandler replaces grouplist's contents, notifies the adapter, saves the list back
 * to preferences and dismisses the dialog. onResume reloads the cache and starts a refresh without
 * the dialog. Tapping a row opens ChatActivity in group mode, and the three header rows open
 * group-creation screens.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.adapter.GroupAdapter;
import com.prividor.qq.entity.QqGroupEasemob;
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

public class GroupsActivity extends BaseActivity {
    /**
     * Static reference set in onCreate and cleared in onDestroy; HeaderItemClickListener uses it
     * as the context for its intents, and onResume uses it to read preferences.
     */
    public static GroupsActivity instance;

	private ListView groupListView;

    /**
     * 请求失败
     */
    private static final int MSG_ERROR = 0;

    /**
     * 请求成功
     */
    private static final int MSG_SUCCESS = 1;
	protected EditText query;

	protected ImageButton clearSearch;
	private GroupAdapter groupAdapter;
	public static final String TAG = "GroupsActivity";

	/**
	 * The same list object the adapter was built with; after setAdapter it is only changed in
	 * place with clear and addAll, so the adapter keeps showing it.
	 */
	protected List<QqGroupEasemob> grouplist;
	
	/**
	 * The worker thread stores the server result here and posts it with MSG_SUCCESS; the handler
	 * reads it from the message on the main thread.
	 */
	private GroupResponse response = new GroupResponse();
	/**
	 * Worker threads started by init hold this while they build and run their request, so
	 * overlapping refreshes run one at a time.
	 */
	private final Object lock = new Object();

	private ProgressDialog pd;
	
	private View progressBar;
	/**
	 * Type codes that HeaderItemClickListener passes as the "type" extra to the matching creation
	 * screen.
	 */
	public final static	String  CREATECLASS="0",CREATEWORK="1",CREATEFIREND="2";
	private LinearLayout back_button, right_imagebutton ;
	private ImageView  back_imageview,rightimage_imageview;
	private TextView title_textview;
	private Button right_button;
	private List<String> homeworklist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_fragment_groups);
		instance =this;

		 back_button = (LinearLayout) findViewById(R.id.back_button);
	        back_imageview = (ImageView) findViewById(R.id.back_imageview);
	        title_textview = (TextView) findViewById(R.id.title_textview);
	        right_button = (Button) findViewById(R.id.right_button);
	        right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
	        rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);
	        title_textview.setText(getString(R.string.group_chat));

	        back_button.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                finish();
	            }
	        });
	           
		homeworklist=new ArrayList<>();
		homeworklist.add((String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.LEAVEHOMEWORKID));
		homeworklist.add((String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.HOMEWORKRECORDID));
		homeworklist.add((String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.NOTICERECORDID));
		new ArrayList<>();
		groupListView = (ListView) findViewById(R.id.list);
		View.OnClickListener headerClick = new HeaderItemClickListener();
		findViewById(R.id.class_item).setOnClickListener(headerClick);
		findViewById(R.id.work_item).setOnClickListener(headerClick);
		findViewById(R.id.firend_item).setOnClickListener(headerClick);
		query = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The adapter's filter narrows the rows to those matching the typed text, and the
				// clear button is visible only while there is text.
				groupAdapter.getFilter().filter(arg0);

				if (arg0.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}

		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty sequence, which resets the
				// filter and hides this button.
				query.getText().clear();

				hideSoftKeyboard();
			}
		});

	// The handler saves the list under GENERALGROUP; on first run nothing is stored, so null
	// becomes an empty list and the adapter never gets null.
	grouplist= (List<QqGroupEasemob>) SharedPreferencesUtil.getObject(instance, SharedPreferencesUtil.name.GENERALGROUP);
		 grouplist=grouplist==null?new ArrayList<QqGroupEasemob>():grouplist;
		groupAdapter = new GroupAdapter(context, 1, grouplist);
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 进入聊天页面
				Intent intent = new Intent(GroupsActivity.this,
						ChatActivity.class);
				// Group chat mode, with the tapped group's easemob id passed as userId.
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				
				intent.putExtra("userId",groupAdapter.getItem(position).getEasemobid());
			
				startActivityForResult(intent, 0);

			}
		});

		groupListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the keyboard unless the window's soft input state is
				// hidden; returning false leaves scrolling and item clicks to the list.
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null)
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		// An empty cache means nothing to show yet, so init(0) adds a progress dialog; with cached
		// rows, init(1) refreshes quietly behind them.
		if (grouplist != null&&grouplist.size()!=0) {

			init(1);
		} else {
			init(0);
           
		}


	}


	/**
	 * 进入公开群聊列表
	 * 
	 * @param view
	 */
	public void onPublicGroups(View view) {
		startActivity(new Intent(this, PublicGroupsActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A null result leaves the current rows; otherwise the cache is copied into grouplist in
		// place.
		List<QqGroupEasemob> grouplistnew = (List<QqGroupEasemob>) SharedPreferencesUtil.getObject(instance, SharedPreferencesUtil.name.GENERALGROUP);
		if(grouplistnew!=null){
			grouplist.clear();
			grouplist.addAll(grouplistnew);
			groupAdapter.notifyDataSetChanged();
		}

		init(1);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		instance =null;
	}

	/**
	 * console 0 shows a progress dialog first; any other value refreshes with no dialog. The
	 * request needs a user object stored under SYSUSERINFO, because its user id is sent as
	 * processor.currentUserId.
	 */
	protected void init(final int console) {

		if (console == 0) {
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.wmloading));
			pd.show();
		}

		new Thread(){
			@Override
			public void run() {
				super.run();
				synchronized (lock) {
					Map<String, String> params = new HashMap<String, String>();
					QqUserInfo userInfo = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO);
					params.put("processor.currentUserId",userInfo.getUserid());
					CommonRequest request = new CommonRequest("App/QqEasemobController/getAllGeneralGroup.json", params,
							GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient()
								.execute(request);

						if (response != null) {
							// The reply goes with the message, as another refresh may replace the
							// field before it is handled.
							mHandler.obtainMessage(MSG_SUCCESS, response).sendToTarget();
						} else {
							// A null reply resets the field to an empty response and takes the
							// error path.
							response = new GroupResponse();
							mHandler.sendEmptyMessage(MSG_ERROR);
						}

					} catch (HttpApiException e) {
						e.printStackTrace();
						// HttpApiException ends in the same error message as a null reply.
						mHandler.sendEmptyMessage(MSG_ERROR);
					}
				}
			}
		}.start();



	}

	/**
	 * Handles the result of the group request
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ERROR:
					// pd is null if every init call so far used console 1; the other checks stop
					// dismiss on a closing activity or a dialog already gone.
					if (pd != null && !((Activity) context).isFinishing()
							&& pd.isShowing()) {
						pd.dismiss();
					}
					// The toast appears on every failure, including quiet refreshes started from
					// onResume.
					Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
					break;


				case MSG_SUCCESS:


					GroupResponse reply = (GroupResponse) msg.obj;
					// A reply without a group list counts as empty, so the shown rows are cleared
					// rather than kept.
					List<QqGroupEasemob> groups = reply.getGeneralAndPersonalG() == null ? new ArrayList<QqGroupEasemob>()
							: reply.getGeneralAndPersonalG();

					grouplist.clear();
					grouplist.addAll(groups);
					groupAdapter.notifyDataSetChanged();
					// Saving the new list lets the next onCreate or onResume show it before the
					// server answers.
					SharedPreferencesUtil.saveObject(GroupsActivity.this, SharedPreferencesUtil.name.GENERALGROUP, grouplist);
					if (pd != null && !((Activity) context).isFinishing()
							&& pd.isShowing()) {
						pd.dismiss();
					}

					break;
				default:

					break;
			}
		}
	};

	/**
	 * Each of the three header rows gets its own creation screen and type code; all three build an
	 * intent and start it.
	 */
	protected class HeaderItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
				case R.id.class_item:
					intent.putExtra("type", CREATECLASS);
					intent.setClass(instance, CreateGroupSelectCityActivity.class);
					break;
				case R.id.work_item:
			          		intent.putExtra("type", CREATEWORK);
						intent.setClass(instance, CreateWorkGroupActivity.class);

					break;
				case R.id.firend_item:
				   intent.setClass(instance, CreateFirendGroupActivity.class);
				   intent.putExtra("type", CREATEFIREND);
				break;

			}
			startActivity(intent);

				}
	}



}

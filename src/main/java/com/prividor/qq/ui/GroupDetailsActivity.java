/*
 * Shows one chat group's details: the member grid, a title with the member count, the owner, a
 * message-block switch and, for two kinds of group told apart by the group description, extra
 * class or work fields. onCreate loads the group from EMGroupManager by the "groupId" extra, sets
 * up the views according to whether the current user is the owner, and starts background loads.
 * Changes arrive through the onClick dialogs and through onActivityResult. For class groups,
 * membership changes go first to the app server through CommonRequest and then to EMGroupManager;
 * other groups call EMGroupManager directly. Server-backed tasks run on new threads that hold
 * lock, write the shared response field and post MSG_ codes to mHandler, which dismisses pd and
 * updates the views on the main thread.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.ui.EaseGroupRemoveListener;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.easemob.easeui.widget.EaseExpandGridView;
import com.easemob.easeui.widget.EaseSwitchButton;
import com.easemob.easeui.widget.RoundCornerImageView;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.NetUtils;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.DemoHelper;
import com.prividor.qq.R;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 群组详情页面
 */
public class GroupDetailsActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "GroupDetailsActivity";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult. Each
	 * picker or confirmation page reports back under its own code.
	 */
	private static final int REQUEST_CODE_ADD_USER = 0;
	private static final int REQUEST_CODE_EXIT = 1;
	private static final int REQUEST_CODE_EXIT_DELETE = 2;
	private static final int REQUEST_CODE_EDIT_GROUPNAME = 5;
	/**
	 * Group id taken from the launching intent. Every server request and EMGroupManager call on
	 * this page is made for this id.
	 */
	private String groupId;
	/**
	 * Created lazily in onActivityResult and shared by the direct EMGroupManager tasks (exit,
	 * dissolve, add, rename). Those tasks dismiss it themselves from runOnUiThread, not through
	 * mHandler.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Null until the member list is first filled. refreshMembers creates it on demand, and the
	 * grid touch listener checks it for null before reading delete mode.
	 */
	private GridAdapter adapter;
	private EMGroup group;
	private EaseExpandGridView userGridview;
	/**
	 * Set in onCreate to the people string resource. It is appended after the member count
	 * wherever the title text is built.
	 */
	String st = "";
	private RelativeLayout clearAllHistory;
	private GroupRemoveListener groupRemoveListener;
	private Button exitBtn;
	private Button deleteBtn;
	private ProgressBar loadingPB;
	private RelativeLayout changeGroupNameLayout;
	private RelativeLayout blacklistLayout;
	private TextView idText;
	private EaseSwitchButton switchButton;
	private RelativeLayout rl_switch_block_groupmsg;
	/**
	 * Ids of groups whose messages are blocked. The list is read from demoModel in onCreate and
	 * written back whole each time the switch is toggled.
	 */
	private List<String> mdrList;
	private RelativeLayout idLayout;
	/**
	 * Set in onCreate only once the group has been found, and cleared in onDestroy. It is also
	 * passed as the Context to SharedPreferencesUtil.
	 */
	public static GroupDetailsActivity instance;	
    private LinearLayout back_button;
    private ImageView back_imageview;
    private TextView title_textview;
    private Button right_button;
    private LinearLayout right_imagebutton;
    private ImageView rightimage_imageview;
    private RelativeLayout group_report_relativelayout;
    private RelativeLayout group_ewm_relativelayout;
    private RelativeLayout group_modify_relativelayout;
    private RelativeLayout group_js_subject;
    private RelativeLayout group_search_record_relativelayout;
    private RelativeLayout group_chatimg_relativelayout;
    private RelativeLayout group_up_relativelayout;
    private TextView subject_textview;
    private RelativeLayout group_qz_name_relativelayout;
    private TextView qzname_textview;
    private RelativeLayout group_zw_name_relativelayout;
    private TextView zwname_textview;
    private TextView ownername_textview;
    private TextView ownertitle_textview;
    private RelativeLayout group_email_name_relativelayout;
    private TextView email_textview;

	/**
	 * Codes the worker threads post to mHandler. Every case in handleMessage dismisses pd if it is
	 * still showing and the page is not finishing; all cases except MSG_GETGROUPUSER_SUCCESS also
	 * update the page.
	 */
	private static final int MSG_ERROR = 0;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_DELETE_SUCCESS = 2;
    private static final int MSG_ADD_SUCCESS = 3;
    private static final int MSG_DISSOLVEGROUP_SUCCESS = 4;
    private static final int MSG_EXIT_SUCCESS = 5;
    private static final int MSG_GETDUTYINGROUP_SUCCESS = 7;
    private static final int MSG_SETUSERDUTY_SUCCESS = 8;
    private static final int MSG_DELETEDUTYINGROUP_SUCCESS = 9;
    private static final int MSG_QQGROUPIINFO_SUCCESS = 10;
    private static final int MSG_GROUPMODIFY_SUCCESS = 11;
    private static final int MSG_CHANGEGROUPNAME_SUCCESS = 12;
    private static final int MSG_CHANGEWORKGROUPINFO_SUCCESS = 13;
    private static final int MSG_GETGROUPUSER_SUCCESS = 14;
	
    /**
     * Last server reply. MSG_EXIT_SUCCESS and MSG_DELETEDUTYINGROUP_SUCCESS read the user identity
     * from it. On a null reply a task resets it to an empty GroupResponse before posting
     * MSG_ERROR.
     */
    private GroupResponse response = new GroupResponse();
    /** The background tasks hold this while they call the server and store the reply in response. */
    private final Object lock = new Object();
	/**
	 * Progress dialog of the latest server-backed task. Each such task replaces it before starting
	 * its thread, and mHandler dismisses whichever dialog is current when a message arrives.
	 */
	private ProgressDialog pd;
	/**
	 * Backing list handed to GridAdapter. refreshMembers refills this same list in place, so
	 * notifyDataSetChanged shows the new members without creating a new adapter.
	 */
	private List<String> memberlistall = new ArrayList<String>();
	/**
	 * Name returned by SetDutyActivity. setUserDuty sends it to the server, and the handler shows
	 * it once MSG_SETUSERDUTY_SUCCESS arrives.
	 */
	private String subjectname;
	/**
	 * Set by the worker thread in changeGroupName before it posts MSG_CHANGEGROUPNAME_SUCCESS. The
	 * handler then returns it to the caller under the groupname extra.
	 */
	private String groupnameall;//修改群名称
	/**
	 * Request code for choosing a new owner in CreateGroupActivity, which is opened in
	 * single-select mode.
	 */
	public static final int REQUEST_CODE_CHOOSE_OWNER= 1000;
	public static final int RQUESTCODE = 1001;
	private static final int REQUEST_CODE_EXIT_DUTYDEL = 10086;
	/**
	 * Result codes this page sets before finishing. They let the caller tell a rename (which
	 * carries the new name) or an owner change apart from a plain RESULT_OK.
	 */
	public static final int RESULT_CHANGEGROUPNAME = 6;
	public static final int RESULT_CHANGEGROUPOWNER = 7;
	/**
	 * Which work-group field is being edited ("duty", "owneremail" or "ownername") and its new
	 * value. The onClick dialogs set both, changeWorkGroupinfo sends them, and the handler reads
	 * them again to update the matching text view.
	 */
	private String worktype;
	private String workvalue;
	
	/**
	 * Created on the main thread as the activity is built, so handleMessage runs there and may
	 * touch views. The worker threads only ever post to it.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The tasks onCreate starts together send their reply with the message, as another
            // task may replace response before it is handled.
            GroupResponse reply = (GroupResponse) msg.obj;
            // reply is null for messages posted with sendEmptyMessage. Only
            // MSG_GETDUTYINGROUP_SUCCESS, MSG_QQGROUPIINFO_SUCCESS and MSG_GETGROUPUSER_SUCCESS
            // are posted with obtainMessage, and only those cases read it.
            switch (msg.what) {
            case MSG_ERROR://异常
            	// The dialog is dismissed only while it is showing and the page is not finishing.
            	// The same guard is repeated in every case below.
            	if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {  
                    pd.dismiss();
                }
            	Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
                break;
            case MSG_SUCCESS://成功  
            	if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {  
                    pd.dismiss();
                }
                break;
            case MSG_DELETE_SUCCESS:
            	// The removal has already been applied through EMGroupManager by deleteFromLocal,
            	// so the grid and the title count are rebuilt from group.
            	refreshMembers();
            	title_textview.setText(group.getGroupName() + "(" + group.getAffiliationsCount() +st);
            	 
         	if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {  
                pd.dismiss();
            }
                break;
            case MSG_ADD_SUCCESS:
            	// The new members were already added through EMGroupManager by addFromLocal, so
            	// the grid and the count are rebuilt here.
            	refreshMembers();
            	title_textview.setText(group.getGroupName() + "(" + group.getAffiliationsCount() + st);
            	
            	if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {  
                    pd.dismiss();
                }
                break;
            case MSG_DISSOLVEGROUP_SUCCESS:
            	if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {  
                    pd.dismiss();
                }
              // A dissolved group has nothing left to show. This page and any open ChatActivity
              // are both closed, with RESULT_OK returned to the caller.
              setResult(RESULT_OK);
              finish();
              if(ChatActivity.activityInstance != null)
              	ChatActivity.activityInstance.finish();
                break;
            case MSG_EXIT_SUCCESS:
            	if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {  
                    pd.dismiss();
                }
            	 // Stores the identity carried by the exit reply, so the next USERIDENTITY check
            	 // in onCreate uses that value.
            	 SharedPreferencesUtil.saveObject(
            			 instance,
             				SharedPreferencesUtil.name.USERIDENTITY, response.getUserIdentity()  );
             	
                setResult(RESULT_OK);
                finish();
                if(ChatActivity.activityInstance != null)
                	ChatActivity.activityInstance.finish();
            	break;
            	
            case MSG_GETDUTYINGROUP_SUCCESS:
            	// A null or empty duty shows the unteache_subject placeholder instead. The subject
            	// row is made visible in either case.
            	if(reply.getDuty()!=null&&!"".equals(reply.getDuty())){
            		subject_textview.setText(reply.getDuty());
            	}else{
            		subject_textview.setText(getString(R.string.unteache_subject));
            	}
            	group_js_subject.setVisibility(View.VISIBLE);
            	 if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {  
            	        pd.dismiss();
            	    }
                break;
            	
            case MSG_SETUSERDUTY_SUCCESS:
            	subject_textview.setText(subjectname);
            	 // Stores identity "1". onCreate tests for this value to decide whether to fetch
            	 // the duty for a class group.
            	 SharedPreferencesUtil.saveObject(
            			 instance,
             				SharedPreferencesUtil.name.USERIDENTITY, "1"  );
             	
            	 if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {  
                 	        pd.dismiss();
                 	    }
            	break;
            	
            case MSG_DELETEDUTYINGROUP_SUCCESS:
            	subject_textview.setText(getString(R.string.unteache_subject));
            	// After the duty is removed, the placeholder text is shown again and the identity
            	// from the reply is stored in place of the earlier one.
            	SharedPreferencesUtil.saveObject(
            			 instance,
             				SharedPreferencesUtil.name.USERIDENTITY, response.getUserIdentity()  );
            	
           	 if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {  
                    pd.dismiss();
                }
            	
            	break;
            	
            case MSG_QQGROUPIINFO_SUCCESS:
            	// Fills the three work-group rows from the group info in the reply, then shows
            	// them; onCreate starts them hidden.
            	qzname_textview.setText(reply.getQqGroupInfo().getOwnername());
            	zwname_textview.setText(reply.getQqGroupInfo().getDuty());
            	email_textview.setText(reply.getQqGroupInfo().getOwneremail());
            	group_qz_name_relativelayout.setVisibility(View.VISIBLE);
            	group_zw_name_relativelayout.setVisibility(View.VISIBLE);
            	group_email_name_relativelayout.setVisibility(View.VISIBLE);
            	
            	
            	if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {  
                    pd.dismiss();
                }
            	
            	break;
            	
            case MSG_GROUPMODIFY_SUCCESS:
            	
            	// Reloads the group from the server, then closes the page with
            	// RESULT_CHANGEGROUPOWNER so the caller knows the owner changed.
            	updateGroup();
            	if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {  
                    pd.dismiss();
                }
            	GroupDetailsActivity.this.setResult(RESULT_CHANGEGROUPOWNER);
            	 GroupDetailsActivity.this.finish();
            	 showMessage(getString(R.string.group_modify_syccess));
            	break;
            	
            case MSG_CHANGEGROUPNAME_SUCCESS:
            	updateGroup();
            	if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {  
                    pd.dismiss();
                }
            	// Returns the new name to the caller under the groupname extra, with
            	// RESULT_CHANGEGROUPNAME as the result code.
            	Intent intent  = new Intent();
            	intent.putExtra("groupname", groupnameall);
            	GroupDetailsActivity.this.setResult(RESULT_CHANGEGROUPNAME, intent);
            	GroupDetailsActivity.this.finish();
            	showMessage(getString(R.string.group_changename_success));
            	
            	break;
            case MSG_CHANGEWORKGROUPINFO_SUCCESS:
            	if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {  
                    pd.dismiss();
                }
            	if (worktype.equals("duty")) {
					zwname_textview.setText(workvalue);
				}else if (worktype.equals("owneremail")) {
					email_textview.setText(workvalue);
					
				}else if (worktype.equals("ownername")) {
					qzname_textview.setText(workvalue);
				}
            	break;
            	
            case MSG_GETGROUPUSER_SUCCESS:
            	
            	// A non-empty user list replaces the stored copy through DemoHelper; a null or
            	// empty list leaves the stored copy as it is. updateGroup then reloads the group
            	// in both cases. No dialog is dismissed here because getGroupUser shows none.
            	if (reply.getQqGroupUserDTOList()!=null&&reply.getQqGroupUserDTOList().size()>0) {
    				DemoHelper.getInstance()
    						.deleteAndSaveNewRobotListQqGroupUserDTO(
    								reply.getQqGroupUserDTOList());
    			
    			}
            	
            	updateGroup();
            	
            	break;
            }
        };
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_group_details);
		
        back_button = (LinearLayout) findViewById(R.id.back_button);
        back_imageview = (ImageView) findViewById(R.id.back_imageview);
        title_textview = (TextView) findViewById(R.id.title_textview);
        right_button = (Button) findViewById(R.id.right_button);
        right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
        rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);
		// A null result from demoModel is replaced by an empty list, so contains, add and remove
		// can be called on it later without null checks.
		mdrList = DemoHelper.getInstance().demoModel.getDisabledGroups();
		if (mdrList == null) {
			mdrList = new ArrayList<String>();
		}
		
		
        // The header back button closes the page without setting a result, unlike back and
        // onBackPressed.
        back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
		
		groupId = getIntent().getStringExtra("groupId");
		// Looks the group up in the local store only; nothing is fetched from the server at this
		// point.
		group = EMGroupManager.getInstance().getGroup(groupId);
		
		if(group == null){
			// group object was not found locally
		    finish();
		} else {
	        // The rest of the setup, including listener registration, runs only when the local
	        // group exists.
	        instance = this;
			st = getResources().getString(R.string.people);
			clearAllHistory = (RelativeLayout) findViewById(R.id.clear_all_history);
			userGridview = (EaseExpandGridView) findViewById(R.id.gridview);
			loadingPB = (ProgressBar) findViewById(R.id.progressBar);
			exitBtn = (Button) findViewById(R.id.btn_exit_grp);
			deleteBtn = (Button) findViewById(R.id.btn_exitdel_grp);
			blacklistLayout = (RelativeLayout) findViewById(R.id.rl_blacklist);
			changeGroupNameLayout = (RelativeLayout) findViewById(R.id.rl_change_group_name);
			idText = (TextView) findViewById(R.id.tv_group_id_value);
			loadingPB.setVisibility(View.VISIBLE);
			rl_switch_block_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
			switchButton = (EaseSwitchButton) findViewById(R.id.switch_btn);
			idLayout = (RelativeLayout) findViewById(R.id.rl_group_id);
			group_report_relativelayout  = (RelativeLayout) findViewById(R.id.group_report_relativelayout);
			group_ewm_relativelayout  = (RelativeLayout) findViewById(R.id.group_ewm_relativelayout);
			group_modify_relativelayout = (RelativeLayout) findViewById(R.id.group_modify_relativelayout);
			group_js_subject = (RelativeLayout) findViewById(R.id.group_js_subject);
			group_search_record_relativelayout = (RelativeLayout) findViewById(R.id.group_search_record_relativelayout);
			group_chatimg_relativelayout = (RelativeLayout) findViewById(R.id.group_chatimg_relativelayout);
			group_up_relativelayout = (RelativeLayout) findViewById(R.id.group_up_relativelayout);
			subject_textview = (TextView) findViewById(R.id.subject_textview);
			group_qz_name_relativelayout = (RelativeLayout) findViewById(R.id.group_qz_name_relativelayout);
			qzname_textview = (TextView) findViewById(R.id.qzname_textview);
			group_zw_name_relativelayout = (RelativeLayout) findViewById(R.id.group_zw_name_relativelayout);
			zwname_textview = (TextView) findViewById(R.id.zwname_textview);
			ownername_textview = (TextView) findViewById(R.id.ownername_textview);
			ownertitle_textview = (TextView) findViewById(R.id.ownertitle_textview);
			group_email_name_relativelayout = (RelativeLayout) findViewById(R.id.group_email_name_relativelayout);
			email_textview = (TextView) findViewById(R.id.email_textview);
			// The optional rows start hidden. Later code shows the subject row for class groups,
			// and shows the three info rows once getGetqqgroupadmin answers.
			group_js_subject.setVisibility(View.GONE);
			group_search_record_relativelayout.setVisibility(View.GONE);
			group_chatimg_relativelayout.setVisibility(View.GONE);
			group_up_relativelayout.setVisibility(View.GONE);
			idLayout.setVisibility(View.GONE);
			group_qz_name_relativelayout.setVisibility(View.GONE);
			group_zw_name_relativelayout.setVisibility(View.GONE);
			group_email_name_relativelayout.setVisibility(View.GONE);
			rl_switch_block_groupmsg.setOnClickListener(this);
			
			// The switch starts on when this group is already in the blocked list.
			if (mdrList.contains(groupId))
				switchButton.openSwitch();
			
			idText.setText(groupId);
			// For anyone but the owner, including a group with a null or empty owner, the exit,
			// dissolve, blacklist and rename rows are hidden.
			if(group.getOwner() == null || "".equals(group.getOwner()) || !group.getOwner().equals(EMChatManager.getInstance().getCurrentUser())){
			    exitBtn.setVisibility(View.GONE);
			    deleteBtn.setVisibility(View.GONE);
			    blacklistLayout.setVisibility(View.GONE);
			    changeGroupNameLayout.setVisibility(View.GONE);
			}
			// The owner gets dissolve instead of exit and can tap the owner row to hand over
			// ownership. The rename row is shown only when the description is not DESC_CLASS.
			if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
				exitBtn.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.VISIBLE);
				group_modify_relativelayout.setOnClickListener(this);
				group_modify_relativelayout.setBackground(getResources().getDrawable(R.drawable.em_btn_bottom_selector));
				
				
				ownertitle_textview.setText(getString(R.string.group_modify));
				if (!MainActivity.DESC_CLASS.equals(group.getDescription())) {
					changeGroupNameLayout.setVisibility(View.VISIBLE);
				}
				
			} else {
				ownertitle_textview.setText(getString(R.string.group_owner_name));
			}
			
			// Registered here and removed again in onDestroy. It closes the page when the user is
			// removed from the group or the group is destroyed.
			groupRemoveListener = new GroupRemoveListener();
			EMGroupManager.getInstance().addGroupChangeListener(groupRemoveListener);
			// show group name
			title_textview.setText(group.getGroupName() + "(" + group.getAffiliationsCount() + st);
			// get members
			List<String> members = new ArrayList<String>();
			// Copies the local member list. The grid is built now only if there are members;
			// otherwise refreshMembers builds it later.
			members.addAll(group.getMembers());
			if (members.size() > 0) {
				memberlistall.clear();
				memberlistall.addAll(members);
				adapter = new GridAdapter(this, R.layout.em_grid, memberlistall);
				userGridview.setAdapter(adapter);
			}
			// Fetches the server's user list for the group. Its reply triggers updateGroup, which
			// refreshes the grid from the server copy.
			getGroupUser(groupId);
			
			// A press while delete mode is on leaves delete mode and consumes the event, so the
			// same tap does not also act on a grid item.
			userGridview.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean handleMove = false;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (adapter != null && adapter.isInDeleteMode) {
							adapter.isInDeleteMode = false;
							adapter.notifyDataSetChanged();
							handleMove = true;
						}
						break;

					default:
						break;
					}

					return handleMove;
				}

			});
			clearAllHistory.setOnClickListener(this);
			blacklistLayout.setOnClickListener(this);
			changeGroupNameLayout.setOnClickListener(this);
			group_ewm_relativelayout.setOnClickListener(this);
			group_js_subject.setOnClickListener(this);
			group_search_record_relativelayout.setOnClickListener(this);
			group_chatimg_relativelayout.setOnClickListener(this);
			group_up_relativelayout.setOnClickListener(this);
			group_report_relativelayout.setOnClickListener(this);
			group_qz_name_relativelayout.setOnClickListener(this);
			group_zw_name_relativelayout.setOnClickListener(this);
			group_email_name_relativelayout.setOnClickListener(this);
			// Class groups always show the subject row. The duty is fetched only when the stored
			// identity is "1"; otherwise the placeholder text is shown.
			if (group.getDescription()!=null&&MainActivity.DESC_CLASS.equals(group.getDescription())) {
				group_js_subject.setVisibility(View.VISIBLE);
				if (SharedPreferencesUtil.getObject(instance, SharedPreferencesUtil.name.USERIDENTITY).equals("1")) {
					getDutyInGroup();
				}else{
					subject_textview.setText(getString(R.string.unteache_subject));
		    		group_js_subject.setVisibility(View.VISIBLE);

				}
				
			}
			// Work groups load the owner name, duty and email from the server into the info rows
			// that start hidden.
			if (group.getDescription()!=null&&MainActivity.DESC_WORK.equals(group.getDescription())) {
				getGetqqgroupadmin();
			}
			
			// Fills the owner's display name for this group through EaseUserUtils.
			EaseUserUtils.setUserNick(group.getOwner(),ownername_textview ,groupId);
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The strings are read here on the main thread, so the worker threads started below can
		// use them.
		String st7 = getResources().getString(R.string.being_added);
		String st8 = getResources().getString(R.string.is_quit_the_group_chat);
		String st9 = getResources().getString(R.string.chatting_is_dissolution);
		getResources().getString(R.string.are_empty_group_of_news);
		String st11 = getResources().getString(R.string.is_modify_the_group_name);
		String st12 = getResources().getString(R.string.Modify_the_group_name_successful);
		String st13 = getResources().getString(R.string.change_the_group_name_failed_please);
		// Cancelled pages change nothing. The shared progressDialog is created once and reused by
		// every later result.
		if (resultCode == RESULT_OK) {
			if(progressDialog == null){
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(st7);
				progressDialog.setCanceledOnTouchOutside(false);
				
			}
			
			switch (requestCode) {
			case REQUEST_CODE_ADD_USER:// 添加群成员
				// Class groups add members through add, which goes to the app server and then to
				// EMGroupManager. Other groups go straight to addMembersToGroup. An empty
				// selection does nothing in either case.
				if (group.getDescription()!=null&&MainActivity.DESC_CLASS.equals(group.getDescription())) {
					String[] newmembers = data.getStringArrayExtra("newmembers");
					if(newmembers.length != 0){
						add(newmembers);
					}
				}else{
					final String[] newmembers = data.getStringArrayExtra("newmembers");
					if(newmembers.length != 0){
						progressDialog.setMessage(st7);
						progressDialog.show();
						// 添加成员
						addMembersToGroup(newmembers);
					}
					
					
				}
				
					
				break;
			case REQUEST_CODE_EXIT: // 退出群
				// Class groups leave through exitToGroup, which refreshes push info after the
				// server accepts. Other groups leave through exitGrop, and push info is refreshed
				// right after that thread starts.
				if (group.getDescription()!=null&&MainActivity.DESC_CLASS.equals(group.getDescription())) {
					exitToGroup();
				}else{
					progressDialog.setMessage(st8);
					progressDialog.show();
					exitGrop();
					MainActivity.getGroupIdForPushInfo();
				}
				
				break;
			case REQUEST_CODE_EXIT_DELETE: // 解散群
				// 清空本地数据
				List<QqGroupEasemob> grouplist1 = (List<QqGroupEasemob>) SharedPreferencesUtil.getObject(
						instance,
	    				SharedPreferencesUtil.name.GENERALGROUP);
				if(grouplist1!=null){
					List<QqGroupEasemob> grouplistnew = new ArrayList<QqGroupEasemob>();
					for (QqGroupEasemob qqGroupEasemob : grouplist1) {
						if (!qqGroupEasemob.getEasemobid().equals(groupId)) {
							grouplistnew.add(qqGroupEasemob);
						}
					}
					SharedPreferencesUtil.saveObject(
							instance,
		    				SharedPreferencesUtil.name.GENERALGROUP, grouplistnew);
				}
				
				// Class groups are dissolved through the app server by dissolveGroup; other groups
				// through EMGroupManager by deleteGrop.
				if (group.getDescription()!=null&&MainActivity.DESC_CLASS.equals(group.getDescription())) {
					dissolveGroup();
				}else{
					progressDialog.setMessage(st9);
					progressDialog.show();
					deleteGrop();
				}
				break;
			case REQUEST_CODE_EXIT_DUTYDEL:
				// A non-empty code sets the chosen duty. An empty code clears the duty, but only
				// when a duty is shown rather than the placeholder text.
				String code = data.getStringExtra("code");
				subjectname = data.getStringExtra("name");
				if (isNotEmpty(code)) {
					setUserDuty();
				}else if(!subject_textview.getText().equals(getString(R.string.unteache_subject))){
					deleteDutyInGroup();
				}
				
				break;
			case REQUEST_CODE_EDIT_GROUPNAME: //修改群名称
				final String returnData = data.getStringExtra("data");
				// Renames through EMGroupManager alone, on a worker thread. On success the title
				// is built from returnData and the current member count.
				if(!TextUtils.isEmpty(returnData)){
					progressDialog.setMessage(st11);
					progressDialog.show();
					new Thread(new Runnable() {
						public void run() {

							try {
								EMGroupManager.getInstance().changeGroupName(groupId, returnData);
								runOnUiThread(new Runnable() {
								    public void run() {
								        title_textview.setText(returnData+"(" + group.getAffiliationsCount() +st);
									    progressDialog.dismiss();
										Toast.makeText(getApplicationContext(), st12, Toast.LENGTH_SHORT).show();
								    }
								});
							} catch (EaseMobException e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
								    public void run() {
								        progressDialog.dismiss();
									    Toast.makeText(getApplicationContext(), st13, Toast.LENGTH_SHORT).show();
								    }
								});
							}
						}
					}).start();
				}
				break;
			// An empty selection changes nothing.
			case REQUEST_CODE_CHOOSE_OWNER:
				// The chosen member id goes to modifyGroup, which asks the server to make that
				// member the owner.
				String singleselectid = data.getStringExtra("singleselectid");
				if (isNotEmpty(singleselectid)) {
					modifyGroup(singleselectid);
				}
			}
		}
	}

	/**
	 * 把用户添加到黑名单
	 */
	protected void addUserToBlackList(final String username) {
		// Uses its own local dialog rather than the pd or progressDialog fields, so the handler's
		// dismissals never touch it.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage(getString(R.string.Are_moving_to_blacklist));
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// On success the grid is rebuilt from group and a toast confirms the move. A
					// failure only closes the dialog and shows a toast.
					EMGroupManager.getInstance().blockUser(groupId, username);
					runOnUiThread(new Runnable() {
					    public void run() {
					    	refreshMembers();
					    	pd.dismiss();
					        Toast.makeText(getApplicationContext(), R.string.Move_into_blacklist_success, Toast.LENGTH_SHORT).show();
					    }
					});
				} catch (EaseMobException e) {
				    runOnUiThread(new Runnable() {
                        public void run() {
                        	pd.dismiss();
                            Toast.makeText(getApplicationContext(), R.string.failed_to_move_into, Toast.LENGTH_SHORT).show();
                        }
                    });
				}
				
			}
		}).start();
		
	}

	/**
	 * 刷新页面UI
	 */
	private void refreshMembers(){
	    // Refills memberlistall from group.getMembers(). The first call creates the adapter; later
	    // calls tell the existing adapter that its data changed. Both branches refill the same
	    // list the adapter holds.
	    if (adapter == null) {
	        memberlistall.clear();
            memberlistall.addAll(group.getMembers());
	        adapter = new GridAdapter(this, R.layout.em_grid, memberlistall);
	        userGridview.setAdapter(adapter);
        } else {
        	memberlistall.clear();
            memberlistall.addAll(group.getMembers());
	        adapter.notifyDataSetChanged();
        }
	}
	
	/**
	 * 退出群
	 * 
	 * @param exitView
	 */
	public void exitGroup(View exitView) {
		// Shows ExitGroupDialog to confirm. A RESULT_OK comes back under REQUEST_CODE_EXIT, and
		// onActivityResult then performs the exit.
		startActivityForResult(new Intent(this, ExitGroupDialog.class), REQUEST_CODE_EXIT);
	}

	/**
	 * 解散群
	 * 
	 * @param exitView
	 */
	public void exitDeleteGroup(View exitView) {
		// Opens the same confirmation page with a deleteToast extra. Confirmation comes back as
		// REQUEST_CODE_EXIT_DELETE.
		startActivityForResult((new Intent(this, ExitGroupDialog.class).putExtra("deleteToast", getString(R.string.dissolution_group_hint))),
				REQUEST_CODE_EXIT_DELETE);
	}

	/**
	 * 清空群聊天记录
	 */
	private void clearGroupHistory() {
		// Clears the local conversation only; the group and its members stay as they are.
		EMChatManager.getInstance().clearConversation(group.getGroupId());
		Toast.makeText(this, R.string.messages_are_empty, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 退出群组
	 */
	private void exitGrop() {
		// Leaves the group through EMGroupManager on a worker thread. Success closes this page and
		// any open ChatActivity; a failure appends the exception message to the failure text.
		String st1 = getResources().getString(R.string.Exit_the_group_chat_failure);
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroupManager.getInstance().exitFromGroup(groupId);
					runOnUiThread(new Runnable() {
					    public void run() {
					        progressDialog.dismiss();
							setResult(RESULT_OK);
					        finish();
					        if(ChatActivity.activityInstance != null)
					        	ChatActivity.activityInstance.finish();
					    }
					});
				} catch (Exception e) {
				    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), st1+" " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
					
				}
			}
		}).start();
	}
	
	/**
	 * 解散群组
	 */
	private void deleteGrop(){
		// Dissolves the group through exitAndDeleteGroup on a worker thread, with the same success
		// and failure handling as exitGrop.
		String st5 = getResources().getString(R.string.Dissolve_group_chat_tofail);
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
					runOnUiThread(new Runnable() {
					    public void run() {
					        progressDialog.dismiss();
							setResult(RESULT_OK);
					        finish();
					        if(ChatActivity.activityInstance!=null)
					        	ChatActivity.activityInstance.finish();
					    }
					});
					
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
	                    public void run() {
	                        progressDialog.dismiss();
	                        Toast.makeText(getApplicationContext(), st5+e.getMessage(), Toast.LENGTH_LONG).show();
	                    }
	                });
				}
				
			}
		}).start();
	}
	
	/**
	 * 增加群成员
	 * 
	 * @param newmembers
	 */
	private void addMembersToGroup(final String[] newmembers) {
		String st6 = getResources().getString(R.string.Add_group_members_fail);
		new Thread(new Runnable() {
			public void run() {
				try {
					//创建者调用add方法
				    if(EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())){
				        EMGroupManager.getInstance().addUsersToGroup(groupId, newmembers);
				    }else{
				        //一般成员调用invite方法
				        EMGroupManager.getInstance().inviteUser(groupId, newmembers, null);
				    }
					runOnUiThread(new Runnable() {
					    public void run() {
					        refreshMembers();
					        title_textview.setText(group.getGroupName() + "(" + group.getAffiliationsCount() +st);
							progressDialog.dismiss();
					        
					    }
					});
				} catch (Exception e) {
				    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), st6+e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
					
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// A new EditText is made on every click and used only by the dialog branches, so each
		// dialog gets its own input field.
		final EditText editText = new EditText(context);
		switch (v.getId()) {
			case R.id.group_ewm_relativelayout:
				// The code payload is a fixed prefix, the group id and the group name joined with
				// underscores. For example, id 123 and name Maths give qiaoqiaogroupid_123_Maths.
				startActivity(new Intent(context, EwmActivity.class).putExtra("title", getString(R.string.group_ewm)).putExtra("ewm", "qiaoqiaogroupid_"+groupId+"_"+group.getGroupName()));
				break;
			case R.id.group_modify_relativelayout:
				// Opens the member picker in single-select mode. The chosen id comes back under
				// REQUEST_CODE_CHOOSE_OWNER.
				Intent intent = new Intent(context, CreateGroupActivity.class);
				intent.putExtra("title", getString(R.string.choosegroupowner));
				intent.putExtra("singleselect", "true");
				startActivityForResult(intent, REQUEST_CODE_CHOOSE_OWNER);
				break;
			case R.id.group_js_subject:
				startActivityForResult((new Intent(this, SetDutyActivity.class)), REQUEST_CODE_EXIT_DUTYDEL);
				break;
			case R.id.group_qz_name_relativelayout:
				// Input is capped at 8 characters, and every space is stripped before the empty
				// check. For example, " Li Mei " is saved as "LiMei", while "   " is rejected with
				// a message.
				editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
				new AlertDialog.Builder(context).setTitle(R.string.enter_real_name)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(editText)
						.setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(!editText.getText().toString().replaceAll(" ","").equals("")){
									workvalue = editText.getText().toString().replaceAll(" ","");
									worktype = "ownername";
									changeWorkGroupinfo();
								}else{
									showMessage(getString(R.string.Group_qzname_unempty));
								}
							}
						})
						.setNegativeButton(R.string.dl_cancel, null)
						.show();
				break;
				
			case R.id.group_zw_name_relativelayout:
				editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
				new AlertDialog.Builder(context).setTitle(R.string.enter_duties_name)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(editText)
						.setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(!editText.getText().toString().replaceAll(" ","").equals("")){
									workvalue = editText.getText().toString().replaceAll(" ","");
									worktype = "duty";
									changeWorkGroupinfo();
								}else{
									showMessage(getString(R.string.Group_zw_unempty));
								}
							}
						})
						.setNegativeButton(R.string.dl_cancel, null)
						.show();
				
				break;
				
			case R.id.group_email_name_relativelayout:
				// Emails may be up to 50 characters and are stripped of spaces the same way as the
				// other fields.
				editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
				new AlertDialog.Builder(context).setTitle(R.string.enter_email_name)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(editText)
						.setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(!editText.getText().toString().replaceAll(" ","").equals("")){
									workvalue = editText.getText().toString().replaceAll(" ","");
									//邮箱验证
									String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
									Pattern regex = Pattern.compile(check);
									Matcher matcher = regex.matcher(workvalue);
									boolean isMatched = matcher.matches();
									if (!isMatched) {
										showMessage(getString(R.string.enter_email_error));										
									}else{
										worktype = "owneremail";
										changeWorkGroupinfo();
									}
								}else{
									showMessage(getString(R.string.Group_email_unempty));
								}
							}
						})
						.setNegativeButton(R.string.dl_cancel, null)
						.show();
				
				break;
			case R.id.group_report_relativelayout:
				startActivity(new Intent(this, ReportActivity.class).putExtra("id", groupId).putExtra("name", group.getGroupName()).putExtra("type", "2"));
				
				break;
			case R.id.clear_all_history:
				String st9 =getResources().getString(R.string.sure_to_empty_this);
				// Asks for confirmation first; only a confirmed answer clears the history.
				new EaseAlertDialog(this, null, st9, null,new EaseAlertDialog.AlertDialogUser() {
					
					@Override
					public void onResult(boolean confirmed, Bundle bundle) {
						if(confirmed){
							clearGroupHistory();
						}
					}
				}, true).show();
				break;
			case R.id.rl_change_group_name:
				// The stripped name goes to changeGroupName, which renames through the app server
				// rather than through EMGroupManager.
				editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
				new AlertDialog.Builder(context).setTitle(R.string.entergroupname)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(editText)
						.setPositiveButton(R.string.dl_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(!editText.getText().toString().replaceAll(" ","").equals("")){
									
									changeGroupName(editText.getText().toString().replaceAll(" ",""));
								}else{
									showMessage(getString(R.string.Group_name_cannot_be_empty));
								}
							}
						})
						.setNegativeButton(R.string.dl_cancel, null)
						.show();
				break;
			case R.id.rl_blacklist:
				startActivity(new Intent(this, GroupBlacklistActivity.class).putExtra("groupId", groupId));
				break;
			case R.id.rl_switch_block_groupmsg:
				// Toggles this group in the blocked list and saves the whole list back to
				// demoModel, so the switch and the stored list stay in step.
				if (mdrList.contains(groupId)) {
					mdrList.remove(groupId);
					switchButton.closeSwitch();
				} else {
					mdrList.add(groupId);
					switchButton.openSwitch();
				}
				DemoHelper.getInstance().demoModel.setDisabledGroups(mdrList);
				break;
		}

	}

	/**
	 * 从服务器获取群组信息并刷新页面
	 */
	protected void updateGroup() {
		// Fetches the group from the server and stores it locally. Then, on the main thread, it
		// resets the title, hides the loading bar, refreshes the grid, picks exit or dissolve by
		// ownership and re-applies the switch state. On failure only the loading bar is hidden.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(groupId);
					// 更新本地数据
					EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
					runOnUiThread(new Runnable() {
					    public void run() {
					        title_textview.setText(group.getGroupName() + "(" + group.getAffiliationsCount() + ")");
					        loadingPB.setVisibility(View.INVISIBLE);
					        refreshMembers();
					        if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
					            exitBtn.setVisibility(View.GONE);
					            deleteBtn.setVisibility(View.VISIBLE);
					        } else {
					            exitBtn.setVisibility(View.VISIBLE);
					            deleteBtn.setVisibility(View.GONE);
					        }
					        if (mdrList.contains(groupId))
					            switchButton.openSwitch();
					    }
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
					    public void run() {
					        loadingPB.setVisibility(View.INVISIBLE);
					    }
					});
				}
			}
		}).start();
	}

	/**
	 * Lists the members followed by two action slots. The second-to-last position is the add
	 * button and the last is the remove button. For example, 3 members give positions 0-2 for
	 * members, 3 for add and 4 for remove.
	 */
	private class GridAdapter extends ArrayAdapter<String> {

		private int res;
		/**
		 * When true, member items show a delete badge and a tap removes that member. The remove
		 * button sets it; a grid touch or a finished non-class removal clears it.
		 */
		public boolean isInDeleteMode;
		private List<String> objects;

		public GridAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
			res = textViewResourceId;
			isInDeleteMode = false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are recycled through the ViewHolder tag, so each branch below sets visibility
			// and click listeners again instead of relying on the recycled view's old state.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(res, null);
				holder.imageView = (RoundCornerImageView) convertView.findViewById(R.id.iv_avatar);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.badgeDeleteView = (ImageView) convertView.findViewById(R.id.badge_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LinearLayout button = (LinearLayout) convertView.findViewById(R.id.button_avatar);
			// 最后一个item，减人按钮
			if (position == getCount() - 1) {
				holder.textView.setText("");
				holder.imageView.setImageResource(R.drawable.em_smiley_minus_btn);
				// 设置成删除按钮
				// 如果不是创建者或者没有相应权限，不提供加减人按钮
				if (!group.getOwner().equals(EMChatManager.getInstance().getCurrentUser())) {
					// if current user is not group admin, hide add/remove btn
					convertView.setVisibility(View.INVISIBLE);
				} else { // 显示删除按钮
					if (isInDeleteMode) {
						// 正处于删除模式下，隐藏删除按钮
						convertView.setVisibility(View.INVISIBLE);
					} else {
						// 正常模式
						convertView.setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}

					final String st10 = getResources().getString(R.string.The_delete_button_is_clicked);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EMLog.d(TAG, st10);
							isInDeleteMode = true;
							notifyDataSetChanged();
						}
					});
				}
			} else if (position == getCount() - 2) { // 添加群组成员按钮
				// The add slot stays hidden for non-owners when the group disallows invites.
				// Otherwise a tap opens the member picker, whose result comes back as
				// REQUEST_CODE_ADD_USER.
				holder.textView.setText("");
				holder.imageView.setImageResource(R.drawable.em_smiley_add_btn);
				// 如果不是创建者或者没有相应权限，不提供加减人按钮
				if (!group.isAllowInvites() && !group.getOwner().equals(EMChatManager.getInstance().getCurrentUser())) {
					// if current user is not group admin, hide add/remove btn
					convertView.setVisibility(View.INVISIBLE);
				} else {
					// 正处于删除模式下,隐藏添加按钮
					if (isInDeleteMode) {
						convertView.setVisibility(View.INVISIBLE);
					} else {
						convertView.setVisibility(View.VISIBLE);
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					final String st11 = getResources().getString(R.string.Add_a_button_was_clicked);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 进入选人页面
							EMLog.d(TAG, st11);
							startActivityForResult((new Intent(GroupDetailsActivity.this, GroupSelectMemebersActivity.class).putExtra("groupId", groupId)), REQUEST_CODE_ADD_USER);
						}
					});
				}
			} else { // 普通item，显示群组成员
				final String username = getItem(position);
				// A recycled view may come from an action slot that was made invisible, so member
				// items set it visible again.
				convertView.setVisibility(View.VISIBLE);
				button.setVisibility(View.VISIBLE);
				EaseUserUtils.setUserNick(username,holder.textView,groupId);
				EaseUserUtils.setUserAvatar(getContext(), username, holder.imageView, groupId);

				if (isInDeleteMode) {
					// 如果是删除模式下，显示减人图标
					convertView.findViewById(R.id.badge_delete).setVisibility(View.VISIBLE);
				} else {
					convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
				}
				final String st12 = getResources().getString(R.string.not_delete_myself);
				final String st13 = getResources().getString(R.string.Are_removed);
				final String st14 = getResources().getString(R.string.Delete_failed);
				getResources().getString(R.string.confirm_the_members);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// In delete mode a tap removes the member, except for the current user
						// (shown a dialog) or when there is no network (shown a toast). Outside
						// delete mode a tap opens the member's details, again except for the
						// current user.
						if (isInDeleteMode) {
							// 如果是删除自己，return
							if (EMChatManager.getInstance().getCurrentUser().equals(username)) {
								new EaseAlertDialog(GroupDetailsActivity.this, st12).show();
								return;
							}
							if(!NetUtils.hasNetwork(getApplicationContext())){
								Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
								return;
							}
							EMLog.d("group", "remove user from group:" + username);
							deleteMembersFromGroup(username);
						} else {
							if (EMChatManager.getInstance().getCurrentUser().equals(username)) {
								showMessage(getString(R.string.cant_click_me));
							}else{
								startActivity(new Intent(GroupDetailsActivity.this, SingleChatDetailsActivity.class).putExtra("type", SingleChatDetailsActivity.GROUPRIGHTHEAD).putExtra("userid", username).putExtra("groupid", groupId));
							}

						}
					}

					// Class groups remove through delete, which asks the app server first. Other
					// groups remove through EMGroupManager on a worker thread and leave delete
					// mode on success.
					protected void deleteMembersFromGroup(final String username) {
						if(group.getDescription()!=null&&MainActivity.DESC_CLASS.equals(group.getDescription())){
							delete(username);
						}else{
							final ProgressDialog deleteDialog = new ProgressDialog(GroupDetailsActivity.this);
							deleteDialog.setMessage(st13);
							deleteDialog.setCanceledOnTouchOutside(false);
							deleteDialog.show();
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										// 删除被选中的成员
										EMGroupManager.getInstance().removeUserFromGroup(groupId, username);
										isInDeleteMode = false;
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												deleteDialog.dismiss();
												refreshMembers();
												title_textview.setText(group.getGroupName() + "(" + group.getAffiliationsCount() +st);
											}
										});
									} catch (final Exception e) {
										deleteDialog.dismiss();
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												Toast.makeText(getApplicationContext(), st14 + e.getMessage(), Toast.LENGTH_LONG).show();
											}
										});
									}
								}
							}).start();
						}
					}
				});

				button.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// A long press on another member puts him on the group's blacklist; on
						// yourself it is left unconsumed.
						if (EMChatManager.getInstance().getCurrentUser().equals(username)) {
							return false;
						}
						addUserToBlackList(username);
						return true;
					}
				});

			}

			return convertView;
		}

		@Override
		public int getCount() {
			// The two extra slots hold the add and remove buttons; super.getCount() is the member
			// count.
			return super.getCount() + 2;
		}
	}

	@Override
	public void back(View view) {
	    // Both back paths close the page with RESULT_OK.
	    setResult(RESULT_OK);
		finish();
	}
	
	@Override
    public void onBackPressed() {
	    setResult(RESULT_OK);
	    finish();
    }

	private static class ViewHolder {
		RoundCornerImageView imageView;
		TextView textView;
		ImageView badgeDeleteView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static instance is cleared and the group listener removed, so neither outlives
		// this page.
		instance = null;
		EMGroupManager.getInstance().removeGroupChangeListener(groupRemoveListener);
	}

	private class GroupRemoveListener extends EaseGroupRemoveListener {

		@Override
		public void onUserRemoved(String groupId, String groupName) {
			// Either event means the page can no longer act on the group, so it closes.
			finish();
		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			finish();
		}

	}
	
	/**
	 * Removes one member from a class group. The app server is told first, while lock is held;
	 * only a non-null reply leads on to deleteFromLocal. A null reply or an HttpApiException posts
	 * MSG_ERROR.
	 */
	protected void delete(String allmenberid) {
		pd = new ProgressDialog(GroupDetailsActivity.this);
		pd.setMessage(getString(R.string.deleting));
		pd.show();
		final String allmenberid1 = allmenberid;
		new Thread() {
	        public void run() {
	            super.run();

	            synchronized (lock) {

					QqUserInfo qqUserc = (QqUserInfo) SharedPreferencesUtil.getObject(
							DemoApplication.getInstance(),
							SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String, String> map = new HashMap<String, String>();
					// The current user's server id comes from the stored SYSUSERINFO object.
					map.put("processor.currentUserId", qqUserc.getUserid());
						map.put("members", allmenberid1);
						map.put("clazzEasemobid", groupId);
					

					CommonRequest request = new CommonRequest(
							"App/QqEasemobController/deleteMembersForHomeworkGroup.json",
							map, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						// deleteFromLocal starts its own thread. That thread waits for lock until
						// this one leaves the synchronized block, so the EMGroupManager call runs
						// after the server call completes.
						if (response != null) {
							// 调用环信接口
							deleteFromLocal(allmenberid1);

						} else {
							response = new GroupResponse();
							mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e1) {

						e1.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}

	            }
	        }
	    }.start();
	}
	
	/**
	 * Removes the member through EMGroupManager. Success posts MSG_DELETE_SUCCESS, which refreshes
	 * the grid and title; an EaseMobException posts MSG_ERROR.
	 */
	protected void deleteFromLocal(String allmenberid) {
		final String allmenberid1 = allmenberid;
		new Thread() {
	        public void run() {
	            super.run();
		
	            synchronized (lock) {
	            	
					try {
						EMGroupManager.getInstance().removeUserFromGroup(
								groupId,allmenberid1);
						mHandler.sendEmptyMessage(MSG_DELETE_SUCCESS);
					} catch (EaseMobException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
						
					}

	            }
	        }
	    }.start();
	}
	
	protected void add(String[] allmenberid) {
		pd = new ProgressDialog(GroupDetailsActivity.this);
		pd.setMessage(getString(R.string.being_added));
		pd.show();
		final String[] allmenberid1 = allmenberid;
		new Thread() {
	        public void run() {
	            super.run();

	            synchronized (lock) {
					// Joins the ids with commas for the server. For example, {"u1","u2"} builds
					// "u1,u2,", and the trailing comma is cut off to give "u1,u2"; an empty array
					// stays "".
					String memebers = "";
					for (String str : allmenberid1) {
						memebers = memebers + str + ","; 
					}
					if(memebers.length()==0){
						memebers = "";
					}else{
						memebers = memebers.substring(0, memebers.length()-1);
					}

					
					
					QqUserInfo qqUserc = (QqUserInfo) SharedPreferencesUtil.getObject(
							DemoApplication.getInstance(),
							SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String, String> map = new HashMap<String, String>();
					map.put("processor.currentUserId", qqUserc.getUserid());
					
						map.put("members", memebers);
						map.put("clazzEasemobid", groupId);
					

					CommonRequest request = new CommonRequest(
							"App/QqEasemobController/addMembersForHomeworkGroup.json",
							map, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						// The same ids are added through EMGroupManager by addFromLocal, and only
						// after the server has replied.
						if (response != null) {
							// 调用环信接口
							addFromLocal(allmenberid1);

						} else {
							response = new GroupResponse();
							mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e1) {

						e1.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}

	            }
	        }
	    }.start();
	}
	/**
	 * Adds the ids through EMGroupManager on a thread that waits for lock. Success posts
	 * MSG_ADD_SUCCESS; an EaseMobException posts MSG_ERROR.
	 */
	protected void addFromLocal(String[] allmenberid) {
		final String[] allmenberid1 = allmenberid;
		new Thread() {
	        public void run() {
	            super.run();
		
	            synchronized (lock) {
	            	
					try {
						EMGroupManager.getInstance().addUsersToGroup(
								groupId,allmenberid1);
						mHandler.sendEmptyMessage(MSG_ADD_SUCCESS);
					} catch (EaseMobException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
						
					}

	            }
	        }
	    }.start();
	}
	
	/**
	 * Dissolves a class group on the server by easemobid. After a reply, dissolveGroupFromLocal
	 * calls exitAndDeleteGroup, and MSG_DISSOLVEGROUP_SUCCESS closes this page and ChatActivity.
	 */
	protected void dissolveGroup() {
		pd = new ProgressDialog(GroupDetailsActivity.this);
		pd.setMessage(getString(R.string.chatting_is_dissolution));
		pd.show();
		new Thread() {
	        public void run() {
	            super.run();

	            synchronized (lock) {
					QqUserInfo qqUserc = (QqUserInfo) SharedPreferencesUtil.getObject(
							DemoApplication.getInstance(),
							SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String, String> map = new HashMap<String, String>();
					map.put("processor.currentUserId", qqUserc.getUserid());
					map.put("easemobid", groupId);

					CommonRequest request = new CommonRequest(
							"App/QqEasemobController/dissolveGroup.json",
							map, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						if (response != null) {
							// 调用环信接口
							dissolveGroupFromLocal();

						} else {
							response = new GroupResponse();
							mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e1) {

						e1.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}

	            }
	        }
	    }.start();
	}
	
	/**
	 * Deletes the group through EMGroupManager once lock is free, then posts
	 * MSG_DISSOLVEGROUP_SUCCESS, or MSG_ERROR on an EaseMobException.
	 */
	protected void dissolveGroupFromLocal() {
		new Thread() {
	        public void run() {
	            super.run();
		
	            synchronized (lock) {
	            	
					try {
						EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
						mHandler.sendEmptyMessage(MSG_DISSOLVEGROUP_SUCCESS);
					} catch (EaseMobException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
						
					}

	            }
	        }
	    }.start();
	}
	
	protected void exitToGroup() {
		pd = new ProgressDialog(GroupDetailsActivity.this);
		pd.setMessage(getString(R.string.is_quit_the_group_chat));
		pd.show();
		new Thread() {
	        public void run() {
	            super.run();
		
	            synchronized (lock) {
	            	QqUserInfo qqUserc = (QqUserInfo) SharedPreferencesUtil.getObject(
	            			DemoApplication.getInstance(),
							SharedPreferencesUtil.name.SYSUSERINFO); 
	            	Map<String, String> map = new HashMap<String, String>();
					map.put("processor.currentUserId",qqUserc.getUserid());
					// Leaving a class group reuses the member-removal endpoint, with the current
					// user as the only member.
					map.put("members",EMChatManager.getInstance().getCurrentUser());
					map.put("clazzEasemobid", groupId);
					
					CommonRequest request = new CommonRequest("App/QqEasemobController/deleteMembersForHomeworkGroup.json",
							map, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						if (response != null) {
							// After the server replies, the EMGroupManager exit runs on its own
							// thread and push info is refreshed.
							exitToGroupFromLocal();
							MainActivity.getGroupIdForPushInfo();
							} else {
								response = new GroupResponse();
								mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e1) {
						e1.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}

	            }
	        }
	    }.start();
	}
	
	/**
	 * Leaves the group through EMGroupManager, then posts MSG_EXIT_SUCCESS, which stores the
	 * reply's identity and closes this page and ChatActivity.
	 */
	protected void exitToGroupFromLocal() {
		new Thread() {
	        public void run() {
	            super.run();
		
	            synchronized (lock) {
					try {
						// 调用环信接口
						EMGroupManager.getInstance().exitFromGroup(groupId);
						mHandler.sendEmptyMessage(MSG_EXIT_SUCCESS);
					} catch (EaseMobException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
						
					}

	            }
	        }
	    }.start();
	}
	
	/**
	 * Fetches the current user's duty in this group. MSG_GETDUTYINGROUP_SUCCESS then fills the
	 * subject row, or shows the placeholder text when the duty is empty.
	 */
	protected void getDutyInGroup() {
		pd = new ProgressDialog(GroupDetailsActivity.this);
		pd.setMessage(getString(R.string.wmloading));
		pd.show();
		new Thread() {
	        public void run() {
	            super.run();
		
	            synchronized (lock) {
	            	
	            	
	            	QqUserInfo qqUserc = (QqUserInfo) SharedPreferencesUtil.getObject(
	            			DemoApplication.getInstance(),
							SharedPreferencesUtil.name.SYSUSERINFO); 
	            	Map<String, String> map = new HashMap<String, String>();
					map.put("processor.currentUserId",qqUserc.getUserid());
					map.put("easemobid", groupId);
					
					CommonRequest request = new CommonRequest(
							"App/QqEasemobController/getDutyInGroup.json",
							map, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						if (response != null) {
							mHandler.obtainMessage(MSG_GETDUTYINGROUP_SUCCESS, response).sendToTarget();
						} else {
								response = new GroupResponse();
								mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e1) {
						e1.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}

	            }
	        }
	    }.start();
	}
	
	/**
	 * Requests the work group's info by easemobid alone. The handler fills and shows the owner
	 * name, duty and email rows.
	 */
	protected void getGetqqgroupadmin() {
		pd = new ProgressDialog(GroupDetailsActivity.this);
		pd.setMessage(getString(R.string.wmloading));
		pd.show();
		new Thread() {
	        public void run() {
	            super.run();
		
	            synchronized (lock) {
	            	
	            	
	            	QqUserInfo qqUserc = (QqUserInfo) SharedPreferencesUtil.getObject(
	            			DemoApplication.getInstance(),
							SharedPreferencesUtil.name.SYSUSERINFO); 
	            	Map<String, String> map = new HashMap<String, String>();
					map.put("easemobid", groupId);
					
					CommonRequest request = new CommonRequest(
							"App/QqEasemobController/getQqGroupInfo.json",
							map, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						if (response != null) {
							mHandler.obtainMessage(MSG_QQGROUPIINFO_SUCCESS, response).sendToTarget();
						} else {
								response = new GroupResponse();
								mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e1) {
						e1.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}

	            }
	        }
	    }.start();
	}
	
	/**
	 * Sends subjectname as the current user's permission type in this group. On success the name
	 * is shown and identity "1" is stored.
	 */
	protected void setUserDuty() {
		pd = new ProgressDialog(GroupDetailsActivity.this);
		pd.setMessage(getString(R.string.setting_group));
		pd.show();
		new Thread() {
	        public void run() {
	            super.run();
		
	            synchronized (lock) {
	            	
	            	
	            	QqUserInfo qqUserc = (QqUserInfo) SharedPreferencesUtil.getObject(
	            			DemoApplication.getInstance(),
							SharedPreferencesUtil.name.SYSUSERINFO); 
	            	Map<String, String> map = new HashMap<String, String>();
					map.put("qqGroupAdmin.userid",qqUserc.getUserid());
					map.put("qqGroupAdmin.permissiontype",subjectname);
					map.put("qqGroupAdmin.groupid",groupId);
					
					CommonRequest request = new CommonRequest(
							"App/QqEasemobController/setUserDuty.json",
							map, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						if (response != null) {
							mHandler.sendEmptyMessage(MSG_SETUSERDUTY_SUCCESS);
						} else {
								response = new GroupResponse();
								mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e1) {
						e1.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}

	            }
	        }
	    }.start();
	}
	
	/**
	 * Clears the current user's duty in this group on the server. The handler then shows the
	 * placeholder text and stores the identity from the reply.
	 */
	protected void deleteDutyInGroup() {
		pd = new ProgressDialog(GroupDetailsActivity.this);
		pd.setMessage(getString(R.string.setting_group));
		pd.show();
		new Thread() {
	        public void run() {
	            super.run();
		
	            synchronized (lock) {

					QqUserInfo qqUserc = (QqUserInfo) SharedPreferencesUtil.getObject(
							DemoApplication.getInstance(),
							SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String, String> map = new HashMap<String, String>();
					map.put("processor.currentUserId", qqUserc.getUserid());
					map.put("easemobid", groupId);

					CommonRequest request = new CommonRequest(
							"App/QqEasemobController/deleteDutyInGroup.json",
							map, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						if (response != null) {
							mHandler.sendEmptyMessage(MSG_DELETEDUTYINGROUP_SUCCESS);
						} else {
								response = new GroupResponse();
								mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e1) {
						e1.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}

	            }
	        }
	    }.start();
	}
	
	/**
	 * Asks the server to make tagetid the owner of this group. On success the group is reloaded
	 * and the page closes with RESULT_CHANGEGROUPOWNER.
	 */
	protected void modifyGroup(String tagetid) {
		pd = new ProgressDialog(GroupDetailsActivity.this);
		pd.setMessage(getString(R.string.group_modify_ing));
		pd.show();
		final String tagetid1 = tagetid;
		new Thread() {
	        public void run() {
	            super.run();
		
	            synchronized (lock) {
	            	
	            	Map<String, String> map = new HashMap<String, String>();
					map.put("newowner", tagetid1);
					map.put("groupid", groupId);
					
					CommonRequest request = new CommonRequest(
							"App/QqEasemobController/changeGroupOwner.json",
							map, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						if (response != null) {
							mHandler.sendEmptyMessage(MSG_GROUPMODIFY_SUCCESS);
						} else {
								response = new GroupResponse();
								mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e1) {
						e1.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}

	            }
	        }
	    }.start();
	}
	
	/**
	 * Renames the group on the server. On success the new name is returned to the caller with
	 * RESULT_CHANGEGROUPNAME.
	 */
	protected void changeGroupName(String groupname) {
		pd = new ProgressDialog(GroupDetailsActivity.this);
		pd.setMessage(getString(R.string.group_mchangegroupname_ing));
		pd.show();
		final String groupname1 = groupname;
		new Thread() {
	        public void run() {
	            super.run();
		
	            synchronized (lock) {

	            	Map<String, String> map = new HashMap<String, String>();
					map.put("groupname", groupname1);
					map.put("groupid", groupId);
					
					CommonRequest request = new CommonRequest(
							"App/QqEasemobController/changeGroupName.json",
							map, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						if (response != null) {
							// groupnameall is set before the message is posted, so the handler
							// already finds the new name when it runs.
							groupnameall = groupname1;
							mHandler.sendEmptyMessage(MSG_CHANGEGROUPNAME_SUCCESS);
						} else {
								response = new GroupResponse();
								mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e1) {
						e1.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}

	            }
	        }
	    }.start();
	}
	

	protected void changeWorkGroupinfo() {
		pd = new ProgressDialog(GroupDetailsActivity.this);
		pd.setMessage(getString(R.string.group_modify_ing_wait));
		pd.show();
		new Thread() {
	        public void run() {
	            super.run();
		
	            synchronized (lock) {
	            	
	            	Map<String, String> map = new HashMap<String, String>();
					// worktype selects the single qqGroupInfo key that is sent. For example,
					// "duty" sends qqGroupInfo.duty=workvalue along with groupid.
					if (worktype.equals("duty")) {
						map.put("qqGroupInfo.duty", workvalue);
					}else if (worktype.equals("owneremail")) {
						map.put("qqGroupInfo.owneremail", workvalue);
					}else if (worktype.equals("ownername")) {
						map.put("qqGroupInfo.ownername", workvalue);
					}
					map.put("groupid", groupId);
					
					
					CommonRequest request = new CommonRequest(
							"App/QqEasemobController/changeWorkGroupInfo.json",
							map, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						if (response != null) {
							mHandler.sendEmptyMessage(MSG_CHANGEWORKGROUPINFO_SUCCESS);
						} else {
								response = new GroupResponse();
								mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e1) {
						e1.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}

	            }
	        }
	    }.start();
	}
	
	/**
	 * Loads the group's users from the server without showing a dialog. MSG_GETGROUPUSER_SUCCESS
	 * stores them and reloads the group; a failure only shows the network toast.
	 */
	protected void getGroupUser(String easegroupid) {
		final String easegroupid1 = easegroupid;
        new Thread() {
            public void run() {
                super.run();
                synchronized (lock) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("easegroupid", easegroupid1);
                    CommonRequest request = new CommonRequest(
                            "App/QqEasemobController/getQqGroupUserDTOListByEasegroupid.json",
                            map, GroupResponse.class);
                    try {
                        response = (GroupResponse) DefaultHttpApiClient
                                .getDefaulRestApiClient().execute(request);
                        if (response != null) {
                            mHandler.obtainMessage(MSG_GETGROUPUSER_SUCCESS, response).sendToTarget();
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

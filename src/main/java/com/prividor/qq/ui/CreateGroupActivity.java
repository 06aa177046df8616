/*
 * Shows the device's contact list so the user can tick members and create a group on the server,
 * or, in single-select mode, pick one contact and return that username to the caller. onCreate
 * reads the group fields from intent extras, then builds a sorted, filterable list whose ticks
 * come from allchoose (multi-select) or singleselectid (single-select). The right button either
 * returns the single choice or calls saveClass, saveWork or saveFirend according to the type
 * extra. Each save posts its form on a background thread and signals mHandler on the main thread.
 * The handler reads the reply from response or response1, reports the outcome, finishes the
 * activity and starts queryGroups to refresh the cached group list.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.easeui.adapter.EaseContactAdapter;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.widget.EaseSidebar;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The result code CREATEGROUPSUCCESS is set only when the server reports a created group, so the
 * caller can tell that case apart from a plain back press.
 */
public class CreateGroupActivity extends BaseActivity {
	public static final int CREATEGROUPSUCCESS=1086;
	public static final int RESULTCODE=1000;
	public static final int RQUESTCODE=1001;
	private String type="";
    private LinearLayout back_button;

	private ImageView back_imageview;
	
	private TextView title_textview;
	private Button right_button;
	private LinearLayout right_imagebutton;

	private ImageView rightimage_imageview;

	/**
	 * Any non-empty value switches the screen to single-select mode; only its emptiness is ever
	 * tested.
	 */
	private String singleselect;

	/**
	 * Username picked in single-select mode; it is reset to empty on every change to the search
	 * text.
	 */
	private String singleselectid;
	
	private Context context;
	private ListView listView;
	protected ImageButton clearSearch;
	protected EditText query;
	/**
	 * Usernames ticked in multi-select mode, in the order they were ticked. A name is added only
	 * when absent, so each appears once.
	 */
	private List<String> allchoose;
	/**
	 * These fields are copied unchanged from intent extras with the same keys and sent back as
	 * form fields by the save methods.
	 */
	private String qqGroupInfoschool;
	private String qqGroupInfograde;
	private String qqGroupInfoclazz;
	private String qqGroupInfoarea;
	private String qqGroupInfotype;
	private String qqGroupInfouserid;
	private String qqGroupInfoduty;
	private String qqGroupInfoschoolid;
	private String qqGroupInfogroupname;
	private String qqGroupInfoowneremail;
	private String qqGroupInfoownername;
	private List<EaseUser> alluserList;
	private EaseContactAdapter contactAdapter;
	private ProgressDialog pd;
	/**
	 * Both replies start as empty objects and are replaced by the server reply, or by a new empty
	 * one when the client returns null.
	 */
	private GroupResponse response=new GroupResponse();
	private GroupResponse response1=new GroupResponse();
	private static final int MSG_ERROR=0;
	private static final int MSG_SAVEC_SUCCESS=1;
	/**
	 * The handler is created with the activity on the main thread, so dialogs and toasts are
	 * touched there. Worker threads send only the message code, and the reply is read from the
	 * shared fields.
	 */
	private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) { 
            switch (msg.what) {
	            case MSG_SAVEC_SUCCESS:
	            	if(pd!=null&&pd.isShowing()){
		        		pd.dismiss();
		        	}
	            	// The class path (type "1") keeps its reply in response1, types "2" and "3" in
	            	// response. A false opflag shows the server message and reports no group.
	            	GroupResponse reply=qqGroupInfotype.equals("1")?response1:response;
	            	if(reply.getOpflag()==false){
        				showMessage(reply.getOpmessage());
        			}else{
        				// A created group marks the stored user identity as "1", whichever group
        				// type it is.
        				SharedPreferencesUtil.saveObject(context, SharedPreferencesUtil.name.USERIDENTITY, "1");
        				showMessage(getString(R.string.create_success));
        				setResult(CREATEGROUPSUCCESS);
        			}
					// The group refresh is started after finish and runs on its own thread, so it
					// completes even though this screen is closing.
					finish();
					queryGroups();
	            	break;
	            case MSG_ERROR:
	            	// A dialog is dismissed only while the activity is not finishing, since its
	            	// window may already be going away.
	            	if(pd!=null&&( !((Activity) context).isFinishing())&&pd.isShowing()){
		        		pd.dismiss();
		        	}
	            	// Both a null reply and an HttpApiException end here with the same long toast,
	            	// and the screen stays open for a retry.
	            	Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
	            	break;
            }
        }
	};

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_create_group);
		context=this;
    	// Read here but not used by any shown method.
    	type=getIntent().getStringExtra("type");
    	back_button=(LinearLayout)findViewById(R.id.back_button);
    	back_imageview=(ImageView)findViewById(R.id.back_imageview);
    	title_textview=(TextView)findViewById(R.id.title_textview);
    	right_button=(Button)findViewById(R.id.right_button);
    	right_imagebutton=(LinearLayout)findViewById(R.id.right_imagebutton);
    	rightimage_imageview=(ImageView)findViewById(R.id.rightimage_imageview);
		singleselect=getIntent().getStringExtra("singleselect");
		qqGroupInfoschool=getIntent().getStringExtra("qqGroupInfo.school");
		qqGroupInfograde=getIntent().getStringExtra("qqGroupInfo.grade");
		qqGroupInfoclazz=getIntent().getStringExtra("qqGroupInfo.clazz");
		qqGroupInfoarea=getIntent().getStringExtra("qqGroupInfo.area");
		qqGroupInfotype=getIntent().getStringExtra("qqGroupInfo.type");
		qqGroupInfouserid=getIntent().getStringExtra("qqGroupInfo.userid");
		qqGroupInfoduty=getIntent().getStringExtra("qqGroupInfo.duty");
		qqGroupInfoschoolid=getIntent().getStringExtra("qqGroupInfo.schoolid");
		qqGroupInfogroupname=getIntent().getStringExtra("qqGroupInfo.groupname");
		qqGroupInfoowneremail=getIntent().getStringExtra("qqGroupInfo.owneremail");
		qqGroupInfoownername=getIntent().getStringExtra("qqGroupInfo.ownername");
        // A caller-supplied title means a picking flow, so the button reads "ok"; otherwise the
        // default title and a create-group label are shown.
        if(isNotEmpty(getIntent().getStringExtra("title"))){
        	title_textview.setText(getIntent().getStringExtra("title"));
        	right_button.setText(getString(R.string.ok));
        }else{
        	title_textview.setText(getString(R.string.select_contacts));
        	right_button.setText(getString(R.string.create_group));
        }
        back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	right_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.ease_common_tab_bg));
		right_button.setVisibility(View.VISIBLE);
		right_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// In single-select mode the button returns the chosen username to the caller
					// instead of creating a group.
					if(isNotEmpty(singleselect)){
						if( ! isNotEmpty(singleselectid)){
							showMessage(getString(R.string.choosezygroupowner));
						}else{
							Intent intent=new Intent();
							intent.putExtra("singleselectid", singleselectid);
							setResult(RESULT_OK, intent);
							finish();
						}
					}else{
						// In multi-select mode the type extra must be present, since equals is
						// called on it. A value other than "1", "2" or "3" makes the button do
						// nothing.
						if (qqGroupInfotype.equals("1")) {
							saveClass();
				        }
			            if (qqGroupInfotype.equals("2")) {
			            	saveWork();
			            }
			            if (qqGroupInfotype.equals("3")) {
			            	saveFirend();
			            }
					}
			}
		});

        allchoose=new ArrayList<String>();
        alluserList= new ArrayList<EaseUser>();
		// 获取好友列表
		for (EaseUser user : DemoHelper.getInstance().getContactList().values()) {
			if (!user.getUsername().equals("item_new_friends") & !user.getUsername().equals("item_groups")
					& !user.getUsername().equals("item_chatroom") & !user.getUsername().equals("item_robots"))
				alluserList.add(user);
		}
		// 排序
		Collections.sort(alluserList, new Comparator<EaseUser>() {

			@Override
			public int compare(EaseUser lhs, EaseUser rhs) {
				if(lhs.getInitialLetter().equals(rhs.getInitialLetter())){
					return lhs.getNick().compareTo(rhs.getNick());
				}else{
					if("#".equals(lhs.getInitialLetter())){
						return 1;
					}else if("#".equals(rhs.getInitialLetter())){
						return -1;
					}
					return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());	
				}

			}
		});
		listView = (ListView) findViewById(R.id.list);
		contactAdapter=new EaseContactAdapter(this, R.layout.em_row_create_group_checkbox,alluserList,1){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled and rebound after a filter, so each row's tick is drawn from the
				// current choice.
				View view=super.getView(position, convertView, parent);
				String name=getItem(position).getUsername();
				boolean on=isNotEmpty(singleselect)?name.equals(singleselectid):allchoose.contains(name);
				((ImageView) view.findViewById(R.id.checkbox_imageview)).setBackgroundResource(on?R.drawable.ease_dx_checkbox_on:R.drawable.ease_dx_checkbox_off);
				return view;
			}
		};
		// The sidebar gets the list view so it can jump to an initial letter in this sorted order.
		listView .setAdapter(contactAdapter);
		EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.sidebar);
		sidebar.setListView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tick is redrawn on the clicked row at once; getView redraws it from the same
				// state when the row is rebound.
				ImageView checkbox=(ImageView) view.findViewById(R.id.checkbox_imageview);
				EaseUser user=(EaseUser) listView.getItemAtPosition(position);
				String selectionUserName = user.getUsername();
				if(isNotEmpty(singleselect)){
					// Single-select replaces any earlier choice: every visible tick is cleared
					// first, then only this row is ticked.
					setCheckNo();
					checkbox.setBackgroundResource(R.drawable.ease_dx_checkbox_on);
					singleselectid=selectionUserName;
				}else{
					if(allchoose.contains(selectionUserName)){
						checkbox.setBackgroundResource(R.drawable.ease_dx_checkbox_off);
						// Only the first match is removed, which is enough because allchoose holds
						// each name once.
						for(int i=0;i<allchoose.size();i++){
							if(allchoose.get(i).equals(selectionUserName)){
								allchoose.remove(i);
								break;
							}
						}
					}else{
						checkbox.setBackgroundResource(R.drawable.ease_dx_checkbox_on);
						allchoose.add(selectionUserName);
					}
				}
			}
		});
		query = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter filters with the typed text, and the clear button shows only while
				// the text is non-empty.
				contactAdapter.getFilter().filter(s);
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
				// Filtering reorders the rows, so the single choice is dropped and the visible
				// ticks are cleared. In multi-select mode allchoose keeps its entries, and the
				// filtered rows show them again as they are bound.
				singleselectid="";
				setCheckNo();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged again with an empty string, so the full
				// list comes back and the single choice is dropped.
				query.getText().clear();
				hideSoftKeyboard();
			}
		});
		hideSoftKeyboard();
	}
	
    /**
     * Only rows currently attached to the list view are reset; allchoose and singleselectid are
     * not changed, and off-screen rows take their state from getView when bound.
     */
    public void setCheckNo(){
    	for (int i = 0; i < listView.getChildCount(); i++) {
			 View row = listView.getChildAt(i);
			 ImageView checkbox=(ImageView) row.findViewById(R.id.checkbox_imageview);
             checkbox.setBackgroundResource(R.drawable.ease_dx_checkbox_off);
		}
    }
    /**
     * Sends the class group with school, grade, class, area, type, user id, duty and school id
     * from the intent, plus the member list, and stores the reply in response1.
     */
    protected void saveClass() {
    	pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.creating_class));
		pd.show();
		new Thread(){
			@Override
			public void run() {
				super.run();
				synchronized (response1) {
					QqUserInfo user=(QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String,String> form=new HashMap<String,String>();
					form.put("qqGroupInfo.school", qqGroupInfoschool);
					form.put("qqGroupInfo.grade", qqGroupInfograde);
					form.put("qqGroupInfo.clazz", qqGroupInfoclazz);
					form.put("qqGroupInfo.area", qqGroupInfoarea);
					form.put("qqGroupInfo.type", qqGroupInfotype);
					form.put("qqGroupInfo.userid", qqGroupInfouserid);
					form.put("qqGroupInfo.duty", qqGroupInfoduty);
					form.put("qqGroupInfo.schoolid", qqGroupInfoschoolid);
					// Members are joined with commas and the trailing comma is cut off. Example:
					// ["a","b"] builds "a,b," and then "a,b"; an empty choice sends "".
					Object[] members=allchoose.toArray(new String[0]);
					String memebers="";
					if(members!=null&&members.length!=0){
						for(int i=0;i<members.length;i++){
							memebers=memebers+members[i]+",";
						}
					}
					if(memebers.length()==0){
						memebers="";
					}else{
						memebers=memebers.substring(0, memebers.length()-1);
					}
					form.put("members",memebers);
					CommonRequest request=new CommonRequest("App/QqEasemobController/saveQqGroupInfo.json",form, GroupResponse.class);
	        		try {
	        			// execute blocks this worker thread. A non-null reply sends the success
	        			// message even when its opflag is false, and the handler then shows the
	        			// server message.
	        			response1=(GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
	        			if(response1!=null){
	        				mHandler.sendEmptyMessage(MSG_SAVEC_SUCCESS);
	        			}else{
	        				response1=new GroupResponse();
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
     * Sends a group of type "3" with the stored user's id, the group name and the members; the
     * reply goes to response.
     */
    protected void saveFirend() {
    	pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.creating_class));
		pd.show();
		new Thread(){
			@Override
			public void run() {
				super.run();
				synchronized (response) {
					QqUserInfo user = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
							SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String,String> form=new HashMap<String,String>();
					form.put("qqGroupInfo.type", "3");
					// The stored user info must exist, since getUserid is called on it directly.
					form.put("qqGroupInfo.userid", user.getUserid());
					form.put("qqGroupInfo.groupname", qqGroupInfogroupname);
					Object[] members=allchoose.toArray(new String[0]);
					String memebers="";
					if(members!=null&&members.length!=0){
						for(int i=0;i<members.length;i++){
							memebers=memebers+members[i]+",";
						}
					}
					if(memebers.length()==0){
						memebers="";
					}else{
						memebers=memebers.substring(0, memebers.length()-1);
					}
					form.put("members",memebers);
					CommonRequest request=new CommonRequest("App/QqEasemobController/saveQqGroupInfo.json",form, GroupResponse.class);
	        		try {
	        			// A null reply is replaced by an empty one before the error message, so
	        			// the handler never reads a null field.
	        			response=(GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
	        			if(response!=null){
	        				mHandler.sendEmptyMessage(MSG_SAVEC_SUCCESS);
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
     * Sends a group of type "2" with the stored user's id, group name, owner name, duty, owner
     * email and members; the reply goes to response.
     */
    protected void saveWork() {
    	pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.creating_class));
		pd.show();
		new Thread(){
			@Override
			public void run() {
				super.run();
				synchronized (response) {
					QqUserInfo user = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String,String> form=new HashMap<String,String>();
					form.put("qqGroupInfo.type", "2");
					form.put("qqGroupInfo.userid", user.getUserid());
					form.put("qqGroupInfo.groupname", qqGroupInfogroupname);
					form.put("qqGroupInfo.ownername", qqGroupInfoownername);
					form.put("qqGroupInfo.duty", qqGroupInfoduty);
					form.put("qqGroupInfo.owneremail", qqGroupInfoowneremail);
					Object[] members=allchoose.toArray(new String[0]);
					String memebers="";
					if(members!=null&&members.length!=0){
						for(int i=0;i<members.length;i++){
							memebers=memebers+members[i]+",";
						}
					}
					if(memebers.length()==0){
						memebers="";
					}else{
						memebers=memebers.substring(0, memebers.length()-1);
					}
					form.put("members",memebers);
					CommonRequest request=new CommonRequest("App/QqEasemobController/saveQqGroupInfo.json",form, GroupResponse.class);
	        		try {
	        			// The outcome is handled as in saveFirend: a non-null reply posts success,
	        			// a null reply or an HttpApiException posts the error message.
	        			response=(GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
	        			if(response!=null){
	        				mHandler.sendEmptyMessage(MSG_SAVEC_SUCCESS);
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
     * Fetches the current user's groups and caches the general-and-personal list under
     * GENERALGROUP. A null reply or an HttpApiException leaves the cache as it was.
     */
    protected void queryGroups() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				synchronized (response) {
					Map<String, String> form = new HashMap<String, String>();
					QqUserInfo user = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO);
					form.put("processor.currentUserId", user.getUserid());
					CommonRequest request = new CommonRequest("App/QqEasemobController/getAllGeneralGroup.json", form,
							GroupResponse.class);
					try {
						// The fetched list replaces response, the same field the handler reads for
						// types "2" and "3".
						response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
						if (response!= null) {
							List<QqGroupEasemob> result = response.getGeneralAndPersonalG();
							SharedPreferencesUtil.saveObject(context, SharedPreferencesUtil.name.GENERALGROUP, result);
						} 	
					} catch (HttpApiException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
}

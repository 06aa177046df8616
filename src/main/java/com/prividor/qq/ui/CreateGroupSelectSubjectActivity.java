/*
 * Lets the user pick a grade, a class type and one subject for a new class group, then either
 * creates the group on the server or hands the choices on to CreateGroupActivity. onCreate reads
 * the city, school, members and school type passed in, fills both pickers with blank rows and
 * calls init, whose worker thread fetches the grade, class type and subject code lists. The
 * main-thread handler then fills the pickers and the subject list. Both buttons turn picker names
 * back into code values by searching the response that init stored. save posts the choices and
 * members on another thread and closes the screen when the server answers.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.easeui.widget.EaseAlertDialog;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.adapter.EmContactAdapter;
import com.prividor.qq.domain.DataCommon;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.entity.SysCodelist;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.utils.CommonDatePickerView;
import com.prividor.qq.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateGroupSelectSubjectActivity extends BaseActivity{
	private LinearLayout back_button;
	private ImageView back_imageview;
	private TextView title_textview;
	private LinearLayout right_imagebutton;
	private ImageView rightimage_imageview;
	private Button right_button;
	private CommonDatePickerView year_pv;
	private CommonDatePickerView month_pv;
	private TextView yearname_textview;
	private EmContactAdapter contactAdapter;
	private List<String> yearList;
	private List<String> monthList;
	
	private String type = "";
	
	private Context context;
	private DataCommon city;
	private DataCommon school;
	private String schooltype;
	/**
	 * Member ids joined into the members parameter by save; replaced by the array
	 * CreateGroupActivity returns for request 1000.
	 */
	private String[] members;
	/**
	 * Holds the code lists from getOtherCreateInfo; read by the handler and by both buttons to map
	 * display names to code values.
	 */
	private GroupResponse response;//群聊参数响应
	/**
	 * Result of the save request, set on the save thread.
	 */
	private GroupResponse response1;//群聊参数响应
	private ListView listView;
	private List<String> allchoose;
	private ProgressDialog progressDialog;
	private List<DataCommon> subjectList;
	private DataCommon subject;
	/**
	 * Shared progress dialog: init and save each assign a new one, and the handler dismisses
	 * whichever is current.
	 */
	private ProgressDialog pd;
	/**
	 * Codes posted by the worker threads so that all view updates run on the main thread inside
	 * mHandler.
	 */
	private static final int MSG_ERROR = 0x0;
	private static final int MSG_SUCCESS = 0x1;
	private static final int MSG_SAVE_SUCCESS = 0x2;
	// 搜索框
	protected EditText query;
	// 搜索框中的清除button
	protected ImageButton clearSearch;
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_SUCCESS:
					// Rebuilds the picker rows from the code names, replacing the blank
					// placeholders; the order follows the server lists, which the buttons later
					// search to find each name's code value.
					yearList = new ArrayList<String>();
					monthList = new ArrayList<String>();
					for(SysCodelist sysCodelist : response.getGrade()){
						yearList.add(sysCodelist.getCodename());
					}
					for(SysCodelist sysCodelist : response.getClassType()){
						monthList.add(sysCodelist.getCodename());
					}
					
					year_pv.setData(yearList);
					month_pv.setData(monthList);
					
					// Each subject keeps its code value as code and its display name as name; the
					// list is also stored under ALLSUBJECT in shared preferences.
					subjectList = new ArrayList<DataCommon>();
					for(SysCodelist sysCodelist : response.getSubject()){
						DataCommon dc = new DataCommon();
						dc.setCode(sysCodelist.getCodevalue());
						dc.setName(sysCodelist.getCodename());
						dc.setExt1(sysCodelist.getExt1());
						
						subjectList.add(dc);
					}
					
					SharedPreferencesUtil.saveObject(CreateGroupSelectSubjectActivity.this, SharedPreferencesUtil.name.ALLSUBJECT, subjectList);
					listView = (ListView) findViewById(R.id.list);
					contactAdapter = new EmContactAdapter(CreateGroupSelectSubjectActivity.this, 0, subjectList, 2);
					// 设置adapter
					listView.setAdapter(contactAdapter);

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Single choice: every row is unchecked and only rows whose code
							// equals the tapped one are checked, the last such row becoming
							// subject; for example, tapping code M after choosing code E leaves
							// only M checked.
							String code = ((DataCommon) listView.getItemAtPosition(position)).getCode();
							for(int i = 0; i < subjectList.size(); i++){
								if(subjectList.get(i).isIscheck()){
									subjectList.get(i).setIscheck(false);
								}
								if(subjectList.get(i).getCode().equals(code)){
									subjectList.get(i).setIscheck(true);
									subject = subjectList.get(i);
								}
							}
							contactAdapter.notifyDataSetChanged();
						}
					});

					
					// Skipped once the activity is finishing, so a late reply does not touch the
					// dialog of a closing screen.
					if (pd != null && !((Activity) context).isFinishing() && pd.isShowing())
						pd.dismiss();
					break;
				case MSG_ERROR:
					if (pd != null && !((Activity) context).isFinishing() && pd.isShowing())
						pd.dismiss();
	                Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
					break;
				case MSG_SAVE_SUCCESS:
					// Marks the stored user identity as 1 after a successful create, then shows
					// the success message and closes the screen.
					SharedPreferencesUtil.saveObject(context, SharedPreferencesUtil.name.USERIDENTITY,"1");
					if (pd != null && pd.isShowing()){
						pd.dismiss();
					}
                    showMessage(getString(R.string.create_success));
					finish();
					
					break;
			}
		};
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_create_group_select_subject);
        context = this;
        // city and school are read later only for their codes; members may be null, which save
        // turns into an empty string.
        city = (DataCommon) getIntent().getSerializableExtra("city");
        school = (DataCommon) getIntent().getSerializableExtra("school");
        members = getIntent().getStringArrayExtra("members");
        schooltype = getIntent().getStringExtra("schooltype");

        response = new GroupResponse();
        response1 = new GroupResponse();
        
		back_button=(LinearLayout) findViewById(R.id.back_button);
		back_imageview=(ImageView) findViewById(R.id.back_imageview);
		title_textview=(TextView) findViewById(R.id.title_textview);
		right_button=(Button) findViewById(R.id.right_button);

		right_imagebutton=(LinearLayout) findViewById(R.id.right_imagebutton);
		rightimage_imageview=(ImageView) findViewById(R.id.rightimage_imageview);
		
		title_textview.setText(getString(R.string.choose_class_subject));

		// For school type school01 the label above the year picker is hidden but keeps its space,
		// since INVISIBLE is used rather than GONE.
		if("school01".equals(schooltype)){
			findViewById(R.id.yearname_textview).setVisibility(View.INVISIBLE);
		}
		
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		right_button.setText(getString(R.string.ok));
		right_button.setVisibility(View.VISIBLE);
		right_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Without a chosen subject only an alert is shown and nothing is passed on.
				if(subject!=null)
				{
					Intent intent = new Intent(context, CreateGroupActivity.class);
					// Picker texts are display names; each loop swaps in the matching code value,
					// so a grade named X whose code is Y becomes Y. If no name matches, the
					// display text itself is passed on.
					String grade = year_pv.getDate() ;
					String clazz = month_pv.getDate();
					for(SysCodelist sysCodelist : response.getGrade()){
						if(grade.equals(sysCodelist.getCodename())){
							grade = sysCodelist.getCodevalue();
							break;
						}
					}
					for(SysCodelist sysCodelist : response.getClassType()){
						if(clazz.equals(sysCodelist.getCodename())){
							clazz = sysCodelist.getCodevalue();
							break;
						}
					}
					
					// The logged-in user kept in shared preferences; its id becomes the group's
					// userid.
					QqUserInfo ui = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String, String> params = new HashMap<String, String>();
					
					intent.putExtra("qqGroupInfo.school",schooltype);
					intent.putExtra("qqGroupInfo.grade",grade);
					intent.putExtra("qqGroupInfo.clazz", clazz);
					intent.putExtra("qqGroupInfo.area", city.getCode());
					intent.putExtra("qqGroupInfo.type", "1");
					intent.putExtra("qqGroupInfo.userid", ui.getUserid());
					intent.putExtra("qqGroupInfo.duty", subject.getName());
					intent.putExtra("qqGroupInfo.schoolid", school.getCode());
					// Request code 1000 lets onActivityResult take the member list that
					// CreateGroupActivity returns.
					startActivityForResult(intent, 1000);
				}
				else
				{
					new EaseAlertDialog(context,R.string.select_subject).show();
				}
			}
		});
		
		allchoose = new ArrayList<String>();
		
    	year_pv = (CommonDatePickerView) findViewById(R.id.year_pv);
    	month_pv = (CommonDatePickerView) findViewById(R.id.month_pv);
    	yearname_textview=(TextView) findViewById(R.id.yearname_textview);
    	
    	((TextView) findViewById(R.id.confirm_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This button creates the group here through save instead of opening
				// CreateGroupActivity.
				if (subject == null) {
					new EaseAlertDialog(context,R.string.select_subject).show();
				} else {
					save();
				}
			}
		});
    	
    	// Five blank rows give the pickers content before the server lists arrive; the handler
    	// replaces them with the real names.
    	yearList = new ArrayList<String>();
		yearList.add("");
		yearList.add("");
		yearList.add("");
		yearList.add("");
		yearList.add("");
		
		
		monthList = new ArrayList<String>();
		monthList.add("");
		monthList.add("");
		monthList.add("");
		monthList.add("");
		monthList.add("");
		
		year_pv.setData(yearList);
		month_pv.setData(monthList);
		
	    // Called last so that the pickers and views the handler uses are already bound before the
	    // reply arrives.
	    init();

    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 1000 for the returned members to replace the ones from the starting
		// intent; save then sends the new array.
		if(requestCode == 1000 && resultCode == 1000){
			members = (String[])data.getSerializableExtra("members");
		}
		
		// CREATEGROUPSUCCESS is handed on to the caller so the whole creation flow closes.
		if(resultCode==CreateGroupActivity.CREATEGROUPSUCCESS)
		{
			setResult(CreateGroupActivity.CREATEGROUPSUCCESS);
			finish();
		}
	}
	
	protected void save(){
		// Each call creates a new dialog; the handler dismisses it on success or on error.
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.creating_class));
		pd.show();
		
		// 加载数据
		new Thread(){
			@Override
			public void run() {
				
				super.run();
				synchronized (response1) {
					
					// Same name-to-code mapping as the right button, here run on the worker thread
					// before building the request.
					String grade = year_pv.getDate() ;
					String clazz = month_pv.getDate();
					for(SysCodelist sysCodelist : response.getGrade()){
						if(grade.equals(sysCodelist.getCodename())){
							grade = sysCodelist.getCodevalue();
							break;
						}
					}
					for(SysCodelist sysCodelist : response.getClassType()){
						if(clazz.equals(sysCodelist.getCodename())){
							clazz = sysCodelist.getCodevalue();
							break;
						}
					}
					
					
					QqUserInfo ui = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String, String> params = new HashMap<String, String>();
					// Parameter keys match the extras the right button passes to
					// CreateGroupActivity, plus the joined member list.
					params.put("qqGroupInfo.school", schooltype);
					params.put("qqGroupInfo.grade", grade);
					params.put("qqGroupInfo.clazz", clazz);
					params.put("qqGroupInfo.area", city.getCode());
					params.put("qqGroupInfo.type", "1");
					params.put("qqGroupInfo.userid", ui.getUserid());
					params.put("qqGroupInfo.duty", subject.getName());
					params.put("qqGroupInfo.schoolid", school.getCode());
					
					// Members are joined with commas and the trailing comma is then cut, so [a, b]
					// gives "a,b," and then "a,b"; null or empty input leaves an empty string.
					String memebers = "";
					if(members != null && members.length != 0){
						for(int i = 0; i < members.length; i++){
							memebers += members[i] + ",";
						}
					}
					if(memebers.length() == 0){
						memebers = "";
					}else{
						memebers = memebers.substring(0, memebers.length() - 1);
					}
					params.put("members", memebers);
					
					CommonRequest request = new CommonRequest(
							"App/QqEasemobController/saveQqGroupInfo.json",
		                    params, GroupResponse.class);
		            try {
		                // A non-null reply counts as success; a null one is replaced by an empty
		                // response and reported as an error, as is an HttpApiException.
		                response1 = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
		                if (response1 != null){
		                	mHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
		                }else{
		                	response1 = new GroupResponse();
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

	protected void init(){
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.wmloading));
		pd.show();
		
		// 加载数据
		new Thread(){
			@Override
			public void run() {
				
				super.run();
				synchronized (response) {
					
					Map<String, String> params = new HashMap<String, String>();
					// Only the school type is sent; the reply carries the grade, class type and
					// subject code lists that the handler and buttons use.
					params.put("schooltype", schooltype);
					CommonRequest request = new CommonRequest(
							"App/QqEasemobController/getOtherCreateInfo.json",
		                    params, GroupResponse.class);
		            try {
		                // Replaced on this worker thread; the handler reads it only after
		                // MSG_SUCCESS is posted, and on failure an empty response takes its place.
		                response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
		                if (response != null){
		                	mHandler.sendEmptyMessage(MSG_SUCCESS);
		                }
		                else{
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

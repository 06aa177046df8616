/*
 * Lets the user apply to create a school by entering a name and an address and picking a school
 * type. The city comes from the launching intent, and the school types come from a list cached in
 * SharedPreferences. The submit click checks both fields, then save() sends the request on a
 * worker thread and stores the reply in the shared response field. It then posts MSG_SUCCESS or
 * MSG_ERROR to mHandler, which runs on the main thread, closes the progress dialog and reports the
 * outcome.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.adapter.EmContactAdapter;
import com.prividor.qq.domain.DataCommon;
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

public class CreateGroupCreateSchoolActivity extends BaseActivity {
	
	private EditText schoolname_edittext;
	
	private EditText schooladdress_edittext;
	
	private ProgressDialog pd;
	private Context context;
	
	private List<DataCommon> allCityList;
	private List<EaseUser> alluserList;
	private List<String> allchoose;
	private String type = "";
	private EmContactAdapter contactAdapter;
	private ListView listView;
	
	private String [] members;
	/**
	 * Position of the chosen type in both buttonList and schooltype. It stays 0 until a type
	 * button is tapped, so the first cached type is sent by default.
	 */
	private int index = 0;
	
	private LinearLayout back_button;
	private ImageView back_imageview;
	private TextView title_textview;
	private Button right_button;
	private LinearLayout right_imagebutton;
	private ImageView rightimage_imageview;
	
	protected EditText query;
	protected ImageButton clearSearch;
	
	private DataCommon city;
	private List<DataCommon> schooltype;
	private List<Button> buttonList;
	
	/**
	 * Written by the worker thread in save() and read by mHandler once the message arrives. It
	 * starts as an empty object.
	 */
	private GroupResponse response = new GroupResponse();
	/**
	 * Guards the body of every save() thread.
	 */
	private final Object lock = new Object();
	
	/**
	 * Message codes sent from the worker thread to mHandler.
	 */
	private final static int MSG_ERROR = 0;
	private final static int MSG_SUCCESS = 1;
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch the dialog and the
	 * views.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_ERROR :
				// Skips the dismiss once the activity is finishing, when its window may already be
				// gone.
				if(pd != null && !((Activity) context).isFinishing()){
					if(pd.isShowing()){
						pd.dismiss();
					}
				}
				// Shown both for a null reply and for an HttpApiException.
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				break;
			case MSG_SUCCESS :
				if(pd != null && !((Activity) context).isFinishing()){
					if(pd.isShowing()){
						pd.dismiss();
					}
				}
				// A false opflag (the school exists or was applied for already) shows the server
				// message and keeps the screen open.
				if(response.getOpflag()==false){
					showMessage(response.getOpmessage());
					break;
				}
				showMessage(getString(R.string.appling_success));
				// Closes the screen only after the server accepted the application.
				finish();
				break;
			}
			
			
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_create_group_create_school);
		context = this;
		// School city taken from the intent. save() sends its code.
		city = (DataCommon) getIntent().getSerializableExtra("city");
		GroupResponse serializableExtra = (GroupResponse) getIntent().getSerializableExtra("schooltype");
		// Cached school types. Their count decides how many type buttons appear.
		schooltype = (List<DataCommon>) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SCHOOLTYPE);
		
		back_button = (LinearLayout) findViewById(R.id.back_button);
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		title_textview = (TextView) findViewById(R.id.title_textview);
		right_button = (Button) findViewById(R.id.right_button);
		right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
		rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);
		
		schooladdress_edittext = (EditText) findViewById(R.id.schooladdress_edittext);
		schoolname_edittext = (EditText) findViewById(R.id.schoolname_edittext);
		
		title_textview.setText(getString(R.string.create_school));
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		HeaderItemClickListener clickListener = new HeaderItemClickListener();
		
		findViewById(R.id.yey_button).setOnClickListener(clickListener);
		findViewById(R.id.xx_button).setOnClickListener(clickListener);
		findViewById(R.id.cz_button).setOnClickListener(clickListener);
		findViewById(R.id.gz_button).setOnClickListener(clickListener);
		findViewById(R.id.kz_button).setOnClickListener(clickListener);
		
		buttonList = new ArrayList<Button>();
		
		// Shows one type button per cached type in the fixed order gz, cz, xx, yey, kz, and adds
		// it to buttonList. With three types, for example, only gz, cz and xx become visible and
		// buttonList holds those three. Types past the fifth get no button.
		for(int i = 0 ; i < schooltype.size() ; i++){
			switch (i) {
			case 0:
				buttonList.add(((Button)findViewById(R.id.gz_button)));
				((LinearLayout)((Button)findViewById(R.id.gz_button)).getParent()).setVisibility(View.VISIBLE);
				break;
			case 1:
				buttonList.add(((Button)findViewById(R.id.cz_button)));
				((LinearLayout)((Button)findViewById(R.id.cz_button)).getParent()).setVisibility(View.VISIBLE);
				break;
			case 2:
				buttonList.add(((Button)findViewById(R.id.xx_button)));
				((LinearLayout)((Button)findViewById(R.id.xx_button)).getParent()).setVisibility(View.VISIBLE);
				break;
			case 3:
				buttonList.add(((Button)findViewById(R.id.yey_button)));
				((LinearLayout)((Button)findViewById(R.id.yey_button)).getParent()).setVisibility(View.VISIBLE);
				break;
			case 4:
				buttonList.add(((Button)findViewById(R.id.kz_button)));
				((LinearLayout)((Button)findViewById(R.id.kz_button)).getParent()).setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		
		((TextView)findViewById(R.id.createschool_button)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Name is checked before address, so only the first empty field is reported. Input
				// made only of spaces counts as empty because of trim().
				if("".equals(schoolname_edittext.getText().toString().trim())){
					new EaseAlertDialog(context, R.string.fill_in_the_shool_name).show();
				}else if("".equals(schooladdress_edittext.getText().toString().trim())){
					new EaseAlertDialog(context, R.string.finll_in_the_school_address).show();
				}else{
					save();
				}
			}
		});
		
	}

	// 学校类型的选择按钮点击监听
	protected class HeaderItemClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Uses the same mapping as the loop in onCreate. This keeps index in line with both
			// the position in buttonList and the entry in schooltype, so the highlighted button is
			// the type that gets sent.
			index = 0;
			switch (view.getId()) {
				case R.id.gz_button:
					index = 0;
					break;
				case R.id.cz_button:
					index = 1;
					break;
				case R.id.xx_button:
					index = 2;
					break;
				case R.id.yey_button:
					index = 3;
					break;
				case R.id.kz_button:
					index = 4;
					break;
				default:
					break;
			}
			
			// Highlights the chosen button with textview_border2 and white text, and resets every
			// other one to textview_border1 and grey text.
			for(int i = 0 ; i < buttonList.size() ; i ++){
				if(i == index){
					buttonList.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_border2));
					buttonList.get(i).setTextColor(getResources().getColor(R.color.c_ffffff));
				}else{
					buttonList.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.textview_border1));
					buttonList.get(i).setTextColor(getResources().getColor(R.color.c_666666));
				}
			}

			
		}

	}

	
	/**
	 * 保存申请学校
	 */
	protected void save() {
		// A new dialog is created on each save and kept in pd, so the handler dismisses the most
		// recent one.
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.appling_wait));
		pd.show();
		new Thread() {
			public void run() {
				super.run();
				// Holds the lock for the whole request, so two saves from repeated taps
				// run one after the other.
				synchronized (lock) {
					// The applying user's id comes from the user info cached in SharedPreferences.
					QqUserInfo user = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String, String> params = new HashMap<String, String>();
					params.put("qqSchoolInfo.city", city.getCode());
					// Sends the code of the type at index, which matches the highlighted button.
					params.put("qqSchoolInfo.schooltype", schooltype.get(index).getCode());
					// Name and address are trimmed here, just as in the check before save() was
					// called.
					params.put("qqSchoolInfo.schoolname", schoolname_edittext.getText().toString().trim());
					params.put("qqSchoolInfo.schooladdress", schooladdress_edittext.getText().toString().trim());
					params.put("qqSchoolInfo.userid", user.getUserid());
					// Form-style keys prefixed with qqSchoolInfo go to the applyCreateSchool
					// endpoint, and the reply is parsed as a GroupResponse.
					CommonRequest request = new CommonRequest("App/QqEasemobController/applyCreateSchool.json", params, GroupResponse.class);
					try {
						// The field is set before the message is sent, so the handler reads this
						// reply.
						response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
						if (response != null) {
							mHandler.sendEmptyMessage(MSG_SUCCESS);
						} else {
							// Puts a new object back in response, so it is never null when read
							// later.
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

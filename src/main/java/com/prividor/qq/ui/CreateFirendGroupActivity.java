/*
 * Screen for naming a discussion group, which is sent with type "3", and collecting its members.
 * The title-bar confirm button checks the name, then opens CreateGroupActivity with type, user id
 * and name under request 1000. The result either returns the chosen members or closes this screen.
 * save(View) posts the name and the comma-joined members to saveQqGroupInfo.json on a worker
 * thread. The worker reports back through mHandler, which dismisses the progress dialog.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * 新建讨论组
 * 
 */
public class CreateFirendGroupActivity extends BaseActivity {
    /**
     * Message codes the save worker posts to mHandler.
     */
    private static final int MSG_ERROR = 0;
    private static final int MSG_SAVE_SUCCESS = 1;
    private LinearLayout back_button;
    private ImageView back_imageview;
    private TextView title_textview;
    private Button right_button;
    private LinearLayout right_imagebutton;
    private ImageView rightimage_imageview;
    private EditText groupNameEditText;
    private EditText introductionEditText;
    private CheckBox checkBox;
    private CheckBox memberCheckbox;
    private LinearLayout openInviteContainer;
    private ProgressDialog pd;
    /**
     * Starts from the "members" extra and is replaced when CreateGroupActivity returns result
     * 1000; it may be null.
     */
    private String[] members;
    private ProgressDialog progressDialog;
    /**
     * The save worker locks on this object and replaces it with the server reply. It starts as an
     * empty response so the first save has an object to lock.
     */
    private GroupResponse response = new GroupResponse();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_firend_group);

        members = getIntent().getStringArrayExtra("members");
        
        back_button = (LinearLayout) findViewById(R.id.back_button);
        back_imageview = (ImageView) findViewById(R.id.back_imageview);
        title_textview = (TextView) findViewById(R.id.title_textview);
        right_button = (Button) findViewById(R.id.right_button);
        right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
        rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);
        
        title_textview.setText(getString(R.string.firend_group));
        
        back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        
        right_button.setText(getString(R.string.ok));
        right_button.setVisibility(View.VISIBLE);
        
        // groupNameEditText is assigned further down; this works because a click can only come
        // after onCreate has finished.
        right_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		        if (groupNameEditText.getText().toString().equals("")) {
		        	showMessage(getString(R.string.enter_the_group_name));
		        } else {
		        	Intent intent = new Intent(context, CreateGroupActivity.class);
		        	// SYSUSERINFO must hold a QqUserInfo, since getUserid is called on it
		        	// directly.
		        	QqUserInfo qqUserInfo = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
					SharedPreferencesUtil.name.SYSUSERINFO);
		        	intent.putExtra("qqGroupInfo.type", "3");
		        	intent.putExtra("qqGroupInfo.userid", qqUserInfo.getUserid());
		        	intent.putExtra("qqGroupInfo.groupname", groupNameEditText.getText().toString());
		        	startActivityForResult(intent, 1000);
		        }
				
			}
		});
        
        groupNameEditText = (EditText) findViewById(R.id.edit_group_name);
        introductionEditText = (EditText) findViewById(R.id.edit_group_introduction);
        checkBox = (CheckBox) findViewById(R.id.cb_public);
        memberCheckbox = (CheckBox) findViewById(R.id.cb_member_inviter);
        openInviteContainer = (LinearLayout) findViewById(R.id.ll_open_invite);
        
        // Checking "public" hides the member-invite option. INVISIBLE keeps its space, so the
        // layout does not shift.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    openInviteContainer.setVisibility(View.INVISIBLE);
                }else{
                    openInviteContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Members come back only for request 1000 with result 1000, and data must then be
        // non-null. Result CREATEGROUPSUCCESS closes this screen whatever the request was.
        if (requestCode == 1000 && resultCode == 1000) {
        	members = (String[]) data.getSerializableExtra("members");
        }
        
        if (resultCode == CreateGroupActivity.CREATEGROUPSUCCESS) {
        	finish();
        }
    }

    public void save(View v){
        String name = groupNameEditText.getText().toString();
        // isEmpty covers both null and "", so a blank name shows an alert and nothing is sent.
        if (TextUtils.isEmpty(name)) {
            new EaseAlertDialog(this, R.string.Group_name_cannot_be_empty).show();
        } else {
            //创建群
            save();
        }
    }
    
    @Override
    public void back(View view) {
        finish();
    }

    protected void save() {
        // The dialog is shown before the worker starts, and only mHandler dismisses it.
        pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.creating_class));
		
		pd.show();
        new Thread() {
			@Override
			public void run() {
				super.run();
				synchronized (response) {

					QqUserInfo qqUserInfo = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
                            SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String, String> params = new HashMap<String, String>();
					params.put("qqGroupInfo.type", "3");
					params.put("qqGroupInfo.userid", qqUserInfo.getUserid());
					params.put("qqGroupInfo.groupname", groupNameEditText.getText().toString());
					// Example: members {"a","b"} builds "a,b," and the trailing comma is then cut
					// to give "a,b". Null or empty members send "".
					String memebers = "";
					if (members != null && members.length != 0) {
						for  (int i = 0; i < members.length; i++) {
							memebers += members[i] + ",";
						}
						
					}
					
					if (memebers.length() == 0) {
						memebers = "";
					} else {
						memebers = memebers.substring(0, memebers.length() - 1);
					}
					
					params.put("members", memebers);
					
					CommonRequest request = new CommonRequest("App/QqEasemobController/saveQqGroupInfo.json",
							params, GroupResponse.class);
					try {
						// Any non-null reply counts as success, whatever it contains. A null reply
						// resets response to an empty object and reports an error.
						response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
						if (response != null) {
							mHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
						} else {
							response = new GroupResponse();
							mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e) {
						// Only HttpApiException is caught; it is reported the same way as a null
						// reply.
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}
					

				}
			}
		}.start();

    }

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_ERROR:
				// When the activity is already finishing, the dialog is left alone, but the toast
				// is still shown.
				if (pd != null && !((Activity) context).isFinishing()
						&& pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				break;

			case MSG_SAVE_SUCCESS:
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				showMessage(getString(R.string.create_success));
				// After a successful save, the screen closes without returning a result.
				finish();
				break;
			}
		}
	};
}

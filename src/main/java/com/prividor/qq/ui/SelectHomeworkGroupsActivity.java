/*
 * Forwards the messages drafted in one local chat conversation to the groups the user ticks, plus
 * the target conversation named in the intent. init fetches the selectable groups on a background
 * thread, and mHandler fills the list, toggles selection on taps and turns the server date into
 * header text. On send, save and the send callbacks push the messages one at a time. Each message
 * goes to all recipients, and the next one starts only after every send of the current one has
 * reported back.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.adapter.SelectMoreGroupAdapter;
import com.prividor.qq.entity.QqGroupEasemob;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.utils.SharedPreferencesUtil;
import com.prividor.qq.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择作业发送群组页面
 * 
 */
public class SelectHomeworkGroupsActivity extends BaseActivity{
	// 接收消息
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_ERROR = 0;
	public static final String TAG = "SelectHomeworkGroupsActivity";
	public static SelectHomeworkGroupsActivity instance;
	/**
	 * Snapshot of the drafted messages, taken on send and walked in order by sendindex.
	 */
	private EMMessage[] messages;

	private ImageView back_imageview;
	private ProgressDialog pd;
	private Button right_button;
	private LinearLayout back_button;
	private ImageView rightimage_imageview;
	private LinearLayout right_imagebutton;
	private TextView title_textview;
	private ListView groupListView;
	private View progressBar;
	private GroupResponse response=new GroupResponse();
	private int pagesize=20;
	protected List<QqGroupEasemob> grouplist;
	private SelectMoreGroupAdapter groupAdapter;
	/**
	 * choosegroupid and choosesubjectname are parallel lists: index i in both belongs to the same
	 * recipient, so every add and remove touches both at the same position.
	 */
	private List<String> choosegroupid;
	private List<String> choosesubjectname;
	private String noticerecordid;
	private String homeworkrecordid;
	/**
	 * Id of the conversation whose stored messages are forwarded on send.
	 */
	private String leavehomeworkid;
	/**
	 * Count of sends for the current message still waiting for a callback; it starts at the
	 * recipient count, and the callback that brings it to zero moves on.
	 */
	private int sendcount;
	private ProgressDialog progressDialog;
	/**
	 * Compared with homeworkrecordid to choose both the group list and the header format. Equal
	 * means homework groups and subject headers; anything else means class and office groups and
	 * notice headers.
	 */
	private String targetid;
	private int sendindex=0;
	/**
	 * Server date rewritten with year, month and day words in mHandler; null until the group list
	 * has loaded.
	 */
	private String servertime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_select_homework_group);
		instance = this;
		targetid=getIntent().getStringExtra("targetid");
		noticerecordid=(String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),SharedPreferencesUtil.name.NOTICERECORDID);
		homeworkrecordid=(String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),SharedPreferencesUtil.name.HOMEWORKRECORDID);
		back_button=(LinearLayout) findViewById(R.id.back_button);
		back_imageview=(ImageView) findViewById(R.id.back_imageview);
		title_textview=(TextView) findViewById(R.id.title_textview);
		right_button=(Button) findViewById(R.id.right_button);
		right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
		rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);
		title_textview.setText(getString(R.string.choose_class_group_z));
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectHomeworkGroupsActivity.this.finish();
			}
		});
		noticerecordid = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),SharedPreferencesUtil.name.NOTICERECORDID);
		homeworkrecordid = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),SharedPreferencesUtil.name.HOMEWORKRECORDID);
		leavehomeworkid = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),SharedPreferencesUtil.name.LEAVEHOMEWORKID);
		right_button.setText(getString(R.string.button_send));
		right_button.setVisibility(View.VISIBLE);
		right_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(choosegroupid.size()==0){
					new EaseAlertDialog(context, R.string.please_choose_class_group).show();
					return;
				}
				
				//取出待转发会话中的全部消息
				EMConversation conversation = EMChatManager.getInstance().getConversation(leavehomeworkid);
				messages = conversation.getAllMessages().toArray(new EMMessage[conversation.getAllMessages().size()]);
				if(messages.length==0){
					Toast.makeText(context, R.string.please_enter_content, Toast.LENGTH_SHORT).show();
					return;
				}
				for (int i = 0; i <messages.length; i++) {
					conversation.getMessage(i);
				}
				// The target conversation is appended as one more recipient with an empty subject
				// name, so it also receives the copy with the date-only or notice header.
				choosegroupid.add(targetid);
				choosesubjectname.add("");
				// Example: two ticked groups plus the target give sendcount 3 for the first
				// message.
				sendcount=choosegroupid.size();
				progressDialog = new ProgressDialog(SelectHomeworkGroupsActivity.this.context);
				progressDialog.setMessage(getString(R.string.send_homework_keep_net_ok));
				progressDialog.setCanceledOnTouchOutside(false);
				// Not cancelable either: a second send would add targetid again and resume at sendindex.
				progressDialog.setCancelable(false);
				progressDialog.show();
				save();
			}
		});
		
		choosegroupid=new ArrayList<String>();
		choosesubjectname=new ArrayList<String>();
		groupListView=(ListView) findViewById(R.id.list);
		init();
	}

	public void save(){
		// Sends messages[sendindex] to every chosen group. The send button stops on an empty
		// draft, so there is always a first message.
		EMMessage message=messages[sendindex];
		// Declared outside the loop and assigned only while sendindex is 0, so from the second
		// message on it stays empty and sendmessage adds no homework attribute.
		String subjectandtime="";
		for (int j = 0; j < choosegroupid.size(); j++) {
			// Example with server date S: a homework target with subject Math yields S（Math）, and
			// an empty subject yields just S. Any other target yields S followed by the notice
			// word, in half-width parentheses when the subject is empty and full-width otherwise.
			if(choosesubjectname.get(j)==null||"".equals(choosesubjectname.get(j))){
				if(targetid.equals(homeworkrecordid)){
					if(sendindex==0){
						subjectandtime=servertime;
					}
				}else{
					if(sendindex==0){
						subjectandtime=servertime+"("+getString(R.string.notice)+")";
					}
				}
			}else{
				if(targetid.equals(homeworkrecordid)){
					if(sendindex==0){
						subjectandtime=servertime+"（"+choosesubjectname.get(j)+"）";
					}
				}else{
					if(sendindex==0){
						subjectandtime=servertime+"（"+getString(R.string.notice)+"）";
					}
				}
			}
			
			// Only text, image and voice bodies are copied; image and voice are resent from their
			// local file path, and voice keeps its recorded length.
			if(message.getType()==Type.TXT){
				TextMessageBody txtBody=(TextMessageBody) message.getBody();
				sendmessage(subjectandtime, txtBody.getMessage(), Type.TXT, "", 0,choosegroupid.get(j));
			}else if(message.getType()==Type.IMAGE){
				ImageMessageBody imagebody=(ImageMessageBody)message.getBody();
				sendmessage(subjectandtime,"",Type.IMAGE,imagebody.getLocalUrl(),0,choosegroupid.get(j));
			}else if(message.getType()==Type.VOICE){
				VoiceMessageBody voicebody=(VoiceMessageBody)message.getBody();
				sendmessage(subjectandtime,"",Type.VOICE,voicebody.getLocalUrl(),voicebody.getLength(),choosegroupid.get(j));
			}
		}
	}

	private void sendmessage(final String subjectandtime,String textcontent, Type messageType,String filecontent,int length,String conversationid) {
		// 获取到群的会话对象
		EMConversation conversation = EMChatManager.getInstance().getConversation(conversationid);
		  // 创建一条消息
		final EMMessage message = EMMessage.createSendMessage(messageType);
		message.setChatType(ChatType.GroupChat);//只有群聊
		if(messageType==Type.TXT){
			message.addBody(new TextMessageBody(textcontent));
		}else if(messageType==Type.IMAGE){
			 message.addBody(new ImageMessageBody(new File(filecontent)));
		}else if(messageType==Type.VOICE){
			 message.addBody(new VoiceMessageBody(new File(filecontent), length));
		}
		if(!StringUtils.isEmpty(subjectandtime)){
			message.setAttribute("homework", subjectandtime);
		}
		message.setReceipt(conversationid);//类似短信,一个一个发消息
	    // Adding the copy to the group's local conversation before sending makes it show in that
	    // chat right away.
	    conversation.addMessage(message);
	    EMChatManager.getInstance().sendMessage(message, new EMCallBack(){

					@Override
					public void onError(int arg0, String arg1) {
						// onError and onSuccess run the same bookkeeping, so a failed send still
						// counts as finished and the batch moves on.
						sendcount--;
						// Once every recipient has answered, the next message starts with the
						// counter reset to the recipient count; after the last message the dialog
						// closes and the page finishes.
						if(sendcount==0){
							sendindex++;
							if(sendindex<messages.length){
								   sendcount=choosegroupid.size();
								   save();	
							}else{
								progressDialog.dismiss();
								SelectHomeworkGroupsActivity.this.finish();
							}
						}
					}

					@Override
					public void onProgress(int arg0, String arg1) {
						
					}

					@Override
					public void onSuccess() {
						// Example: with 3 recipients and 2 messages, the third callback for
						// message 0 calls save for message 1, and the third callback for message 1
						// closes the page.
						sendcount--;
						if(sendcount==0){
							sendindex++;
							if(sendindex<messages.length){
								   sendcount=choosegroupid.size();
								   save();	
							}else{
								progressDialog.dismiss();
								SelectHomeworkGroupsActivity.this.finish();
							}
						}
					}
			   	});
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
				response.getHomeworkGroup();
				grouplist=new ArrayList<QqGroupEasemob>();
				// Uses the same homework test as init, so the list shown matches the endpoint that
				// was queried.
				if(targetid.equals(homeworkrecordid)){
					grouplist=response.getHomeworkGroup();
				}else{
					grouplist=response.getClazzAndOfficeG();
				}
				groupAdapter=new SelectMoreGroupAdapter(context, 1, grouplist);
				groupListView.setAdapter(groupAdapter);
				groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
						// Tapping a chosen group removes it from both lists at one index. Tapping
						// an unchosen one appends its easemob id and its duty, which save later
						// uses as the subject name in the header.
						if (choosegroupid.contains(grouplist.get(position).getEasemobid())) {
							int index=choosegroupid.indexOf(grouplist.get(position).getEasemobid());
							choosegroupid.remove(index);
							choosesubjectname.remove(index);
							((ImageView)view.findViewById(R.id.check_imageview)).setBackgroundResource(R.drawable.em_dx_checkbox_off);
						} else {
							choosegroupid.add(grouplist.get(position).getEasemobid());
							choosesubjectname.add(grouplist.get(position).getDuty());
							((ImageView)view.findViewById(R.id.check_imageview)).setBackgroundResource(R.drawable.em_dx_checkbox_on);
						}
					}
				});
				// Example: a date of form A-B-C becomes A, year word, B, month word, C, day word;
				// only the first two dashes are replaced.
				servertime=response.getNowdate();
				servertime=servertime.replaceFirst("-", getString(R.string.name_year));
				servertime=servertime.replaceFirst("-", getString(R.string.name_month));
				servertime+=getString(R.string.name_day);
				if (pd != null && !((Activity) context).isFinishing()&& pd.isShowing()) {
						pd.dismiss();
					}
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

	protected void init() {
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.wmloading));
		pd.show();
		new Thread() {
			public void run() {
				super.run();
				synchronized (response) {
					QqUserInfo userinfo = (QqUserInfo) SharedPreferencesUtil
							.getObject(DemoApplication.getInstance(),SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String, String> params = new HashMap<String, String>();
					// Groups are requested for the current user, whose id comes from the user info
					// kept in shared preferences.
					params.put("processor.currentUserId",userinfo.getUserid());
					CommonRequest request=null;
					if(targetid.equals(homeworkrecordid)){
						request = new CommonRequest("App/QqEasemobController/getDutyHomeworkGroup.json",params, GroupResponse.class);
					}else{
						request = new CommonRequest("App/QqEasemobController/getClazzAndOfficeGroup.json",params, GroupResponse.class);
					}
					try {
						response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient()
								.execute(request);
						// A null reply is swapped for an empty response and reported as a network
						// error; only a non-null reply reaches the list-building branch.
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

/*
 * Lets the user pick one subject from a list and hands its code and name back to the calling
 * activity as the result. On creation it reads a subject list cached in shared preferences. If
 * that cache is empty, a background thread fetches the list from the server, stores it in the
 * shared response field and posts a message to the handler. On the main thread, the handler caches
 * any returned subjects, rebuilds the list from the cache with a placeholder row on top and wires
 * up single selection. The OK button returns RESULT_OK only once a row is chosen.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.prividor.qq.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetDutyActivity extends BaseActivity
{

	/**
	 * Message codes posted by the fetch thread, or directly by onCreate, to switch the handler
	 * between the error toast and building the list.
	 */
	private static final int MSG_ERROR = 0;
	private static final int MSG_SUCCESS = 1;
	public static final int REQUEST = 10086;
	public static final String TAG = "SelectHomeworkGroupsActivity";
	private LinearLayout		back_button;
	private Button 			right_button;
	private EditText 			report_edittext;
	private ListView 			listView;
	private EmContactAdapter	contactAdapter;
	/**
	 * Starts as an empty response so the handler can read it when onCreate posts MSG_SUCCESS for
	 * the cached path without any fetch having run.
	 */
	private GroupResponse response = new GroupResponse();
	private ProgressDialog pd;
	private List<DataCommon> subjectlist;
	/**
	 * Stays null until a row is clicked, which makes the OK button show an alert instead of
	 * returning.
	 */
	private DataCommon choosedataCommon;
	private TextView title_textview;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_ERROR:
					// On the cached path no dialog was ever created, so pd is null and nothing is
					// dismissed.
					if (pd != null && !( (Activity) context).isFinishing() && pd.isShowing()) {
						pd.dismiss();
					}
					Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
					break;
				case MSG_SUCCESS:
					if (response.getSubject() != null && response.getSubject().size() != 0) {
						// This local list shadows the field; server data reaches the screen only
						// by being saved to the cache here and read back below.
						List<DataCommon> subjectlist = new ArrayList<>();
						for(SysCodelist sysCodelist : response.getSubject()){
							DataCommon dataCommon = new DataCommon();
							dataCommon.setCode(sysCodelist.getCodevalue());
							dataCommon.setName(sysCodelist.getCodename());
							subjectlist.add(dataCommon);
						}
						SharedPreferencesUtil.saveObject(SetDutyActivity.this.context, SharedPreferencesUtil.name.ALLSUBJECT,subjectlist);
					}
					// When the server returns no subjects, whatever the cache already holds is
					// shown unchanged (with nothing cached, only the placeholder below).
					subjectlist = (List<DataCommon>) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.ALLSUBJECT);
					// A missing cache becomes an empty list so the placeholder row can still be
					// inserted.
					subjectlist = subjectlist == null ? new ArrayList<DataCommon>() : subjectlist;
					DataCommon dataCommon = new DataCommon();
					dataCommon.setName(getString(R.string.unteache_subject));
					dataCommon.setCode("");
					// The placeholder goes in at index 0 with an empty code, so choosing it
					// returns "" as the code. With three cached subjects the list shows four rows,
					// and position 0 is the placeholder.
					subjectlist.add(0,dataCommon);
					contactAdapter = new EmContactAdapter(context, 0, subjectlist,2);
					listView.setAdapter(contactAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Rows are matched by code, not position. Every checked row is cleared
							// and each row with the clicked code is checked; if codes repeat, the
							// last match becomes the choice.
							String code= ((DataCommon)(listView.getItemAtPosition(position))).getCode();
							for(int i=0;i<subjectlist.size();i++){
								if(subjectlist.get(i).isIscheck()){
									subjectlist.get(i).setIscheck(false);
								}
								if(subjectlist.get(i).getCode().equals(code)){
									subjectlist.get(i).setIscheck(true);
									choosedataCommon = subjectlist.get(i);
								}
							}
							contactAdapter.notifyDataSetChanged();
						}
					});
					if (pd != null && !( (Activity) context).isFinishing() && pd.isShowing()) {
						pd.dismiss();
					}
					break;
			}
		}
	};
	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy.
	 */
	public static SetDutyActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_duty);
		instance = SetDutyActivity.this;
		back_button = (LinearLayout) findViewById(R.id.back_button);
		title_textview = (TextView) findViewById(R.id.title_textview);
		right_button = (Button) findViewById(R.id.right_button);
		title_textview.setText(getString(R.string.set_subject));
		back_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		right_button.setText(getString(R.string.ok));
		right_button.setVisibility(View.VISIBLE);
		right_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (choosedataCommon==null) {
					new EaseAlertDialog(context, R.string.select_subject).show();
				} else {
					Intent intent = new Intent();
					// The caller reads these two extras from the returned intent; for the
					// placeholder row the code is empty.
					intent.putExtra("code", choosedataCommon.getCode());
					intent.putExtra("name", choosedataCommon.getName());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		// Use the cached subject list if there is one, otherwise load it from the server
		listView = (ListView) findViewById(R.id.list);
		List<DataCommon> cachedSubjectlist = (List<DataCommon>) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.ALLSUBJECT);
		// An empty cached list counts as no cache and triggers a server fetch.
		if(cachedSubjectlist == null || cachedSubjectlist.size() == 0){
			getSubjectList();
		}else{
			// The cached path skips the network and the progress dialog, so the handler builds the
			// list straight from the cache.
			mHandler.sendEmptyMessage(MSG_SUCCESS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	protected void getSubjectList() {
		// The dialog is shown before the thread starts, and the handler dismisses it on both
		// success and error.
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.getsubject));
		pd.show();
		new Thread(){
			@Override
			public void run() {
				super.run();
				synchronized (response) {
					QqUserInfo qqUserInfo = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String,String> params = new HashMap<String, String>();
					CommonRequest commonRequest = new CommonRequest("App/QqEasemobController/getSubjectList.json", params, GroupResponse.class);
					try {
						// The result goes into the shared field because the handler reads it only
						// after receiving the message.
						response = (GroupResponse)DefaultHttpApiClient.getDefaulRestApiClient().execute(commonRequest);
						if (response!=null) {
							mHandler.sendEmptyMessage(MSG_SUCCESS);
						} else {
							// A null result is swapped for an empty response so the handler's
							// later reads do not hit null.
							response = new GroupResponse();
							mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e) {
						e.printStackTrace();
						// On a request failure the response field keeps its previous value, and
						// only the error toast is shown.
						mHandler.sendEmptyMessage(MSG_ERROR);
					}
				}
			}
		}.start();
	}

}

/*
 * Shows one category's locally stored entries as a list, paging older rows in at the top on
 * pull-to-refresh, and fetches the category's title and three link buttons from a server. Database
 * and network work runs on new threads, which post results to mHandler; the handler changes the
 * list, refreshes the adapter and dismisses the progress dialog. The response and esSpcNewsTypenew
 * fields pass the server result from the network thread to the handler, and the button row is only
 * made visible once MSG_GETINFO_SUCCESS is handled. A long press records the row position, and
 * delete() removes that row from the database before the handler removes it from the list.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.easeui.adapter.PublicWelfareEntity;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.adapter.PublicWelfareDetailAdapater;
import com.prividor.qq.db.PublicWelfareDao;
import com.prividor.qq.entity.EsSpcNewsType;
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

public class PublicWelfareDetailActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back_button;
	private ImageView back_imageview;
	private TextView title_textview;
	private Button right_button;
	private LinearLayout right_imagebutton;
	private ImageView rightimage_imageview;
	
	/**
	 * The four MSG_ codes (0 error, 1 first page, 2 server info, 3 delete done) are the message
	 * kinds mHandler switches on.
	 */
	private static final int MSG_GETINFO_SUCCESS = 2;
	
	/**
	 * Replaced by the getInfo() worker with the server result, then read by mHandler on
	 * MSG_GETINFO_SUCCESS.
	 */
	private GroupResponse response = new GroupResponse();

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no such screen is alive.
	 */
	public static PublicWelfareDetailActivity instance;

	public static final String TAG = "GroupsActivity";
	
	/**
	 * Taken from the intent extra; it is both the database key for paged queries and the typeid
	 * sent to the server.
	 */
	private String publicwelfareid;
	
	private PublicWelfareDao publicWelfareDao;
	
	protected SwipeRefreshLayout swipeRefreshLayout;
	
	private static final int MSG_SUCCESS = 1;
	
	private static final int MSG_DELETE_SUCCESS = 3;
	
	private static final int MSG_ERROR = 0;

	private ProgressDialog pd;
	
	private LinearLayout button_linearlayout;
	
	private Button button1;
	
	private Button button2;
	
	private Button button3;
	
	/**
	 * Stays null until MSG_GETINFO_SUCCESS is handled, and onClick reads it to build the entity
	 * for the pressed button.
	 */
	private EsSpcNewsType esSpcNewsTypenew;

	protected List<PublicWelfareEntity> datalist;
	
	/**
	 * Written by the long-press listener, then read later by the delete worker thread and by the
	 * MSG_DELETE_SUCCESS branch.
	 */
	private int deleteposition;
	
	/**
	 * 请求页面大小
	 */
	private int pageSize = 10;
	
	/**
	 * 请求页动态起始索引
	 */
	private int pageIndex = 1;
	
	/**
	 * 标记是否已经访问完全部行数数据（true：表示已经全部访问）
	 */
	private boolean isEnd = false;

	private ListView listView;

	private PublicWelfareDetailAdapater adapter;
	
    private List<String> homeworklist;
	/**
	 * Runs on the main thread, so worker threads only post messages here and all list changes,
	 * adapter refreshes, title and button updates happen in this handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				// The first page, reversed on the worker thread, goes above the rows shown here.
				List<PublicWelfareEntity> datalist2 = (List<PublicWelfareEntity>) msg.obj;
				// Example: if the DAO returned [a, b, c], datalist2 arrives as [c, b, a]; with
				// nothing shown yet the list becomes [c, b, a].
				datalist2.addAll(datalist);
				datalist.clear();
				datalist.addAll(datalist2);
				adapter.notifyDataSetChanged();
				// Scrolls to the bottom row, which is the first entry the DAO returned; for three
				// rows this selects position 2.
				listView.setSelection(datalist.size() - 1);
				break;
			case MSG_GETINFO_SUCCESS:
				esSpcNewsTypenew = response.getEsSpcNewsTypenew();
		        title_textview.setText(esSpcNewsTypenew.getTypename());
				button1.setText(esSpcNewsTypenew.getUrl1name());
				button2.setText(esSpcNewsTypenew.getUrl2name());
				button3.setText(esSpcNewsTypenew.getUrl3name());
				button_linearlayout.setVisibility(View.VISIBLE);
				if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
				break;
			case MSG_DELETE_SUCCESS:
	           // The database row was already deleted on the worker thread, so only the list copy
	           // at the recorded position is removed here.
	           datalist.remove(deleteposition);
	           adapter.notifyDataSetChanged();
	           if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {
	        	   pd.dismiss();
	           }
				break;
			// 网络异常
			case MSG_ERROR:
				if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_public_welfare_detail);
		instance = this;
		back_button = (LinearLayout) findViewById(R.id.back_button);
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		title_textview = (TextView) findViewById(R.id.title_textview);
		right_button = (Button) findViewById(R.id.right_button);
		right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
		rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);
		title_textview.setText("");
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		publicwelfareid = getIntent().getStringExtra("publicwelfareid");
		publicWelfareDao = new PublicWelfareDao(this);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
		button_linearlayout = (LinearLayout) findViewById(R.id.button_linearlayout);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list);
		datalist = new ArrayList<PublicWelfareEntity>();
		adapter = new PublicWelfareDetailAdapater(context, 1, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PublicWelfareEntity publicWelfareEntity = (PublicWelfareEntity) listView.getItemAtPosition(position);
				// Rows whose type is "2" open nothing on a tap; all other rows open the view
				// screen with the entity as an extra.
				if(!publicWelfareEntity.getType().equals("2")){
					startActivity(new Intent(context, PublicWelfareViewDetailActivity.class).putExtra("publicWelfareEntity", publicWelfareEntity));
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Kept in a field because the deletion runs later from the dialog callback and
				// then on a worker thread.
				deleteposition = position;
				new AlertDialog.Builder(PublicWelfareDetailActivity.this)
				.setItems(R.array.languages, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								delete();	
							}
						}).show();
				return true;
			}
		});
		swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        setRefreshLayoutListener();
		// Loads the first page. getInfo() runs only when the typeclass extra is absent; otherwise
		// "2", "3" and "4" pick a fixed title. Any other value leaves the empty title set earlier,
		// and the buttons get no texts.
		init();
		if(getIntent().getStringExtra("typeclass") == null){
			getInfo();
			}else{
				if(getIntent().getStringExtra("typeclass").equals("2")){
					title_textview.setText(getString(R.string.qxm));
				}else if(getIntent().getStringExtra("typeclass").equals("3")){
					title_textview.setText(getString(R.string.qzl));
				}else if(getIntent().getStringExtra("typeclass").equals("4")){
					title_textview.setText(getString(R.string.qzj));
				}
			}
	}
	
	/**
	 * Shows a progress dialog and deletes the recorded row's id on a worker thread;
	 * MSG_DELETE_SUCCESS then removes it from the list and dismisses the dialog.
	 */
	protected void delete() {
		pd = new ProgressDialog(PublicWelfareDetailActivity.this);
		pd.setMessage(getString(R.string.delete_ing));
		pd.show();
		new Thread() {
			public void run() {
				super.run();
				publicWelfareDao.deletePublicWelfareEntity(datalist.get(deleteposition).getId());
				mHandler.sendEmptyMessage(MSG_DELETE_SUCCESS);
			}
		}.start();
	}

	/**
	 * 设置刷新listview监听器
	 */
	protected void setRefreshLayoutListener() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// This Handler is created in onRefresh on the main thread, so after the 600 ms
				// delay the query and list changes run there directly, with no message needed.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(isEnd){
							swipeRefreshLayout.setRefreshing(false);
						}else{
			                List<PublicWelfareEntity> datalist1 = publicWelfareDao.getPublicWelfareEntityList(publicwelfareid, pageSize, pageIndex);
							// pageIndex only advances on a non-empty page. An empty page sets
							// isEnd, so later pulls just stop the spinner. Example: init loads
							// page 1, so the first pull asks for page 2.
							if(datalist1.size() != 0){
								List<PublicWelfareEntity> datalist2 = new ArrayList<PublicWelfareEntity>();
								for (PublicWelfareEntity publicWelfareEntity : datalist1) {
									datalist2.add(0, publicWelfareEntity);
								}
								pageIndex++;
								// The reversed older page goes above the rows already shown, as in
								// the first load, but the scroll position is not changed here.
								datalist2.addAll(datalist);
								datalist.clear();
								datalist.addAll(datalist2);
								adapter.notifyDataSetChanged();
								swipeRefreshLayout.setRefreshing(false);
							}else{
								isEnd = true;
								swipeRefreshLayout.setRefreshing(false);
							}
						}
					}
				}, 600);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;

	}
	
	protected void init() {
		new Thread() {
			public void run() {
				super.run();
                // Runs off the main thread. On first call pageIndex is 1, so this reads the newest
                // page of pageSize rows.
                List<PublicWelfareEntity> datalist1 = publicWelfareDao.getPublicWelfareEntityList(publicwelfareid, pageSize, pageIndex);
				if(datalist1.size() != 0){
					List<PublicWelfareEntity> datalist2 = new ArrayList<PublicWelfareEntity>();
					for (PublicWelfareEntity publicWelfareEntity : datalist1) {
						datalist2.add(0, publicWelfareEntity);
					}
					pageIndex++;
					mHandler.obtainMessage(MSG_SUCCESS, datalist2).sendToTarget();
				}else{
					isEnd = true;
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		}.start();
	}
	
	protected void getInfo() {
		pd = new ProgressDialog(PublicWelfareDetailActivity.this);
		pd.setMessage(getString(R.string.wmloading));
		pd.show();
		new Thread() {
			public void run() {
				super.run();
				synchronized (response) {
					Map<String, String> params = new HashMap<String, String>();
					// The current user id comes from the user info object saved in shared
					// preferences and is cast to QqUserInfo.
					params.put("processor.currentUserId", ((QqUserInfo) (SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO))).getUserid());
					params.put("esSpcNewsType.typeid", publicwelfareid);
					CommonRequest request = new CommonRequest("App/QqAssistantController/queryEsSpcNewsType.json", params, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
						// A null result is replaced with an empty response before reporting
						// MSG_ERROR; an HttpApiException also ends in MSG_ERROR.
						if (response != null) {
							mHandler.sendEmptyMessage(MSG_GETINFO_SUCCESS);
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

	@Override
	public void onClick(View v) {
		// Builds an entity with the category name and id plus the URL of the pressed button; this
		// needs esSpcNewsTypenew, which is only set after MSG_GETINFO_SUCCESS.
		PublicWelfareEntity publicWelfareEntity = new PublicWelfareEntity();
		publicWelfareEntity.setPublicwelfarename(esSpcNewsTypenew.getTypename());
	    publicWelfareEntity.setPublicwelfareid(esSpcNewsTypenew.getTypeid());
		switch (v.getId()) {
		case R.id.button1:
			publicWelfareEntity.setContenturl(esSpcNewsTypenew.getUrl1());
			break;
		case R.id.button2:
			publicWelfareEntity.setContenturl(esSpcNewsTypenew.getUrl2());
			break;
		case R.id.button3:
			publicWelfareEntity.setContenturl(esSpcNewsTypenew.getUrl3());
			break;
		}
		startActivity(new Intent(context, PublicWelfareViewDetailActivity.class).putExtra("publicWelfareEntity", publicWelfareEntity));
	}
}

/*
 * Shows the signed-in user's collected public-welfare items in a paged list with pull-to-refresh
 * and load-more, opens an item's detail on tap, and deletes an item after a long press. Each fetch
 * and delete runs on a new thread that holds a shared lock, calls the HTTP client and posts a
 * result code to a main-thread handler. The handler then updates datalist, which the adapter
 * shares, along with the refresh layout and the progress dialog. Load-more raises pageIndex,
 * refresh resets it to 1, and a failed fetch steps it back; the long press must set deleteitem
 * before delete() runs.
 */
package com.prividor.qq.ui;

import android.annotation.SuppressLint;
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
import com.prividor.qq.adapter.CollectionPublicWelfareAdapater;
import com.prividor.qq.db.PublicWelfareDao;
import com.prividor.qq.entity.EsSpcNewsCollection;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.utils.SharedPreferencesUtil;
import com.prividor.qq.widget.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionPublicWelfareListActivity extends BaseActivity {
	public static final String TAG = "GroupsActivity";
	/**
	 * Codes that worker threads post to mHandler; MSG_ERROR is sent by both the fetch and the
	 * delete thread.
	 */
	private static final int MSG_ERROR = 0;
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_DELETE_SUCCESS = 2;

	/**
	 * Set in onCreate and cleared in onDestroy, so it holds the current activity only while that
	 * activity is alive.
	 */
	public static CollectionPublicWelfareListActivity instance;
	
	/**
	 * The same list instance is given to the adapter, so after onCreate it is only changed in
	 * place (addAll, clear, remove), each change followed by notifyDataSetChanged.
	 */
	protected List<EsSpcNewsCollection> datalist;
	private List<EsSpcNewsCollection> datalist1;
	/**
	 * 标题栏左侧区域
	 */
	private LinearLayout back_button;
	private ImageView back_imageview;

	/**
	 * 标题栏中间区域
	 */
	private TextView title_textview;

	/**
	 * 标题栏右侧区域
	 */
	private Button right_button;
	private LinearLayout right_imagebutton;
	private ImageView rightimage_imageview;
	/**
	 * A new dialog is made for the first load and for each delete; the handler dismisses it only
	 * while it is showing and the activity is not finishing.
	 */
	private ProgressDialog pd;
	private ListView listView;
	private CollectionPublicWelfareAdapater adapter;
	/**
	 * Written by the worker threads while they hold lock.
	 */
	private GroupResponse response = new GroupResponse();
	/**
	 * Lets only one fetch or delete thread at a time run its request and write response and
	 * pageIndex.
	 */
	private final Object lock = new Object();
	private PublicWelfareDao publicWelfareDao;
	private int pageSize = 20;
	/**
	 * One-based page number sent with the next fetch.
	 */
	private int pageIndex = 1;
	/**
	 * Row chosen by the last long press; both delete() and MSG_DELETE_SUCCESS read it.
	 */
	private EsSpcNewsCollection deleteitem;
	private RefreshLayout myRefreshListView;
	private List<String> homeworklist;
	private View progressBar;

	/**
	 * Created on the main thread, so every case below runs there and may touch datalist and the
	 * adapter; the worker threads only post messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ERROR:
				if ((CollectionPublicWelfareListActivity.this.pd != null)
						&& !((Activity) CollectionPublicWelfareListActivity.this.context)
								.isFinishing()
						&& CollectionPublicWelfareListActivity.this.pd
								.isShowing()) {
						CollectionPublicWelfareListActivity.this.pd.dismiss();
				}
				Toast.makeText(CollectionPublicWelfareListActivity.this.context, "网络异常", Toast.LENGTH_LONG)
						.show();
				// Clears both indicators so the layout accepts another pull or load after a
				// failure.
				myRefreshListView.setLoading(false);
				myRefreshListView.setRefreshing(false);

				break;
			case MSG_SUCCESS:
				// Records are always appended; a refresh clears datalist before fetching, so page
				// 1 starts from an empty list and later pages add to it. The message carries its
				// own response, as a delete may have replaced the field since.
				GroupResponse response = (GroupResponse) msg.obj;
				datalist.addAll(response.getEsSpcNewsCollectionList().getRecords());
			adapter.notifyDataSetChanged();
			// Treats the page bar's length as the page count. For example, with a 3-entry bar and
			// pageIndex 3 the end is flagged and no further loads start until a refresh clears it.
			if(response.getEsSpcNewsCollectionList().getPageBar().length<=pageIndex){
					myRefreshListView.setIsLoadingEnd(true);
			}
			if ((CollectionPublicWelfareListActivity.this.pd != null)
					&& !((Activity) CollectionPublicWelfareListActivity.this.context)
							.isFinishing() && pd.isShowing()) {
					pd.dismiss();
			}
			myRefreshListView.setLoading(false);
			myRefreshListView.setRefreshing(false);		        

				break;
			case MSG_DELETE_SUCCESS:
				// Removes the row saved at long-press by its id, as a refresh may have changed
				// datalist while the delete was running.
				for (int i = datalist.size() - 1; i >= 0; i--) {
					// Walks backwards so a removal does not shift rows not yet checked; every row
					// with a matching id is removed.
					if (datalist.get(i).getId().equals(deleteitem.getId())) {
						datalist.remove(i);
					}
				}
				adapter.notifyDataSetChanged();
				if ((CollectionPublicWelfareListActivity.this.pd != null)
						&& !((Activity) CollectionPublicWelfareListActivity.this.context)
								.isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
				// Only the delete path shows this message, and the refresh indicators are left as
				// they are.
				showMessage(getString(R.string.delete_sucdess));
			
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_collection_public_welfare_list);
		instance = this;
		/**
		 * 标题栏左侧区域
		 */
		back_button = (LinearLayout) findViewById(R.id.back_button);
		back_imageview = (ImageView) findViewById(R.id.back_imageview);

		/**
		 * 标题栏中间区域
		 */
		title_textview = (TextView) findViewById(R.id.title_textview);

		/**
		 * 标题栏右侧区域
		 */
		right_button = (Button) findViewById(R.id.right_button);
		right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
		rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);		
		title_textview.setText(getString(R.string.collection));
		
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		publicWelfareDao = new PublicWelfareDao(this);
		// 收藏列表及适配器
		listView = (ListView) findViewById(R.id.list);
		datalist = new ArrayList<EsSpcNewsCollection>();
		// The adapter keeps this list reference, which is why datalist is never reassigned.
		adapter = new CollectionPublicWelfareAdapater(context, 1, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies the display fields into a PublicWelfareEntity for the detail screen and
				// marks the launch with isCollection "1".
				EsSpcNewsCollection esSpcNewsCollection =(EsSpcNewsCollection) listView.getItemAtPosition(position);
				PublicWelfareEntity publicWelfareEntity =new PublicWelfareEntity();
				publicWelfareEntity.setPublicwelfarename(esSpcNewsCollection.getPublicwelfarename());
				publicWelfareEntity.setContenturl(esSpcNewsCollection.getContenturl());
				publicWelfareEntity.setPublicwelfareimg(esSpcNewsCollection.getPublicwelfareimg());
				publicWelfareEntity.setTitle(esSpcNewsCollection.getTitle());
				startActivity(new Intent(context, PublicWelfareViewDetailActivity.class).putExtra("publicWelfareEntity",publicWelfareEntity).putExtra("isCollection", "1"));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saved before the dialog opens, so the delete acts on this row even if the list
				// changes meanwhile.
				deleteitem = datalist.get(position);
				// Tapping any entry of the item list starts the delete; the chosen index is
				// ignored.
				new AlertDialog.Builder(CollectionPublicWelfareListActivity.this)
						.setItems(R.array.languages,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										delete();
									}
								}).show();
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
		// 下拉刷新与上拉加载
		myRefreshListView=(RefreshLayout) findViewById(R.id.swipe_layout);
		myRefreshListView.setColorSchemeResources(R.color.holo_blue_bright,  
                R.color.holo_green_light, R.color.holo_orange_light,  
                R.color.holo_red_light);
		 myRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {  
	            @Override  
	            public void onRefresh() {  
	            	// Waits 1000 ms before reloading, which keeps the spinner visible.
	            	myRefreshListView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Resets the page, the end flag and the list before fetching, so page
							// 1 fills an empty list and more loads are allowed again.
							pageIndex=1;
							myRefreshListView.setIsLoadingEnd(false);
							datalist.clear();
							adapter.notifyDataSetChanged();
							init(1);							
						}
					}, 1000);
	            }  
	        });  
		 myRefreshListView.setOnLoadListener(new RefreshLayout.OnLoadListener() {
				
				@Override
				public void onLoad() {
					// Raised before the delayed fetch, which reads pageIndex when its thread runs;
					// a failed fetch lowers it again.
					pageIndex=pageIndex+1;
					myRefreshListView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							init(1);
						}
					}, 1500);
				}
			});
		// The first load passes 0, so a progress dialog is shown; refresh and load-more pass 1 and
		// rely on the layout's own indicator.
		init(0);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取收藏列表
	 */
	protected void init(int console) {
		// Only 0 creates the dialog; any other value skips it.
		if (console == 0) {
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.wmloading));
			pd.show();
		}
		new Thread() {
			public void run() {
				super.run();
				synchronized (lock) {
					// Reads the stored user from shared preferences to get the user id sent with
					// the request.
					QqUserInfo info = (QqUserInfo) SharedPreferencesUtil.getObject(
							DemoApplication.getInstance(),
							SharedPreferencesUtil.name.SYSUSERINFO);

					Map<String, String> params = new HashMap<String, String>();
					params.put("esSpcNewsCollection.userid", info.getUserid());
					params.put("processor.pageSize", String.valueOf(pageSize));
					// Reads pageIndex inside the lock at run time, after any earlier thread has
					// finished adjusting it.
					params.put("processor.pageIndex", String.valueOf(pageIndex));

					CommonRequest request = new CommonRequest(
							"App/QqAssistantController/queryEsSpcNewsCollectionList.json",
							params, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						if (response != null) {
							mHandler.obtainMessage(MSG_SUCCESS, response).sendToTarget();
						} else {
							// A null result is replaced by an empty response, so the field never
							// stays null; the page not fetched is asked for again by the next load.
							response = new GroupResponse();
							pageIndex = Math.max(1, pageIndex - 1);
							mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e) {
						e.printStackTrace();
						// Same step back as a null result: 3 becomes 2, so the next load asks for
						// 3 again, while 1 stays 1.
						pageIndex = Math.max(1, pageIndex - 1);
						mHandler.sendEmptyMessage(MSG_ERROR);
					}

				}
			}
		}.start();
	}
	/**
	 * Shows a progress dialog, then sends the delete request for deleteitem on a worker thread
	 * that holds lock; the handler removes the row when MSG_DELETE_SUCCESS arrives.
	 */
	protected void delete() {		
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.delete_ing));
		pd.show();
		new Thread() {
			public void run() {
				super.run();
				synchronized (lock) {
					QqUserInfo info = (QqUserInfo) SharedPreferencesUtil.getObject(
							DemoApplication.getInstance(),
							SharedPreferencesUtil.name.SYSUSERINFO);

					Map<String, String> params = new HashMap<String, String>();
					// Sends the id of the row saved at long-press, as datalist may have been
					// cleared or refilled by a refresh since.
					params.put("esSpcNewsCollection.id", deleteitem.getId());
					
					CommonRequest request = new CommonRequest(
							"App/QqAssistantController/deleteNewsCollection.json",params, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						if (response != null) {
							// Any non-null response counts as success; its contents are not
							// checked.
							mHandler.sendEmptyMessage(MSG_DELETE_SUCCESS);
						} else {
							response = new GroupResponse();
							mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e) {
						e.printStackTrace();
						// A failed delete leaves datalist untouched, and the handler only
						// dismisses the dialog and shows the network message.
						mHandler.sendEmptyMessage(MSG_ERROR);
					}

				}
			}
		}.start();
	}
}

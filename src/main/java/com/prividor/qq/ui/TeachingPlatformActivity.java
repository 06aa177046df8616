/*
 * Shows a paged, searchable list of teaching platforms when the intent extra "type" is "0", and of
 * education resources otherwise, under a horizontal strip of categories. init fetches the
 * categories on a worker thread, and the handler then fills the strip, selects the first category
 * and calls getInfo. getInfo fetches one page of items for currentcode and the search text. Each
 * worker thread holds lock while it runs and posts its result to mHandler, which is the only place
 * the lists and adapters change. Search, clear, pull-to-refresh and category taps reset pageIndex
 * to 1, load-more raises it by one, and a failed fetch lowers it again.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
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

import com.prividor.qq.R;
import com.prividor.qq.adapter.TeachingPlatformAdapter;
import com.prividor.qq.adapter.TeachingPlatformHeadAdapter;
import com.prividor.qq.adapter.TeachingPlatformResourceAdapter;
import com.prividor.qq.domain.DataCommon;
import com.prividor.qq.entity.QqEduPlatform;
import com.prividor.qq.entity.QqEduResources;
import com.prividor.qq.entity.SysCodelist;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.widget.HorizontialListView;
import com.prividor.qq.widget.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 学习平台
 */
public class TeachingPlatformActivity extends BaseActivity implements TeachingPlatformResourceAdapter.ClickDownload{
	public static final String TAG = "GroupsActivity";
	private LinearLayout back_button;
	private ImageView back_imageview;
	private TextView title_textview;
	private Button right_button;
	private LinearLayout right_imagebutton;
	private ImageView rightimage_imageview;
	private HorizontialListView hListView;
	private ListView listView;
	private RefreshLayout myRefreshListView;
	private ProgressDialog pd;
	/**
	 * Points at the live activity from onCreate until onDestroy, and is null otherwise.
	 */
	public static TeachingPlatformActivity instance;
	/**
	 * Holds the result of whichever worker thread wrote it last; the handler reads the response
	 * carried in each message instead.
	 */
	private GroupResponse response = new GroupResponse();
	/**
	 * Both init and getInfo run their request inside this lock, so from this activity only one
	 * request is in flight at a time.
	 */
	private final Object lock = new Object();
	/**
	 * Categories for the horizontal strip; the entry whose code matches currentcode is the one
	 * marked checked.
	 */
	private List<DataCommon> dataList = new ArrayList<DataCommon>();
	/**
	 * Only one of these two lists is shown, chosen by isJxpt; both are emptied when page 1
	 * arrives.
	 */
	private List<QqEduResources> qqEduResourcesList = new ArrayList<QqEduResources>();
	private List<QqEduPlatform> qqEduPlatformList = new ArrayList<QqEduPlatform>();
	private List<String> homeworklist;
	private TeachingPlatformHeadAdapter teachingPlatformHeadAdapter;
	private TeachingPlatformResourceAdapter teachingPlatformResourceAdapter;
	private TeachingPlatformAdapter teachingPlatformAdapter;
	/**
	 * 1-based page number sent to the server; the step back after a failure uses Math.max, so it
	 * never goes below 1.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	protected EditText query;
	protected ImageButton clearSearch;
	/**
	 * Holds the intent extra "type": "0" selects the platform lists and any other value the
	 * resource lists.
	 */
	private String type="";
	protected Button search;
	/**
	 * Category code sent with every page request; it is set to the first category when the
	 * categories load and to the tapped one afterwards.
	 */
	private String currentcode;
	/**
	 * Wires the views and listeners and picks the adapter for the list type, then calls init,
	 * whose category fetch leads to the first page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_teaching_platform);
		// Read before the first isJxpt call, because isJxpt compares this value.
		type = getIntent().getStringExtra("type");
		instance = this;
		back_button = (LinearLayout) findViewById(R.id.back_button);
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		title_textview = (TextView) findViewById(R.id.title_textview);
		right_button = (Button) findViewById(R.id.right_button);
		right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
		rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);
		if(isJxpt()){
			title_textview.setText(getString(R.string.teaching_resources));
		}else{
			title_textview.setText(getString(R.string.learning_platform));
		}
		
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.listview);
		// Platform rows and resource rows use separate adapters over separate lists; only the
		// resource adapter reports download clicks back to click.
		if(isJxpt()){
			teachingPlatformAdapter = new TeachingPlatformAdapter(instance, 0, qqEduPlatformList);
			listView.setAdapter(teachingPlatformAdapter);
		}else{
			teachingPlatformResourceAdapter = new TeachingPlatformResourceAdapter(instance, 0, qqEduResourcesList);
			teachingPlatformResourceAdapter.setClickDownload(this);
			listView.setAdapter(teachingPlatformResourceAdapter);
		}
		// A tapped row opens QjActivity with that item's address and name: learnpath and learnname
		// for platforms, eduurl and eduname for resources.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
				if(isJxpt()){
					QqEduPlatform qqEduPlatform = (QqEduPlatform) listView.getItemAtPosition(position);
					startActivity(new Intent(context, QjActivity.class).putExtra("url", qqEduPlatform.getLearnpath()).putExtra("title", qqEduPlatform.getLearnname()));
				}else{
					QqEduResources qqEduResources = (QqEduResources)listView.getItemAtPosition(position);
					startActivity(new Intent(context, QjActivity.class).putExtra("url", qqEduResources.getEduurl()).putExtra("title", qqEduResources.getEduname()));
				}
			}
		});

		//搜索栏
		query = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		search = (Button) findViewById(R.id.search);

		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the search resets the end flag and restarts from page 1 with no name
				// filter, because getInfo leaves out the name parameter when the text is blank.
				myRefreshListView.setIsLoadingEnd(false);
				query.getText().clear();
				hideSoftKeyboard();
				pageIndex = 1;
				getInfo();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search keeps the current category and sends the trimmed text as the name filter,
				// starting again at page 1.
				myRefreshListView.setIsLoadingEnd(false);
				pageIndex = 1;
				getInfo();
			}
		});
		
		//刷新覆盖区
		myRefreshListView = (RefreshLayout) findViewById(R.id.swipe_layout);
		myRefreshListView.setColorSchemeResources(R.color.holo_blue_bright, 
				R.color.holo_green_light, 
				R.color.holo_orange_light, 
				R.color.holo_red_light);      
		myRefreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				myRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {   
						// Back to page 1 with the end flag cleared, the list emptied, and the
						// current category fetched again (getInfo stops the spinner).
						pageIndex = 1;
						myRefreshListView.setIsLoadingEnd(false);
						clearList();
						getInfo();
					}
				}, 1000);
			}
		});    
		myRefreshListView.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// Raised at once, before the 1.5 second delay; getInfo sends whatever value
				// pageIndex holds when its thread runs.
				pageIndex += 1;
				myRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						getInfo();
					}
				}, 1500);
			}
		});

		//初始化horizon
		hListView = (HorizontialListView) findViewById(R.id.horizon_listview);
		teachingPlatformHeadAdapter = new TeachingPlatformHeadAdapter(context, 0, dataList);
		hListView.setAdapter(teachingPlatformHeadAdapter);
		
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,long id) {
				// Checks only the tapped category by comparing codes, not positions, then empties
				// the list and shows the spinner while page 1 of that category loads a second
				// later.
				currentcode = ((DataCommon)hListView.getItemAtPosition(position)).getCode();
				for (DataCommon dc : dataList) {
					dc.setIscheck(false);
					if(currentcode.equals(dc.getCode())){
						dc.setIscheck(true);
					}
				}
				teachingPlatformHeadAdapter.notifyDataSetChanged();
				clearList();
				pageIndex = 1;
				myRefreshListView.setIsLoadingEnd(false);
				myRefreshListView.setRefreshing(true);
				myRefreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						getInfo();
					}
				}, 1000);
			}
		});

		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference stops it from pointing at a destroyed activity.
		instance = null;
	}

	/**
	 * Fetches the subject categories with no parameters. The progress dialog shown here stays up
	 * until a page fetch succeeds or any fetch fails, since MSG_SUCCESS does not dismiss it.
	 */
	protected void init() {
		/**获取教学资源大类*/
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.wmloading));
		pd.show();
		new Thread() {
			public void run() {
				super.run();
				synchronized (lock) {
					Map<String, String> params = new HashMap<String, String>();

					CommonRequest request = new CommonRequest("App/QqEasemobController/getAllSubject.json", params, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
						// A null response and an HttpApiException both end in MSG_ERROR; on null,
						// the field is reset to an empty response.
						if (response != null) {
							mHandler.obtainMessage(MSG_SUCCESS, response).sendToTarget();
						} else {
							response = new GroupResponse();
							mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_ERROR);
					}  
				}
			};
		}.start();
	}

	/**
	 * Empties the list shown, the platforms or the resources.
	 */
	private void clearList() {
		if(isJxpt()){
			qqEduPlatformList.clear();
			teachingPlatformAdapter.notifyDataSetChanged();
		}else{
			qqEduResourcesList.clear();
			teachingPlatformResourceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches one page for currentcode, from the platform endpoint with learnclass and an optional
	 * learnname or from the resource endpoint with educlass and an optional eduname. pageSize and
	 * pageIndex are read when the thread runs, not when getInfo is called.
	 */
	protected void getInfo() {
		new Thread() {
			public void run() {
				super.run();
				synchronized (lock) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("processor.pageSize", String.valueOf(pageSize));
					params.put("processor.pageIndex", String.valueOf(pageIndex));
					CommonRequest request = null;
					//0教学平台   1 学习平台
					if(isJxpt()){
						params.put("qqEduPlatform.learnclass", currentcode);
						// Blank or all-space search text adds no name filter.
						if(!query.getText().toString().trim().equals("")){
							params.put("qqEduPlatform.learnname", query.getText().toString().trim());
						}
						request = new CommonRequest("App/QqAssistantController/queryQqEduPlatforms.json", params, GroupResponse.class);
						
					}else{
						params.put("qqEduResources.educlass", currentcode);
						if(!query.getText().toString().trim().equals("")){
							params.put("qqEduResources.eduname", query.getText().toString().trim());
						}
						request = new CommonRequest("App/QqAssistantController/queryQqEduResourcesList.json", params, GroupResponse.class);
					}
					
					
					try {
						response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
						if (response != null) {
							mHandler.obtainMessage(MSG_GET_SUCCESS, response).sendToTarget();
						} else {
							// The page not fetched is asked for again by the next load.
							response = new GroupResponse();
							// For example, a failed load of page 3 leaves pageIndex at 2, while a
							// failed page 1 stays at 1.
							pageIndex = Math.max(1, pageIndex - 1);
							mHandler.sendEmptyMessage(MSG_ERROR);
						}
					} catch (HttpApiException e) {
						e.printStackTrace();
						// Steps back in the same way when the client throws.
						pageIndex = Math.max(1, pageIndex - 1);
						mHandler.sendEmptyMessage(MSG_ERROR);
					}  
				}
			};
		}.start();
	}

	/**
	 * Message codes for mHandler: MSG_SUCCESS carries categories, MSG_GET_SUCCESS carries a page,
	 * and MSG_ERROR marks any failure.
	 */
	private static final int MSG_ERROR = 0;
	private static final int MSG_GET_SUCCESS = 2;
	private static final int MSG_SUCCESS = 1;
	/**
	 * This Handler is created with the activity, so its messages run on the UI thread. The lists
	 * and adapters are changed only here, never on the worker threads. A success message carries
	 * its own response, as a later thread may have replaced the field since.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Null for MSG_ERROR, which is sent empty; only the success cases read it.
			GroupResponse response = (GroupResponse) msg.obj;
			switch (msg.what) {
			case MSG_SUCCESS:
				// Each SysCodelist becomes an unchecked DataCommon holding its code value and
				// name, appended to the strip's list.
				for (SysCodelist code : response.getSubject()) {
					DataCommon dc = new DataCommon();
					dc.setCode(code.getCodevalue());
					dc.setName(code.getCodename());
					dc.setIscheck(false);
					dataList.add(dc);
				}
				// The first category starts selected, and its first page is fetched right away.
				dataList.get(0).setIscheck(true);
				currentcode = dataList.get(0).getCode();
				teachingPlatformHeadAdapter.notifyDataSetChanged();
				getInfo();
				break;
			case MSG_ERROR:
				// The dialog is dismissed only while it is showing and the activity is not
				// finishing.
				if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				// Both the load-more and the refresh indicators are stopped, so a new pull or load
				// can start.
				myRefreshListView.setLoading(false);
				myRefreshListView.setRefreshing(false);
				break;
			case MSG_GET_SUCCESS:
				// Page 1 replaces the shown items instead of adding to them; pageIndex here is its
				// value when the message is handled.
				if (pageIndex == 1) {
					qqEduResourcesList.clear();
					qqEduPlatformList.clear();
				}
				//0教学平台   1 学习平台
				if(isJxpt()){
					qqEduPlatformList.addAll(response.getQqEduPlatformList().getRecords());
					teachingPlatformAdapter.notifyDataSetChanged();
					// The page bar's length is treated as the page count: with 3 entries,
					// receiving page 3 sets the end flag.
					if (response.getQqEduPlatformList().getPageBar().length <= pageIndex) {
						myRefreshListView.setIsLoadingEnd(true);
					}
				}else{
					qqEduResourcesList.addAll(response.getQqEduResourcesList().getRecords());
					teachingPlatformResourceAdapter.notifyDataSetChanged();
					if (response.getQqEduResourcesList().getPageBar().length <= pageIndex) {
						myRefreshListView.setIsLoadingEnd(true);
					}
				}
				if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
				myRefreshListView.setLoading(false);
				myRefreshListView.setRefreshing(false);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Platform mode when type is "0".
	 */
	private boolean isJxpt(){
		return type.equals("0");
	}

	/**
	 * Download callback from the resource adapter; it opens the resource address outside the app
	 * with a VIEW intent.
	 */
	@Override
	public void click(QqEduResources qqEduResources) {
		Intent intent = new Intent(Intent.ACTION_VIEW);  
        // The URL is decoded from HTML first, so entities such as "&amp;" become "&" before it is
        // parsed.
        Uri content_url = Uri.parse(Html.fromHtml(qqEduResources.getEduurl()).toString());  
        intent.setData(content_url);  
        // Aims first at one named browser package and component.
        intent.setPackage("com.google.android.browser");
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(new ComponentName("com.android.browser","com.android.browser.BrowserActivity"));
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without that browser, any app that can view the address opens it.
            this.startActivity(intent.setComponent(null).setPackage(null));
        }
	}
}

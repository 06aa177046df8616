/*
 * Lets the user pick a city as the first step of creating a group, then opens
 * CreateGroupSelectSchoolActivity with that city, the fetched GroupResponse and the incoming
 * members. City lists are first read from the SharedPreferences cache and then refreshed by a
 * background request in init, whose result is posted to mHandler. mHandler rebuilds the lists,
 * caches them and updates the header on the UI side. The header shows hot cities in rows of four,
 * plus a current-city entry that Baidu location fills once the located name matches an entry of
 * allCityList. Below it, every city is listed by initial letter with a search box and a sidebar.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.widget.EaseSidebar;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.adapter.EmContactAdapter;
import com.prividor.qq.domain.DataCommon;
import com.prividor.qq.entity.SysCodelist;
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

public class CreateGroupSelectCityActivity extends BaseActivity {
    private LinearLayout back_button;
    private ImageView back_imageview;
    private TextView title_textview;
    private Button right_button;
    private LinearLayout right_imagebutton;
    private ImageView rightimage_imageview;
    
    private List<EaseUser> alluserList;
    private List<String> allchoose;
    private EmContactAdapter contactAdapter;
    protected EditText query;
    protected ImageButton clearSearch;
    
    private LinearLayout hotcity_linearLayout;
    
    private GroupResponse response;
    /**
     * The adapter holds this same list object, so the handler fills it in place and calls
     * notifyDataSetChanged rather than assigning a new list.
     */
    private List<DataCommon> allCityList;
    private List<DataCommon> hotCityList;
    private Context context;
    
    private String type="";
    /**
     * Passed unchanged into every intent that opens the school screen.
     */
    private String members[];
    
    private static final int MSG_ERROR		= 0;
	private static final int MSG_SUCCESS	= 1;
	private ListView listView;
	private View headerView;
	
	private ProgressDialog pd;
	
	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	private TextView currentcity_textview;
	private String dwcity;
	/**
	 * Index into allCityList of the city whose name equals dwcity, or -1 while there is no match;
	 * the current-city click does nothing at -1.
	 */
	private int dwindex=-1;
	
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The located name is matched to a city only by exact equality of names. If the list
			// is still empty, the method returns and leaves the header text alone, and the
			// MSG_SUCCESS branch repeats the match once cities arrive.
			dwcity = location.getCity();
			boolean sure = false;
			if (allCityList!=null && allCityList.size()!=0) {
				for (int i = 0; i < allCityList.size(); i++) {
					if (allCityList.get(i).getName().equals(dwcity)) {
						sure=true;
						dwindex=i;
						break;
					}
				}
			}else {
				return;
			}
			if (sure) {
				currentcity_textview.setText(dwcity);
			}else {
				currentcity_textview.setText(getString(R.string.dw_false));
			}
		}
		
		public void onReceivePoi(BDLocation poiLocation) {
		}
		
		

	}
	
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setServiceName("com.baidu.location.f"); // 设置定位服务的包名
		option.setPoiExtraInfo(true); // 是否需要POI信息
		option.setAddrType("all");
		option.setPriority(2);
		option.setPriority(1); 
		option.setPoiNumber(10);
		option.disableCache(true); // 禁止启用缓存定位
		mLocationClient.setLocOption(option);
	}
    
    /**
     * Created with the default constructor, so it is bound to the main looper that builds the
     * activity; this lets the worker thread in init reach views only through messages.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_ERROR:
				if (pd!=null && !((Activity) context).isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				break;
				
			case MSG_SUCCESS:
				// The full city list is rebuilt only when nothing was cached; a cached list stays
				// as it is, while hot cities and school types below are refreshed on every
				// success.
				if (allCityList==null || allCityList.size()==0) {
					allCityList.clear();
					//全部城市
					for (SysCodelist sysCodelist : response.getAllCity()) {
						DataCommon dataCommon = new DataCommon();
						dataCommon.setCode(sysCodelist.getCodevalue());
						dataCommon.setName(sysCodelist.getCodename());
						dataCommon.setInitialLetter(sysCodelist.getFirstletter());
						allCityList.add(dataCommon);
					}
					Collections.sort(allCityList, new Comparator<DataCommon>(){

						@Override
						public int compare(DataCommon lhs, DataCommon rhs) {
							// Same initial letter sorts by name; otherwise "#" goes last. For
							// example, ("#", "X") against ("B", "Beijing") returns 1, so the "#"
							// entry goes after it, and "A" against "B" sorts by letter.
							if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
								return lhs.getName().compareTo(rhs.getName());
							}else {
								if ("#".equals(lhs.getInitialLetter())) {
									return 1;
								} else if("#".equals(rhs.getInitialLetter())){
									return -1;
								}
								return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
							}
						}
						
					});
					contactAdapter.notifyDataSetChanged();
					// With this cache saved, the next launch finds cities and calls init(1), so no
					// progress dialog is shown.
					SharedPreferencesUtil.saveObject(context, SharedPreferencesUtil.name.ALLCITY, allCityList);
				}

				//热门城市
				hotCityList.clear();
				for (SysCodelist sysCodelist : response.getHotCity()) {
					DataCommon dataCommon = new DataCommon();
					dataCommon.setCode(sysCodelist.getCodevalue());
					dataCommon.setName(sysCodelist.getCodename());
					dataCommon.setInitialLetter(sysCodelist.getFirstletter());
					hotCityList.add(dataCommon);
				}
				setHotcity(hotCityList);
				
				SharedPreferencesUtil.saveObject(context, SharedPreferencesUtil.name.HOTCITY, hotCityList);
				
				
				
				//学校类型
				List<DataCommon> schooltype = new ArrayList<DataCommon>();
				for (SysCodelist sysCodelist : response.getSchoolType()) {
					DataCommon dataCommon = new DataCommon();
					dataCommon.setCode(sysCodelist.getCodevalue());
					dataCommon.setName(sysCodelist.getCodename());
					schooltype.add(dataCommon);
				}
				SharedPreferencesUtil.saveObject(context, SharedPreferencesUtil.name.SCHOOLTYPE, schooltype);
				
				// pd exists only if init(0) ran; the isFinishing check avoids dismissing a dialog
				// of an activity that is already closing.
				if (pd!=null && !((Activity) context).isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
				
				// Covers a location fix that arrived before the city list, when the listener
				// returned early without setting dwindex.
				if (dwcity!=null) {
					if (allCityList==null || allCityList.size()==0) {
						return;
					}else {
						boolean sure=false;
						for (int i = 0; i < allCityList.size(); i++) {
							if (allCityList.get(i).getName().equals(dwcity)) {
								sure=true;
								dwindex=i;
								break;
							}
						}
						if (sure) {
							currentcity_textview.setText(dwcity);
						}else {
							currentcity_textview.setText(getString(R.string.dw_false));
						}
					}
				}
				break;
				
			default:
				break;
			}
		}
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_create_group_select_city);
		context=this;
		
		type = getIntent().getStringExtra("type");
		members = getIntent().getStringArrayExtra("members");
		
		response = new GroupResponse();
		
		back_button = (LinearLayout) findViewById(R.id.back_button);
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		title_textview = (TextView) findViewById(R.id.title_textview);
		right_button = (Button) findViewById(R.id.right_button);
		right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
		rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);
		
		
		title_textview.setText(getString(R.string.choose_city));
		
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		allchoose = new ArrayList<String>();
		
		// Cached lists are read through the application instance; a missing entry becomes an empty
		// list just below, so later code may assume the lists are non-null.
		allCityList = (List<DataCommon>) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.ALLCITY);
		hotCityList = (List<DataCommon>) SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.HOTCITY);
		
		allCityList = allCityList==null ? new ArrayList<DataCommon>():allCityList;
		hotCityList = hotCityList==null ? new ArrayList<DataCommon>():hotCityList;

		//初始化listview
		listView = (ListView) findViewById(R.id.list);
		//listview加头部view
		headerView = LayoutInflater.from(this).inflate(R.layout.create_group_select_city_header, null);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);
		
		hotcity_linearLayout = (LinearLayout) headerView.findViewById(R.id.hotcity_linearLayout);
		currentcity_textview = (TextView) headerView.findViewById(R.id.currentcity_textview);
		
		currentcity_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dwindex != -1) {
					Intent intent;
					intent = new Intent(context,CreateGroupSelectSchoolActivity.class);
					intent.putExtra("city", allCityList.get(dwindex));
					// The whole GroupResponse goes along as "schooltype"; until a fetch succeeds
					// it is the empty object made above.
					intent.putExtra("schooltype", response);
					
					intent.putExtra("members", members);
					startActivityForResult(intent, 1);

				}
			}
		});
		
		setHotcity(hotCityList);
		
		
		
		//all city
        contactAdapter = new EmContactAdapter(this, 0,allCityList, 1);
		listView.setAdapter(contactAdapter);
		EaseSidebar sidebar =(EaseSidebar) findViewById(R.id.sidebar);
		sidebar.setListView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the header row gives a null item, since addHeaderView was called without
				// data, so only city rows open the school screen.
				if (listView.getItemAtPosition(position) != null) {
					Intent intent;
					intent = new Intent(context,CreateGroupSelectSchoolActivity.class);
					intent.putExtra("city", (DataCommon)listView.getItemAtPosition(position));
					intent.putExtra("schooltype", response);
					
					intent.putExtra("members", members);
					startActivityForResult(intent, 1);
				}
			}
		});
		query = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);

		
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke hands the text to the adapter's filter, and the clear button
				// shows only while the text is non-empty.
				contactAdapter.getFilter().filter(s);
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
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
				query.getText().clear();
				hideSoftKeyboard();
			}
		});
		
		
		// A non-empty cache refreshes quietly with init(1); an empty one calls init(0), which
		// blocks the screen with a progress dialog.
		if (allCityList!=null && allCityList.size()!=0) {
			//取联网数据
			init(1);
		}else {
			//取联网数据
			init(0);
		}
		
		
		
		
		

		
		// 地区定位
				mLocationClient = new LocationClient(context); // 声明LocationClient类
				// Location starts last, after the header views and lists exist, because the
				// listener writes to currentcity_textview and reads allCityList.
				mLocationClient.registerLocationListener(myListener); // 注册监听函数
				setLocationOption();
				mLocationClient.start();// 开启定位
				
				
	}
	
	/**
	 * Builds rows of four from one inflated layout with four slots. For six cities, the row
	 * inflated at i=0 fills slots 0 to 3 and is added at i=3; the row inflated at i=4 fills slots
	 * 0 and 1 and is added at i=5, the last index; its slots 2 and 3 keep their layout defaults.
	 */
	public void setHotcity(List<DataCommon> hotCityList){
		hotcity_linearLayout.removeAllViews();
		LinearLayout linearLayout=null;
		for (int i= 0; i < hotCityList.size(); i++) {
			if (i==0 || i%4==0) {
				linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.create_group_select_city_header_adapter, null);
			}
			// Slot i%4 in the current row holds a RelativeLayout whose first child is the city's
			// TextView.
			RelativeLayout layout = (RelativeLayout) linearLayout.getChildAt(i%4);
			TextView textView =  (TextView) layout.getChildAt(0);
			textView.setText(hotCityList.get(i).getName());
			// The city travels as the view's tag, so one listener shape serves every slot.
			textView.setTag(hotCityList.get(i));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataCommon city = (DataCommon) v.getTag();
					Intent intent;
					intent = new Intent(context,CreateGroupSelectSchoolActivity.class);
					intent.putExtra("city", city);
					intent.putExtra("schooltype", response);
					intent.putExtra("members", members);
					startActivityForResult(intent, 1);

				}
			});
			// 每行4个城市，行满或到最后一个时加入
			if (i%4==3 || i==hotCityList.size()-1) {
				hotcity_linearLayout.addView(linearLayout);
			}
		}
	}
	
	
	
	
	
	
	/**
	 * console 0 shows a progress dialog first, and 1 fetches without one. The request runs on a
	 * new thread and reports only through mHandler messages, never touching views itself.
	 */
	protected void init(final int console) {
		if (console==0) {
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.wmloading));
			pd.show();
		}
		new Thread() {
			@Override
			public void run() {
				super.run();
				synchronized (response) {
					Map<String, String> urlParams = new HashMap<String, String>();
					CommonRequest request = new CommonRequest("App/QqEasemobController/getCityInfoList.json", urlParams, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
						if (response != null) {
							mHandler.sendEmptyMessage(MSG_SUCCESS);
						} else {
							// A null reply is replaced with an empty GroupResponse so the
							// "schooltype" extra still carries an object.
							response = new GroupResponse();
							mHandler.sendEmptyMessage(MSG_ERROR);
						}

					} catch (HttpApiException e) {
						e.printStackTrace();
						// On an HTTP failure the response field keeps its previous value and the
						// handler only shows a toast.
						mHandler.sendEmptyMessage(MSG_ERROR);
					}
				}
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location client started in onCreate, so it no longer answers this screen.
		mLocationClient.stop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A CREATEGROUPSUCCESS result from a screen started here closes this screen as well.
		switch (resultCode) {
			case CreateGroupActivity.CREATEGROUPSUCCESS:
				finish();
				break;
	
			default:
				break;
			}
	}
	
	
	
	
	
	
	
}

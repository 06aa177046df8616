/*
 * Lists the categories of one typeclass from the local database, setting the title and clearing a
 * red-point flag in shared preferences for classes "0" and "1". A worker thread reads the rows
 * into datalist1 and then signals mHandler, which copies them into the adapter's list. Tapping a
 * row opens PublicWelfareDetailActivity with that row's id and marks it read on another worker
 * thread, which then reloads the list through init().
 */
package com.prividor.qq.ui;

import android.app.ProgressDialog;
import android.content.Intent;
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

import com.easemob.easeui.adapter.PublicWelfareEntity;
import com.prividor.qq.R;
import com.prividor.qq.adapter.PublicWelfareAdapater;
import com.prividor.qq.db.PublicWelfareDao;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class PublicWelfareListActivity extends BaseActivity {
	private LinearLayout back_button;
	private ImageView back_imageview;
	private TextView title_textview;
	private Button right_button;
	private LinearLayout right_imagebutton;
	private ImageView rightimage_imageview;

	private GroupResponse response = new GroupResponse();

	public static PublicWelfareListActivity instance;

	public static final String TAG = "GroupsActivity";
	
	private PublicWelfareDao publicWelfareDao;

	private static final int MSG_SUCCESS = 1;

	private static final int MSG_ERROR = 0;

	private ProgressDialog pd;

	protected List<PublicWelfareEntity> datalist;
	
	/**
	 * Written by the init() worker and read by mHandler; the message is sent only after the
	 * assignment.
	 */
	private List<PublicWelfareEntity> datalist1;

	private ListView listView;
	
	private String typeclass;

	private PublicWelfareAdapater adapter;
	
    private List<String> homeworklist;
	/**
	 * Handles only MSG_SUCCESS, replacing the whole shown list with the latest query result.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				datalist.clear();
				datalist.addAll(datalist1);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_public_welfare_list);
		instance = this;
		typeclass = getIntent().getStringExtra("typeclass");
		back_button = (LinearLayout) findViewById(R.id.back_button);
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		title_textview = (TextView) findViewById(R.id.title_textview);
		right_button = (Button) findViewById(R.id.right_button);
		right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
		rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);
		// The typeclass extra selects the title and which red-point flag is reset to "0"; any
		// other value leaves both untouched.
		if(typeclass.equals("0")){
			SharedPreferencesUtil.saveObject(context, SharedPreferencesUtil.name.ISSHOWREDPOINT, "0");
			title_textview.setText(getString(R.string.gyh_item));	
		}else if(typeclass.equals("1")){
			SharedPreferencesUtil.saveObject(context, SharedPreferencesUtil.name.ISSHOWREDPOINTSCHOLL, "0");
			title_textview.setText(getString(R.string.xyh_item));	
		}
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		publicWelfareDao = new PublicWelfareDao(this);
		listView = (ListView) findViewById(R.id.list);
		datalist = new ArrayList<PublicWelfareEntity>();
		adapter = new PublicWelfareAdapater(context, 1, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PublicWelfareEntity publicWelfareEntity = (PublicWelfareEntity) listView.getItemAtPosition(position);
				startActivity(new Intent(context, PublicWelfareDetailActivity.class).putExtra("publicwelfareid", publicWelfareEntity.getPublicwelfareid()));
				// Called after the detail screen is started, so the read update runs while that
				// screen opens.
				setRead(publicWelfareEntity.getPublicwelfareid());
			}
		});
		init();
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

	protected void init() {
		new Thread() {
			public void run() {
				super.run();
                datalist1 = publicWelfareDao.getPublicWelfareEntityList(typeclass);
				mHandler.sendEmptyMessage(MSG_SUCCESS);
			}
		}.start();
	}
	
	protected void setRead(final String publicwelfareid) {
		new Thread() {
			public void run() {
				super.run();
                publicWelfareDao.updatePublicWelfareEntity(publicwelfareid);
                // Reloads from the database so the list reflects the updated read state; init()
                // starts yet another thread for the query.
                init();
			}
		}.start();
	}

}

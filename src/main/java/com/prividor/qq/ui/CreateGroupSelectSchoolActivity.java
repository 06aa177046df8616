/*
 * Shows a searchable, letter-indexed list of schools for one city and one school type, and offers
 * the school types as buttons in the list header. onCreate wires the views, reads the city, the
 * members and the stored school types, then calls init. init fetches the list on a background
 * thread and posts a message to mHandler, which rebuilds schoolList on the UI thread and refreshes
 * the adapter. The shared field index picks the school type both for each request and for the code
 * handed on when a school is chosen. HeaderItemClickListener changes index and reloads.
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
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.easeui.widget.EaseSidebar;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.adapter.EmContactAdapter;
import com.prividor.qq.domain.DataCommon;
import com.prividor.qq.entity.QqSchoolInfo;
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

/**
 * Lists schools for the city in the "city" extra, for the school type picked in the header.
 * Picking a school opens subject selection, and result CREATEGROUPSUCCESS from there closes this screen
 * too.
 */
public class CreateGroupSelectSchoolActivity extends BaseActivity {
	/**
	 * Message codes that the fetch thread posts and that mHandler switches on.
	 */
	private static final int MSG_ERROR = 0;
	private static final int MSG_SUCCESS = 1;
	private LinearLayout back_button;
	private LinearLayout right_imagebutton;
	private TextView title_textview;
	private Button right_button;
	private ImageView back_imageview;
	private ImageView rightimage_imageview;
	private List<String> allchoose;
	private ListView listView;
	private EmContactAdapter contactAdapter;
	private Context context;
	private ProgressDialog pd;
	private List<DataCommon> schooltype;
	private String type = "";
	private List<DataCommon> schoolList;
	/**
	 * Position in schooltype of the selected type, 0 until a header button is tapped; it is
	 * written on the UI thread and read by init's worker thread when that thread builds its
	 * request.
	 */
	private int index = 0;
	private List<Button> buttonList;
	private DataCommon city;
	/**
	 * The "members" string array from the launching intent; this screen only forwards it unchanged
	 * to subject selection.
	 */
	private String[] members;
	/**
	 * Starts non-null; init stores each reply here for the handler.
	 */
	private GroupResponse response = new GroupResponse();
	/**
	 * Monitor held for the whole of each fetch, so when several header taps start several threads,
	 * their requests and their writes to response run one after another.
	 */
	private final Object lock = new Object();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.em_activity_create_group_select_school);

		context = this;
		city = (DataCommon) getIntent().getSerializableExtra("city");
		members = getIntent().getStringArrayExtra("members");
		// Stored school types; the header loop and every request index into this list by position.
		schooltype = (List<DataCommon>) SharedPreferencesUtil.getObject(
				DemoApplication.getInstance(),
				SharedPreferencesUtil.name.SCHOOLTYPE);
		back_button = (LinearLayout) findViewById(R.id.back_button);
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		title_textview = (TextView) findViewById(R.id.title_textview);
		right_button = (Button) findViewById(R.id.right_button);
		right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
		rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);
		title_textview.setText(getString(R.string.choose_school));
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		allchoose = new ArrayList<String>();
		schoolList = new ArrayList<DataCommon>();
		((TextView) findViewById(R.id.createschool_button))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(context,
								CreateGroupCreateSchoolActivity.class)
								.putExtra("city", city));

					}
				});
		listView = (ListView) findViewById(R.id.list);
		View heardView = LayoutInflater.from(this).inflate(
				R.layout.create_group_select_school_header, null);
		View.OnClickListener click = new HeaderItemClickListener();
		heardView.findViewById(R.id.yey_button).setOnClickListener(click);
		heardView.findViewById(R.id.xx_button).setOnClickListener(click);
		heardView.findViewById(R.id.cz_button).setOnClickListener(click);
		heardView.findViewById(R.id.gz_button).setOnClickListener(click);
		heardView.findViewById(R.id.kz_button).setOnClickListener(click);
		listView.addHeaderView(heardView);
		buttonList = new ArrayList<Button>();
		// Show one header button per available school type
		for (int i = 0; i < schooltype.size(); i++) {
			switch (i) {
			case 0:
				buttonList.add((Button)heardView.findViewById(R.id.gz_button));
				((LinearLayout)((Button)heardView.findViewById(R.id.gz_button)).getParent()).setVisibility(View.VISIBLE);
				break;
			case 1:
				buttonList.add((Button)heardView.findViewById(R.id.cz_button));
				((LinearLayout)((Button)heardView.findViewById(R.id.cz_button)).getParent()).setVisibility(View.VISIBLE);
				break;
			case 2:
				buttonList.add((Button)heardView.findViewById(R.id.xx_button));
				((LinearLayout)((Button)heardView.findViewById(R.id.xx_button)).getParent()).setVisibility(View.VISIBLE);
				break;
			case 3:
				buttonList.add((Button)heardView.findViewById(R.id.yey_button));
				((LinearLayout)((Button)heardView.findViewById(R.id.yey_button)).getParent()).setVisibility(View.VISIBLE);
				break;
			case 4:
				buttonList.add((Button)heardView.findViewById(R.id.kz_button));
				((LinearLayout)((Button)heardView.findViewById(R.id.kz_button)).getParent()).setVisibility(View.VISIBLE);
				break;
			}
		}
		((TextView)heardView.findViewById(R.id.currentcity_textview)).setText(city.getName());
		// The adapter is built over schoolList itself, so the handler refills that list in place
		// rather than assigning a new one.
		contactAdapter = new EmContactAdapter(this, 0, schoolList, 1);
		listView.setAdapter(contactAdapter);
		EaseSidebar sidebar = (EaseSidebar) findViewById(R.id.sidebar);
		sidebar.setListView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row added with addHeaderView has no school, so a tap on it is ignored.
				if (listView.getItemAtPosition(position) != null) {
					// The type code is read from index at tap time, that is, the type last chosen
					// in the header. onActivityResult looks only at the result code, not at
					// request code 1.
					startActivityForResult(new Intent(context, CreateGroupSelectSubjectActivity.class)
					.putExtra("school",
							(DataCommon) listView.getItemAtPosition(position))
					.putExtra("schooltype", schooltype.get(index).getCode())
					.putExtra("city", city).putExtra("members", members),1);
				}
			}
		});

		query = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The adapter's filter runs on every text change, and it also receives empty text
				// when the box is cleared by the clear button or by a header tap.
				contactAdapter.getFilter().filter(s);
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with empty text, which hides this button
				// and refilters the list.
				query.getText().clear();
				hideSoftKeyboard();
			}
		});
		init();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pass the finished result back up and close this screen
		if(resultCode==CreateGroupActivity.CREATEGROUPSUCCESS){
			setResult(CreateGroupActivity.CREATEGROUPSUCCESS);
			finish();
		}
	}
	protected EditText query;
	protected ImageButton clearSearch;


	protected void init() {
		// Each call creates and shows a new dialog, and pd is left pointing at the newest one,
		// which is the one the handler dismisses.
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.wmloading));
		pd.show();
		new Thread() {
			public void run() {
				super.run();
				synchronized (lock) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("city", city.getCode());
					// index is read here on the worker thread once it holds lock, not at the
					// moment init is called.
					map.put("schooltype", schooltype.get(index).getCode());
					CommonRequest request = new CommonRequest(
							"App/QqEasemobController/getSchoolListByCityAndType.json",
							map, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						// On a null reply, response is reset to an empty object, so the field
						// stays non-null.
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
			};
		}.start();

	}
	/**
	 * Created while the activity is being constructed, so it binds to the main looper, and its
	 * messages are handled on the UI thread, where schoolList and the adapter are safe to change.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ERROR:
				// The dialog is dismissed only while the activity is not finishing and the dialog
				// is still showing; the toast appears in every case.
				if (pd != null && !((Activity) context).isFinishing()
						&& pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				break;
			case MSG_SUCCESS:
				// The list is cleared first, so a reply whose school list is null leaves it empty
				// rather than keeping the previous type's schools.
				schoolList.clear();
				if (response.getSchoolList()!=null) {
					for (QqSchoolInfo s : response.getSchoolList()) {
						DataCommon d = new DataCommon();
						d.setName(s.getSchoolname());
						// Each QqSchoolInfo becomes a DataCommon with its name, its id as the code
						// and its first letter as the initial, which the sort below depends on.
						d.setCode(s.getId());
						d.setInitialLetter(s.getFirstletter());
						schoolList.add(d);
					}
				}
				// Sort by initial letter, then by name; "#" goes last
				Collections.sort(schoolList, new Comparator<DataCommon>() {
					@Override
					public int compare(DataCommon lhs, DataCommon rhs) {
						// For example, initials "#" and "A" give 1, so the "#" row goes after;
						// "B"/"Apple" and "B"/"Bean" share an initial, so their names decide and
						// Apple comes first; "C" and "A" fall through to letter order, which puts
						// A before C.
						return lhs.getInitialLetter().equals(
								rhs.getInitialLetter()) ? lhs.getName()
								.compareTo(rhs.getName()) :
								"#".equals(lhs.getInitialLetter()) ? 1 :
									"#".equals(rhs.getInitialLetter()) ? -1 :
										lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
					}
				});
				// Refreshes the views after the in-place sort, so the rows appear in sorted order.
				contactAdapter.notifyDataSetChanged();
				if (pd != null && !((Activity) context).isFinishing()
						&& pd.isShowing()) {
					pd.dismiss();
				}
				break;

			}
		};
	};

	protected class HeaderItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// index is reset first, so an unknown view id falls to the default case and selects
			// the first type.
			index=0;
			switch (v.getId()) {
			case R.id.gz_button:
				index=0;
				break;
			case R.id.cz_button:
				index=1;
				break;
			case R.id.xx_button:
				index=2;
				break;
			case R.id.yey_button:
				index=3;
				break;
			case R.id.kz_button:
				index=4;
				break;

			default:
				break;
			}
			// buttonList holds only the visible buttons, in index order, so the button at index
			// gets the selected background and white text and every other button gets the plain
			// style.
			for (int i = 0; i < buttonList.size(); i++) {
				if(i==index){
					buttonList.get(i).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.textview_border2));
					buttonList.get(i).setTextColor(
									getResources().getColor(R.color.c_ffffff));
				}else{
					buttonList.get(i).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.textview_border1));
					buttonList.get(i).setTextColor(
									getResources().getColor(R.color.c_666666));
				}
			}
			// Clearing the search box refilters with empty text and hides the clear button before
			// init shows a new dialog and fetches the schools for the newly chosen type.
			query.getText().clear();
			hideSoftKeyboard();
			init();
		}

	}
}

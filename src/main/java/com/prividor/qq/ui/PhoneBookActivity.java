/*
 * Shows the phone book screen, which lists the device contacts that the server reports as
 * registered. On create, a list cached in shared preferences is shown at once if it has entries;
 * either way, a worker thread then reads every phone number from the device contacts provider. The
 * handler sends those numbers to the server in batches of 200, starting each batch only after the
 * previous reply arrives. Replies are gathered until the last batch, then turned into sorted
 * entries that are cached and shown. Worker threads reach the UI only through mHandler messages,
 * but they share the contact lists and the response field with it.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.easemob.easeui.adapter.PublicWelfareEntity;
import com.easemob.easeui.widget.EaseSidebar;
import com.prividor.qq.R;
import com.prividor.qq.adapter.EmContactAdapter;
import com.prividor.qq.domain.DataCommon;
import com.prividor.qq.entity.QqUserInfoDTO;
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
 * 通讯录
 */
public class PhoneBookActivity extends BaseActivity {
	public static final String TAG = "PhoneBookActivity";
	private GroupResponse response = new GroupResponse();
	Context mContext = null;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected EditText query;
	protected ImageButton clearSearch;
	private ProgressDialog pd;
	/**
	 * Filled with raw device contacts by testReadAllContacts, then replaced on MSG_SUCCESS by the
	 * server matches.
	 */
	protected List<PublicWelfareEntity> datalist;
	private EmContactAdapter contactAdapter;
	private ListView listView;


	private LinearLayout back_button;
	private Button right_button;
	private LinearLayout right_imagebutton;
	private ImageView back_imageview;
	private TextView title_textview;
	private ImageView rightimage_imageview;
	private List<DataCommon> datacommonlist = new ArrayList<DataCommon>();
	/**
	 * Backing list of the adapter; it is refilled only as a whole copy, so the adapter never sees
	 * a half-built list.
	 */
	private List<DataCommon> datacommonlist1 = new ArrayList<DataCommon>();
	private List<String> homeworklist;


	private static final int MSG_ERROR = 0;
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_EMPTY = 2;
	private static final int MSG_QUERY = 3;
	private static final int MSG_CONSOLE = 4;


	/**
	 * Gathers the matches of every batch until the last reply, then becomes the list of the final
	 * response.
	 */
	private List<QqUserInfoDTO> qqUserInfoDTOLisy = new ArrayList<>();

	/**
	 * Number of 200-entry batches, and the 1-based batch being sent; MSG_CONSOLE stops once they
	 * are equal.
	 */
	private int requestcount = 0;
	private int requestindex = 1;
	public static PhoneBookActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_phone_book);
		// Published statically so other code can reach the live screen; onDestroy clears it.
		instance = this;
		mContext = this;
		back_button = (LinearLayout) this.findViewById(R.id.back_button);
		back_imageview = (ImageView) this.findViewById(R.id.back_imageview);
		title_textview = (TextView) this.findViewById(R.id.title_textview);
		right_button = (Button) this.findViewById(R.id.right_button);
		right_imagebutton = (LinearLayout) this.findViewById(R.id.right_imagebutton);
		rightimage_imageview = (ImageView) this.findViewById(R.id.rightimage_imageview);
		title_textview.setText(getString(R.string.phonebook));
		listView = (ListView) findViewById(R.id.list);
		// The adapter shows datacommonlist1, not datacommonlist, so reading device contacts on a
		// worker thread does not change the visible rows.
		contactAdapter = new EmContactAdapter(this,0,datacommonlist1,3);
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DataCommon contact = (DataCommon) listView.getItemAtPosition(position);
				// The phone number is passed as the user id, so the chat details screen identifies
				// the contact by phone.
				startActivity(new Intent(context, SingleChatDetailsActivity.class)
						.putExtra("userid", contact.getPhone()).putExtra("type", SingleChatDetailsActivity.ADDRASSLIST));
			}
		});

		back_button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0){
				finish();
			}
		});


		query = (EditText) findViewById(R.id.query);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering is left to the adapter's filter, so each keystroke narrows the shown
				// rows without touching the backing list.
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


		((EaseSidebar) findViewById(R.id.sidebar)).setListView(listView);
		// A non-empty cache is shown at once and refreshed with console 1, which skips the
		// progress dialog; with no cache, console 0 shows a blocking dialog.
		List<DataCommon> list = (List<DataCommon>) SharedPreferencesUtil.getObject(this, SharedPreferencesUtil.name.PHONECONTACTS);
		if(list != null && list.size() != 0){
			datacommonlist1.addAll(list);
			contactAdapter.notifyDataSetChanged();
			getContacts(1);
		}else{
			getContacts(0);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	//获取通讯录
    protected void getContacts(final int console){
		// Only the first load with nothing to show gets a progress dialog; the handler dismisses
		// it on success, empty or error.
		if(console == 0){
			pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.get_phone_num));
			pd.show();
		}
        new Thread(){
            @Override
            public void run() {
                super.run();
                testReadAllContacts();
				// Posted only after all contacts are read, so MSG_QUERY counts the complete list.
				mHandler.sendEmptyMessage(MSG_QUERY);

            }
        }.start();
    }

	//手机号码核对
	protected void query(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				synchronized (response) {
					/**获取通讯录列表**/
					String firendphone = "";
					String firendname = "";
					for(int i=0;i<datacommonlist.size();i++){
						// Takes the window for the current batch: with requestindex 2 that is
						// entries 200 to 399.
						if(i < requestindex*200 && i >= (requestindex - 1)*200){
							firendphone = firendphone+datacommonlist.get(i).getPhone()+",";
							firendname = firendname+datacommonlist.get(i).getName()+",";
						}
					}

					if(firendphone.equals("")){
						mHandler.sendEmptyMessage(MSG_EMPTY);
					}else{
						// Drops the trailing comma, so 3 phones become "a,b,c" and line up index
						// by index with the names string.
						firendphone = firendphone.substring(0,firendphone.length()-1);
						firendname = firendname.substring(0,firendname.length()-1);
						Map<String, String> params = new HashMap<String, String>();
						params.put("firendphone", firendphone);
						params.put("firendname", firendname);
						CommonRequest request = new CommonRequest("App/QqEasemobController/queryRegistMemeberByPhone.json", params, GroupResponse.class);
						try {
							// A null reply resets response to an empty object so later handler
							// code can still call its getters.
							response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
							if (response != null) {
								mHandler.sendEmptyMessage(MSG_CONSOLE);
							}else{
								response = new GroupResponse();
								mHandler.sendEmptyMessage(MSG_ERROR);
							}
						} catch (HttpApiException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(MSG_ERROR);
						}
					}
				}
			}
		}.start();
	};


	//页面刷新
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				//通讯录查询请求出错
				case MSG_ERROR:
					if (pd != null&&! ((Activity) context).isFinishing()&&pd.isShowing()) {
						pd.dismiss();
					}
					Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
					break;
				case MSG_SUCCESS:
					// A reply with no matches dismisses the dialog and reports that no friend is
					// registered, leaving the cache and the shown list as they were.
					if(response.getQqUserInfoDTOList() != null && response.getQqUserInfoDTOList().size() != 0){
						// The device contacts are discarded here; from now on the list holds only
						// server matches, named by nickname with the server's first letter.
						datacommonlist.clear();
						for(QqUserInfoDTO qqUserInfoDTO:response.getQqUserInfoDTOList()){
							DataCommon dataCommon = new DataCommon();
							dataCommon.setName(qqUserInfoDTO.getNickname());
							dataCommon.setPhone(qqUserInfoDTO.getPhonenum());
							dataCommon.setInitialLetter(qqUserInfoDTO.getFirstletter());
							datacommonlist.add(dataCommon);
						}
						Collections.sort(datacommonlist, new Comparator<DataCommon>() {
							@Override
							public int compare(DataCommon lhs, DataCommon rhs) {
								// Same letter orders by name; otherwise "#" sorts after every
								// letter, so "#" versus "B" gives 1 and "#" rows end up at the
								// bottom as the sidebar expects.
								if(lhs.getInitialLetter().equals(rhs.getInitialLetter())){
									return lhs.getName().compareTo(rhs.getName());
								}else{
									if("#".equals(lhs.getInitialLetter())){
										return 1;
									}else if("#".equals(rhs.getInitialLetter())){
										return -1;
									}
									return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
								}
							}
						});
						// Cached so the next onCreate can show this sorted list before the refresh
						// finishes.
						SharedPreferencesUtil.saveObject(context, SharedPreferencesUtil.name.PHONECONTACTS,datacommonlist );
						datacommonlist1.clear();
						datacommonlist1.addAll(datacommonlist);
						contactAdapter.notifyDataSetChanged();
						if (pd!=null&&pd.isShowing()) {
							pd.dismiss();
						}
					}else{
						if (pd!=null&&pd.isShowing()) {
							pd.dismiss();
						}
						showMessage(getString(R.string.unfind_firend_regist));
					}
					break;
				case MSG_EMPTY:
					showMessage(getString(R.string.unfind_firend));
					if (pd!=null&& !((Activity) context).isFinishing()&&pd.isShowing()) {
						pd.dismiss();
					}
					break;
				case MSG_QUERY:
					// Rounds up so a partial last batch counts: 450 contacts give ceil(2.25) = 3
					// requests, and 0 contacts give 0 while query still sends MSG_EMPTY.
					requestcount =  (int) Math.ceil(datacommonlist.size()/200.0);
					query();
					break;
				case MSG_CONSOLE:
					//将所有请求结果组合成一个list
					if(response.getQqUserInfoDTOList() != null && response.getQqUserInfoDTOList().size() > 0){
						qqUserInfoDTOLisy.addAll(response.getQqUserInfoDTOList());
					}
					// Batches run one at a time: each reply either ends the chain with MSG_SUCCESS
					// or advances requestindex and sends the next batch.
					if(requestcount == requestindex){
						response.setQqUserInfoDTOList(qqUserInfoDTOLisy);
						mHandler.sendEmptyMessage(MSG_SUCCESS);
					}else{
						requestindex++;
						query();
					}
					break;
				default:
					break;
			}
		}
	};



	/**
	 * Runs on the worker thread and appends to datacommonlist, one entry per phone number, so a
	 * contact with three numbers yields three entries sharing its name.
	 */
	public void testReadAllContacts(){
		String id = null;
		String name = null;
		String number = null;
		// 返回所有通讯人的对象
		Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null,null);
		int idindex = 0;
		int nameindex = 0;
		// Column indexes are looked up only when rows exist; with no rows the loop below does not
		// run, so the default 0 is never read.
		if(cursor.getCount() > 0){
			idindex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			nameindex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		}
		while (cursor.moveToNext()){
			id = cursor.getString(idindex);
			name = cursor.getString(nameindex);
			Cursor phoneCursor = null;
			try {
				// A second query per contact selects only the phone rows whose CONTACT_ID equals
				// this contact's id.
				phoneCursor = mContext.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
				int phoneindex = 0;
				if(phoneCursor.getCount()>0){
					phoneindex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				}
				while (phoneCursor.moveToNext()){
					number =phoneCursor.getString(phoneindex);
					DataCommon dataCommon = new DataCommon();
					// Spaces are removed from name and number, so a number stored as "138 0000
					// 0000" is sent in digit-only form.
					dataCommon.setName(name.replaceAll(" ", ""));
					dataCommon.setPhone(number.replaceAll(" ", ""));
					datacommonlist.add(dataCommon);

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(phoneCursor != null){
					phoneCursor.close();
				}
			}
		}
		if(cursor != null){
			cursor.close();
		}
	}

	/**
	 * Reads phone rows ordered by sort_key, each with its initial letter and contact id, but keeps
	 * only rows whose name is one of five fixed names.
	 */
	public ArrayList<DataCommon> getContact() {


		ArrayList<DataCommon> listMembers = new ArrayList<DataCommon>();
		try {
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;   //联系人的Uri

			Cursor cursor = context.getContentResolver().query(uri,
					new String[]{"display_name", "sort_key", "contact_id", "data1"},
					null, null, "sort_key");
			if (cursor.moveToFirst()) {
				do {
					DataCommon members = new DataCommon();
					String contact_phone = cursor.getString(cursor.getColumnIndex("data1"));
					String name = cursor.getString(0);
					// Column 1 is sort_key, as set by the projection order above.
					String sortKey = getSortKey(cursor.getString(1));
					int contact_id = cursor.getInt(cursor.getColumnIndex("contact_id"));
					members.setName(name);
					members.setInitialLetter(sortKey);
					members.setPhone(contact_phone);
					members.setCode(contact_id+"");
					if(name != null&&(name.equals("测试1")||name.equals("测试2")||name.equals("测试3")||name.equals("测试4")||name.equals("测试5"))){
						listMembers.add(members);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Clears the context field whether or not the query succeeded.
			context = null;
		}
		return listMembers;
	}
	/**
	 * Uppercases the first character and keeps it only if it is A to Z: "zhang" gives "Z" and
	 * "123" gives "#".
	 */
	private static String getSortKey(String sortKeyString) {
		String key = sortKeyString.substring(0, 1).toUpperCase();
		if (key.matches("[A-Z]")) {
			return key;
		}
		return "#";
	}




}

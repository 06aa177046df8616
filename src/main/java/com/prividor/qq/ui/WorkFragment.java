/*
 * Lists ExtraSysListDTO entries, and a tap on one opens its web page in QjActivity. onCreateView
 * first fills the list from the object cached under OA in SharedPreferencesUtil; only when that
 * cache is null or empty does it call init(0) to fetch the list on a worker thread. The worker
 * stores the result in the response field and posts MSG_SUCCESS or MSG_ERROR to mHandler, which
 * runs on the thread that created the fragment. On success the handler caches the list under OA,
 * refills extraSysListDTOList, which the adapter displays, and closes the progress dialog.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.adapter.OaAdapter;
import com.prividor.qq.entity.ExtraSysListDTO;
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

public class WorkFragment extends Fragment {
	private static final int MSG_ERROR = 0;
	private static final int MSG_SUCCESS = 1;
	private View view;
	private LinearLayout parent_linearlahyout;
	private ListView listview;
	private List<ExtraSysListDTO> extraSysListDTOList;
	private OaAdapter oaAdapter;
	private GroupResponse response = new GroupResponse();

	private ProgressDialog pd;
	private Context context;

	public WorkFragment(Context context) {
		this.context = context;
	}

	public WorkFragment() {
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Replaces any context passed to a constructor; mHandler later casts this to Activity to
		// call isFinishing.
		context = getActivity();
		view = inflater.inflate(R.layout.em_fragment_conversation_work,
				container, false);

		parent_linearlahyout = (LinearLayout) view
				.findViewById(R.id.parent_linearlahyout);
		listview = (ListView) view.findViewById(R.id.listview);

		extraSysListDTOList = (List<ExtraSysListDTO>) SharedPreferencesUtil
				.getObject(getActivity(), SharedPreferencesUtil.name.OA);
		if (extraSysListDTOList != null && extraSysListDTOList.size() > 0) {
			oaAdapter = new OaAdapter(context, 0, extraSysListDTOList);
			listview.setAdapter(oaAdapter);
		} else {
			// A fresh empty list handed to the adapter; the handler fills this same object in
			// place, so the reference must not be swapped for another list.
			extraSysListDTOList = new ArrayList<>();
			oaAdapter = new OaAdapter(context, 0, extraSysListDTOList);
			listview.setAdapter(oaAdapter);
			init(0);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				ExtraSysListDTO extraSysListDTO = (ExtraSysListDTO) listview
						.getItemAtPosition(position);
				QqUserInfo qquserinfo = (QqUserInfo) SharedPreferencesUtil
						.getObject(getActivity(),
								SharedPreferencesUtil.name.SYSUSERINFO);
				// The page URL is the item's url with "?id=" and the user id appended, e.g. url
				// "p" and userid "7" give "p?id=7"; a SYSUSERINFO object must already be cached,
				// because getUserid is called on it directly.
				startActivity(new Intent(getActivity(), QjActivity.class)
						.putExtra(
								"url",
								extraSysListDTO.getUrl() + "?id="
										+ qquserinfo.getUserid()).putExtra(
								"title", extraSysListDTO.getName()));
			}
		});

		return view;
	}

	/**
	 * console 0 shows a progress dialog before the fetch; any other value fetches without one, and
	 * pd keeps whatever it held before.
	 */
	protected void init(final int console) {
		if (console == 0) {
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getString(R.string.wmloading));
			pd.show();
		}
		new Thread() {
			public void run() {
				super.run();
				synchronized (response) {
					QqUserInfo userInfo = (QqUserInfo) SharedPreferencesUtil
							.getObject(DemoApplication.getInstance(),
									SharedPreferencesUtil.name.SYSUSERINFO);
					Map<String, String> params = new HashMap<String, String>();
					// The request sends an empty parameter map.
					CommonRequest request = new CommonRequest(
							"App/QqExternalController/queryextweblist.json",
							params, GroupResponse.class);
					try {
						response = (GroupResponse) DefaultHttpApiClient
								.getDefaulRestApiClient().execute(request);
						if (response != null) {
							mHandler.sendEmptyMessage(MSG_SUCCESS);
						} else {
							// A null result is replaced with an empty response, so the response
							// field is never left null.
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

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ERROR:
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				// pd is null unless init ran with console 0; the dismiss is also skipped once the
				// host activity is finishing.
				if (pd != null && !((Activity) context).isFinishing()
						&& pd.isShowing()) {
					pd.dismiss();
				}
				break;
			case MSG_SUCCESS:
				// A null or empty list leaves both the displayed rows and the OA cache unchanged;
				// only the dialog is closed.
				if (response.getExtraSysListDTOList() == null
						|| response.getExtraSysListDTOList().size() == 0) {

					if (pd != null && !((Activity) context).isFinishing()
							&& pd.isShowing()) {
						pd.dismiss();
					}
					break;
				}
				// Caching under OA lets the next onCreateView show these rows without calling
				// init.
				SharedPreferencesUtil.saveObject(context,
						SharedPreferencesUtil.name.OA,
						response.getExtraSysListDTOList());
				// Cleared and refilled in place because the adapter holds this exact list object.
				extraSysListDTOList.clear();
				extraSysListDTOList.addAll(response.getExtraSysListDTOList());
				oaAdapter.notifyDataSetChanged();

				if (pd != null && !((Activity) context).isFinishing()
						&& pd.isShowing()) {
					pd.dismiss();
				}
				break;
			}
		}
	};

}

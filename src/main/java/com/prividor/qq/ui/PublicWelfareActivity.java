/*
 * Shows a searchable list of news types for one category, chosen by the "typeclass" intent extra:
 * "0" and "1" each pick their own title and their own cached list. The cached list appears at
 * once, while a background thread fetches a fresh list from the server. The thread reports back
 * through mHandler, which refills the same list the adapter holds and saves it back to the cache.
 * Tapping an item opens its detail page and marks it read through PublicWelfareDao on another
 * thread.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.adapter.PublicWelfareAdapter;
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

public class PublicWelfareActivity extends BaseActivity {

    public static final String TAG = "GroupsActivity";
    private ListView listView;
    protected List<EsSpcNewsType> datalist;
    private List<String> homeworklist;
    private View progressBar;
    private PublicWelfareAdapter adapter;
    protected EditText query;
    protected ImageButton clearSearch;
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while this activity exists.
     */
    public static PublicWelfareActivity instance;
    private static final int MSG_ERROR = 0;
    private static final int MSG_SUCCESS = 1;
    private ProgressDialog pd;
    /**
     * Starts as an empty response so the worker thread has an object to synchronize on before the
     * first fetch finishes.
     */
    private GroupResponse response = new GroupResponse();
    private LinearLayout back_button;
    private ImageView back_imageview, rightimage_imageview;
    private TextView title_textview;
    private Button right_button;
    private LinearLayout right_imagebutton;
    private String typeclass;
    private PublicWelfareDao publicWelfareDao;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.em_activity_public_welfare);
        instance = this;
        // Required: a missing extra makes the equals calls below throw, and any value other than
        // "0" or "1" leaves the cache unread, so the list starts empty.
        typeclass = getIntent().getStringExtra("typeclass");
        publicWelfareDao = new PublicWelfareDao(this);
        back_button = (LinearLayout) findViewById(R.id.back_button);
        back_imageview = (ImageView) findViewById(R.id.back_imageview);
        title_textview = (TextView) findViewById(R.id.title_textview);
        right_button = (Button) findViewById(R.id.right_button);
        right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
        rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);
        back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.list);
        query = (EditText) findViewById(R.id.query);
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke; clearing the text sends an empty sequence,
                // which resets the filter.
                adapter.getFilter().filter(s);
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
                // Clearing fires onTextChanged with length 0, which also hides this button again.
                query.getText().clear();
                hideSoftKeyboard();
            }
        });
        if (typeclass.equals("0")) {
            title_textview.setText(getString(R.string.gyh_item));
            datalist = (List<EsSpcNewsType>) SharedPreferencesUtil.getObject(instance,
                    SharedPreferencesUtil.name.PUBLICWELFEARLIST);
        } else if (typeclass.equals("1")) {
            title_textview.setText(getString(R.string.xyh_item));
            datalist = (List<EsSpcNewsType>) SharedPreferencesUtil.getObject(instance,
                    SharedPreferencesUtil.name.SCHOOLPUBLICWELFEARLIST);
        }
        // The adapter keeps this exact list instance, so the refresh in mHandler must change it in
        // place rather than assign a new list.
        datalist = datalist == null ? new ArrayList<EsSpcNewsType>() : datalist;
        adapter = new PublicWelfareAdapter(context, 1, datalist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // open the detail page and mark the item as read
                EsSpcNewsType newsType = (EsSpcNewsType) listView.getItemAtPosition(position);
                startActivity(new Intent(context, PublicWelfareDetailActivity.class).putExtra("publicwelfareid",
                        newsType.getTypeid()));
                setRead(newsType.getTypeid());
            }
        });
        // Returning false lets the list still handle the touch for scrolling and clicks; the touch
        // only hides the keyboard on the way.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        && getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        // With nothing cached, init(0) shows a blocking progress dialog; with cached items,
        // init(1) refreshes silently behind the shown list.
        if (datalist == null || datalist.size() == 0) {
            init(0);
        } else {
            init(1);
        }
    }

    /**
     * The database update runs off the main thread, so the detail page may open before the item is
     * stored as read.
     */
    protected void setRead(final String publicwelfareid) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                publicWelfareDao.updatePublicWelfareEntity(publicwelfareid);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * An argument of 0 shows the progress dialog, and any other value skips it, leaving pd null
     * for the handler checks.
     */
    protected void init(int i) {
        if (i == 0) {
            pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.wmloading));
            pd.show();
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                synchronized (response) {
                    Map<String, String> param = new HashMap<String, String>();
                    // 当前用户id
                    param.put("processor.currentUserId",
                            ((QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
                                    SharedPreferencesUtil.name.SYSUSERINFO)).getUserid());
                    // For a typeclass other than "0" or "1", the request is sent with no typeclass
                    // parameter.
                    if (typeclass.equals("0")) {
                        param.put("esSpcNewsType.typeclass", "0");
                    } else if (typeclass.equals("1")) {
                        param.put("esSpcNewsType.typeclass", "1");
                    }
                    CommonRequest request = new CommonRequest(
                            "App/QqAssistantController/queryEsSpcNewsTypeList.json", param, GroupResponse.class);
                    try {
                        response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(
                                request);
                        // On success only a message is posted; the handler reads the new list from
                        // the response field on the main thread.
                        if (response != null) {
                            mHandler.sendEmptyMessage(MSG_SUCCESS);
                        } else {// 返回错误
                            // A null result is replaced by an empty response, so the field stays
                            // non-null for later reads.
                            response = new GroupResponse();
                            mHandler.sendEmptyMessage(MSG_ERROR);
                        }
                    } catch (HttpApiException e) {
                        e.printStackTrace();
                        // After a thrown exception the field keeps its previous response, and only
                        // the error message is posted.
                        mHandler.sendEmptyMessage(MSG_ERROR);
                    }
                }
            }
        }.start();
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch the adapter and views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    List<EsSpcNewsType> list = response.getEstNewsList();
                    // A null list from the server becomes empty, which clears the shown items
                    // instead of keeping stale ones.
                    list = list == null ? new ArrayList<EsSpcNewsType>() : response.getEstNewsList();
                    datalist.clear();
                    datalist.addAll(list);
                    adapter.notifyDataSetChanged();
                    // The saved list becomes the cached list read by onCreate next time, under the
                    // key for the same typeclass.
                    if (typeclass.equals("0")) {
                        SharedPreferencesUtil.saveObject(PublicWelfareActivity.this, SharedPreferencesUtil.name.PUBLICWELFEARLIST,
                                datalist);
                    } else if (typeclass.equals("1")) {
                        SharedPreferencesUtil.saveObject(PublicWelfareActivity.this, SharedPreferencesUtil.name.SCHOOLPUBLICWELFEARLIST,
                                datalist);
                    }
                    // The dialog exists only after init(0); the finishing check avoids dismissing
                    // a dialog whose window is going away.
                    if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {
                        pd.dismiss();
                    }
                    break;
                case MSG_ERROR:
                    if (pd != null && !((Activity) context).isFinishing() && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // The error toast appears whether or not a cached list is still shown, and the
                    // current items stay unchanged.
                    Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    };
}

/*
 * Shows a feed of circle posts. Cached moments from the application store are displayed first. A
 * background request then fetches the list from the server, and the result is saved back to the
 * store and bound to the adapter. Network work (list load, praise, comment) runs on new threads
 * that post their EsMyResponse to mHandler; that handler runs on the main thread, stores the reply
 * in the shared response field and clears mIsLoading. The status and circleId fields decide how a
 * list result is merged: "start" replaces the list and "up" appends after the last post. Praise
 * and comment results replace the single post at the index carried in the response's cNum.
 */
package com.prividor.qq.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.dto.QqEduCircleDTO;
import com.prividor.qq.entity.MomentItem;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.EsMyResponse;
import com.prividor.qq.utils.SharedPreferencesUtil;
import com.prividor.qq.view.friends.CommentDetailActivity;
import com.prividor.qq.view.friends.FirendsCircleAdapter;
import com.prividor.qq.view.friends.FirendsCircleList;
import com.prividor.qq.view.friends.TakeNewsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class QqCircleActivity extends BaseActivity {

    private LinearLayout back_button;
    private ImageView back_imageview;
    private TextView title_textview;
    private Button right_button;
    private LinearLayout right_imagebutton;
    private ImageView rightimage_imageview;

    private FirendsCircleList firendListView;
    private FirendsCircleAdapter adapter;

    private RelativeLayout add_comment_layout;
    private EditText comment_textview;
    private TextView comment_commit;
    private RelativeLayout root_layout;

    /**
     * Last reply delivered to mHandler, and bindData reads its list from here. An error message
     * sets it to null because empty messages carry no object.
     */
    private EsMyResponse response;
    /**
     * Backing list of the adapter. It is changed on the main thread by bindData and the handler,
     * and read by the worker threads in addLove and sendComment.
     */
    private List<QqEduCircleDTO> snsUserNewsDTO;

    /**
     * Guards the load-more trigger in the scroll listener. It is set when a request starts and
     * cleared when any message reaches mHandler.
     */
    private boolean mIsLoading = false;

    /**
     * Merge mode for the next list result: "start" clears and replaces, "up" appends, and any
     * other value leaves the list unchanged. It is reset to "start" after each bind, error or
     * empty result.
     */
    private String status = "";

    /**
     * Cursor sent as circleid. onCreate starts it at -10000, and getDataFromDb moves it to the id
     * of the last post shown.
     */
    private String circleId = "";

    private QqUserInfo sysUserInfo;

    private String stuid;

    private InputMethodManager imm;

    /**
     * Produces the current-time string handed to getAllMomentAfter in onCreate.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final int MSG_ERROR = 0;
    private static final int MSG_RESULT = 1;

    /**
     * Created as a field on the main thread, so handleMessage runs there and may touch views.
     * Message 0 is an error, 1 a list result, 2 a comment result and 3 a praise result.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 每条消息带着自己的返回结果，请求已结束
            response = (EsMyResponse) msg.obj;
            mIsLoading = false;
            switch (msg.what)
            {
                case MSG_ERROR:
                    Toast.makeText(QqCircleActivity.this, "网络错误,请稍后再试", Toast.LENGTH_LONG)
                            .show();
                    status = "start";
                    break;
                case MSG_RESULT:
                    // A non-empty list is cached and bound. An empty or missing list binds nothing
                    // and only resets the mode, so a load-more past the end of the feed leaves the
                    // rows as they are.
                    if(response != null && response.getSnsUserNewsList() != null && response.getSnsUserNewsList().size() > 0){
                        saveData(response.getSnsUserNewsList());
                    }else{
                        status = "start";
                    }
                    break;
                case 2:
                    if(response != null){
                        Toast.makeText(QqCircleActivity.this, "评论成功", Toast.LENGTH_LONG).show();
                        //清空数据
                        comment_textview.setText("");
                        // cNum is the row index the worker thread stamped on the result, so only
                        // that post is replaced with the server's updated copy.
                        snsUserNewsDTO.set(response.getcNum(), response.getCurrentCircle());
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    // A praise updates the row only when the server reports success through
                    // opflag; a failed praise changes nothing.
                    if(response != null && response.getOpflag()) {
                        snsUserNewsDTO.set(response.getcNum(), response.getCurrentCircle());
                        adapter.notifyDataSetChanged();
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
        setContentView(R.layout.qq_activity_circle);

        back_button = (LinearLayout) findViewById(R.id.back_button);
        back_imageview = (ImageView) findViewById(R.id.back_imageview);

        title_textview = (TextView) findViewById(R.id.title_textview);

        right_button = (Button) findViewById(R.id.right_button);
        right_imagebutton = (LinearLayout) findViewById(R.id.right_imagebutton);
        rightimage_imageview = (ImageView) findViewById(R.id.rightimage_imageview);

        title_textview.setText(getString(R.string.circle_of_friends));

        back_button.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });

        rightimage_imageview.setBackgroundResource(R.drawable.qq_write);
        right_imagebutton.setVisibility(View.VISIBLE);
        rightimage_imageview.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(QqCircleActivity.this, TakeNewsActivity.class);
                // Request code 1. onActivityResult reloads only when the posting screen returns
                // result code 4001.
                startActivityForResult(intent, 1);
            }
        });

        snsUserNewsDTO = new ArrayList<QqEduCircleDTO>();

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        firendListView = (FirendsCircleList) findViewById(R.id.firends_circle_list);
        add_comment_layout = (RelativeLayout) findViewById(R.id.add_comment_layout);
        comment_textview = (EditText) findViewById(R.id.comment_textview);
        comment_commit = (TextView) findViewById(R.id.comment_commit);
        root_layout = (RelativeLayout) findViewById(R.id.root_layout);

        // 读取已保存的登录用户信息
        sysUserInfo = (QqUserInfo) SharedPreferencesUtil.getObject(QqCircleActivity.this,
                "sysUserInfo");
        // Requires a stored user object. The id is read once here for addLove, while requestData
        // and sendComment read the user again on their own threads.
        stuid = sysUserInfo.getUserid();

        // Cached moments are shown before the network answers. Each stored JSON string is parsed
        // back into a QqEduCircleDTO, the reverse of what saveData writes.
        List<MomentItem> ms = DemoApplication.getInstance().getAllMomentAfter(sdf.format(new Date()), 10);
        if(ms != null && ms.size()>0){
            Gson gson = new Gson();
            for(MomentItem mi : ms){
                QqEduCircleDTO sun = gson.fromJson(mi.getJson(), QqEduCircleDTO.class);
                snsUserNewsDTO.add(sun);
            }
        }
        adapter = new FirendsCircleAdapter(snsUserNewsDTO, this);
        firendListView.setAdapter(adapter);
        firendListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 滑到底部时加载更多
                        if (!mIsLoading && view.getLastVisiblePosition() == view.getCount() - 1) {
                            getDataFromDb();
                        }
                        break;

                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        firendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                add_comment_layout.setVisibility(View.GONE);

                // 关闭键盘
                imm.hideSoftInputFromWindow(firendListView.getWindowToken(), 0);

                // The detail screen receives only the row position, as the "index" extra.
                startActivity(new Intent(QqCircleActivity.this, CommentDetailActivity.class).putExtra("index", position));
            }
        });
        firendListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (QqCircleActivity.this.imm.isActive()) {
                    QqCircleActivity.this.imm.hideSoftInputFromWindow(firendListView.getWindowToken(), 0);
                }
                // Returning false lets the list still scroll and take clicks after the keyboard is
                // hidden.
                return false;
            }
        });

        root_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(firendListView.getWindowToken(), 0);
                }

                return false;
            }
        });

        // The first load replaces the cached rows with the server list, using -10000 as its
        // cursor.
        status = "start";

        circleId = "-10000";
        // 到后台读取数据
        requestData();
    }

    /**
     * Sends a praise for the post at newsIndex on a background thread. The list's lock is held
     * while the post is read and the request runs, and the result goes to message 3 with the index
     * in cNum.
     */
    public void addLove(int newsIndex){

        new Thread() {
            @Override
            public void run() {
                super.run();
                synchronized(snsUserNewsDTO){
                    mIsLoading = true;
                    Map<String, String> params = new HashMap<String, String>();// 声明一个参数集合，并初始化
                    QqEduCircleDTO sun = snsUserNewsDTO.get(newsIndex);
                    params.put("qqEducirclePrasie.educircleid", sun.getEducircleid());
                    params.put("qqEducirclePrasie.userid", stuid);
                    params.put("qqEducirclePrasie.username", sun.getNikename());
                    CommonRequest request = new CommonRequest("App/QqEduCircleController/addNewPraise.json", params,
                            EsMyResponse.class);
                    try {
                        EsMyResponse result = (EsMyResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                        result.setcNum(newsIndex);
                        mHandler.obtainMessage(3, result).sendToTarget();
                    } catch (HttpApiException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MSG_ERROR);
                    }
                }
            }
        }.start();
    }

    /**
     * 评论某条说说
     *
     * @param index 说说位置
     * @param childPosition 被回复的评论位置，-1 表示直接评论
     */
    public void newComment(final int index, final int childPosition) {

        add_comment_layout.setVisibility(View.VISIBLE);

        comment_textview.setFocusable(true);
        comment_textview.requestFocus();
        // The 50-character cap is applied before the character filter below.
        comment_textview.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        // A new watcher is added on each call. It removes every character outside ASCII letters,
        // digits, underscore and the given CJK range, so "hi, 你好!" becomes "hi你好".
        comment_textview.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String reg = "[^a-zA-Z0-9\u4E00-\u9FA5_]";
                String str = comment_textview.getText().toString();
                String after = str.replaceAll(reg, "");

                // Rewrites only when something was stripped. setText fires this watcher again, but
                // the second pass finds nothing to remove, which ends the recursion.
                if (!str.equals(after)) {
                    //设置新的文本
                    comment_textview.setText(after);
                    //将光标移到末尾
                    comment_textview.setSelection(after.length());
                }
            }
        });

        // For a reply, the hint names the author of the comment at childPosition in this post's
        // comment list.
        if (childPosition != -1) {
            comment_textview.setHint("回复" + snsUserNewsDTO.get(index).getCommentList().get(childPosition).getUsername() + ":");
        } else {
            comment_textview.setHint("");
        }

        // Replaces any earlier click listener, so the button submits for the latest index and
        // childPosition. Blank or whitespace-only input is rejected with a toast and the panel
        // stays open.
        comment_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(comment_textview.getText().toString().trim())) {
                    add_comment_layout.setVisibility(View.GONE);
                    sendComment(index, childPosition);
                } else {
                    Toast.makeText(QqCircleActivity.this, "请输入评论内容", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Toggles the soft keyboard so that it appears for the focused comment field.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * 发送评论
     *
     * @param newsIndex
     * @param childPosition
     */
    void sendComment(final int newsIndex, final int childPosition) {

        imm.hideSoftInputFromWindow(firendListView.getWindowToken(), 0);

        new Thread() {
            @Override
            public void run() {
                super.run();
                // The comment text is read from the field on this worker thread, after the panel
                // was hidden and before the handler clears the field on success.
                mIsLoading = true;
                Map<String, String> params = new HashMap<String, String>();// 声明一个参数集合，并初始化
                QqEduCircleDTO sun = snsUserNewsDTO.get(newsIndex);
                QqUserInfo qquserinfo = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
                        SharedPreferencesUtil.name.SYSUSERINFO);
                params.put("qqEducircleComment.educircleid", sun.getEducircleid());
                params.put("qqEducircleComment.userid", qquserinfo.getUserid());
                try {
                    // The text is URL-encoded as UTF-8 before going into the params; if encoding
                    // throws, the content key is left out.
                    params.put("qqEducircleComment.content", URLEncoder.encode(comment_textview.getText().toString(), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put("qqEducircleComment.source", "android");
                params.put("qqEducircleComment.username", sun.getNikename());
                params.put("qqEducircleComment.uheadimg", sun.getHeadimg());
                // Reply fields are added only when answering a comment, and they are copied from
                // the target comment at childPosition.
                if (childPosition != -1) {
                    params.put("qqEducircleComment.replyname",
                            sun.getCommentList().get(childPosition).getUsername());
                    params.put("qqEducircleComment.replyid",
                            sun.getCommentList().get(childPosition).getUserid());
                    params.put("qqEducircleComment.rheadimg",
                            sun.getCommentList().get(childPosition).getUheadimg());
                }
                CommonRequest request = new CommonRequest("App/QqEduCircleController/addNewComment.json", params,
                        EsMyResponse.class);
                try {
                    EsMyResponse result = (EsMyResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                    result.setcNum(newsIndex);
                    // Message 2 replaces the post at newsIndex and empties the input field.
                    mHandler.obtainMessage(2, result).sendToTarget();
                } catch (HttpApiException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_ERROR);
                }
            }
        }.start();

    }


    /**
     * 请求后台数据
     */
    public void requestData() {
        // Set on the calling thread, so the scroll listener cannot start a second load before the
        // worker thread runs.
        mIsLoading = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                QqUserInfo sysUserInfo = (QqUserInfo) SharedPreferencesUtil.getObject(QqCircleActivity.this,
                        "sysUserInfo");
                String stuid = sysUserInfo.getUserid();

                // A TreeMap keeps the params sorted by key.
                Map<String, String> params = new TreeMap<String, String>();// 声明一个参数集合，并初始化
                // status and circleId are read when the thread runs, not when requestData is
                // called.
                params.put("status", status);
                params.put("circleid", circleId);
                params.put("processor.currentUserId", stuid);
                CommonRequest request = new CommonRequest("App/QqEduCircleController/eduCircleList.json", params,
                        EsMyResponse.class);
                try {
                    EsMyResponse result = (EsMyResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                    mHandler.obtainMessage(MSG_RESULT, result).sendToTarget();
                } catch (HttpApiException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_ERROR);
                }
            }
        }).start();
    }

    // 将获取的数据存入本地，再显示
    private void saveData(List<QqEduCircleDTO> snsUserNews) {
        // Each post is stored as its Gson JSON, with educircleid as id and ctime as business id,
        // so onCreate can parse it back on a later visit.
        for(QqEduCircleDTO adto : snsUserNews){
            Gson gson = new Gson();
            String ss = gson.toJson(adto);
            MomentItem m = new MomentItem();
            m.setJson(ss);
            m.setId(adto.getEducircleid());
            m.setBusinessId(adto.getCtime());
            DemoApplication.getInstance().saveMoment(m);
        }
        bindData();
    }

    /**
     * Merges the response's list into the adapter's list according to status, then resets status
     * so the next request defaults to replacing.
     */
    private void bindData() {
        // 判断按照何种方式显示
        if (status.equals("start")) {
            snsUserNewsDTO.clear();
            snsUserNewsDTO.addAll(response.getSnsUserNewsList());
        } else if (status.equals("up")) {
            snsUserNewsDTO.addAll(response.getSnsUserNewsList());
        }
        if (adapter == null) {
            firendListView.setAdapter(new FirendsCircleAdapter(snsUserNewsDTO, this));
        } else {
            adapter.notifyDataSetChanged();

        }
        status = "start";
    }

    /**
     * 从最后一条说说之后继续向后台请求数据
     */
    private void getDataFromDb() {
        status = "up";
        if(snsUserNewsDTO.size() >0)
            circleId = snsUserNewsDTO.get(snsUserNewsDTO.size() - 1).getEducircleid();
        //开始获取网络数据
        requestData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads with whatever status and circleId currently hold when the posting screen reports
        // 4001.
        if(resultCode == 4001){
            requestData();
        }
    }

    @Override
    public void back(View view) {
        // Closes the screen, the same as the back button's listener.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        firendListView.updataNewsCounts();
    }
}

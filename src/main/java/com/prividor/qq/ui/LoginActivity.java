/*
 * Logs a user in in two stages: first against the app's HTTP login API, then against the chat
 * service with the same phone and password. login validates the fields, shows a progress dialog
 * and runs both calls on a worker thread. The outcome reaches mHandler as MSG_ERROR, MSG_FAIL or
 * MSG_SUCCESS, and the handler reports it or moves on to MainActivity. Registration returns the
 * new phone and password through onActivityResult to prefill the form.
 */
package com.prividor.qq.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.db.DemoDBManager;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.EsMyResponse;
import com.prividor.qq.utils.Constants;
import com.prividor.qq.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
    /**
     * Request code that ties the register screen's result to the prefill in onActivityResult.
     */
    private static final int REQUEST_REGISTER = 1;
    /**
     * MSG_ERROR covers both a missing HTTP response and a chat-service login error; MSG_FAIL means
     * the server answered with opflag false.
     */
    private static final int MSG_ERROR = -1;
    private static final int MSG_FAIL = 0;
    private static final int MSG_SUCCESS = 1;

    private EditText usernameEditText;
    private EditText passwordEditText;
    private ProgressDialog pd;
    /**
     * Written by the worker thread before it posts MSG_FAIL, so the handler can show
     * getOpmessage().
     */
    private EsMyResponse response;

    /**
     * Bound to the thread that creates the activity, so the UI work after the background login
     * runs here; the dialog is dismissed first, whatever the outcome.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            switch (msg.what) {
                case MSG_ERROR:
                    showMessage("网络异常");
                    break;
                case MSG_FAIL:
                    showMessage(response.getOpmessage());
                    break;
                case MSG_SUCCESS:
                    // CREATECLASS is set to "1" only while it is missing, so a stored value is
                    // never overwritten on later logins.
                    if (SharedPreferencesUtil.getObject(context, SharedPreferencesUtil.name.CREATECLASS) == null) {
                        SharedPreferencesUtil.saveObject(context, SharedPreferencesUtil.name.CREATECLASS, "1");
                    }
                    // Starts the background fetch of the homework and notice group ids without
                    // waiting for it, so MainActivity may open before those ids are stored.
                    MainActivity.getGroupIdForPushInfo();
                    startActivity(new Intent(context, MainActivity.class));
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_login);
        usernameEditText = (EditText) findViewById(R.id.username);
        passwordEditText = (EditText) findViewById(R.id.password);
    }

    public void login(View view) {
        final String phone = usernameEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString().trim();
        // Phone is checked before password, so when both are blank only the user-name toast
        // appears.
        if (!isNotEmpty(phone)) {
            Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isNotEmpty(password)) {
            Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.Is_landing));
        pd.show();
        new Thread() {
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("qqUserInfo.account", phone);
                params.put("qqUserInfo.password", password);
                CommonRequest request = new CommonRequest(Constants.Api.Http.QQ_LOGIN, params, EsMyResponse.class);
                try {
                    response = (EsMyResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                } catch (HttpApiException e) {
                    e.printStackTrace();
                    // A HttpApiException is handled like a null response and ends in MSG_ERROR.
                    response = null;
                }
                if (response == null) {
                    mHandler.sendEmptyMessage(MSG_ERROR);
                } else if (!response.getOpflag()) {
                    mHandler.sendEmptyMessage(MSG_FAIL);
                } else {
                    // User info and identity are saved before the chat login, so they stay stored
                    // even if the chat login then fails.
                    SharedPreferencesUtil.saveObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.SYSUSERINFO, response.getQqUserInfo());
                    SharedPreferencesUtil.saveObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.USERIDENTITY, response.getUserIdentity());
                    // The chat-service login uses the same trimmed phone and password; its
                    // callback, not this thread, posts the final success or error.
                    EMChatManager.getInstance().login(phone, password, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            // 数据库文件按当前用户命名，登录后重新打开
                            DemoDBManager.getInstance().closeDB();
                            mHandler.sendEmptyMessage(MSG_SUCCESS);
                        }

                        @Override
                        public void onError(int code, String error) {
                            mHandler.sendEmptyMessage(MSG_ERROR);
                        }

                        @Override
                        public void onProgress(int progress, String status) {
                        }
                    });
                }
            }
        }.start();
    }

    public void register(View view) {
        startActivityForResult(new Intent(context, RegisterActivity.class), REQUEST_REGISTER);
    }

    public void forgetPassword(View view) {
        startActivity(new Intent(context, QqForgetpasswordActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful register result with data fills the fields; a cancelled registration
        // leaves what the user typed.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK && data != null) {
            usernameEditText.setText(data.getStringExtra("phone"));
            passwordEditText.setText(data.getStringExtra("password"));
        }
    }
}

/*
 * Lets a user set a new password for the phone number passed in the "phomenum" extra. The confirm
 * button's tag routes clicks through onClick, which validates both fields and then calls
 * executeeditpsd. That method shows a progress dialog and runs the reset request on a worker
 * thread, which stores the reply in the shared response field before sending MSG_CONFIRM or
 * MSG_ERROR. mHandler acts on the message only while progressShow is still true, so cancelling the
 * dialog discards the outcome without a toast or finish.
 */
package com.prividor.qq.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prividor.qq.R;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.EsMyResponse;

import java.util.HashMap;
import java.util.Map;

public class QqForgetpassword1Activity extends BaseActivity implements View.OnClickListener{

    private static final int MSG_ERROR = 0;
    private static final int MSG_CONFIRM = 1;
    private EditText password_edittext;
    private EditText confirmpassword_edittext;
    private TextView confirm_button;
    private String phomenum = "";
    private String password = "";
    /**
     * Cleared when the user cancels the dialog; mHandler checks it before dismissing or reporting
     * anything.
     */
    private boolean progressShow;
    private ProgressDialog pd;
    /**
     * Written by the worker thread before it sends MSG_CONFIRM and read by mHandler. init and the
     * null branch keep it non-null when getOpflag is called.
     */
    private EsMyResponse response;
    private static final int CLICK_CLOSE = 0;
    private static final int CLICK_CONFIRM = 1;
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(progressShow){
                pd.dismiss();
                switch(msg.what)
                {
                    case MSG_ERROR:
                        showMsg("网络错误");
                        break;
                    case MSG_CONFIRM:
                        // Success closes the screen; failure keeps it open so the user can try
                        // again.
                        if(response.getOpflag()){
                            showMsg("更改成功");
                            finish();

                        }else{
                            showMsg("更改失败");
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        phomenum = getIntent().getStringExtra("phomenum");
        init();
    }

    private void init() {
        setContentView(R.layout.qq_activity_forgetpassword1);
        password_edittext = (EditText) findViewById(R.id.password_edittext);
        confirmpassword_edittext = (EditText) findViewById(R.id.confirmpassword_edittext);
        confirm_button = (TextView) findViewById(R.id.confirm_button);
        response = new EsMyResponse();

        confirm_button.setTag(CLICK_CONFIRM);
        confirm_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each click is routed by the integer tag set on the view in init.
        String tag = String.valueOf(v.getTag());
        int tagint = Integer.parseInt(tag);
        switch(tagint){
            case CLICK_CLOSE:
                finish();
                break;
            case CLICK_CONFIRM:
                String password1 = password_edittext.getText().toString().trim();
                String confirmpassword = confirmpassword_edittext.getText().toString().trim();
                // Checks run in order and stop at the first failure. For example, "12345" passes
                // the empty check and fails the six-character minimum. Both values are trimmed, so
                // surrounding spaces neither count toward the length nor cause a mismatch.
                if(password1.length() == 0){
                    showMsg("请输入密码");
                    break;
                }
                if(password1.length()<6){
                    showMsg("密码不能小于6位");
                    break;
                }
                if(confirmpassword.length() == 0){
                    showMsg("请输入确认密码");
                    break;
                }
                if(confirmpassword.length()<6){
                    showMsg("确认密码不能小于6位");
                    break;
                }
                if(!password1.equals(confirmpassword)){
                    showMsg("两次密码输入不一致");
                    break;
                }
                // Stored in a field so the worker thread in executeeditpsd can read it.
                password = password1;
                executeeditpsd();
                break;
            default:
                break;
        }
    }

    protected void executeeditpsd() {
        progressShow = true;
        pd = new ProgressDialog(QqForgetpassword1Activity.this);
        // Touches outside the dialog are ignored, but a back-press still cancels it and clears
        // progressShow.
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }
        });
        pd.setMessage(getString(R.string.loading));
        pd.show();
        new Thread() {
            public void run() {
                super.run();

                Map<String, String> params = new HashMap<String, String>();// 声明一个参数集合，并初始化
                params.put("qqUserInfo.phonenum", phomenum);
                params.put("qqUserInfo.password", password);
                CommonRequest request = new CommonRequest("App/QqUserInfoController/resetPassword.json", params,
                        EsMyResponse.class);
                try {
                    response = (EsMyResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);

                    if (response != null) {
                        mHandler.sendEmptyMessage(MSG_CONFIRM);
                    } else {
                        response = new EsMyResponse();
                        mHandler.sendEmptyMessage(MSG_ERROR);
                    }
                } catch (HttpApiException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_ERROR);
                }

            }
        }.start();

    }

    private void showMsg(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();

    }

}

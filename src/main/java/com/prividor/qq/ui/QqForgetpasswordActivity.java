/*
 * Runs the first step of password recovery. The user enters a phone number, requests a
 * verification code, then submits that code to be checked before moving on to
 * QqForgetpassword1Activity with the number. Both network calls run on background threads and
 * report back only through mHandler as integer message codes, so all dialogs, view changes and
 * navigation happen on the main thread. The response, phomenum and validatecode fields are shared
 * between those threads and the handler. A second Handler drives a 60-second countdown after a
 * code is sent, and during it isgetvalidate blocks new requests.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class QqForgetpasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Click codes are stored as view tags and read back in onClick; init assigns only
     * CLICK_GETVALIDATE and CLICK_NEXT to views.
     */
    private static final int CLICK_GETVALIDATE = 1;
    private static final int CLICK_NEXT = 2;
    private static final int CLICK_CLOSE = 3;
    private static final int CLICK_LOGIN = 4;
    private static final int CLICK_CLEAR = 5;

    /**
     * These are the what-codes the worker threads send. The handler also reacts to 30, sent when
     * the server rejects the code, and to 100000, sent when the code request comes back with
     * opflag false.
     */
    private static final int MSG_ERROR = 0;
    private static final int MSG_VALIDATE = 1;
    private static final int MSG_NEXT = 2;
    private static final int MSG_UPDATE = 3;

    private String phomenum = "";
    private String validatecode = "";
    /**
     * Seconds left before another code may be requested. The countdown runnable decrements it, and
     * the handler resets it to 60 once it drops below zero.
     */
    private int timer = 60;
    private Boolean isgetvalidate = false;              //是否获取验证码
    /**
     * Set before validate starts a request and cleared by the handler on every message, including
     * countdown ticks.
     */
    private Boolean isclick = false;                    //获取验证码

    private EditText phonenum_edittext;
    private EditText verificationcode_edittext;
    private TextView getverificationcode_button;
    private TextView next_button;
    private EsMyResponse response;
    private ProgressDialog pd;
    /**
     * Set whenever a dialog is shown and cleared if the user cancels the code-request dialog;
     * while it is false the handler ignores every message, countdown ticks included.
     */
    private boolean progressShow;

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            isclick = false;
            if (progressShow) {
                pd.dismiss();
                switch (msg.what) {
                    case MSG_ERROR:
                        showMsg("网络错误");
                        break;
                    case MSG_VALIDATE:
                        // The first tick runs one second later; setting isgetvalidate keeps
                        // onClick from requesting another code until the countdown ends.
                        handler.postDelayed(runnable, 1000);
                        isgetvalidate = true;
                        break;
                    case MSG_NEXT:
                        Intent intent = new Intent();
                        intent.setClass(QqForgetpasswordActivity.this, QqForgetpassword1Activity.class);
                        intent.putExtra("phomenum", phomenum);
                        startActivity(intent);
                        // Finishing here means the next screen does not return to this one.
                        finish();
                        break;
                    case MSG_UPDATE:
                        // Traced from timer = 60: the first tick shows 59 and the last shown value
                        // is 0. The tick that brings timer to -1 restores the button text and
                        // removes the runnable, which has already re-posted itself.
                        if (timer >= 0) {
                            getverificationcode_button.setText(timer + "秒后重新获取");
                            getverificationcode_button.setBackgroundDrawable(null);
                        } else {
                            isgetvalidate = false;
                            handler.removeCallbacks(runnable);
                            timer = 60;
                            validatecode = "";
                            getverificationcode_button.setText("获取验证码");
                        }
                        break;
                    case 30:
                        // Reached when the check thread got opflag false for the submitted code.
                        if (pd != null && !((Activity) context).isFinishing()) {
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        }
                        Toast.makeText(QqForgetpasswordActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
                        break;
                    case 100000:
                        // Shows the server's own message for a refused code request.
                        showMsg(response.getOpmessage());
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init() {
        setContentView(R.layout.qq_activity_forgetpassword);
        phonenum_edittext = (EditText) findViewById(R.id.phonenum_edittext);
        verificationcode_edittext = (EditText) findViewById(R.id.verificationcode_edittext);
        getverificationcode_button = (TextView) findViewById(R.id.getverificationcode_button);
        next_button = (TextView) findViewById(R.id.next_button);

        response = new EsMyResponse();

        // Tags tie each button to a click code, so a single onClick dispatches on them.
        getverificationcode_button.setTag(CLICK_GETVALIDATE);
        getverificationcode_button.setOnClickListener(this);
        next_button.setTag(CLICK_NEXT);
        next_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every view routed here must carry an integer tag, or the parse throws.
        String tag = String.valueOf(v.getTag());
        int tagint = Integer.parseInt(tag);
        switch (tagint) {
            case CLICK_GETVALIDATE:
                final String phonenumstr = phonenum_edittext.getText().toString().trim();
                // Eleven digits, starting with 1 and then 3, 5 or 8: "13812345678" matches, while
                // "12812345678" and "1381234567" do not.
                String testR = "[1][358]\\d{9}";
                // Clicks are ignored while a request is pending or the countdown is running.
                if (!isclick && !isgetvalidate) {
                    if (!phonenumstr.matches(testR)) {
                        showMsg("请输入正确的手机号码");
                        return;
                    }
                    // The background thread in validate reads phomenum, so it is set before that
                    // call.
                    phomenum = phonenumstr;
                    isclick = true;
                    validate();
                }

                break;
            case CLICK_NEXT:

                final String phonenumstr1 = phonenum_edittext.getText().toString().trim();
                String testR1 = "[1][358]\\d{9}";
                if (!(phonenumstr1.matches(testR1))) {
                    showMsg("请输入正确的手机号码");
                    return;
                }

                final String verificationcode = verificationcode_edittext.getText().toString().trim();

                // An empty code and a short code get separate messages; for example, "123" has
                // length 3 and fails the four-character check.
                if (verificationcode.length() == 0) {
                    showMsg("请输入验证码");
                    return;
                }
                if (verificationcode.length() < 4) {
                    showMsg("验证码不能小于4位");
                    return;
                }

                // Overwritten so that the check and the next screen both use the number currently
                // in the field.
                phomenum = phonenumstr1;
                progressShow = true;
                pd = new ProgressDialog(this);
                pd.setMessage(getResources().getString(R.string.Is_the_yz));
                pd.show();

                // The check runs off the main thread; its outcome reaches mHandler only as
                // MSG_ERROR, MSG_NEXT or 30.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("qqUserInfo.phonenum", phomenum);
                        params.put("qqUserInfo.vericode", verificationcode);
                        CommonRequest request = new CommonRequest("App/QqUserInfoController/checkvericode.json", params, EsMyResponse.class);
                        try {
                            response = (EsMyResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                            // A null result is treated the same as a thrown HttpApiException.
                            if (response == null) {
                                mHandler.sendEmptyMessage(MSG_ERROR);
                            } else {
                                //true
                                if (response.getOpflag()) {
                                    mHandler.sendEmptyMessage(MSG_NEXT);
                                }
                                //false
                                else {
                                    mHandler.sendEmptyMessage(30);
                                }
                            }
                        } catch (HttpApiException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(MSG_ERROR);
                        }
                    }
                }).start();

                break;
            case CLICK_CLOSE:
                finish();
                break;
            case CLICK_LOGIN:
                finish();
                break;
            case CLICK_CLEAR:
                phonenum_edittext.setText("");
                break;
        }
    }


    /**
     * 把手机号发送给后台，获取找回密码的验证码
     */
    protected void validate() {

        // Only this dialog has a cancel listener, and cancelling it makes mHandler drop later
        // results.
        progressShow = true;
        pd = new ProgressDialog(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                progressShow = false;
            }
        });
        pd.setMessage(getString(R.string.loading));
        pd.show();

        new Thread() {
            public void run() {
                super.run();
                Map<String, String> params = new HashMap<String, String>();
                params.put("phonenum", phomenum);
                CommonRequest request = new CommonRequest("App/QqUserInfoController/getPasswordVerificationCode.json", params, EsMyResponse.class);
                // Cleared before the call so that no earlier result remains. If the client returns
                // null, response is replaced by an empty EsMyResponse instead of being left null.
                response = null;
                try {
                    response = (EsMyResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                    if (response != null) {
                        if (response.getOpflag()) {
                            // Kept until the countdown ends, at which point the MSG_UPDATE branch
                            // clears it.
                            validatecode = response.getVericode();
                            mHandler.sendEmptyMessage(MSG_VALIDATE);
                        } else {
                            mHandler.sendEmptyMessage(100000);
                        }
                    } else {
                        response = new EsMyResponse();
                        mHandler.sendEmptyMessage(MSG_ERROR);
                    }
                } catch (HttpApiException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_ERROR);
                }
            };

        }.start();
    }

    //倒计时，时间为用户能再次获取验证码
    Handler handler = new Handler();
    /**
     * Re-posts itself every second and then asks mHandler to update the button. Because the next
     * post is queued before the message is sent, the handler's removeCallbacks can cancel it.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            timer--;
            handler.postDelayed(this, 1000);
            mHandler.sendEmptyMessage(MSG_UPDATE);
        }
    };

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void back(View view) {
        finish();
    }
}

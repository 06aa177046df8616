/*
 * Handles account registration. The user types a phone number, requests a code from the server,
 * then submits nickname, code and password. Network calls run on plain threads and return through
 * mHandler as integer codes: -2 network error, -1 number already registered, 0 code sent, 1
 * countdown tick, 2 registered and 3 wrong code. A self-reposting runnable counts down 60 seconds
 * after a code is sent, and isgetvalidate blocks new requests during that time. On success the
 * phone and password go back to the caller with RESULT_OK, and the activity finishes.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prividor.qq.R;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.EsMyResponse;
import com.prividor.qq.utils.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
    private EditText userNameEditText;
    private EditText passwordEditText;
    private String userName;
    private ProgressDialog pd;
    private EsMyResponse response;
    /**
     * Holds the code returned by valiBeforeReg; set to null again when the number is taken or
     * registration succeeds.
     */
    private String valCode = null;
    private TextView getverificationcode_buttontxt;
    /**
     * Seconds left before another code may be requested; decremented by the runnable and reset to
     * 60 once it goes negative.
     */
    private int timer = 60;
    private Boolean isgetvalidate = false;              //是否获取验证码
    /**
     * Set just before getValCode starts its thread and cleared by mHandler on any message.
     */
    private Boolean isclick = false;
    private EsMyResponse valResponse = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_register);
        getverificationcode_buttontxt = (TextView) findViewById(R.id.qq_reg_getval);
        userNameEditText = (EditText) findViewById(R.id.qq_reg_account);
        passwordEditText = (EditText) findViewById(R.id.qq_reg_pwd);

        // Strips characters from the nickname as they are typed.
        final EditText name = (EditText) findViewById(R.id.qq_reg_name);
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //过滤掉emoji和其他特殊符号
                String reg = "[^a-zA-Z0-9\u4E00-\u9FA5_]";
                // Only letters, digits, CJK ideographs and underscore survive, so "ab😀c!" becomes
                // "abc". The equality check stops the loop: setText fires this watcher again, but
                // the second pass finds nothing to strip.
                String input = name.getText().toString();
                String filtered = input.replaceAll(reg, "");
                if (!input.equals(filtered)) {
                    name.setText(filtered);
                    // setText resets the cursor, so it is moved back to the end of the filtered
                    // text.
                    name.setSelection(filtered.length());
                }
            }
        });
        initBtn();
    }

    public void viewagreement(View view){
        // Opens QjActivity on the agreement page under Constants.BASE_URL, titled with xy_3.
        startActivity(new Intent(context,QjActivity.class)
                .putExtra("url", Constants.BASE_URL + "s3/agreement.html")
                .putExtra("title", getString(R.string.xy_3)));
    }

    private void initBtn() {
        // Only the code button is wired here; register and viewagreement take a View parameter and
        // get no listener in this class.
        findViewById(R.id.qq_reg_getval).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                valCode();
            }
        });
    }

    //获取验证码
    public void valCode() {
        // Does nothing while a request is pending or the countdown is running.
        if (!isclick && !isgetvalidate) {
            // Spaces are removed first, so "138 1234 5678" is checked as "13812345678".
            String username = userNameEditText.getText().toString().replaceAll(" ", "");
            if (username == null || username.trim().equals("")) {
                Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            } else {
                // Any eleven digits starting with 1: "13812345678" passes, while "2381234567" and
                // "138123456789" fail.
                String nameRegex = "^1\\d{10}$";
                if (!Pattern.matches(nameRegex, username)) {
                    Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                } else {
                    isclick = true;
                    // userName is read by the background thread, so it is assigned before
                    // getValCode.
                    userName = username;
                    getValCode();
                }
            }
        }
    }

    //倒计时，时间为用户能再次获取验证码
    Handler handler = new Handler();
    /**
     * Re-posts itself every second and then sends tick code 1; the handler removes it once timer
     * drops below zero.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            timer--;
            handler.postDelayed(this, 1000);
            mHandler.sendEmptyMessage(1);
        }
    };

    protected void getValCode() {

        // Maps the result to handler codes: null or an exception gives -2, opflag true stores the
        // code and gives 0, and opflag false gives -1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phonenum", userName);
                CommonRequest request = new CommonRequest("App/QqUserInfoController/valiBeforeReg.json", params, EsMyResponse.class);
                try {
                    valResponse = (EsMyResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(
                            request);
                    if (valResponse == null) {
                        mHandler.sendEmptyMessage(-2);
                    } else {
                        if (valResponse.getOpflag()) {
                            valCode = valResponse.getVericode();
                            mHandler.sendEmptyMessage(0);
                        } else {
                            mHandler.sendEmptyMessage(-1);//手机号已被注册
                        }
                    }

                } catch (HttpApiException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    /**
     * 注册
     *
     * @param view
     */
    public void register(View view) {
        // Checks run in this order: nickname, code present, code length, password present,
        // password pattern. The first failure shows a toast and returns.
        final String psd = passwordEditText.getText().toString().trim();
        EditText valiView = (EditText) findViewById(R.id.qq_reg_validate);
        final String vali = valiView.getText().toString();
        final String name = ((EditText) findViewById(R.id.qq_reg_name)).getText().toString().trim();
        final String phone = userNameEditText.getText().toString().replaceAll(" ", "");
        if(name == null || name.trim().equals("")){
            Toast.makeText(this,"昵称不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        if (vali == null || vali.trim().equals("")) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, "123" has length 3 and is rejected.
        if(vali.length() < 4){
            Toast.makeText(this,"验证码不能小于4位",Toast.LENGTH_SHORT).show();
            return;
        }
        if (psd == null || psd.trim().equals("")) {
            Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Six to twenty ASCII letters or digits: "abc123" passes, while "abc12" (five characters)
        // and "abc 123" (a space) fail.
        String psdRegex = "[a-zA-Z0-9]{6,20}";
        if (!Pattern.matches(psdRegex, psd)) {
            Toast.makeText(RegisterActivity.this, "密码格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // This dialog has no cancel listener; the handler cases for -2, 2 and 3 dismiss it.
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.Is_the_registered));
        pd.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                // The stripped phone number is sent both as the account and as the phone number.
                params.put("qqUserInfo.account", phone);
                params.put("qqUserInfo.phonenum", phone);
                params.put("qqUserInfo.password", passwordEditText.getText().toString().trim());
                params.put("qqUserInfo.nickname", name);
                params.put("qqUserInfo.vericode", vali);
                CommonRequest request = new CommonRequest("App/QqUserInfoController/register.json", params, EsMyResponse.class);
                try {
                    // A null response or an exception gives -2; opflag true gives 2 and false
                    // gives 3.
                    response = (EsMyResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                    if (response == null) {
                        mHandler.sendEmptyMessage(-2);
                    } else {
                        if (response.getOpflag()) {
                            mHandler.sendEmptyMessage(2);
                        } else {
                            mHandler.sendEmptyMessage(3);
                        }
                    }
                } catch (HttpApiException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(-2);
                }
            }
        }).start();
    }

    /**
     * Created on the main thread during construction, so every case may update views and dialogs.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // Cleared for every code, countdown ticks included, so a new code request becomes
            // possible as soon as any result arrives.
            isclick = false;
            switch (msg.what) {
                case -2:
                    if (pd != null && !((Activity) context).isFinishing()) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                    Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    break;
                case -1:
                    if (pd != null && !((Activity) context).isFinishing()) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                    valCode = null;
                    userName = null;
                    Toast.makeText(RegisterActivity.this, "手机号已被注册", Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    // Starts the countdown one second later, and isgetvalidate holds off further
                    // requests until it ends.
                    handler.postDelayed(runnable, 1000);
                    isgetvalidate = true;
                    break;
                case 1:
                    // Starting from 60, the ticks show 59 down to 0; the tick that reaches -1
                    // removes the pending runnable and restores the button text.
                    if (timer >= 0) {
                        getverificationcode_buttontxt.setText(timer + "秒后重新获取");
                    } else {
                        isgetvalidate = false;
                        handler.removeCallbacks(runnable);
                        timer = 60;
                        getverificationcode_buttontxt.setText("获取验证码");
                    }
                    break;
                case 2:
                    valCode = null;
                    userName = null;
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    // The phone and password are read again from the fields and handed back to the
                    // caller with RESULT_OK.
                    intent.putExtra("phone", userNameEditText.getText().toString().replaceAll(" ", ""));
                    intent.putExtra("password", passwordEditText.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                    pd.dismiss();
                    finish();
                    break;
                case 3:
                    if (pd != null && !((Activity) context).isFinishing()) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                    Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}

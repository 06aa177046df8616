/*
 * Drives the login, registration and password reset screens through their real buttons and text
 * fields, against the stub server that AppTest provides. Each test builds a LoginActivity, follows
 * the activities it starts with started() and open(), and checks toasts, started intents and
 * fields read by reflection. Two of the tests take the server down with serverDown() and restore
 * it in a finally block with serverUp(), so the later steps, and the tests after them, talk to a
 * running server.
 */
package com.prividor.qq.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.prividor.qq.AppTest;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.response.EsMyResponse;
import com.prividor.qq.utils.Constants;
import com.prividor.qq.utils.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset a password: from the launcher against the stub server. */
public class AccountTest extends AppTest {

    /**
     * Waits for the activity to start another one, then consumes that intent. A later call
     * therefore sees the next activity started, not the same one again.
     */
    private static Intent started(final android.app.Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void logInOpensTheMainScreenAsThatUser() {
        QqUserInfo user = newUser("张老师");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The empty-phone check is read at once with assertEquals and not with waitForToast. That
        // toast comes straight from the click, before any network call.
        login.findViewById(R.id.login_button).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.username, user.getPhonenum());
        type(login, R.id.password, "wrong99");
        login.findViewById(R.id.login_button).performClick();
        // A wrong password needs a server reply, so the toast is waited for.
        waitForToast("账号或密码错误");

        type(login, R.id.password, PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());

        DemoApplication app = DemoApplication.getInstance();
        // The logged-in user is stored in shared preferences as an object, and its user id must
        // match the account that was created.
        QqUserInfo stored = (QqUserInfo) SharedPreferencesUtil.getObject(app, SharedPreferencesUtil.name.SYSUSERINFO);
        assertEquals(user.getUserid(), stored.getUserid());
        assertEquals(user.getPhonenum(), EMChatManager.getInstance().getCurrentUser());
        // Login also leaves the string "1" under CREATECLASS.
        assertEquals("1", SharedPreferencesUtil.getObject(app, SharedPreferencesUtil.name.CREATECLASS));
    }

    @Test
    public void registerReturnsToLoginFilledIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_textview).performClick();
        RegisterActivity reg = open(started(login), RegisterActivity.class);
        reg.findViewById(R.id.qq_reg_agreement).performClick();
        Intent agreement = started(reg);
        assertEquals(QjActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement screen gets its page by URL, and that URL must answer with HTTP 200.
        assertEquals(200, status(agreement.getStringExtra("url")));
        String phone = newPhone();
        type(reg, R.id.qq_reg_account, phone);
        reg.findViewById(R.id.qq_reg_getval).performClick();
        // The registration screen keeps the code the server sent in its valCode field. The field
        // is null until the reply arrives.
        waitFor(() -> ReflectionHelpers.getField(reg, "valCode") != null);
        String code = ReflectionHelpers.getField(reg, "valCode");
        type(reg, R.id.qq_reg_name, "小明");
        type(reg, R.id.qq_reg_pwd, PASSWORD);

        // Picks a code that cannot match. If the real code is "9999", "8888" is typed; otherwise
        // "9999" is.
        type(reg, R.id.qq_reg_validate, code.equals("9999") ? "8888" : "9999");
        reg.findViewById(R.id.qq_reg_button).performClick();
        waitForToast("验证码错误");

        type(reg, R.id.qq_reg_validate, code);
        reg.findViewById(R.id.qq_reg_button).performClick();
        waitFor(reg::isFinishing);
        // Robolectric does not pass a finished activity's result back to its caller, so it is
        // handed to onActivityResult by hand. Request code 1 is the one that fills in the username
        // and password.
        login.onActivityResult(1, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals(phone, ((EditText) login.findViewById(R.id.username)).getText().toString());
        assertEquals(PASSWORD, ((EditText) login.findViewById(R.id.password)).getText().toString());

        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        QqUserInfo user = newUser("李家长");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_textview).performClick();
        QqForgetpasswordActivity reset = open(started(login), QqForgetpasswordActivity.class);
        type(reset, R.id.phonenum_edittext, user.getPhonenum());
        reset.findViewById(R.id.getverificationcode_button).performClick();
        // On this screen validatecode starts as an empty string, not null, so the wait checks for
        // something other than "".
        waitFor(() -> !"".equals(ReflectionHelpers.getField(reset, "validatecode")));
        String code = ReflectionHelpers.getField(reset, "validatecode");

        type(reset, R.id.verificationcode_edittext, code.equals("9999") ? "8888" : "9999");
        reset.findViewById(R.id.next_button).performClick();
        waitForToast("验证码错误");
        // With a wrong code, the next screen must not open.
        assertNull(shadowOf(reset).peekNextStartedActivity());

        type(reset, R.id.verificationcode_edittext, code);
        reset.findViewById(R.id.next_button).performClick();
        QqForgetpassword1Activity newPwd = open(started(reset), QqForgetpassword1Activity.class);
        type(newPwd, R.id.password_edittext, "newpass1");
        type(newPwd, R.id.confirmpassword_edittext, "newpass2");
        newPwd.findViewById(R.id.confirm_button).performClick();
        // The two password fields are compared on the device, so this toast shows at once.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(newPwd, R.id.confirmpassword_edittext, "newpass1");
        newPwd.findViewById(R.id.confirm_button).performClick();
        waitForToast("更改成功");

        // The original login activity is still alive and is reused to log in with the new
        // password.
        type(login, R.id.username, user.getPhonenum());
        type(login, R.id.password, "newpass1");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void registerReportsANetworkFailureAndCanAskAgain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_textview).performClick();
        RegisterActivity reg = open(started(login), RegisterActivity.class);
        type(reg, R.id.qq_reg_account, newPhone());
        type(reg, R.id.qq_reg_name, "小红");
        type(reg, R.id.qq_reg_pwd, PASSWORD);
        type(reg, R.id.qq_reg_validate, "1234");
        HttpContext down = serverDown();
        try {
            reg.findViewById(R.id.qq_reg_getval).performClick();
            waitForToast("网络异常");
            // Clears the first "网络异常" toast, so the second wait can only succeed on a new one.
            ShadowToast.reset();
            reg.findViewById(R.id.qq_reg_button).performClick();
            waitForToast("网络异常");
            // After the failure the progress dialog must have been dismissed, not left on screen.
            assertFalse(ReflectionHelpers.<ProgressDialog>getField(reg, "pd").isShowing());
        } finally {
            serverUp(down);
        }
        // Once the server is back, asking for a code works again from the same screen.
        reg.findViewById(R.id.qq_reg_getval).performClick();
        waitFor(() -> ReflectionHelpers.getField(reg, "valCode") != null);
    }

    @Test
    public void resetReportsANetworkFailureAndTakesACodeAskedForEarlier() {
        QqUserInfo user = newUser("王家长");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_textview).performClick();
        QqForgetpasswordActivity reset = open(started(login), QqForgetpasswordActivity.class);
        type(reset, R.id.phonenum_edittext, user.getPhonenum());
        type(reset, R.id.verificationcode_edittext, "1234");
        HttpContext down = serverDown();
        try {
            reset.findViewById(R.id.next_button).performClick();
            waitForToast("网络错误");
            assertFalse(ReflectionHelpers.<ProgressDialog>getField(reset, "pd").isShowing());
        } finally {
            serverUp(down);
        }
        // The code is fetched straight from the server's check-code endpoint, because this screen
        // never asked for one while the server was up. The screen must accept a code that was
        // issued outside it.
        type(reset, R.id.verificationcode_edittext, call(Constants.Api.Http.QQ_RESETPWD_CHECKCODE,
                params("phonenum", user.getPhonenum()), EsMyResponse.class).getVericode());
        reset.findViewById(R.id.next_button).performClick();
        Intent next = started(reset);
        assertEquals(QqForgetpassword1Activity.class.getName(), next.getComponent().getClassName());
        // The extra key is spelled "phomenum", and the next screen reads it under that name.
        assertEquals(user.getPhonenum(), next.getStringExtra("phomenum"));
    }
}

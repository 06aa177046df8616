package com.prividor.qq;

import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.prividor.qq.db.DemoDBManager;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.api.HttpApiResponse;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.EsMyResponse;
import com.prividor.qq.server.StubServer;
import com.prividor.qq.ui.MainActivity;
import com.prividor.qq.utils.Constants;
import com.prividor.qq.utils.SharedPreferencesUtil;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: starts the stub server (in the test sandbox, before the tests
 * touch Constants, so "qq.server" points the app at it and the server and the app share one
 * ChatStore), and offers register/login through the server's real paths and {@link #waitFor}.
 * The server and its data live for the whole run: use {@link #newPhone()} for every new user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The stub server's base URL, "http://127.0.0.1:PORT/". */
    protected static final String SERVER = StubServer.start();

    /** A password the app and the server accept. */
    protected static final String PASSWORD = "abc123";

    private static final AtomicInteger PHONES = new AtomicInteger();

    /** A phone number (chat name) not used before in this run. */
    protected static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet());
    }

    /** Calls a server path through the app's own http layer (null when the call failed). */
    @SuppressWarnings("unchecked")
    protected static <T extends HttpApiResponse> T call(String path, Map<String, String> params, Class<T> cls) {
        try {
            return (T) DefaultHttpApiClient.getDefaulRestApiClient().execute(new CommonRequest(path, params, cls));
        } catch (HttpApiException e) {
            throw new AssertionError(e);
        }
    }

    /** Key/value pairs as a parameter map: params("a", "1", "b", "2"). */
    protected static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Registers a user as RegisterActivity does (code, then register) and returns him. */
    protected static QqUserInfo register(String phone, String password, String nickname) {
        EsMyResponse code = call(Constants.Api.Http.QQ_GETVALCODE, params("phonenum", phone), EsMyResponse.class);
        assertTrue("code for " + phone, code != null && code.getOpflag());
        EsMyResponse r = call(Constants.Api.Http.QQ_REGISTE, params(
                "qqUserInfo.account", phone, "qqUserInfo.phonenum", phone, "qqUserInfo.password", password,
                "qqUserInfo.nickname", nickname, "qqUserInfo.vericode", code.getVericode()), EsMyResponse.class);
        assertTrue("register " + phone, r != null && r.getOpflag());
        return r.getQqUserInfo();
    }

    /** A new user with a fresh phone and {@link #PASSWORD}. */
    protected static QqUserInfo newUser(String nickname) {
        return register(newPhone(), PASSWORD, nickname);
    }

    /**
     * Logs in as LoginActivity does: QQ_LOGIN, SYSUSERINFO, USERIDENTITY, the chat login as the phone, the
     * user's database, "createclass", and the homework/notice group ids (waited for).
     */
    protected static QqUserInfo login(String phone, String password) {
        EsMyResponse r = call(Constants.Api.Http.QQ_LOGIN,
                params("qqUserInfo.account", phone, "qqUserInfo.password", password), EsMyResponse.class);
        assertTrue("login " + phone, r != null && r.getOpflag());
        DemoApplication app = DemoApplication.getInstance();
        SharedPreferencesUtil.saveObject(app, SharedPreferencesUtil.name.SYSUSERINFO, r.getQqUserInfo());
        SharedPreferencesUtil.saveObject(app, SharedPreferencesUtil.name.USERIDENTITY, r.getUserIdentity());
        final boolean[] chat = new boolean[1];
        EMChatManager.getInstance().login(phone, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                chat[0] = true;
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        assertTrue("chat login " + phone, chat[0]);
        DemoDBManager.getInstance().closeDB();
        if (SharedPreferencesUtil.getObject(app, SharedPreferencesUtil.name.CREATECLASS) == null) {
            SharedPreferencesUtil.saveObject(app, SharedPreferencesUtil.name.CREATECLASS, "1");
        }
        app.getSharedPreferences(SharedPreferencesUtil.name.NOTICERECORDID, 0).edit().clear().commit();
        MainActivity.getGroupIdForPushInfo();
        waitFor(() -> SharedPreferencesUtil.getObject(app, SharedPreferencesUtil.name.NOTICERECORDID) != null);
        return r.getQqUserInfo();
    }

    /** Logs in as this user (registered with {@link #PASSWORD}). */
    protected static QqUserInfo login(QqUserInfo user) {
        return login(user.getPhonenum(), PASSWORD);
    }

    /**
     * Runs the main looper's tasks and sleeps in short steps until the condition holds (screens
     * call the server on worker threads and answer through a main-thread Handler); fails after
     * about 10 s.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Boolean ok = condition.call();
                if (ok != null && ok) {
                    return;
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The logged-in user stored under SYSUSERINFO. */
    protected static QqUserInfo currentUser() {
        QqUserInfo u = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
                SharedPreferencesUtil.name.SYSUSERINFO);
        assertNotNull(u);
        return u;
    }
}

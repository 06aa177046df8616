package com.prividor.qq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.ChatStore;
import com.easemob.chat.EMChatManager;
import com.prividor.qq.db.DemoDBManager;
import com.prividor.qq.db.PublicWelfareDao;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.api.HttpApiResponse;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.EsMyResponse;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.server.StubServer;
import com.prividor.qq.ui.MainActivity;
import com.prividor.qq.utils.ConstUtil;
import com.prividor.qq.utils.Constants;
import com.prividor.qq.utils.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: starts the stub server (in the test sandbox, before the tests
 * touch Constants, so "qq.server" points the app at it and the server and the app share one
 * ChatStore), and offers register/login and group making through the server's real paths, the
 * steps the screen tests share (a main screen entry, the next screen, a result handed back) and
 * {@link #waitFor}.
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

    /** Clicks the entry with this text on a new main screen and returns the intent it starts. */
    protected static Intent entry(int textRes) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout entries = (LinearLayout) main.findViewById(R.id.entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button button = (Button) entries.getChildAt(i);
            if (main.getString(textRes).equals(button.getText().toString())) {
                button.performClick();
                shadowOf(main).getNextStartedActivityForResult();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no entry " + main.getString(textRes));
    }

    /** The screen this intent starts, checked to be of this class, created and resumed. */
    protected static <T extends Activity> T open(Intent intent, Class<T> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen {@code from} started last, checked to be of this class, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        return open(shadowOf(from).getNextStartedActivity(), cls);
    }

    /** Hands the finished child's result to the parent that started it last, as the system does. */
    protected static void returnTo(Activity parent, Activity child) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(child.getClass().getName(), started.intent.getComponent().getClassName());
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * A network failure as the app sees it: the server's App paths answer 503 until the returned
     * context goes to {@link #serverUp}.
     */
    protected static HttpContext serverDown() {
        HttpServer server = ReflectionHelpers.getStaticField(StubServer.class, "server");
        return server.createContext("/prividor/App/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
    }

    protected static void serverUp(HttpContext down) {
        down.getServer().removeContext(down);
    }

    /** The HTTP status that a GET of this address answers. */
    protected static int status(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The latest alert's message. */
    protected static String alertText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Types into the latest dialog's EditText and presses its positive button. */
    protected static void enter(String value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes a group through the server's create path, as the create screens do: type "1" class,
     * "2" work, "3" friend; members are chat names joined by commas, fields are qqGroupInfo
     * fields without the prefix ("groupname", "羽毛球"). Returns its chat group id.
     */
    protected static String makeGroup(QqUserInfo owner, String type, String members, String... fields) {
        Map<String, String> p = params("qqGroupInfo.type", type, "qqGroupInfo.userid", owner.getUserid(), "members", members);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            p.put("qqGroupInfo." + fields[i], fields[i + 1]);
        }
        List<String> before = ChatStore.groupIdsOf(owner.getPhonenum());
        assertTrue(call(Constants.Api.Http.QQ_SAVEQQGROUPINFO, p, GroupResponse.class).getOpflag());
        List<String> made = new ArrayList<String>(ChatStore.groupIdsOf(owner.getPhonenum()));
        made.removeAll(before);
        return made.get(0);
    }

    /** An article pushed to the logged-in user for a public account, as the push service broadcasts it. */
    protected static void push(String typeclass, String accountId, String account, String id, String title) {
        DemoApplication app = DemoApplication.getInstance();
        app.sendBroadcast(new Intent(ConstUtil.UMENG_SERVER_MESSAGE_RECEIVER).setPackage(app.getPackageName())
                .putExtra(PublicWelfareDao.USERID, currentUser().getUserid())
                .putExtra(PublicWelfareDao.ID, id)
                .putExtra(PublicWelfareDao.PUBLICWELFAREID, accountId)
                .putExtra(PublicWelfareDao.PUBLICWELFARENAME, account)
                .putExtra(PublicWelfareDao.TYPECLASS, typeclass)
                .putExtra(PublicWelfareDao.TYPE, "1")
                .putExtra(PublicWelfareDao.TITLE, title)
                .putExtra(PublicWelfareDao.TIME, "2024-03-01")
                .putExtra(PublicWelfareDao.DESCRIBE, title + "详情")
                .putExtra(PublicWelfareDao.CONTENTUR, SERVER + "prividor/page/" + id + ".html"));
        shadowOf(Looper.getMainLooper()).idle();
        SystemClock.sleep(5); // the next one arrives a millisecond later
    }

    /** A content provider that only answers queries (the device's contacts, its pictures). */
    public abstract static class QueryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

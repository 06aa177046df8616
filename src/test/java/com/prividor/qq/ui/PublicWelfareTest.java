/*
 * Drives the public-account screens under Robolectric with a freshly logged-in user: articles are
 * pushed, then the test walks from the main chats list to the account list, to an account's
 * articles, to the article page and its popup menu, and also covers the directory search and the
 * collections screen. Assertions read adapters, toasts, SharedPreferences and the server's own
 * collection records. Several steps only work in the order written: a row must be tapped before
 * next() can open what it started. In the refresh tests the main looper is stepped or held back on
 * purpose, so a reply's handler message is still queued when the next action happens.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.easeui.adapter.PublicWelfareEntity;
import com.prividor.qq.AppTest;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.entity.EsSpcNewsCollection;
import com.prividor.qq.entity.EsSpcNewsType;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.utils.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The public account directory, pushed articles, reading one, my collections. */
public class PublicWelfareTest extends AppTest {

    /**
     * Reads the value the app stored through SharedPreferencesUtil with the application instance,
     * so a test sees exactly what the app wrote; firstLoads polls it until it turns non-null.
     */
    private static Object pref(String key) {
        return SharedPreferencesUtil.getObject(DemoApplication.getInstance(), key);
    }

    /** Two articles pushed for two accounts: chats list, account list, an account's articles; reading one. */
    @Test
    public void pushedArticlesAndReadingOne() {
        // The returned user is kept because its id is needed later to query the server for this
        // user's collections.
        QqUserInfo me = login(newUser("赵家长"));
        // Arguments as the later checks use them: typeclass "0" (found by rowOf), account id "pw1"
        // (the directory's publicwelfareid extra), account name, message id "m1" (the page
        // m1.html) and title (the saved collection's title).
        push("0", "pw1", "公益助学", "m1", "图书捐赠");
        push("0", "pw2", "绿色校园", "m2", "植树节");
        // The red-point flag is "1" after the pushes; opening the account list resets it to "0",
        // which is checked after the list loads.
        assertEquals("1", pref(SharedPreferencesUtil.name.ISSHOWREDPOINT));

        // setup() runs create, start and resume, so the chats list is filled before it is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView chats = (ListView) main.findViewById(R.id.list);
        // Both pushed accounts share typeclass "0", and the chats list shows them in a single row.
        int row = rowOf(chats, "0");
        assertEquals("1", ((PublicWelfareEntity) chats.getItemAtPosition(row)).getUnreadcount());
        // performItemClick needs a row view, so one is built from the adapter, because Robolectric
        // may not have laid out the list's children.
        chats.performItemClick(chats.getAdapter().getView(row, null, chats), row, row);
        PublicWelfareListActivity accounts = next(main, PublicWelfareListActivity.class);
        ListView list = (ListView) accounts.findViewById(R.id.list);
        // The account list fills after a reply, so the test polls for its count instead of reading
        // it at once.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("0", pref(SharedPreferencesUtil.name.ISSHOWREDPOINT));
        // Newest first: pw2 was pushed last and sits at position 0, and pw1 sits at position 1
        // with one unread article.
        assertEquals("绿色校园", ((PublicWelfareEntity) list.getItemAtPosition(0)).getPublicwelfarename());
        PublicWelfareEntity first = (PublicWelfareEntity) list.getItemAtPosition(1);
        assertEquals("公益助学", first.getPublicwelfarename());
        assertEquals("1", first.getUnreadcount());

        tapRow(list, 1);
        PublicWelfareDetailActivity detail = next(accounts, PublicWelfareDetailActivity.class);
        // Both conditions are needed: the article list has its one row, and button1 shows its
        // loaded text only after the reply has been handled.
        waitFor(() -> detail.datalist.size() == 1 && text(detail, R.id.button1).equals("最新活动"));
        assertEquals("公益助学", text(detail, R.id.title_textview));
        // Reading the account clears its unread count in the account list still behind it; it
        // becomes null, not "0".
        waitFor(() -> ((PublicWelfareEntity) list.getItemAtPosition(1)).getUnreadcount() == null);

        tapRow((ListView) detail.findViewById(R.id.list), 0);
        PublicWelfareViewDetailActivity page = next(detail, PublicWelfareViewDetailActivity.class);
        assertEquals("公益助学", text(page, R.id.title_textview));

        // The article's menu: share, collect, copy the link, open in a browser
        String url = SERVER + "prividor/page/m1.html";
        // menu() opens the popup again for each item, so the order of the four clicks does not
        // depend on whether a click closes it.
        menu(page, R.id.sharefirend_textview).performClick();
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
        menu(page, R.id.collection_textview).performClick();
        waitForToast("收藏成功");
        // The server is queried directly, so the save is proven independently of any screen.
        List<EsSpcNewsCollection> saved = collections(me);
        assertEquals(1, saved.size());
        assertEquals("图书捐赠", saved.get(0).getTitle());
        menu(page, R.id.copylink_textview).performClick();
        assertEquals(url, ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        menu(page, R.id.openinbrowser_textview).performClick();
        // getNextStartedActivity takes the intent off the activity's queue; only the browser
        // intent is expected after the copy.
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
    }

    /** The chats list's position of the public-account row of this typeclass. */
    private static int rowOf(ListView chats, String typeclass) {
        // Positions start after the header views, because getItemAtPosition counts headers and
        // those positions do not hold PublicWelfareEntity rows.
        for (int i = chats.getHeaderViewsCount(); i < chats.getCount(); i++) {
            Object item = chats.getItemAtPosition(i);
            if (item instanceof PublicWelfareEntity && typeclass.equals(((PublicWelfareEntity) item).getTypeclass())) {
                return i;
            }
        }
        // A missing row fails the test and names the typeclass, so it never returns a position
        // that does not exist.
        throw new AssertionError("no row for typeclass " + typeclass);
    }

    /** With the main screen open: two articles for one school account show at once, both unread. */
    @Test
    public void articlesPushedWhileTheMainScreenIsOpen() {
        login(newUser("孙家长"));
        // Unlike the first test, the main screen exists before the pushes, so the chats row must
        // appear and update while the screen is open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView chats = (ListView) main.findViewById(R.id.list);
        push("1", "sc1", "育才小学", "s1", "开学典礼");
        push("1", "sc1", "育才小学", "s2", "家长会");
        int row = rowOf(chats, "1");
        View view = chats.getAdapter().getView(row, null, chats);
        assertEquals("育才小学", text(view, R.id.name));
        // Two articles for the same account yield one row whose unread badge is visible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.unread_count).getVisibility());

        chats.performItemClick(view, row, row);
        PublicWelfareListActivity accounts = next(main, PublicWelfareListActivity.class);
        ListView list = (ListView) accounts.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The account's unread count adds up both pushes, giving "2".
        assertEquals("2", ((PublicWelfareEntity) list.getItemAtPosition(0)).getUnreadcount());
    }

    /** The directory from the server, a search with and without a match, open an account. */
    @Test
    public void directorySearch() {
        login(newUser("钱家长"));
        PublicWelfareActivity directory = open(entry(R.string.gyh_item), PublicWelfareActivity.class);
        ListView list = (ListView) directory.findViewById(R.id.list);
        // Two accounts come from the server; the count is polled because the directory loads
        // asynchronously.
        waitFor(() -> list.getAdapter().getCount() == 2);

        EditText query = (EditText) directory.findViewById(R.id.query);
        // A Latin-letter query matches one account; a query that matches nothing empties the list,
        // and search_clear brings both accounts back.
        query.setText("lsxy");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("绿色校园", ((EsSpcNewsType) list.getItemAtPosition(0)).getTypename());
        query.setText("没有这个号");
        waitFor(() -> list.getAdapter().getCount() == 0);
        directory.findViewById(R.id.search_clear).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);

        tapRow(list, 0);
        // Row 0 of the unfiltered directory is account pw1, so its id travels in the
        // publicwelfareid extra.
        assertEquals("pw1", shadowOf(directory).getNextStartedActivity().getStringExtra("publicwelfareid"));
    }

    /**
     * Taps the title bar's right button, then takes the most recent popup from the application's
     * shadow and returns the wanted item from that popup's content view.
     */
    private static View menu(Activity page, int item) {
        page.findViewById(R.id.right_imagebutton).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(item);
    }

    /**
     * Reads the first page of at most 20 collections for the user straight from the server.
     */
    private static List<EsSpcNewsCollection> collections(QqUserInfo me) {
        GroupResponse r = call("App/QqAssistantController/queryEsSpcNewsCollectionList.json", params(
                "esSpcNewsCollection.userid", me.getUserid(), "processor.pageSize", "20", "processor.pageIndex", "1"),
                GroupResponse.class);
        return r.getEsSpcNewsCollectionList().getRecords();
    }

    /** Two collections, one deleted by long-press; the other opens without "collect". */
    @Test
    public void myCollections() {
        QqUserInfo me = login(newUser("李家长"));
        CollectionPublicWelfareListActivity screen = collectionsOf(me);
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Newest first: the second save is shown at the top.
        assertEquals("植树节", ((EsSpcNewsCollection) list.getItemAtPosition(0)).getTitle());

        // The long-click listener is called directly with a built row view; item 0 of the dialog's
        // list is the delete choice, as the delete toast that follows confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The server now holds only the remaining collection, so the delete reached the backend
        // and not just the adapter.
        List<EsSpcNewsCollection> left = collections(me);
        assertEquals(1, left.size());
        assertEquals("春季运动会通知", left.get(0).getTitle());

        tapRow(list, 0);
        PublicWelfareViewDetailActivity page = next(screen, PublicWelfareViewDetailActivity.class);
        // A page opened from the collections screen hides the collect item, since the article is
        // already collected.
        assertEquals(View.GONE, menu(page, R.id.collection_textview).getVisibility());
    }

    /** Two collections of this user, 植树节 the newer, and his collections screen showing them. */
    private static CollectionPublicWelfareListActivity collectionsOf(QqUserInfo me) {
        // Saved in this order so the second title is the newer one; each content URL points at
        // SERVER/prividor/page/<title>.html.
        for (String title : new String[]{"春季运动会通知", "植树节"}) {
            call("App/QqAssistantController/saveNewsCollection.json", params("esSpcNewsCollection.userid",
                    me.getUserid(), "esSpcNewsCollection.title", title, "esSpcNewsCollection.publicwelfarename",
                    "育才小学", "esSpcNewsCollection.contenturl", SERVER + "prividor/page/" + title + ".html"),
                    GroupResponse.class);
        }
        CollectionPublicWelfareListActivity screen = open(entry(R.string.collection), CollectionPublicWelfareListActivity.class);
        // The screen is returned only after both rows are shown, so callers can index rows right
        // away.
        waitFor(() -> ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount() == 2);
        return screen;
    }

    /** Waits, not running the main looper, until the screen's handler holds this message. */
    private static void queued(Activity screen, int what) throws InterruptedException {
        // The handler is the screen's private mHandler field, read by reflection.
        Handler handler = ReflectionHelpers.getField(screen, "mHandler");
        // Polls every 20 ms for at most 500 tries (about 10 s) before the assertion fails; the
        // message is left unhandled, so the caller can act before the screen reacts to it.
        for (int i = 0; !handler.hasMessages(what); i++) {
            assertTrue("message " + what, i < 500);
            Thread.sleep(20);
        }
    }

    /** Pulls the list down; the reload starts a second later. */
    private static SwipeRefreshLayout pull(Activity screen) {
        // setRefreshing(true) stands for the spinner a real swipe would show.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_layout);
        swipe.setRefreshing(true);
        // The refresh listener is kept in a private field and is called directly, since no swipe
        // gesture is played.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        return swipe;
    }

    /**
     * Pull to refresh: offline, a tap on the emptied list is fine and the spinner stops; a delete picked
     * while the list reloads removes the row long-pressed.
     */
    @Test
    public void collectionsRefreshed() throws Exception {
        QqUserInfo me = login(newUser("冯家长"));
        CollectionPublicWelfareListActivity screen = collectionsOf(me);
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Half the first row's height, so the synthetic tap falls inside row 0.
        float y = list.getChildAt(0).getHeight() / 2f;
        // serverDown returns what serverUp needs to restore the server; the finally block restores
        // it even if the wait fails, so the later pulls can succeed.
        HttpContext down = serverDown();
        SwipeRefreshLayout swipe = pull(screen);
        try {
            // Advancing the main looper's clock by a second runs the delayed reload, which then
            // fails against the downed server.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            waitForToast("网络异常");
        } finally {
            serverUp(down);
        }
        // A failed reload must still stop the spinner.
        assertFalse(swipe.isRefreshing());
        long t = SystemClock.uptimeMillis();
        // A down and up at the same instant and place form a tap on the list the failed reload
        // emptied; the test only needs it not to throw.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
        }
        // With the server back, a second pull reloads both rows.
        pull(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> list.getAdapter().getCount() == 2);

        pull(screen);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Runs main-looper tasks one at a time, at most 1000, and stops as soon as the reload
        // clears the adapter, so the reload's reply has not been handled yet.
        for (int i = 0; list.getAdapter().getCount() > 0; i++) { // up to the reload, which empties the list
            assertTrue(i < 1000);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Waits for message 1 on the screen's handler without handling it, then picks delete while
        // the list is still being rebuilt.
        queued(screen, 1);
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // Message 2 is queued after delete is picked; waitFor then lets both messages be handled.
        queued(screen, 2);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The row left, and the server's record, are the older title, so the row that was
        // long-pressed before the reload (the newer one) is the one deleted.
        assertEquals("春季运动会通知", ((EsSpcNewsCollection) list.getItemAtPosition(0)).getTitle());
        assertEquals("春季运动会通知", collections(me).get(0).getTitle());
    }

    /** The directory left before its reply still keeps the list; an account's first page shows in step. */
    @Test
    public void firstLoads() throws Exception {
        login(newUser("陈家长"));
        push("0", "pw1", "公益助学", "m1", "图书捐赠");
        // Created and destroyed at once, so the screen is gone before its directory reply comes
        // back.
        Robolectric.buildActivity(PublicWelfareActivity.class, entry(R.string.gyh_item)).create().destroy();
        // The reply is still stored in PUBLICWELFEARLIST after the destroy.
        waitFor(() -> pref(SharedPreferencesUtil.name.PUBLICWELFEARLIST) != null);
        PublicWelfareActivity directory = open(entry(R.string.gyh_item), PublicWelfareActivity.class);
        ListView list = (ListView) directory.findViewById(R.id.list);
        // Reopened, the directory shows both accounts straight away with no wait, i.e. from the
        // stored list.
        assertEquals(2, list.getAdapter().getCount());

        tapRow(list, 0);
        // Built from the intent the directory started and only created, not resumed.
        PublicWelfareDetailActivity detail = Robolectric.buildActivity(PublicWelfareDetailActivity.class,
                shadowOf(directory).getNextStartedActivity()).create().get();
        ListView rows = (ListView) detail.findViewById(R.id.list);
        queued(detail, 1);
        // With message 1 queued but not yet handled, the list view's count must equal its
        // adapter's count.
        assertEquals(rows.getAdapter().getCount(), rows.getCount());
        // Once the message is handled, the account's one article shows.
        waitFor(() -> rows.getCount() == 1);
    }
}

package com.prividor.qq.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.easeui.adapter.PublicWelfareEntity;
import com.prividor.qq.AppTest;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.db.PublicWelfareDao;
import com.prividor.qq.entity.EsSpcNewsCollection;
import com.prividor.qq.entity.EsSpcNewsType;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.utils.ConstUtil;
import com.prividor.qq.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J17-J20: the public account directory, pushed articles, reading one, my collections. */
public class PublicWelfareTest extends AppTest {

    /** The screen the activity started last, checked to be of this class, now running. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** MainActivity's entry button with this text, clicked. */
    static void tapEntry(MainActivity main, int text) {
        LinearLayout entries = (LinearLayout) main.findViewById(R.id.entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            Button button = (Button) entries.getChildAt(i);
            if (main.getString(text).equals(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + main.getString(text));
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void push(String id, String accountId, String account, String type, String title) {
        Intent intent = new Intent(ConstUtil.UMENG_SERVER_MESSAGE_RECEIVER)
                .setPackage(DemoApplication.getInstance().getPackageName())
                .putExtra(PublicWelfareDao.ID, id)
                .putExtra(PublicWelfareDao.PUBLICWELFAREID, accountId)
                .putExtra(PublicWelfareDao.PUBLICWELFARENAME, account)
                .putExtra(PublicWelfareDao.TYPECLASS, "0")
                .putExtra(PublicWelfareDao.TYPE, type)
                .putExtra(PublicWelfareDao.TITLE, title)
                .putExtra(PublicWelfareDao.TIME, "2024-03-01")
                .putExtra(PublicWelfareDao.DESCRIBE, title + "详情")
                .putExtra(PublicWelfareDao.CONTENTUR, SERVER + "prividor/page/" + id + ".html");
        DemoApplication.getInstance().sendBroadcast(intent);
        waitFor(() -> true);
        SystemClock.sleep(5);
    }

    private static Object pref(String key) {
        return SharedPreferencesUtil.getObject(DemoApplication.getInstance(), key);
    }

    /** J18: two articles pushed for two accounts; chats list, account list, an account's articles. */
    @Test
    public void pushedArticles() {
        login(newUser("赵家长"));
        push("m1", "pw1", "公益助学", "1", "图书捐赠");
        push("m2", "pw2", "绿色校园", "0", "植树节");
        assertEquals("1", pref(SharedPreferencesUtil.name.ISSHOWREDPOINT));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView chats = (ListView) main.findViewById(R.id.list);
        int row = -1;
        for (int i = chats.getHeaderViewsCount(); i < chats.getCount(); i++) {
            Object item = chats.getItemAtPosition(i);
            if (item instanceof PublicWelfareEntity && "0".equals(((PublicWelfareEntity) item).getTypeclass())) {
                assertEquals("1", ((PublicWelfareEntity) item).getUnreadcount());
                row = i;
            }
        }
        chats.performItemClick(chats.getAdapter().getView(row, null, chats), row, row);
        PublicWelfareListActivity accounts = next(main, PublicWelfareListActivity.class);
        ListView list = (ListView) accounts.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("0", pref(SharedPreferencesUtil.name.ISSHOWREDPOINT));
        assertEquals("绿色校园", ((PublicWelfareEntity) list.getItemAtPosition(0)).getPublicwelfarename());
        PublicWelfareEntity first = (PublicWelfareEntity) list.getItemAtPosition(1);
        assertEquals("公益助学", first.getPublicwelfarename());
        assertEquals("1", first.getUnreadcount());

        tapRow(list, 1);
        PublicWelfareDetailActivity detail = next(accounts, PublicWelfareDetailActivity.class);
        waitFor(() -> ((List<?>) detail.datalist).size() == 1
                && ((TextView) detail.findViewById(R.id.button1)).getText().toString().equals("最新活动"));
        assertEquals("公益助学", ((TextView) detail.findViewById(R.id.title_textview)).getText().toString());
        waitFor(() -> ((PublicWelfareEntity) list.getItemAtPosition(1)).getUnreadcount() == null);

        ListView articles = (ListView) detail.findViewById(R.id.list);
        tapRow(articles, 0);
        PublicWelfareViewDetailActivity page = next(detail, PublicWelfareViewDetailActivity.class);
        assertEquals("公益助学", ((TextView) page.findViewById(R.id.title_textview)).getText().toString());
    }

    /** J17: the directory from the server, a search with and without a match, open an account. */
    @Test
    public void directorySearch() {
        login(newUser("钱家长"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapEntry(main, R.string.gyh_item);
        PublicWelfareActivity directory = next(main, PublicWelfareActivity.class);
        ListView list = (ListView) directory.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);

        EditText query = (EditText) directory.findViewById(R.id.query);
        query.setText("lsxy");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("绿色校园", ((EsSpcNewsType) list.getItemAtPosition(0)).getTypename());
        query.setText("没有这个号");
        waitFor(() -> list.getAdapter().getCount() == 0);
        directory.findViewById(R.id.search_clear).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);

        tapRow(list, 0);
        assertEquals("pw1", shadowOf(directory).getNextStartedActivity().getStringExtra("publicwelfareid"));
    }

    private static PublicWelfareViewDetailActivity page(PublicWelfareEntity entity, String isCollection) {
        Intent intent = new Intent(DemoApplication.getInstance(), PublicWelfareViewDetailActivity.class)
                .putExtra("publicWelfareEntity", entity).putExtra("isCollection", isCollection);
        return Robolectric.buildActivity(PublicWelfareViewDetailActivity.class, intent).setup().get();
    }

    private static View menu(Activity page, int item) {
        page.findViewById(R.id.right_imagebutton).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(item);
    }

    /** J19: an article's menu: share, collect, copy the link, open in a browser. */
    @Test
    public void readArticle() {
        QqUserInfo me = login(newUser("孙家长"));
        PublicWelfareEntity entity = new PublicWelfareEntity();
        entity.setPublicwelfarename("公益助学");
        entity.setTitle("图书捐赠");
        entity.setContenturl(SERVER + "prividor/page/a1.html");
        PublicWelfareViewDetailActivity page = page(entity, null);

        menu(page, R.id.sharefirend_textview).performClick();
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
        menu(page, R.id.collection_textview).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        List<EsSpcNewsCollection> saved = collections(me);
        assertEquals(1, saved.size());
        assertEquals("图书捐赠", saved.get(0).getTitle());

        menu(page, R.id.copylink_textview).performClick();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(entity.getContenturl(), clip.getText().toString());
        menu(page, R.id.openinbrowser_textview).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(entity.getContenturl(), browser.getDataString());
    }

    private static List<EsSpcNewsCollection> collections(QqUserInfo me) {
        GroupResponse r = call("App/QqAssistantController/queryEsSpcNewsCollectionList.json", params(
                "esSpcNewsCollection.userid", me.getUserid(), "processor.pageSize", "20", "processor.pageIndex", "1"),
                GroupResponse.class);
        return r.getEsSpcNewsCollectionList().getRecords();
    }

    /** J20: two collections, one deleted by long-press; the other opens without "collect". */
    @Test
    public void myCollections() {
        QqUserInfo me = login(newUser("李家长"));
        for (String title : new String[]{"春季运动会通知", "植树节"}) {
            call("App/QqAssistantController/saveNewsCollection.json", params("esSpcNewsCollection.userid",
                    me.getUserid(), "esSpcNewsCollection.title", title, "esSpcNewsCollection.publicwelfarename",
                    "育才小学", "esSpcNewsCollection.contenturl", SERVER + "prividor/page/" + title + ".html"),
                    GroupResponse.class);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapEntry(main, R.string.collection);
        CollectionPublicWelfareListActivity screen = next(main, CollectionPublicWelfareListActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("植树节", ((EsSpcNewsCollection) list.getItemAtPosition(0)).getTitle());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        List<EsSpcNewsCollection> left = collections(me);
        assertEquals(1, left.size());
        assertEquals("春季运动会通知", left.get(0).getTitle());

        tapRow(list, 0);
        PublicWelfareViewDetailActivity page = next(screen, PublicWelfareViewDetailActivity.class);
        assertEquals(View.GONE, menu(page, R.id.collection_textview).getVisibility());
    }
}

/*
 * Tests the teaching screens and the about screen for a logged-in user. One activity class serves
 * both platforms and resources, opened from different entries; its lists load after a reply, so
 * each check first advances the main looper and then polls the adapter. The platforms part goes
 * through subject tabs, name search, opening a row, pull to refresh and an offline tab tap. The
 * resources part opens a download with a registered http viewer, and the about part checks the
 * version text, the agreement page and the update check.
 */
package com.prividor.qq.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.prividor.qq.AppTest;
import com.prividor.qq.R;
import com.prividor.qq.domain.DataCommon;
import com.prividor.qq.entity.QqEduPlatform;
import com.prividor.qq.entity.QqEduResources;
import com.prividor.qq.widget.HorizontialListView;
import com.sun.net.httpserver.HttpContext;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Teaching platforms and resources, about and the update check. */
public class TeachingAboutTest extends AppTest {

    /**
     * Advancing the main looper 1.5 s first runs any delayed load, then the adapter count is
     * polled until it matches.
     */
    private static void waitRows(ListView list, int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> list.getAdapter().getCount() == count);
    }

    /** Pulls the list down: page 1 comes again and the spinner stops. */
    private static void pull(TeachingPlatformActivity screen, ListView list, int count) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_layout);
        swipe.setRefreshing(true);
        // The refresh listener is a private field, so it is called directly instead of playing a
        // swipe.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitRows(list, count);
        // Both a reloaded page and a stopped spinner are required before the pull counts as done.
        waitFor(() -> !swipe.isRefreshing());
    }

    /**
     * Platforms by subject tab and by name, then resources and a resource's download (opened by a viewer
     * other than the old stock browser); pull to refresh; a tab tapped offline stops its spinner.
     */
    @Test
    public void teachingTabs() {
        login(newUser("周老师"));
        TeachingPlatformActivity platforms = open(entry(R.string.teaching_resources), TeachingPlatformActivity.class);
        HorizontialListView subjects = (HorizontialListView) platforms.findViewById(R.id.horizon_listview);
        ListView list = (ListView) platforms.findViewById(R.id.listview);
        waitRows(list, 2);
        // Five subject tabs, starting with 语文; tab 0 lists two platforms and tab 1 lists one.
        assertEquals(5, subjects.getChildCount());
        assertEquals("语文", ((DataCommon) subjects.getItemAtPosition(0)).getName());

        subjects.getChildAt(1).performClick();
        waitRows(list, 1);
        assertEquals("数学思维平台", ((QqEduPlatform) list.getItemAtPosition(0)).getLearnname());
        subjects.getChildAt(0).performClick();
        waitRows(list, 2);
        // A name search narrows the list to one platform, whose row opens QjActivity with the
        // platform's title and its page URL as extras.
        type(platforms, R.id.query, "作文");
        platforms.findViewById(R.id.search).performClick();
        waitRows(list, 1);
        tapRow(list, 0);
        Intent web = shadowOf(platforms).getNextStartedActivity();
        assertEquals(QjActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("作文训练营", web.getStringExtra("title"));
        assertEquals(SERVER + "prividor/page/lp2.html", web.getStringExtra("url"));
        platforms.findViewById(R.id.search_clear).performClick();
        waitRows(list, 2);
        pull(platforms, list, 2);
        // With the server down, tapping a tab empties the list and shows the network toast;
        // finally restores the server for the rest of the test.
        HttpContext down = serverDown();
        try {
            subjects.getChildAt(1).performClick();
            waitRows(list, 0);
            waitForToast("网络异常");
        } finally {
            serverUp(down);
        }
        assertFalse(((SwipeRefreshLayout) platforms.findViewById(R.id.swipe_layout)).isRefreshing());

        // The same activity class opened from the learning-platform entry lists resources.
        TeachingPlatformActivity resources = open(entry(R.string.learning_platform), TeachingPlatformActivity.class);
        ListView rows = (ListView) resources.findViewById(R.id.listview);
        waitRows(rows, 1);
        assertEquals("古诗词朗读", ((QqEduResources) rows.getItemAtPosition(0)).getEduname());
        pull(resources, rows, 1);
        // Registers an activity that handles browsable http VIEW intents, and turns on activity
        // checking so that starting an intent nothing resolves would fail instead of passing
        // silently.
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.ViewActivity");
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_BROWSABLE);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, http);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.check_imageview).performClick();
        // The download button starts a VIEW intent for the resource's page under SERVER.
        Intent browser = shadowOf(resources).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(SERVER + "prividor/page/er1.html", browser.getDataString());
    }

    /** The version shown, the agreement page, and an update check that finds version 2. */
    @Test
    public void aboutAndUpdate() throws Exception {
        login(newUser("吴老师"));
        AboutActivity about = open(entry(R.string.aboutqq), AboutActivity.class);
        assertEquals("版本：1.0", text(about, R.id.view3));
        about.findViewById(R.id.right_button).performClick();
        Intent agreement = shadowOf(about).getNextStartedActivity();
        assertEquals(QjActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement URL passed to QjActivity is answered by the server with HTTP 200.
        assertEquals(200, status(agreement.getStringExtra("url")));

        // The update check is counted through UmengUpdateAgent.forceUpdateCount; it must rise by
        // exactly one after the button is tapped.
        int before = UmengUpdateAgent.forceUpdateCount;
        about.findViewById(R.id.checkupdate_button).performClick();
        waitFor(() -> UmengUpdateAgent.forceUpdateCount == before + 1);
    }
}

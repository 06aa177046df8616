/*
 * Covers the friends' circle end to end against the stub server: posting text and pictures,
 * listing posts, likes, comments and replies, the detail screen, and paging. Posts by other users
 * are made with direct server calls (newPost, call). The logged-in user then works through the
 * real activities. Rows are rebuilt through the adapter after each change, because views built
 * earlier keep old data. Pictures reaches the picture picker through a content provider registered
 * under MediaStore.AUTHORITY. Its static PATHS list is filled by the test before the picker opens.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prividor.qq.AppTest;
import com.prividor.qq.R;
import com.prividor.qq.dto.QqEduCircleDTO;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.response.EsMyResponse;
import com.prividor.qq.utils.Constants;
import com.prividor.qq.view.ImageViewerActivity;
import com.prividor.qq.view.friends.CommentDetailActivity;
import com.prividor.qq.view.friends.QqChoicePicActivity;
import com.prividor.qq.view.friends.TakeNewsActivity;
import com.sun.net.httpserver.HttpContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friends' circle, posting to it, a post's details. */
public class CircleTest extends AppTest {

    /** Stands in for the device's media store: the pictures the test made. */
    public static class Pictures extends QueryProvider {
        /**
         * Static, so it outlives a single test. postTextAndTwoPictures clears it before adding its
         * own files.
         */
        static final List<String> PATHS = new ArrayList<String>();

        /**
         * Ignores the projection, selection and order. It always returns one DATA row for each
         * path in PATHS, in list order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : PATHS) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }
    }

    /** From the main screen's entry, as a user opens it. */
    private static QqCircleActivity openCircle() {
        return open(entry(R.string.circle_of_friends), QqCircleActivity.class);
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.firends_circle_list);
    }

    /** Position of the post with this text in the circle list (-1 when absent). */
    private static int find(Activity circle, String text) {
        // Compares each item's content with equals, so the first post with exactly this text wins.
        // A post with null content never matches.
        ListView list = list(circle);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((QqEduCircleDTO) list.getAdapter().getItem(i)).getContent())) {
                return i;
            }
        }
        return -1;
    }

    private static View row(Activity circle, int position) {
        ListView list = list(circle);
        // A null convertView makes the adapter build a new row. That row shows the item's current
        // data, which is why the tests call row() again after each change instead of keeping an
        // old view.
        return list.getAdapter().getView(position, null, list);
    }

    /** The row's popup ("赞" / "评论"), then one of its buttons. */
    private static void popup(View takeCommentBtn, int button) {
        // The click opens a popup window, and the application shadow's latest popup is taken to be
        // that one.
        takeCommentBtn.performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        p.getContentView().findViewById(button).performClick();
    }

    /**
     * Creates a post directly on the server with scope "1". It asserts that the operation
     * succeeded and returns the new post's id.
     */
    private static String newPost(QqUserInfo author, String content) {
        EsMyResponse r = call(Constants.Api.Http.SNS_ADD_NEW_COMMENT, params("qqEducationCircle.userid",
                author.getUserid(), "qqEducationCircle.content", content, "qqEducationCircle.scope", "1"),
                EsMyResponse.class);
        assertTrue(r.getOpflag());
        return r.getCurrentCircle().getEducircleid();
    }

    /**
     * Writes a 64 by 48 JPEG filled with one colour, using AWT because the test runs on the JVM.
     * Different colours give files with different content.
     */
    private static File picture(File dir, String name, Color color) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 48);
        File file = new File(dir, name);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    @Test
    public void postTextAndTwoPictures() throws Exception {
        // Marks external storage as mounted before the posting screen looks at it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File camera = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        camera.mkdirs();
        Pictures.PATHS.clear();
        Pictures.PATHS.add(picture(camera, "red.jpg", Color.RED).getPath());
        Pictures.PATHS.add(picture(camera, "blue.jpg", Color.BLUE).getPath());
        // The provider holds the two pictures, so the picker shows exactly those two.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        QqUserInfo me = login(newUser("发帖人"));
        QqCircleActivity circle = openCircle();

        // an empty post shows its message
        circle.findViewById(R.id.rightimage_imageview).performClick();
        // The posting screen is started for a result. The intent is opened by hand, and its result
        // is later passed back with receiveResult.
        ShadowActivity.IntentForResult first = shadowOf(circle).getNextStartedActivityForResult();
        TakeNewsActivity take = open(first.intent, TakeNewsActivity.class);
        take.findViewById(R.id.right_button).performClick();
        assertEquals("内容不能为空哦", ShadowToast.getTextOfLatestToast());

        ((EditText) take.findViewById(R.id.comment)).setText("今天天气好");
        take.findViewById(R.id.right_button).performClick();
        waitFor(() -> take.isFinishing());
        // 4001 is the result code a finished post returns. The circle is handed the same code at
        // the end of the test.
        assertEquals(4001, shadowOf(take).getResultCode());

        // the second post: two pictures from the picker
        circle.findViewById(R.id.rightimage_imageview).performClick();
        ShadowActivity.IntentForResult second = shadowOf(circle).getNextStartedActivityForResult();
        TakeNewsActivity take2 = open(second.intent, TakeNewsActivity.class);
        GridView grid = (GridView) take2.findViewById(R.id.gridview);
        // Clicks the first grid cell, then item 1 of the dialog that appears. This leads to the
        // picker, started with request code 1000.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(take2).getNextStartedActivityForResult();
        assertEquals(1000, pick.requestCode);
        QqChoicePicActivity picker = open(pick.intent, QqChoicePicActivity.class);
        GridView pics = (GridView) picker.findViewById(R.id.pic_gridview);
        assertEquals(2, pics.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            pics.getAdapter().getView(i, null, pics).findViewById(R.id.id_item_image).performClick();
        }
        // The button label counts the chosen pictures against a limit of 9.
        assertEquals("确定(2/9)", text(picker, R.id.right_button));
        picker.findViewById(R.id.right_button).performClick();
        assertEquals(1001, shadowOf(picker).getResultCode());
        // Passes the picker's result and data back to the posting screen, as Robolectric does not
        // deliver it on its own.
        shadowOf(take2).receiveResult(pick.intent, 1001, shadowOf(picker).getResultIntent());
        // After two pictures are picked, the grid has 3 cells.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ImageViewerActivity viewer = open(shadowOf(take2).getNextStartedActivityForResult().intent, ImageViewerActivity.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // Clicking grid position 1 opens a viewer with 2 pages, starting on page 1.
        assertEquals(1, pager.getCurrentItem());

        ((EditText) take2.findViewById(R.id.comment)).setText("两张照片");
        take2.findViewById(R.id.right_button).performClick();
        waitFor(() -> take2.isFinishing());
        assertEquals(4001, shadowOf(take2).getResultCode());

        // back in the circle, both posts are listed, the second with its two pictures
        shadowOf(circle).receiveResult(second.intent, 4001, null);
        // Newest first: the picture post is at position 0 and the text post at position 1.
        waitFor(() -> find(circle, "两张照片") == 0 && find(circle, "今天天气好") == 1);
        QqEduCircleDTO post = (QqEduCircleDTO) list(circle).getAdapter().getItem(0);
        assertEquals("发帖人", post.getNikename());
        assertEquals(2, post.getAttachList().size());
        assertFalse(post.getAttachList().get(0).getImagepath().equals(post.getAttachList().get(1).getImagepath()));
        // The stored picture paths must differ and begin with the server address, so the files
        // were uploaded and not kept as local paths.
        assertTrue(post.getAttachList().get(0).getImagepath().startsWith(SERVER));
        View row = row(circle, 0);
        assertEquals("两张照片", text(row, R.id.content));
        assertEquals(2, ((GridView) row.findViewById(R.id.gridView)).getAdapter().getCount());
        // The text-only post hides its picture grid.
        assertEquals(View.GONE, row(circle, 1).findViewById(R.id.gridView).getVisibility());
    }

    @Test
    public void seeLikeCommentAndReply() {
        QqUserInfo friend = newUser("小红");
        String id = newPost(friend, "小红的说说");
        call(Constants.Api.Http.SNS_ADD_COMMENT, params("qqEducircleComment.educircleid", id,
                "qqEducircleComment.userid", friend.getUserid(), "qqEducircleComment.content", "沙发"),
                EsMyResponse.class);
        login(newUser("小刚"));
        QqCircleActivity circle = openCircle();
        // The circle loads asynchronously, so the post's position is found only after it appears.
        waitFor(() -> find(circle, "小红的说说") >= 0);
        int at = find(circle, "小红的说说");
        View row = row(circle, at);
        assertEquals("小红", text(row, R.id.friend_name));
        assertEquals("小红:沙发", line(((ListView) row.findViewById(R.id.comment_list_view))
                .getAdapter().getView(0, null, null)));

        popup(row.findViewById(R.id.take_comment_btn), R.id.lover_btn);
        // The like button in the popup adds the logged-in user's name to tv_love_names.
        waitFor(() -> "小刚".equals(text(row(circle, at), R.id.tv_love_names)));
        popup(row(circle, at).findViewById(R.id.take_comment_btn), R.id.lover_btn);
        // A second like by the same user is refused with a toast and no request.
        assertEquals("您已经赞过了！", ShadowToast.getTextOfLatestToast());

        popup(row(circle, at).findViewById(R.id.take_comment_btn), R.id.take_comment);
        ((EditText) circle.findViewById(R.id.comment_textview)).setText("好看");
        circle.findViewById(R.id.comment_commit).performClick();
        waitFor(() -> comments(circle, at).size() == 2);

        // a reply to the friend's comment
        ListView comments = (ListView) row(circle, at).findViewById(R.id.comment_list_view);
        // The listener is called directly with position 0, the friend's comment. This sets the
        // reply target, which shows in the input's hint.
        comments.getOnItemClickListener().onItemClick(comments, null, 0, 0);
        assertEquals("回复小红:", ((EditText) circle.findViewById(R.id.comment_textview)).getHint().toString());
        ((EditText) circle.findViewById(R.id.comment_textview)).setText("谢谢");
        circle.findViewById(R.id.comment_commit).performClick();
        waitFor(() -> comments(circle, at).size() == 3);
        // A reply shows as author, "回复", target, a colon and the text, after the two plain
        // comments in posting order.
        assertEquals(java.util.Arrays.asList("小红:沙发", "小刚:好看", "小刚回复小红:谢谢"), comments(circle, at));
    }

    /** A comment row's text (its first child). */
    private static String line(View commentRow) {
        // Assumes the row is a LinearLayout whose first child is the TextView with the text.
        return ((TextView) ((LinearLayout) commentRow).getChildAt(0)).getText().toString();
    }

    /** The comment rows' text as the circle shows them. */
    private static List<String> comments(Activity circle, int at) {
        ListView comments = (ListView) row(circle, at).findViewById(R.id.comment_list_view);
        List<String> texts = new ArrayList<String>();
        // A post with no comments may have no adapter; that case gives an empty list.
        for (int i = 0; comments.getAdapter() != null && i < comments.getAdapter().getCount(); i++) {
            texts.add(line(comments.getAdapter().getView(i, null, comments)));
        }
        return texts;
    }

    /** A post's details: like, comment, and reply to a comment. */
    @Test
    public void detailsLikeAndComment() {
        QqUserInfo friend = newUser("老王");
        String id = newPost(friend, "老王的说说");
        call(Constants.Api.Http.SNS_ADD_COMMENT, params("qqEducircleComment.educircleid", id,
                "qqEducircleComment.userid", friend.getUserid(), "qqEducircleComment.content", "沙发"),
                EsMyResponse.class);
        QqUserInfo me = login(newUser("小李"));
        QqCircleActivity circle = openCircle();
        waitFor(() -> find(circle, "老王的说说") >= 0);
        int at = find(circle, "老王的说说");
        ListView list = list(circle);
        // Clicking the row opens the detail screen. The row's position is passed as the "index"
        // extra.
        list.performItemClick(row(circle, at), at, at);
        CommentDetailActivity detail = next(circle, CommentDetailActivity.class);
        assertEquals(at, detail.getIntent().getIntExtra("index", -1));
        assertEquals("老王", text(detail, R.id.friend_name));
        assertEquals("老王的说说", text(detail, R.id.content));

        popup(detail.findViewById(R.id.take_comment_btn), R.id.lover_btn);
        waitFor(() -> "小李".equals(text(detail, R.id.tv_love_names)));

        popup(detail.findViewById(R.id.take_comment_btn), R.id.take_comment);
        ((EditText) detail.findViewById(R.id.comment_textview)).setText("不错");
        detail.findViewById(R.id.comment_commit).performClick();
        ListView comments = (ListView) detail.findViewById(R.id.comment_list_view);
        // A new comment is added to the detail's list in place, so the count rises from 1 to 2.
        waitFor(() -> comments.getAdapter().getCount() == 2);
        assertEquals("小李:不错", line(comments.getAdapter().getView(1, null, comments)));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        // a reply to his comment
        comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
        assertEquals("回复老王:", ((EditText) detail.findViewById(R.id.comment_textview)).getHint().toString());
        ((EditText) detail.findViewById(R.id.comment_textview)).setText("谢谢");
        detail.findViewById(R.id.comment_commit).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 3);
        assertEquals("小李回复老王:谢谢", line(comments.getAdapter().getView(2, null, comments)));
        // Reads the post back from the server, as the first item of the logged-in user's news
        // list. This checks that the reply was stored, not only shown.
        QqEduCircleDTO saved = call(Constants.Api.Http.SNS_USER_NEWS_LIST, params("processor.currentUserId",
                me.getUserid(), "status", "start"), EsMyResponse.class).getSnsUserNewsList().get(0);
        assertEquals(id, saved.getEducircleid());
        // The reply, comment index 2, records the author of the comment it answers as its replyid.
        assertEquals(friend.getUserid(), saved.getCommentList().get(2).getReplyid());
    }

    /** The list's end loads the next page once, and nothing when the network fails; rows are reused. */
    @Test
    public void pagingAndReusedRows() throws Exception {
        QqUserInfo friend = newUser("阿明");
        // Eleven text posts plus one picture-only post. With the picture post made last, it is the
        // newest.
        for (int i = 0; i < 11; i++) {
            newPost(friend, "阿明的说说" + i);
        }
        call(Constants.Api.Http.SNS_ADD_NEW_COMMENT, params("qqEducationCircle.userid", friend.getUserid(),
                "attachList[0].imagepath", SERVER + "pic.jpg", "qqEducationCircle.scope", "1"), EsMyResponse.class);
        login(newUser("翻页人"));
        QqCircleActivity circle = openCircle();
        ListView list = list(circle);
        // Position 1 holds the newest text post, because the picture-only post sits above it at
        // position 0.
        waitFor(() -> find(circle, "阿明的说说10") == 1);
        // the picture-only post in a reused row shows no text of the row's earlier post
        assertEquals("", text(list.getAdapter().getView(0, row(circle, 1), list), R.id.content));

        // Moves to the last row of the first page of 10, then runs the main looper so the list
        // settles before scrolling.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll listener is read from the ListView's field, so the load-more path can be
        // called directly.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        HttpContext down = serverDown();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForToast("网络错误,请稍后再试");
        serverUp(down);
        // With the server down, the failed load shows its toast and adds no rows; the count stays
        // at the first page of 10.
        assertEquals(10, list.getAdapter().getCount());

        // two scrolls before the page comes
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second idle scroll comes before the first page has arrived. It must not load the
        // same page again.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() > 10);
        // Gives a duplicate load time to land and runs the main looper, so a second page would
        // show up before the checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, find(circle, "阿明的说说10"));
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each post id must be new to the set. A page added twice would repeat ids and fail
            // here.
            assertTrue(ids.add(((QqEduCircleDTO) list.getAdapter().getItem(i)).getEducircleid()));
        }
    }
}

/*
 * Drives a comment's detail page while signed in as uin 42 on a network that reports internet
 * access. open follows a qurl and shown builds the activity the start produced, then returns its
 * XXCommentDetailFragment. The tests cover three flows: posting a reply through the reply board
 * and seeing the detail fetched again; loading further replies by scrolling; and opening at an
 * anchor reply, where an earlier-replies row sits on top and loads more when tapped. Each test
 * waits for the adapter's item count before it touches views.
 */
package com.xx.reader.bookcomment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.MainBridge;
import com.xx.reader.R;
import com.xx.reader.bookcomment.detail.bean.AnchorInfo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import server.StandIn;

/** A comment's detail, opened from its qurl: its reply board quotes the comment, refuses empty text and posts a reply, then the detail loads again. */
@RunWith(RobolectricTestRunner.class)
public class XXCommentDetailFragmentTest {

    @Before
    public void signIn() {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        // A check of the active network's capabilities will find NET_CAPABILITY_INTERNET.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
    }

    @After
    public void signOut() {
        // Undoes signIn, so a later test starts signed out.
        LoginServerConfig.setLoginKey("");
        com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
    }

    /** Opens a comment's detail through its qurl, as a link does. */
    private static XXCommentDetailFragment open(String qurl) throws Exception {
        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, qurl));
        return shown(from);
    }

    /** The detail page that from started. */
    private static XXCommentDetailFragment shown(Activity from) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        XXCommentDetailFragment detail = null;
        // The loop keeps the last match; if there is none it returns null and the caller fails on
        // its first use.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof XXCommentDetailFragment) {
                detail = (XXCommentDetailFragment) fragment;
            }
        }
        return detail;
    }

    @Test
    public void aReplyIsPostedAndTheDetailLoadsAgain() throws Exception {
        try (StandIn server = new StandIn()) {
            XXCommentDetailFragment shown = open("uniteqqreader://nativepage/bookComment/detail?cbid=2001&commentId=c201");
            StandIn.await(() -> shown.mAdapter.getData().size() == 3);
            // Binds the rows before rvReply is tapped.
            ShadowLooper.idleMainLooper();

            shown.mPageFrameView.rvReply.performClick();
            Dialog board = ShadowDialog.getLatestDialog();
            assertEquals("写落日的那几章最好，读完想去河边走走。", ((TextView) board.findViewById(R.id.tv_line_text)).getText().toString());
            TextView send = board.findViewById(R.id.profile_header_right_button);
            // Send stays disabled while the text is empty; the next assertion shows it is enabled
            // once text is set.
            assertFalse(send.isEnabled());

            ((EditText) board.findViewById(R.id.remark_edit_text)).setText("写得真好，同意");
            assertTrue(send.isEnabled());
            send.performClick();
            server.request("/community/comment/createReplyUgc");
            // bodies runs parallel to requests, so the POST's index in requests finds its body.
            String body = server.bodies.get(server.requests.indexOf("POST /community/comment/createReplyUgc"));
            // rootUgcId ties the reply to the opened comment c201.
            assertTrue(body, body.contains("\"rootUgcId\":\"c201\"") && body.contains("写得真好，同意"));
            // Two detail GETs for c201 means the first load plus one load after the post; the "?"
            // keeps other paths out of the count.
            StandIn.await(() -> server.requests.stream().filter(r -> r.startsWith("GET /community/bookComment/2001/c201?")).count() == 2);
            assertEquals(2, server.requests.stream().filter(r -> r.startsWith("GET /community/bookComment/2001/c201?")).count());
        }
    }

    @Test
    public void repliesPastTheFirstAnswerLoadOnScroll() throws Exception {
        try (StandIn server = new StandIn("src/test/server-data")) {
            XXCommentDetailFragment detail = open("uniteqqreader://nativepage/bookComment/detail?cbid=2001&commentId=c203");
            // The first answer gives 21 items.
            StandIn.await(() -> detail.mAdapter.getData().size() == 21);
            RecyclerView list = detail.mPageFrameView.recyclerView;
            ArrayList<View> last = new ArrayList<>();
            // Scrolls at most 40 times by 1000 px, so at most 40000 px. After each step it sleeps
            // and idles the looper so the page request and its new rows land, and it stops once a
            // view with the text "24楼" appears.
            for (int i = 0; i < 40 && last.isEmpty(); i++) {
                list.scrollBy(0, 1000);
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                list.findViewsWithText(last, "24楼", View.FIND_VIEWS_WITH_TEXT);
            }
            // The next page is anchored at r320 and asks for 20 replies below it.
            assertEquals("GET /community/bookComment/2001/c203?anchoringId=r320&bottomSize=20", server.request("anchoringId=r320"));
            assertEquals(1, last.size());
        }
    }

    @Test
    public void aCommentOpenedAtAReplyShowsTheEarlierRepliesRowAboveItAndItsTapLoadsThem() throws Exception {
        try (StandIn server = new StandIn("src/test/server-data")) {
            Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            AnchorInfo anchor = new AnchorInfo();
            anchor.setAnchorId("r310");
            // Opens through MainBridge with an AnchorInfo, not a qurl, so the detail starts at
            // reply r310.
            MainBridge.jumpToBookCommentDetail(from, "2001", "c203", anchor, -1);
            XXCommentDetailFragment detail = shown(from);
            StandIn.await(() -> detail.mAdapter.getData().size() == 12);
            RecyclerView list = detail.mPageFrameView.recyclerView;
            // Scrolling up puts the earlier-replies row at child 0.
            list.scrollBy(0, -1000);
            ShadowLooper.idleMainLooper();
            View pre = list.getChildAt(0);
            assertEquals("查看更早的回复", ((TextView) pre.findViewById(R.id.tvPreLoad)).getText().toString());
            // a row of its own height: the first reply shows under it
            assertTrue(list.getChildCount() > 1);
            ArrayList<View> reply = new ArrayList<>();
            list.getChildAt(1).findViewsWithText(reply, "7楼", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, reply.size());
            pre.performClick();
            // The tap asks for up to 10 replies above r307.
            assertEquals("GET /community/bookComment/2001/c203?anchoringId=r307&upperSize=10", server.request("anchoringId=r307"));
            // The extra replies take the list from 12 to 18 items.
            StandIn.await(() -> detail.mAdapter.getData().size() == 18);
            assertEquals(18, detail.mAdapter.getData().size());
        }
    }
}

/*
 * Opens the followed authors' page through its qurl or MainBridge.jumpToFollowList, builds
 * CommonPageFrameActivity from the started intent and checks it against StandIn. The tests cover
 * the first load's author name, a refused first load whose retry asks for page 1 and shows the
 * loading layout, a view rebuilt by detach and attach, and an unfollow that holds when its row is
 * bound again. Each test signs in as uin 42 with key key42 first, and clears the key and logs out
 * in finally, so the user is signed out even when an assertion fails.
 */
package com.xx.reader.main.usercenter.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.pageframe.CommonPageFrameActivity;
import com.xx.reader.MainBridge;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import server.StandIn;

/** The followed authors' page (the mine tab's 我的关注, the myFollow qurl) shows the authors of the server's answer; after a failed load its retry asks for the first page again. */
@RunWith(RobolectricTestRunner.class)
public class XXFollowFragmentTest {

    @Test
    public void theFollowPageShowsTheAuthorsOfItsAnswer() throws Exception {
        // The login values are set before the page opens, so the page starts with a signed-in
        // user.
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/userCenter/myFollow"));
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            // The page class is fixed as CommonPageFrameActivity rather than read from the intent.
            Activity page = Robolectric.buildActivity(CommonPageFrameActivity.class, next).setup().get();
            ArrayList<View> found = new ArrayList<>();
            // Polls that find nothing add nothing, so the list holds only the views found by the
            // poll that ends the wait.
            StandIn.await(() -> {
                page.getWindow().getDecorView().findViewsWithText(found, "林舟", View.FIND_VIEWS_WITH_TEXT);
                return !found.isEmpty();
            });
            // The recorded followAuthorList request is the failure message; the author name must
            // be visible with a height above 0 and sit in just one view.
            assertTrue(server.request("followAuthorList"), found.get(0).isShown() && found.get(0).getHeight() > 0);
            assertEquals(1, found.size());
        } finally {
            LoginServerConfig.setLoginKey("");
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
        }
    }

    @Test
    public void aFollowListThatFailedToLoadAsksAgainOnRetry() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        // Marks the active network as having internet capability, so the page goes on to try the
        // server.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
        try (StandIn server = new StandIn()) {
            // The server refuses from the start, so the first load fails and the retry view
            // appears.
            server.refuse();
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            MainBridge.jumpToFollowList(from);
            CommonPageFrameActivity page = Robolectric.buildActivity(CommonPageFrameActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            ArrayList<View> found = new ArrayList<>();
            StandIn.await(() -> {
                found.clear();
                // Hidden matches are removed on each poll, so the wait ends only once a visible
                // retry text exists, and exactly one is required.
                page.getWindow().getDecorView().findViewsWithText(found, "点击重试", View.FIND_VIEWS_WITH_TEXT);
                found.removeIf(v -> !v.isShown());
                return !found.isEmpty();
            });
            assertEquals(1, found.size());
            // Serving resumes before the click, so the server records the request the retry sends.
            server.serve();
            found.get(0).performClick();
            // The retry must ask again for the first page of the follow list, pageIndex=1.
            assertNotNull(server.request("xxsy/author/followAuthorList?pageIndex=1"));
        } finally {
            LoginServerConfig.setLoginKey("");
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
        }
    }

    @Test
    public void theRetryOfAFailedFollowListShowsTheLoadingView() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
        try (StandIn server = new StandIn()) {
            server.refuse();
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            MainBridge.jumpToFollowList(from);
            CommonPageFrameActivity page = Robolectric.buildActivity(CommonPageFrameActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            ArrayList<View> found = new ArrayList<>();
            StandIn.await(() -> {
                found.clear();
                page.getWindow().getDecorView().findViewsWithText(found, "点击重试", View.FIND_VIEWS_WITH_TEXT);
                found.removeIf(v -> !v.isShown());
                return !found.isEmpty();
            });
            // No wait follows the click, so the checks read the views exactly as the click leaves
            // them.
            View retry = found.get(0);
            retry.performClick();
            // while the retry asks, the loading layout stands in place of the failed view
            assertTrue(page.findViewById(com.xx.reader.R.id.loading_layout).isShown());
            assertTrue(!retry.isShown());
        } finally {
            LoginServerConfig.setLoginKey("");
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
        }
    }

    @Test
    public void theFollowPageShowsItsAuthorsAgainWhenItsViewIsMadeAnew() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // The first wait only needs the author name to exist somewhere in the window.
            MainBridge.jumpToFollowList(from);
            CommonPageFrameActivity page = Robolectric.buildActivity(CommonPageFrameActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            ArrayList<View> found = new ArrayList<>();
            StandIn.await(() -> {
                found.clear();
                page.getWindow().getDecorView().findViewsWithText(found, "林舟", View.FIND_VIEWS_WITH_TEXT);
                return !found.isEmpty();
            });
            // the fragment's view is destroyed and made again, as on a return from the back stack
            page.getSupportFragmentManager().beginTransaction().detach(page.getHoldFragment()).commitNow();
            page.getSupportFragmentManager().beginTransaction().attach(page.getHoldFragment()).commitNow();
            // After the re-attach, matches that are hidden or have zero height are dropped, so
            // only the name in the newly laid-out view counts, and exactly one must remain.
            StandIn.await(() -> {
                found.clear();
                page.getWindow().getDecorView().findViewsWithText(found, "林舟", View.FIND_VIEWS_WITH_TEXT);
                found.removeIf(v -> !v.isShown() || v.getHeight() == 0);
                return !found.isEmpty();
            });
            assertEquals(1, found.size());
        } finally {
            LoginServerConfig.setLoginKey("");
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
        }
    }

    @Test
    public void anUnfollowedAuthorStaysUnfollowedWhenItsRowIsBoundAgain() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            MainBridge.jumpToFollowList(from);
            CommonPageFrameActivity page = Robolectric.buildActivity(CommonPageFrameActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            ArrayList<View> found = new ArrayList<>();
            StandIn.await(() -> {
                found.clear();
                // The first view showing 已关注 is taken as the follow button of the first row.
                page.getWindow().getDecorView().findViewsWithText(found, "已关注", View.FIND_VIEWS_WITH_TEXT);
                return !found.isEmpty();
            });
            TextView button = (TextView) found.get(0);
            button.performClick();
            // The click must send a followAction for uguid 10001 with actionType=2.
            assertNotNull(server.request("xxsy/author/followAction?uguid=10001&actionType=2"));
            // The change of the button text to 关注 is awaited rather than read at once.
            StandIn.await(() -> "关注".contentEquals(button.getText()));
            // the row is bound again, as when it scrolls back into view
            RecyclerView list = page.findViewById(com.xx.reader.R.id.list_layout);
            // bindViewHolder binds position 0 again from the adapter's current data. The same
            // button must still read 关注, so the unfollowed state has to live in the row's data and
            // not only in the view.
            list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 0);
            assertEquals("关注", button.getText().toString());
        } finally {
            LoginServerConfig.setLoginKey("");
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
        }
    }
}

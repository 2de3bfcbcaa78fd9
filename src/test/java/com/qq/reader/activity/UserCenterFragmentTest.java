/*
 * Sets the login type, uin and key, starts StandIn over "src/test/server-data", adds
 * UserCenterFragment to a bare FragmentActivity, and waits until its card list's first item is a
 * HostUserCenterInfoCard. It then checks that a request contained "user/center" and that five
 * cards arrived, with header, account, four-tag and grid cards in that order. It also checks that
 * the built views show the read time, the coin balance and the first social entry. The finally
 * block clears the key and logs out.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.qq.reader.module.bookstore.qnative.card.impl.AccountCard;
import com.qq.reader.module.bookstore.qnative.card.impl.HostUserCenterInfoCard;
import com.qq.reader.module.usercenter.cards.UserCenterFourTagCard;
import com.qq.reader.module.usercenter.cards.UserCenterGridCard;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The older user centre, signed in, loads the user's centre from the server and shows its cards under the header. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    private static final String ANSWER = "{\"isLogin\":1,\"personal\":{"
            + "\"userInfo\":{\"monthStatus\":0,\"normalUserLevel\":3,\"readBook\":\"12\",\"readTime\":\"累计阅读3小时\","
            + "\"agree\":\"5\",\"sign\":\"hello\",\"background\":\"\"},"
            + "\"monthUser\":{\"title\":\"会员中心\",\"buttonName\":\"开通会员\",\"label\":\"畅读\",\"endTime\":\"\"},"
            + "\"accountInfo\":{\"balance\":100,\"bookTicket\":20},\"ticketInfos\":{\"1\":{\"count\":2}},"
            + "\"socialCards\":[{\"type\":10,\"title\":\"关注\",\"count\":3},{\"type\":11,\"title\":\"收藏\",\"count\":1}]}}";

    @Test
    public void theUserCentreShowsTheCardsOfTheServersAnswer() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try (StandIn server = new StandIn("src/test/server-data")) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            UserCenterFragment fragment = new UserCenterFragment();
            // commitNow runs the transaction at once, so the fragment's view and mCardListView
            // exist before the wait starts reading them.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            // The adapter is checked for null and emptiness before its first item is read, because
            // the list has no cards until the server's answer is applied.
            StandIn.await(() -> {
                ListAdapter adapter = fragment.mCardListView.getAdapter();
                return adapter != null && adapter.getCount() > 0 && adapter.getItem(0) instanceof HostUserCenterInfoCard;
            });
            assertTrue(server.requests.stream().anyMatch(r -> r.contains("user/center")));
            ListAdapter adapter = fragment.mCardListView.getAdapter();
            // The request list is the failure message, so a count mismatch shows what was fetched.
            // The fifth card's type is not checked; only this count covers it.
            assertEquals(server.requests.toString(), 5, adapter.getCount());
            assertTrue(adapter.getItem(1) instanceof AccountCard);
            assertTrue(adapter.getItem(2) instanceof UserCenterFourTagCard);
            assertTrue(adapter.getItem(3) instanceof UserCenterGridCard);

            // Each card is asked for a fresh view with no view to reuse, so the bound texts are
            // read from a view built for that card.
            View header = adapter.getView(0, null, fragment.mCardListView);
            assertEquals("累计阅读3小时", ((TextView) header.findViewById(R.id.read_time_tv)).getText().toString());
            View account = adapter.getView(1, null, fragment.mCardListView);
            assertEquals("100", ((TextView) account.findViewById(R.id.tv_coin)).getText().toString());
            View social = adapter.getView(2, null, fragment.mCardListView);
            assertEquals("关注", ((TextView) social.findViewById(R.id.layout_entrance_1).findViewById(R.id.tv_entrance_name)).getText().toString());
            assertEquals(View.GONE, social.findViewById(R.id.layout_entrance_4).getVisibility());
        } finally {
            // With try-with-resources, the server is closed before this block runs, and sign-out
            // happens even when the wait or an assert fails.
            LoginServerConfig.setLoginKey("");
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
        }
    }
}

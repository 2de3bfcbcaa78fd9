/*
 * Opens the book list detail through URLCenter with a booklist qurl and builds
 * BookListDetailActivity, against the StandIn server, from the intent that the call starts. The
 * cases check the books shown and the header icons, the collect count and reward tiers when signed
 * in, and the charge prompt when a reward exceeds the balance. Signed-in cases set the type, uin
 * and key on LoginServerConfig before opening the screen. signOut clears them after each case, so
 * the next case starts signed out.
 */
package com.qq.reader.module.booklist.detail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import server.StandIn;

/** The book list qurl opens the list's detail, which asks its one address for that list and shows its books under its back picture. */
@RunWith(RobolectricTestRunner.class)
public class BookListDetailActivityTest {

    @Test
    public void theDetailShowsTheBooksOfTheList() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // excuteURL returns true once the qurl is handled, and the started intent is then read
            // from the caller.
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/booklist/detail?bid=55"));
            Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
            BookListDetailActivity screen = Robolectric.buildActivity(BookListDetailActivity.class, intent).setup().get();
            // The page loads in the background, so the test waits until the presenter has a main
            // page holding four cards.
            StandIn.await(() -> screen.presenter.mainPage != null && screen.presenter.mainPage.getCards().size() == 4);
            // The bid=55 in the qurl is sent as bsid=55 in the request.
            assertEquals("GET /book/list/detail?bsid=55", server.request("/book/list/"));

            ListAdapter rows = screen.mListView.getAdapter();
            List<String> titles = new ArrayList<>();
            // Each adapter row is built fresh, and null rows or rows without the book title view
            // are skipped, so only book titles are collected.
            for (int i = 0; i < rows.getCount(); i++) {
                View row = rows.getView(i, null, screen.mListView);
                TextView title = row == null ? null : row.findViewById(R.id.tv_title_itembook);
                if (title != null) {
                    titles.add(title.getText().toString());
                }
            }
            assertEquals(List.of("长河落日", "风起青萍"), titles);
            // For each header icon, its current drawable must not be a GradientDrawable.
            for (int id : new int[] {R.id.profile_header_left_back, R.id.profile_header_right_collect, R.id.profile_header_right_image}) {
                assertFalse(((android.widget.ImageView) screen.findViewById(id)).getDrawable().getCurrent() instanceof android.graphics.drawable.GradientDrawable);
            }
        }
    }

    @After
    public void signOut() {
        // Clears the key and logs out after every case, so signed-in state set by one case cannot
        // carry into the next.
        LoginServerConfig.setLoginKey("");
        com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
    }

    @Test
    public void collectCountsTheListAndRewardShowsItsTiers() throws Exception {
        // Setting the type, uin and key before the screen opens makes it load as signed in.
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/booklist/detail?bid=55"));
            BookListDetailActivity screen = Robolectric.buildActivity(BookListDetailActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            TextView collected = screen.findViewById(R.id.tv_collect_booklist_detail);
            // The count shows 12 from the list's data, and one collect click should raise it to
            // 13.
            StandIn.await(() -> "12".equals(collected.getText().toString()));
            screen.findViewById(R.id.collect_bottom_booklist_detail).performClick();
            // The click sends a collect request for the same bsid.
            assertEquals("GET /book/list/collect?bsid=55", server.request("/book/list/collect"));
            StandIn.await(() -> "13".equals(collected.getText().toString()));
            assertEquals("13", collected.getText().toString());

            screen.findViewById(R.id.chicken_bottom_booklist_detail).performClick();
            // Clicking the reward button requests the reward message for bsid 55 and opens the
            // reward dialog.
            assertEquals("GET /book/list/get/reward/msg?bsid=55", server.request("/book/list/get/reward/msg"));
            android.app.Dialog reward = ShadowDialog.getLatestDialog();
            TextView chickens = reward.findViewById(R.id.tv_chicken_num);
            // The dialog fills in after its request, so the test waits until it shows 36.
            StandIn.await(() -> "36".equals(chickens.getText().toString()));
            assertEquals("36", chickens.getText().toString());
            // Two of the tiers, 10 and 233 coins, each show their amount.
            assertEquals("10书币", ((TextView) reward.findViewById(R.id.tv_drumdtick10)).getText().toString());
            assertEquals("233书币", ((TextView) reward.findViewById(R.id.tv_drumdtick233)).getText().toString());
        }
    }

    @Test
    public void aRewardOverTheBalanceShowsTheChargePrompt() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/booklist/detail?bid=55"));
            BookListDetailActivity screen = Robolectric.buildActivity(BookListDetailActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            // Opens the reward dialog and waits for it to fill, as in the case above, before a
            // tier is picked.
            screen.findViewById(R.id.chicken_bottom_booklist_detail).performClick();
            android.app.Dialog reward = ShadowDialog.getLatestDialog();
            TextView chickens = reward.findViewById(R.id.tv_chicken_num);
            StandIn.await(() -> "36".equals(chickens.getText().toString()));

            // 233 coins over the balance of 50: the server answers -202 and the charge prompt shows the balance
            reward.findViewById(R.id.iv_drumdtick233).performClick();
            // The 233 tier is sent as reward=233 for bsid 55.
            assertEquals("GET /book/list/reward?bsid=55&reward=233", server.request("/book/list/reward?"));
            // A different latest dialog means the charge prompt has followed the reward dialog.
            StandIn.await(() -> ShadowDialog.getLatestDialog() != reward);
            android.app.Dialog charge = ShadowDialog.getLatestDialog();
            assertTrue(charge.isShowing());
            TextView balance = charge.findViewById(R.id.tv_user_balance);
            // The balance text is filled in after the prompt shows, so the test waits for it to be
            // non-empty.
            StandIn.await(() -> balance.getText().length() > 0);
            assertEquals("余额：50书币", balance.getText().toString());
            // The price line names the 233-coin tier.
            assertEquals("价格：鸡腿23个（233书币）", ((TextView) charge.findViewById(R.id.tv_reward_count)).getText().toString());
        }
    }
}

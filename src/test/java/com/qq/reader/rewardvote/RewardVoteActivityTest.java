package com.qq.reader.rewardvote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.rewardvote.tab.MonthTicketTabFragment;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.StandIn;

/** The recommend ticket and the month tickets of the reward panel show the tickets the answer leaves and vote them. */
@RunWith(RobolectricTestRunner.class)
public class RewardVoteActivityTest {

    /**
     * Puts a signed-in account in the login config, so each test runs signed in.
     */
    @Before
    public void signIn() {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
    }

    /**
     * Clears the key and logs out, so the next test does not inherit this account.
     */
    @After
    public void signOut() {
        LoginServerConfig.setLoginKey("");
        com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
    }

    @Test
    public void theRecommendTicketShowsItsCountAndVotesThem() throws Exception {
        // the signed-in panel and the vote's answer
        try (StandIn server = new StandIn("src/test/server-data")) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // excuteURL reports true when it handles the URL. The panel is then built from the
            // intent it started, not launched directly.
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/client/recommend?bid=1001&cid=4&isFrom=1"));
            RewardVoteActivity panel = Robolectric.buildActivity(RewardVoteActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            ArrayList<View> found = new ArrayList<>();
            // Polls because the panel fills in from the server's answer. The list is cleared on
            // each poll so stale matches do not count.
            StandIn.await(() -> {
                found.clear();
                panel.getWindow().getDecorView().findViewsWithText(found, "推荐票", View.FIND_VIEWS_WITH_TEXT);
                return !found.isEmpty();
            });
            View gift = found.get(0);
            // The view holding the text is not itself clickable, so the loop climbs to the nearest
            // ancestor with a click listener.
            while (!gift.hasOnClickListeners()) {
                gift = (View) gift.getParent();
            }
            gift.performClick();
            View tab = gift;
            // Climbs further, to the ancestor that contains the vote button; tvTag1 is looked up
            // within it.
            while (tab.findViewById(R.id.actionButton) == null) {
                tab = (View) tab.getParent();
            }
            // Two tickets are available, so the button offers to vote both.
            assertEquals("当前可用2张", ((TextView) tab.findViewById(R.id.tvTag1)).getText().toString());
            TextView vote = tab.findViewById(R.id.actionButton);
            assertEquals("投2张", vote.getText().toString());
            vote.performClick();
            // The query carries the bid and cid from the opening URL, along with count=2.
            assertEquals("GET /rticket/send?bid=1001&cid=4&count=2&origin=1", server.request("/rticket/send"));
        }
    }

    /**
     * Native graphics mode lets the nine-patch buttons in the row actually draw.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMonthTicketRowDrawsAndATapOnThreeVotesThree() throws Exception {
        try (StandIn server = new StandIn("src/test/server-data")) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/client/reward?bid=1001&cid=4&isFrom=1"));
            RewardVoteActivity panel = Robolectric.buildActivity(RewardVoteActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            ArrayList<View> found = new ArrayList<>();
            panel.getWindow().getDecorView().findViewsWithText(found, "投月票", View.FIND_VIEWS_WITH_TEXT);
            ((View) found.get(0).getParent()).performClick();
            // Waits until the month ticket fragment exists and its three-ticket button has become
            // enabled.
            StandIn.await(() -> panel.getSupportFragmentManager().getFragments().stream().anyMatch(f ->
                    f instanceof MonthTicketTabFragment && f.requireView().findViewById(R.id.monthTicket3).isEnabled()));
            View tab = panel.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof MonthTicketTabFragment).findFirst().get().requireView();
            // the 1-5张/全部 row draws its nine-patch buttons
            View row = tab.findViewById(R.id.monthTicketContainer);
            // The bitmap takes the row's laid-out size, so the row must already be measured here.
            row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)));
            tab.findViewById(R.id.monthTicket3).performClick();
            TextView vote = tab.findViewById(R.id.actionButton);
            assertEquals("投3张", vote.getText().toString());
            vote.performClick();
            // Picking three makes both the button label and the request's num say 3; the book id
            // is sent as cbid.
            assertEquals("GET /business/monthTicket/vote?cbid=1001&num=3&origin=1", server.request("/monthTicket/vote"));
            // The success toast comes after the vote's answer, so the test waits for it.
            StandIn.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("投票成功，本书月票+3", ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.xx.reader.R.id.toast_msg)).getText().toString());
        }
    }
}

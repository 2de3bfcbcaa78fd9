/*
 * Signs in by setting the login config, then opens book 2001's detail screen through
 * BookstoreServiceImpl against a StandIn server. It finds the first club post row in the page's
 * adapter and checks a like count of 5. It clicks like, then checks the sent body and a count of
 * 6. signOut clears the login afterwards, so later tests start signed out.
 */
package com.xx.reader.bookstore.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.xx.reader.R;
import com.xx.reader.bookstore.BookstoreServiceImpl;
import com.xx.reader.bookstore.detail.items.CommonBookClubListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** A book detail's club post row: its like button sends the like and then shows the new count. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailClubLikeTest {

    /**
     * Runs after every test, failed ones included, so the login key set below does not carry over.
     */
    @After
    public void signOut() {
        LoginServerConfig.setLoginKey("");
        com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
    }

    @Test
    public void likingAPostReachesTheServer() throws Exception {
        // The login values are set before the screen opens, so the like click is made as a
        // signed-in user.
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            BookstoreServiceImpl.INSTANCE.openBookDetail(from, 2001L, false, null);
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            BookDetailActivity screen = Robolectric.buildActivity(BookDetailActivity.class, next).setup().get();
            BasePageFrameFragment<?, ?> detail = (BasePageFrameFragment<?, ?>) screen.getSupportFragmentManager().findFragmentByTag("book_detail_fragment");
            // Adapter data arrives from the server asynchronously, so the test polls until a club
            // post item is present.
            StandIn.await(() -> detail.mAdapter.getData().stream().anyMatch(item -> item instanceof CommonBookClubListItem));
            // Finds the adapter position of the first club post item. The wait above guarantees
            // that the loop stops.
            int row = 0;
            while (!(detail.mAdapter.getData().get(row) instanceof CommonBookClubListItem)) {
                row++;
            }
            RecyclerView list = detail.mPageFrameView.recyclerView;
            // A RecyclerView creates holders only for rows it has laid out. Scrolling and idling
            // the looper makes the holder lookup below return the row.
            list.scrollToPosition(row);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder post = list.findViewHolderForAdapterPosition(row);
            TextView count = post.itemView.findViewById(R.id.tvAgreeCount);
            assertEquals("5", count.getText().toString());

            post.itemView.findViewById(R.id.bgAgree).performClick();
            server.request("/xxsy/community/bookClub/app/like");
            // requests and bodies are parallel lists: the body at an index belongs to the request
            // line, method and path, at the same index.
            String body = server.bodies.get(server.requests.indexOf("POST /xxsy/community/bookClub/app/like"));
            assertTrue(body, body.contains("\"ugcId\":\"p301\"") && body.contains("\"operateType\":3"));
            // The count changes only after the like answer is handled, so the test polls for 6
            // before the final assertion.
            StandIn.await(() -> "6".contentEquals(count.getText()));
            assertEquals("6", count.getText().toString());
        }
    }
}

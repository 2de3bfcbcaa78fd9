/*
 * Starts UserFollowListActivity with the follow-list page name, action tag 1, user id 42 and isOwn
 * 1, while a StandIn server is open. It polls, advancing the main looper each time, until a shown
 * ListView's adapter holds at least two FollowItemCard items. It then checks that the follow/list
 * request carried type=1 and userId=42, and that the first card's id, name and sign are bound into
 * its row. The three helpers at the end search the view tree and filter adapter items by type.
 */
package com.qq.reader.module.usercenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.module.usercenter.cards.FollowItemCard;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.StandIn;

/** The older follow list opens on its "followed" tab and shows the users of the server's answer as rows. */
@RunWith(RobolectricTestRunner.class)
public class UserFollowListActivityTest {

    private static final String ANSWER = "{\"pagestamp\":2,\"isOwn\":1,\"list\":["
            + "{\"id\":7,\"name\":\"读者七\",\"sign\":\"hi &#128512;\",\"icon\":\"\",\"isAuthor\":0,\"status\":1},"
            + "{\"id\":8,\"name\":\"作者八\",\"sign\":\"\",\"icon\":\"\",\"isAuthor\":1,\"status\":2}]}";

    @Test
    public void theFollowListShowsTheUsersOfItsAnswer() throws Exception {
        // The userID extra is a long, 42L; it is expected to appear as userId=42 in the request
        // below.
        Intent intent = new Intent().putExtra("KEY_JUMP_PAGENAME", "page_follow_list")
                .putExtra("KEY_ACTIONTAG", "1").putExtra("userID", 42L).putExtra("isOwn", 1);
        try (StandIn server = new StandIn()) {
            UserFollowListActivity screen = Robolectric.buildActivity(UserFollowListActivity.class, intent).setup().get();
            // A one-element array lets the lambda store the found list so it can be used after the
            // wait.
            final ListView[] list = new ListView[1];
            StandIn.await(() -> {
                // the pager lays out and its tab loads after a short delay: the clock moves on
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                // The list is searched again from the decor view on every poll, since it may only
                // appear after the pager lays out.
                list[0] = findList(screen.getWindow().getDecorView());
                return list[0] != null && list[0].getAdapter() != null && countRows(list[0].getAdapter()) >= 2;
            });
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("follow/list") && r.contains("type=1") && r.contains("userId=42")));
            ListAdapter adapter = list[0].getAdapter();
            // Adapter items may include entries that are not follow cards, so the position of the
            // first FollowItemCard is used rather than 0.
            int first = firstRow(adapter);
            FollowItemCard card = (FollowItemCard) adapter.getItem(first);
            assertEquals("7", card.getItemId());
            // getView is called with no recycled view, so a fresh row is bound from the card.
            View row = adapter.getView(first, null, list[0]);
            assertEquals("读者七", ((TextView) row.findViewById(R.id.follow_content_name_tv)).getText().toString());
            // The expected sign ends in the surrogate pair for U+1F600, so the row must show one
            // decoded character and not the entity text.
            assertEquals("hi \uD83D\uDE00", ((TextView) row.findViewById(R.id.follow_content_desc)).getText().toString());
        }
    }

    /**
     * Returns the position of the first FollowItemCard, or -1 when the adapter holds none.
     */
    private static int firstRow(ListAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof FollowItemCard) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts only FollowItemCard items, so entries of other types never count toward the wait's
     * threshold of 2.
     */
    private static int countRows(ListAdapter adapter) {
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof FollowItemCard) {
                n++;
            }
        }
        return n;
    }

    /**
     * Depth-first search that returns the first ListView that is shown. A ListView that is not
     * shown falls through to the child search, and its descendants also fail isShown, so a hidden
     * list is skipped.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Opens book 2001's comment list through MainBridge and uses open to build each activity the app
 * starts and take its BasePageFrameFragment. The list test waits for three items and checks that
 * the two sort tabs in the header row are drawn in different colours. It reads the first comment
 * row, taps it, and checks the detail's request and its two reply items.
 */
package com.xx.reader.bookcomment.list;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.pageframe.BasePageFrameFragment;
import com.xx.reader.MainBridge;
import com.xx.reader.R;
import com.xx.reader.bookcomment.detail.item.XXCommentReplyViewBindItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** A book's comment list shows the server's comments; a row opens that comment's detail with its replies. */
@RunWith(RobolectricTestRunner.class)
public class XXBookCommentListFragmentTest {

    /**
     * Returns the first BasePageFrameFragment, or null if none is there, in which case the caller
     * fails on first use.
     */
    private static BasePageFrameFragment<?, ?> open(Activity from) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BasePageFrameFragment) {
                return (BasePageFrameFragment<?, ?>) fragment;
            }
        }
        return null;
    }

    @Test
    public void aRowOpensItsCommentWithTheReplies() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity book = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            MainBridge.openBookCommentList(book, new BookCommentListTransferInfo("2001", null));
            BasePageFrameFragment<?, ?> list = open(book);
            // Three items: the sort header at position 0, with comments from position 1.
            StandIn.await(() -> list.mAdapter.getData().size() == 3);
            // findViewHolderForAdapterPosition returns null for positions not yet bound, so the
            // looper is idled first.
            ShadowLooper.idleMainLooper();
            RecyclerView rows = list.mPageFrameView.recyclerView;
            android.view.View head = rows.findViewHolderForAdapterPosition(0).itemView;
            int latest = ((TextView) head.findViewById(R.id.book_comment_sort_by_latest)).getCurrentTextColor();
            int trend = ((TextView) head.findViewById(R.id.book_comment_sort_by_trend)).getCurrentTextColor();
            // Different colours show that one sort tab is marked as the current one.
            org.junit.Assert.assertNotEquals(latest, trend);
            RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(1);
            assertEquals("写落日的那几章最好，读完想去河边走走。", ((TextView) first.itemView.findViewById(R.id.tvReplyContent)).getText().toString());

            first.itemView.performClick();
            // The row's tap starts from the list's own activity, so the next intent is read there.
            BasePageFrameFragment<?, ?> detail = open(list.getActivity());
            StandIn.await(() -> detail.mAdapter.getData().size() == 3);
            // The first detail load has no anchor and asks for 20 replies below.
            assertEquals("GET /community/bookComment/2001/c201?bottomSize=20", server.request("/community/bookComment/2001/c201"));
            assertEquals(2, detail.mAdapter.getData().stream().filter(item -> item instanceof XXCommentReplyViewBindItem).count());
        }
    }
}

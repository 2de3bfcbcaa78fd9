/*
 * Binds one BookItem into a row view holder built on a bare FrameLayout, then reads back the text
 * views it fills. One case checks how the intro is flattened to a single line. The other checks
 * what the name view shows for an item whose id was never set.
 */
package com.xx.reader.read.ui.line.endpage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import com.xx.reader.api.bean.BookEndPageMoreBookInfo;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows of the end page's "more books" list. */
@RunWith(RobolectricTestRunner.class)
public class EndPageRecommendAdapterTest {

    /**
     * Builds the holder on an empty FrameLayout with a null second argument and no-op callbacks,
     * then binds the item, so each test sees only what bind writes.
     */
    private static EndPageRecommendAdapter.BookItemViewHolder row(BookEndPageMoreBookInfo.BookItem item) {
        Context context = RuntimeEnvironment.getApplication();
        EndPageRecommendAdapter.BookItemViewHolder holder =
                new EndPageRecommendAdapter.BookItemViewHolder(new FrameLayout(context), null, () -> Unit.INSTANCE);
        holder.bind(item, () -> Unit.INSTANCE);
        return holder;
    }

    @Test
    public void introKeepsItsCommasAndPlusSigns() {
        BookEndPageMoreBookInfo.BookItem item = new BookEndPageMoreBookInfo.BookItem();
        item.setCbId("1001");
        item.setBookName("Book");
        item.setIntro("Tom, Ann +1\n\nfriends");
        // The blank line between the two intro lines collapses to one space, while the comma and
        // the plus sign come through unchanged.
        assertEquals("Tom, Ann +1 friends", row(item).getBookInfoView().getText().toString());
    }

    @Test
    public void aBookWithoutIdBindsAsAnEmptyRow() {
        // the bean's default id is ""
        BookEndPageMoreBookInfo.BookItem item = new BookEndPageMoreBookInfo.BookItem();
        item.setBookName("Book");
        // A name was set, yet the name view is expected to be empty, because the id stays at its
        // default.
        assertEquals("", row(item).getBookName().getText().toString());
    }
}

/*
 * Binds a BookItem whose id "wb_1001" has a non-numeric prefix to a SimilarViewHolder created on
 * an empty FrameLayout. It checks that the first text line still shows the title.
 */
package com.xx.reader.bookstore.detail.items;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xx.reader.R;
import com.xx.reader.bookstore.detail.data.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A similar book whose id is not a number is still listed, by its title, without a cover. */
@RunWith(RobolectricTestRunner.class)
public class SimilarBookViewItemTest {

    @Test
    public void aSimilarBookWithANonNumericIdIsShownByItsTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimilarBookViewItem.SimilarViewHolder holder = new SimilarBookViewItem.SimilarViewHolder(new FrameLayout(activity));
        BookItem book = new BookItem();
        // The prefix means this id cannot be parsed as a number, which is the case under test.
        book.setCbid("wb_1001");
        book.setTitle("星河长歌");
        holder.bindBook(book);
        assertEquals("星河长歌", ((TextView) holder.itemView.findViewById(R.id.tvLine1)).getText().toString());
    }
}

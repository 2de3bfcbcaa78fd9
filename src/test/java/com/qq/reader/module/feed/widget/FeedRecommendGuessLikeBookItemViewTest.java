/*
 * Checks that binding a second book to the same guess-you-like item view replaces the corner tag
 * instead of keeping the earlier one. A book with corner mark 1 must show the tag, and a book with
 * mark 0 bound afterwards to the same view must hide it.
 */
package com.qq.reader.module.feed.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.card.model.GuessLikeBookModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One guess-you-like book: its corner tag belongs to the book it is bound to. */
@RunWith(RobolectricTestRunner.class)
public class FeedRecommendGuessLikeBookItemViewTest {

    /**
     * Builds a minimal model with only the id, subtitle and corner mark set, so the view binds
     * from these alone.
     */
    private static GuessLikeBookModel book(String id, int cornerMark) {
        GuessLikeBookModel book = new GuessLikeBookModel(id);
        book.setSubtitle("Book " + id);
        book.setCornerMark(cornerMark);
        return book;
    }

    @Test
    public void aReusedItemDropsTheTagOfTheBookBefore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedRecommendGuessLikeBookItemView view = new FeedRecommendGuessLikeBookItemView(activity);
        TextView tag = view.findViewById(com.xx.reader.R.id.tv_book_tag);

        view.setViewData(book("101", 1));
        assertEquals(View.VISIBLE, tag.getVisibility());

        // The view instance is the same one used above, so this bind must undo what the first one
        // set.
        view.setViewData(book("102", 0));
        assertEquals(View.GONE, tag.getVisibility());
    }
}

/*
 * Binds a Hor2HorBookModel for the first row into FeedHor2HorSmallBookItemView and checks that the
 * author text is shown and its colour is not fully transparent.
 */
package com.qq.reader.module.feed.card.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.card.model.Hor2HorBookModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The small book of the 5x2 grid: name and author as bound. */
@RunWith(RobolectricTestRunner.class)
public class FeedHor2HorSmallBookItemViewTest {

    @Test
    public void theAuthorOfTheFirstRowShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedHor2HorSmallBookItemView view = new FeedHor2HorSmallBookItemView(activity);
        Hor2HorBookModel book = new Hor2HorBookModel("origin");
        book.subtitle = "Night Road";
        book.subtitle3 = "Lin Ma";
        // Row index 0 marks the book as sitting in the first row, the case this test covers.
        book.rowIndex = 0;

        view.setViewData(book);

        TextView author = view.findViewById(com.xx.reader.R.id.tv_book_author);
        assertEquals("Lin Ma", author.getText().toString());
        // A text colour with alpha 0 would draw the author invisibly even with the right text, so
        // the alpha channel is checked as well.
        assertNotEquals(0, Color.alpha(author.getCurrentTextColor()));
    }
}

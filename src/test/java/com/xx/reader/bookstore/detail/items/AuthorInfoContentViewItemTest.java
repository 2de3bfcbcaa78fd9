/*
 * Inflates the author row layout into a CommonViewHolder and binds an AuthorInfoContentViewItem
 * for book data in which only the cbid is set. It checks that binding reports success and that the
 * author name text is empty.
 */
package com.xx.reader.bookstore.detail.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.pageframe.CommonViewHolder;
import com.xx.reader.R;
import com.xx.reader.bookstore.detail.data.BookDetailData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The detail page's author row binds a book whose data names no author, with an empty name. */
@RunWith(RobolectricTestRunner.class)
public class AuthorInfoContentViewItemTest {

    @Test
    public void aBookWithoutAuthorInfoShowsAnEmptyAuthorName() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The parent lets the inflater work out layout params; with attachToRoot false the row is
        // not added to it.
        FrameLayout parent = new FrameLayout(activity);
        CommonViewHolder holder = new CommonViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.book_detail_author_content_item, parent, false));
        // Only the book id is set, so every author field keeps its default value.
        BookDetailData data = new BookDetailData();
        data.setCbid("1001");
        assertTrue(new AuthorInfoContentViewItem(data).bindItem(holder, activity));
        assertEquals("", ((TextView) holder.getView(R.id.author_name)).getText().toString());
    }
}

/*
 * One test builds a Books3C1RCard on a second-column page whose arguments hold a bids list and
 * column data, fills it from three cached books, inflates and attaches it, and reads the text in
 * the first and third book layouts. The texts helper gathers every TextView's text under a view,
 * each followed by a bar, so a title can be found anywhere inside a book's layout.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.reader.module.bookstore.secondpage.BaseColumnData;
import com.qq.reader.module.bookstore.secondpage.page.NativeServerPageOfSecondColumn;
import com.xx.reader.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The one-row card of three books puts the books that the page's "bids" name in front, in the listed order. */
@RunWith(RobolectricTestRunner.class)
public class Books3C1RCardTest {

    /**
     * Walks the view tree depth first: a TextView returns its own text, a ViewGroup joins its
     * children's texts in child order, and any other view adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void aBidListedPastTheBooksStillPlacesItsBook() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        // four bids for three books: the last one names the first book
        args.putString("bids", "90,91,92,10");
        // The column data gives the page a server URL, though the card is filled directly below.
        args.putParcelable("columnData", new BaseColumnData("限免").serverUrl("https://server.platform.example/column?"));
        Books3C1RCard card = new Books3C1RCard(new NativeServerPageOfSecondColumn(args), "3");
        // data_from_cache is true and list holds books 10, 11 and 12 in that order; fillData must
        // return true.
        assertTrue(card.fillData(new JSONObject("{\"data_from_cache\":true,\"list\":["
                + "{\"bid\":10,\"subtitle\":\"甲书\"},{\"bid\":11,\"subtitle\":\"乙书\"},{\"bid\":12,\"subtitle\":\"丙书\"}]}")));
        card.inflateView(activity);
        card.attachView();
        View root = card.getCardRootView();
        // The root must be visible once attachView has bound the three books.
        assertEquals(View.VISIBLE, root.getVisibility());
        // Of the four bids only 10 matches a book: book 11 (乙书) must show in the first layout and
        // book 10 (甲书) in the third, and each failure message is the gathered text.
        assertTrue(texts(root.findViewById(R.id.layout_book_1)), texts(root.findViewById(R.id.layout_book_1)).contains("乙书"));
        assertTrue(texts(root.findViewById(R.id.layout_book_3)), texts(root.findViewById(R.id.layout_book_3)).contains("甲书"));
    }
}

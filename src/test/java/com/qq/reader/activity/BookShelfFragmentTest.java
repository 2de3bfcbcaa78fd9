/*
 * Adds one local book to the shelf database, shows the older shelf tab in a host activity and
 * finds the first RecyclerView under the shelf container. It checks that the list has items and
 * that, once laid out, a cell shows the book's name. Two depth-first helpers walk the view tree,
 * one for a RecyclerView and one for a TextView with a given text.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.LocalMark;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older shelf tab starts in a host screen and lists the books of the shelf database in its classify view. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {

    /**
     * Returns the first RecyclerView met in depth-first order, the root included, or null when
     * there is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Text is compared by contentEquals, so a styled or other CharSequence in getText still
     * matches by its characters.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void shelfTabListsABookOfTheShelfDatabase() {
        // the shelf tab lives in one of the app's screens (MainActivity is one)
        ReaderBaseActivity host = Robolectric.buildActivity(ReaderBaseActivity.class).setup().get();
        File txt = new File(host.getFilesDir(), "river.txt");
        LocalMark mark = new LocalMark("河边的船", txt.getPath(), 100, 1, false);
        mark.setBookName("河边的船");
        BookmarkHandle.getInstance().addMark(mark);

        BookShelfFragment shelf = new BookShelfFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shelf).commitNow();
        // The looper is idled once after attaching and once after refreshTab, so the tab's load of
        // the database has run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        shelf.refreshTab();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = findList(shelf.getView().findViewById(com.xx.reader.R.id.bookshelf_container));
        assertNotNull("the shelf places its classify view", list);
        // Requires at least one item, not exactly one.
        assertTrue(list.getAdapter().getItemCount() >= 1);
        // A RecyclerView creates its item views only when laid out, so the list is measured and
        // laid out at 1080 by 1920 first; without this showsText finds no cell.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue("the book's cell shows its name", showsText(list, "河边的船"));
    }
}

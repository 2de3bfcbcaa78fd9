/*
 * Parses a one-card store page with Gson, runs it through the section item builder, and checks
 * that a card of type newBook becomes a Hor4ViewBindItem. It then inflates that item's own layout
 * in a real activity and binds it. Last, it looks inside each of the four book part views for
 * exactly one view carrying the matching book name, in list order.
 */
package com.xx.reader.main.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.qq.reader.pageframe.BaseCommonViewBindItem;
import com.qq.reader.pageframe.CommonViewHolder;
import com.xx.reader.R;
import com.xx.reader.main.bookstore.bean.XXBookStoreResponseBean;
import com.xx.reader.main.bookstore.item.Hor4ViewBindItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The store's new-book card, built from its card of the store page, shows its four books in its own layout. */
@RunWith(RobolectricTestRunner.class)
public class NewBookCardTest {

    @Test
    public void newBookCardBindsItsFourBooks() throws Exception {
        // One card with cardType newBook and four books; the book order here fixes which part view
        // each name must land in.
        String page = "{\"data\":{\"cardList\":[{\"cardInfo\":{\"cardType\":\"newBook\"},\"title\":\"新书\",\"cid\":3,\"bookList\":["
                + "{\"cbId\":11,\"bookName\":\"北风\",\"authorName\":\"甲\"},{\"cbId\":12,\"bookName\":\"南山\",\"authorName\":\"乙\"},"
                + "{\"cbId\":13,\"bookName\":\"西楼\",\"authorName\":\"丙\"},{\"cbId\":14,\"bookName\":\"东海\",\"authorName\":\"丁\"}]}]}}";
        XXBookStoreResponseBean bean = new Gson().fromJson(page, XXBookStoreResponseBean.class);
        List<BaseViewBindItem<?, ? extends androidx.recyclerview.widget.RecyclerView.ViewHolder>> items =
                new XXBookstoreSectionItemBuilder().buildViewBindItem(bean);
        assertTrue(items.get(0) instanceof Hor4ViewBindItem);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        BaseCommonViewBindItem<?> card = (BaseCommonViewBindItem<?>) items.get(0);
        // Inflated with the parent only for layout params and not attached, so binding runs on a
        // detached view.
        View view = LayoutInflater.from(activity).inflate(card.getLayoutId(), parent, false);
        // The bind counts as done only if bindView returns true.
        assertTrue(card.bindView(new CommonViewHolder(view), activity));

        // Part view i is paired with book i, so a swapped order fails as surely as a missing name.
        int[] parts = {R.id.bookPartView0, R.id.bookPartView1, R.id.bookPartView2, R.id.bookPartView3};
        String[] names = {"北风", "南山", "西楼", "东海"};
        // Each name is searched only inside its own part view and must be found once; the book
        // name is the failure message.
        for (int i = 0; i < 4; i++) {
            ArrayList<View> found = new ArrayList<>();
            view.findViewById(parts[i]).findViewsWithText(found, names[i], View.FIND_VIEWS_WITH_TEXT);
            assertEquals(names[i], 1, found.size());
        }
    }
}

/*
 * Turns on dark mode, inflates the zone vertical item layout and binds a title entry whose only
 * tag value is the light image url. It then checks that the title text shows once inside the title
 * part view.
 */
package com.xx.reader.main.bookstore.item;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.pageframe.CommonViewHolder;
import com.xx.reader.R;
import com.xx.reader.theme.DarkModeConfig;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Store section titles: in dark mode a title whose tag value has only the light part still shows. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreItemUtilTest {

    @Test
    public void darkModeTitleWithOneTagPartBinds() {
        // Set before the activity is built, so inflation and binding both run under dark mode.
        DarkModeConfig.setDarkMode(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View view = LayoutInflater.from(activity).inflate(R.layout.xx_layout_zone_ver_item, new FrameLayout(activity), false);
        // Of the entry's arguments only the title and the third, the light tag url, are given; the
        // others are null or 0.
        BookStoreItemUtil.bindTitle(new CommonViewHolder(view), activity, new BookStoreItemUtil.TitleConfigEntry(
                "新书上架", null, "https://img.example/tag_light.png", null, null, null, 0, null, null));
        ArrayList<View> found = new ArrayList<>();
        view.findViewById(R.id.titlePartView).findViewsWithText(found, "新书上架", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}

/*
 * Builds a share dialog over a ten-page provider, then instantiates and destroys page 0 on its
 * pager the way the pager does for a page past its offscreen limit. Afterwards the pager's child
 * count must equal the count from before.
 */
package com.qq.reader.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.share.client.impl.R;
import com.qq.reader.share.dft.DefaultShareRequestForImage;
import com.qq.reader.share.request.MultiPageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share dialog of several posters: a page the pager lets go of leaves the pager. */
@RunWith(RobolectricTestRunner.class)
public class MultiPicsShareDialogTest {

    @Test
    public void aPageThePagerLetsGoOfIsRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Multi-page, starting at index 0, with 10 pages, each a fresh empty View.
        MultiPageProvider provider = new MultiPageProvider() {
            @Override
            public boolean isMultiPage() {
                return true;
            }

            @Override
            public int getPageIndex() {
                return 0;
            }

            @Override
            public int getCount() {
                return 10;
            }

            @Override
            public View getPageView(Context context, int pageIndex) {
                return new View(context);
            }
        };
        MultiPicsShareDialog dialog = new MultiPicsShareDialog(activity, provider,
                new DefaultShareRequestForImage(activity), null, null, 1024);
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.share_vp);
        PagerAdapter adapter = pager.getAdapter();
        // Taken before the extra page exists, as the baseline for the final check.
        int pages = pager.getChildCount();

        // what the pager does with a page that falls out of its offscreen limit
        Object first = adapter.instantiateItem(pager, 0);
        adapter.destroyItem(pager, 0, first);

        // A destroyed page that stayed attached would leave one child too many, for example 3
        // before and 4 after.
        assertEquals(pages, pager.getChildCount());
    }
}

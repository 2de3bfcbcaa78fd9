/*
 * Customises the ranking stack page: the title is fixed to "排行榜" and made visible, the tab row is
 * hidden, and the tab layout gets a no-corner card background. Horizontal paging is turned off.
 * getSubFragment returns NativeBookStoreStackClassifyXXFragment as the sub-fragment class.
 */
package com.qq.reader.bookstore.fragment.xx;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import com.qq.reader.bookstore.fragment.NativeBookStoreStackFragment;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.pay.R;

public class NativeBookStoreStackXXFragment extends NativeBookStoreStackFragment {
    @Override
    protected void changeUiStyle(View view) {
        super.changeUiStyle(view);

        TextView titleView = (TextView) ViewHolder.findCachedView(view, R.id.title_text);
        // The title view may not be in the layout, so text and visibility are set only when it is
        // found.
        if (titleView != null) {
            titleView.setText("排行榜");
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Class getSubFragment() {
        return NativeBookStoreStackClassifyXXFragment.class;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Only the inner tab row is hidden; its surrounding layout stays and is restyled below.
        View tab = ViewHolder.findCachedView(view, R.id.common_tab_tabs);
        tab.setVisibility(View.GONE);
        View tabLayout = ViewHolder.findCachedView(view, R.id.common_tab_tabs_layout);

        // The drawable comes from the com.xx.reader resource class, not the com.xx.pay one
        // imported here, and the null theme means no theme attributes are applied.
        Drawable mDrawableUp = ResourcesCompat.getDrawable(view.getResources(),
                com.xx.reader.R.drawable.common_card_no_corner_bg_selector, null);
        tabLayout.setBackground(mDrawableUp);

        mViewPager.setCanHorizontalScroll(false);
    }

    @Override
    public void showProgress(@StringRes int resid) {
        ProgressDialogHelper.show(this, resid);
    }
}

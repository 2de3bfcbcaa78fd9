/*
 * Customises the ranking classify page: it replaces the tab callback handler with the XX handler,
 * hides the tab layout and turns off horizontal paging. It also shows progress through
 * ProgressDialogHelper. The handler is created in createTabCallBackHandler and then given mTabLv1,
 * which it needs to build default tabs.
 */
package com.qq.reader.bookstore.fragment.xx;

import android.view.View;

import androidx.annotation.StringRes;

import com.qq.reader.bookstore.fragment.NativeBookStoreStackClassifyFragment;
import com.qq.reader.bookstore.manager.BookStack2LvTabCallBackXXHandler;
import com.qq.reader.bookstore.manager.BookStack2LvTabCallbackHandler;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.xx.pay.R;

import java.util.List;

/**
 * NativeBookStoreStackClassifyFragment 的 XX 版本
 */
public class NativeBookStoreStackClassifyXXFragment extends NativeBookStoreStackClassifyFragment {

    @Override
    protected void createTabCallBackHandler() {
        // The superclass call runs first, so the assignment below replaces any handler the
        // superclass stored in the field.
        super.createTabCallBackHandler();
        mBookStack2LvTabCallbackHandler = new BookStack2LvTabCallBackXXHandler(new BookStack2LvTabCallbackHandler.IUpdateListener() {
            @Override
            public void onTabPositionSelected(int tabPosition) {

            }

            @Override
            public void onTabTypeChanged(int tabType) {

            }

            @Override
            public void onTabListChanged(List<TabInfo> tabInfoList) {

            }
        });
        // A new handler has no tabLv1, and its getCategoryTabs returns an empty list until this is
        // set.
        mBookStack2LvTabCallbackHandler.setTabLv1(mTabLv1);
    }

    @Override
    public void handleYoungerMode() {
        // Applies the same hiding as initView, looked up from the fragment's current root view
        // rather than a passed-in view.
        View tabLayout = ViewHolder.findCachedView(getView(), R.id.common_tab_tabs_layout);
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        View tabLayout = ViewHolder.findCachedView(view, R.id.common_tab_tabs_layout);
        tabLayout.setVisibility(View.GONE);

        // With the tab layout hidden, horizontal scrolling of the pager is switched off as well.
        mViewPager.setCanHorizontalScroll(false);
    }

    @Override
    public void showProgress(@StringRes int resid) {
        // The dialog is shown with this fragment as its host and a string resource id as the
        // message.
        ProgressDialogHelper.show(this, resid);
    }
}

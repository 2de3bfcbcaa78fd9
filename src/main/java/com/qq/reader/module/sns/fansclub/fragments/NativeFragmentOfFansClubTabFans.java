/*
 * Fans tab: it uses its own layout and footer, and it asks for and refreshes header data on every
 * load, not only for the default tab or a pull refresh.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.os.Bundle;
import android.view.View;

import com.qq.reader.module.sns.fansclub.views.FansclubFansXListFooter;
import com.xx.reader.R;

public class NativeFragmentOfFansClubTabFans extends NativeFragmentOfFansClubBase {
    @Override
    public int getLayoutResId() {
        return R.layout.nativebookstore_fansclub_fans_fragment;
    }

    @Override
    protected String getListViewCrashTag() {
        return null;
    }

    @Override
    protected void initListViews(View mFragmentRootView) {
        super.initListViews(mFragmentRootView);

        mXListView.setXListFooter(new FansclubFansXListFooter(mXListView.getContext()));
    }


    /**
     * 对于Fans页面，一率都附加上头部的header ui所需要的数据。
     */
    @Override
    protected boolean isCanRefreshHeader() {
        // This overrides the isPullLoad and isDefaultShow check, so every full page updates the
        // header.
        return true;
    }

    @Override
    protected void loadPage() {
        //Fans标签每次都需要刷新来着。
        Bundle argument = mHoldPage.getArguments();
        // The flag is set before super.loadPage. The base method may set it to true again for the
        // default tab, which gives the same value.
        needHeaderData(argument, true);
        super.loadPage();
    }
}

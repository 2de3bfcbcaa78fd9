/*
 * Shows an operation category list whose held page refreshes its cards before the parent builds
 * card UI, whose adapter is set on the list again after a theme change so rows are rebuilt, and
 * which ignores refresh requests while the page status is 1.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.tencent.theme.ISkinnableActivityProcessor;

import java.util.List;

/**
 * 运营分类列表
 */
public class NativePageFragmentForOperationCategory extends NativePageFragmentforOther {
    private String TAG = "NativePageFragmentForOperationCategory";

    @Override
    protected void initConfigBookCardUI(View topHeaderView, List<BaseCard> childCards) {
        if(mHoldPage != null){
            mHoldPage.refreshCards();
        }
        super.initConfigBookCardUI(topHeaderView, childCards);
    }

    /**
     * 运营分类页面适配夜间
     */
    @Override
    protected ISkinnableActivityProcessor.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcessor.Callback() {

            @Override
            public void onPreThemeChanged() {

            }

            @Override
            public void onPostThemeChanged() {
                if (mXListView != null && mAdapter != null) {
                    mXListView.setAdapter(mAdapter);
                }
            }
        };
    }

    @Override
    public void reRefresh() {
        // No refresh while the status is 1, the value set when a page load starts.
        if (mCurPageStatus == 1) return;
        super.reRefresh();
    }

    @Override
    public void refresh() {
        // Replaces the parent's refresh: rebinds the held page, then only notifies the adapter
        // when it needs no reset and the list already has one, otherwise sets it anew; mXListView
        // is assumed non-null whenever mAdapter exists.
        if (mCurPageStatus == 1) return;
        if (mAdapter != null) {
            mAdapter.setPage(mHoldPage);
            if (!mAdapter.needResetAdapter() && mXListView.getAdapter() != null) {
                mAdapter.notifyDataSetChanged();
            } else {
                mXListView.setAdapter(mAdapter);
            }
        }
    }
}

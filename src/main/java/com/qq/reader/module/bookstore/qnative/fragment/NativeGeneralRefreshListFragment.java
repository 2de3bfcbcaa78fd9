/*
 * Sets up a swipe-refresh list page that shows a general list footer, restyles the title bar, and
 * keeps the footer in step with the held page. initListViews builds the footer from
 * createFooterParams, and the pagination flag there comes from supportPagination.
 * initViewsDataEvent takes the title and the back-button behaviour from the held page's arguments.
 * After each refresh and each failed load, the footer is switched to no-more, stopped, failed or
 * success, depending on the page's content and cache. Subclasses change the footer and failure
 * handling by overriding supportPagination and handleUnAvailableData.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.view.GeneralXListFooter;
import com.qq.reader.module.topiccomment.page.NativeServerPageOfTopicAllList;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

public class NativeGeneralRefreshListFragment extends NativeCommonSwipeRefreshListFragment {
    protected Bundle mEnterBundle;
    protected TextView mTitleView;
    protected ImageView backView;

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
        // The footer's pagination flag is read from supportPagination at the moment the footer is
        // built, so an override must already give its final answer at list setup.
        mXListView.setXListFooter(new GeneralXListFooter(mXListView.getContext(), createFooterParams()));
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        View titleView = mRootView.findViewById(R.id.common_titler);
        // This background is applied only while the activity is alive and the title view exists;
        // the translucent color set at the end of this method goes on the common_titler found
        // under view, without these checks.
        if (getActivity() != null && !getActivity().isFinishing() && titleView != null) {
            titleView.setBackgroundResource(com.xx.pay.R.drawable.translucent);
        }
        backView = (ImageView) view.findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        mTitleView = (TextView) view.findViewById(R.id.profile_header_title);
        mTitleView.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_gray900));
        TextPaint tp = mTitleView.getPaint();
        tp.setFakeBoldText(true);
        view.findViewById(R.id.common_titler).setBackgroundColor(getResources().getColor(R.color.translucent));
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // The arguments come from the held page, not from the fragment, so the title key must be
        // put on the page's bundle.
        mEnterBundle = mHoldPage.getArguments();
        if (mEnterBundle != null) {
            String title = mEnterBundle.getString("LOCAL_STORE_IN_TITLE");
            if (!TextUtils.isEmpty(title)) {
                mTitleView.setText(title);
            }
            // The back button is wired only for topic all-list pages; other page types keep
            // whatever click handling the layout or parent gives it.
            if (mHoldPage instanceof NativeServerPageOfTopicAllList) {
                if (backView != null) {
                    backView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // onBackPress returning true means the press was consumed; only
                            // otherwise is the activity finished.
                            if(!onBackPress()) {
                                getActivity().finish();
                            }
                            EventTrackAgent.onClick(v);
                        }
                    });
                }
            }
        }
    }

    public boolean supportPagination() {
        return true;
    }

    /**
     * Subclasses can override this to pass more footer options; the default carries only the
     * pagination flag.
     */
    protected GeneralXListFooter.XListFooterParams createFooterParams() {
        return new GeneralXListFooter.XListFooterParams(supportPagination());
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mHoldPage == null)
            return;
        // An empty page puts the footer straight into its no-more state; otherwise a footer still
        // in state code 5 is stopped so it does not stay in its load-more display after the
        // refresh.
        if (mHoldPage.isEmpty()) {
            mXListView.showFooterNoMore();
        }else {
            if (mXListView.getXListFooter().getState() == 5) {
                mXListView.stopLoadMore();
            }
        }
    }

    @Override
    public void showFailedPage(NativeCommonServerPage serverPage) {
        // A valid cache keeps the cached list on screen and marks only the footer as failed;
        // otherwise a subclass can accept the unavailable data and show success, and only when
        // neither applies does the parent's failed page appear.
        if (serverPage.isCacheValid()) {
            mXListView.showFooterFailed();
        } else if (handleUnAvailableData(serverPage)) {
            showBasicSuccessView();
            mXListView.showFooterSuccess();
        } else {
            super.showFailedPage(serverPage);
        }
    }

    /**
     * Hook for subclasses; returning true makes a failed load without a valid cache show the
     * normal view with a success footer.
     */
    protected boolean handleUnAvailableData(NativeCommonServerPage serverPage) {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.nativebookstore_common_list_fragment;
    }

    @Override
    protected String getListViewCrashTag() {
        return null;
    }

}

/*
 * A bookstore list fragment for a wind vane page. It handles each loaded page itself: a load-more
 * result is merged into the held page, and any other result replaces it. After each data refresh
 * it reads the title, action tag and action id from the held page when that page is a
 * NativeServerPageOfSecondWindVane. The action tag picks the title bar and pull-down background
 * colors through WindVaneUtils, and the action id is reported as the dynamic page id.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.util.WindVaneUtils;
import com.qq.reader.module.bookstore.secondpage.page.NativeServerPageOfSecondWindVane;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.data.model.DynamicPageIdProvider;
import com.qq.reader.widget.titler.CustomTypeFaceTextView;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWDeviceUtil;

public class NativeFragmentOfWindVane extends NativeGeneralRefreshListFragment implements DynamicPageIdProvider {
    private ImageView backView;
    private CustomTypeFaceTextView mTitleView;
    private int titlebarColor;
    private int titlebarTransparent;
    private String mPre;
    private View mTitleBar;
    private int topBarHeight;
    private String mCid;

    @Override public int getLayoutResId() {
        return com.xx.reader.R.layout.nativebookstore_windvane_fragment;
    }

    @Override
    protected boolean interceptHandleNewData() {
        return true;
    }

    @Override
    protected boolean onHandleNewData(NativeCommonServerPage newData, boolean needClear) {
        // Load-more results are appended to the held page and all others overwrite it, so
        // needClear is never consulted.
        if(newData.isLoadMorePage()) {
            mHoldPage.addMore(newData);
        } else {
            mHoldPage.copyFrom(newData);
        }
        return true;
    }

    @Override public void notifyData() {
        super.notifyData();
        // Only wind vane pages supply these values, so mPre and mCid stay null until one arrives
        // and getDynamicPageId returns null before then.
        if (mHoldPage != null && mHoldPage instanceof NativeServerPageOfSecondWindVane) {
            String title = ((NativeServerPageOfSecondWindVane) mHoldPage).getTitle();
           mPre= ((NativeServerPageOfSecondWindVane) mHoldPage).getActionTag();
            mTitleView.setText(title);
            mCid=((NativeServerPageOfSecondWindVane)mHoldPage).getActionId();
        }
    }

    private void hideTitleGroup() {
        // Fades the bar to titlebarColor's transparent counterpart over 200 ms and tints the back
        // icon by multiplying its channels with the light gray.
        ObjectAnimator oa = ObjectAnimator.ofObject(mTitleBar, "backgroundColor", new ArgbEvaluator(), titlebarColor, titlebarTransparent);
        oa.setDuration(200L).start();
        backView.setColorFilter(new LightingColorFilter(getResources().getColor(R.color.common_color_gray100), 0));
        mTitleView.setAlpha(0);
    }

    private void showTitleGroup() {
        // Unlike hideTitleGroup, this animation starts from the color mapped from the current
        // action tag rather than from titlebarColor.
        int n = getTitleBarColor(mPre);
        ObjectAnimator oa = ObjectAnimator.ofObject(mTitleBar, "backgroundColor", new ArgbEvaluator(), n, titlebarColor);
        oa.setDuration(200L).start();
        backView.setColorFilter(new LightingColorFilter(getResources().getColor(R.color.common_color_gray900), 0));
        mTitleView.setAlpha(1);
    }

    public int getListScrollDist() {
        // Returns Integer.MIN_VALUE once the first row has scrolled out of view. Otherwise it
        // returns the first child's top, for example -40 after scrolling up 40 pixels, or 0 when
        // the list is empty.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            int position = mXListView.getFirstVisiblePosition();
            if (position > 0) {
                return Integer.MIN_VALUE;
            } else {
                View view = mXListView.getChildAt(0);
                if (view == null) return 0;
                return view.getTop();
            }
        }
        return 0;
    }

    public int getTitleBarColor(String actionTag){
        return WindVaneUtils.getSwipeColor(actionTag);
    }

    public int getTopOffset(){
        // The local variable shadows the field, which this method leaves unchanged. On API 19 and
        // above the status bar height is added, so a 48 px bar with a 24 px status bar gives 72.
        int topBarHeight = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.bookstore_titlerbar_height);
        if (Build.VERSION.SDK_INT >= 19) {
            topBarHeight += YWDeviceUtil.getStatusBarHeight();
        }
        return topBarHeight;
    }

    @Override protected void initViews(View root) {
        super.initViews(root);
        backView = (ImageView) root.findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        mTitleView = (CustomTypeFaceTextView) root.findViewById(com.xx.reader.R.id.profile_header_title);
        // Finishes the hosting activity only while the fragment is still attached, then records
        // the click for statistics.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                EventTrackAgent.onClick(v);
            }
        });
        //加载分割线弄隐藏 去除画面框框的体感
        root.findViewById(R.id.title_bar_line).setVisibility(View.GONE);
    }

    @Override
    public void doFunction(Bundle bundle) {
        int funcationID = bundle.getInt("function_type");
        // Function type 19 switches pull-down to refresh animation style 1. It then paints the
        // background using the value from getTitleBarColor as a color resource id, which depends
        // on mPre set by notifyData.
        if(funcationID == 19) {
            mPullDownView.setRefreshAnimationStyle(1);
            mPullDownView.setBackgroundColor(getContext().getResources().getColor(getTitleBarColor(mPre)));

        }
    }

    @Override public String getDynamicPageId() {
        return mCid;
    }

    @Override public boolean supportPagination() {
        return false;
    }
}

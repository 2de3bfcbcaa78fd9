/*
 * Adapts the shared native-page fragment to a month-area tab hosted by NativeMonthAreaActivity,
 * keeping the activity's tab title background and the list's top offset in step with whether a
 * banner ad exists and is still on screen. When a page-load message delivers a
 * NativeServerMonthAreaPage, handleMessageImp records hasBanner and computes canSeeBanner, then
 * setMarginTop applies padding or the pull-refresh offset. While the user scrolls, the listener
 * flips canSeeBanner and the title background as the list crosses an 81 dp threshold, and starts
 * or stops banner movement. Pause, resume and activity finish also stop or restart that movement
 * through the held page.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.qq.reader.common.imageloader.Imageloader;
import com.qq.reader.common.imageloader.core.listener.PauseOnScrollListener;
import com.qq.reader.module.bookstore.qnative.activity.NativeMonthAreaActivity;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerMonthAreaPage;
import com.qq.reader.view.pullupdownlist.XListView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

public class NativePageFragmentForMonthArea extends NativePageFragmentforOther {
    private static final String TAG = "MonthAreaFragment";
    /**
     * Banner height in dp; once the list scrolls more than this (converted to px) past its top,
     * the banner counts as out of view.
     */
    private static final int DEFAULT_BANNER_HEIGHT = 81;
    /**
     * True while the banner is treated as visible; set on page load and toggled by the scroll
     * listener, so the title background changes only when this state changes.
     */
    private boolean canSeeBanner;
    /**
     * Whether the loaded page reports a banner ad; when false, the scroll listener does nothing
     * but clear canSeeBanner.
     */
    private boolean hasBanner = false;

    /**
     * 根据是否有Banner调整顶部边距
     *
     * @param hasBanner 首页是否可以展示Banner
     * @param isShow 当前是否可以展示banner
     */
    private void setMarginTop(final boolean hasBanner, final boolean isShow) {
        NativeMonthAreaActivity activity = (NativeMonthAreaActivity) this.getFromActivity();
        // Returns quietly if the fragment is no longer attached to an activity.
        if (activity == null) {
            return;
        }
        // Only the fragment the activity currently shows may change the shared tab title
        // background: a visible banner hides it, otherwise it is shown.
        if (activity.getCurFragment() == this) {
            if (isShow) {
                activity.hideTabTitleBg(false);
            } else {
                activity.showTabTitleBg(false);
            }
        }
        final int tabTitleHeight = activity.getTabTitleHeight();
        // With a banner the content runs up under the tab title, so padding is zeroed and only the
        // pull-to-refresh indicator is moved below the title, its end offset 64 dp further down
        // and applied 200 ms later; without a banner, the whole root is padded by the title
        // height.
        if (hasBanner) {
            mRootView.setPadding(0, 0, 0, 0);
            mPullDownView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullDownView.setProgressViewOffset(false, tabTitleHeight, tabTitleHeight + YWCommonUtil.dpToPx(64));
                }
            }, 200);
        } else {
            mRootView.setPadding(0, tabTitleHeight, 0, 0);
        }
        mRootView.requestLayout();
    }

    public XListView getListView() {
        return mXListView;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // Both message codes carry the loaded page in obj; the parent handler still runs
        // afterwards for every message.
        if(msg.what == 500001 ||
                msg.what == 500000){
            if(msg.obj != null && msg.obj instanceof NativeServerMonthAreaPage){
                hasBanner = ((NativeServerMonthAreaPage)msg.obj).hasBannerAd;

                // Before the list view exists the banner is assumed visible; otherwise it is
                // visible unless the list has already scrolled past DEFAULT_BANNER_HEIGHT, for
                // example 243 px at 3x density.
                if(hasBanner){
                    if (null == mXListView){
                        canSeeBanner = true;
                    }else {
                        canSeeBanner = !isScrollOutOfRange(getListView(), YWCommonUtil.dpToPx(DEFAULT_BANNER_HEIGHT));
                    }
                }else{
                    canSeeBanner = false;
                }
                setMarginTop(hasBanner, canSeeBanner);
            }
        }
        return super.handleMessageImp(msg);
    }

    @Override
    protected void init(View root) {

        // The parent builds the views first; the loading and failure layouts are then pushed down
        // by the tab title height. Unlike setMarginTop, this assumes the host activity is present
        // and is a NativeMonthAreaActivity.
        super.init(root);
        //modify position of loading progressbar
        NativeMonthAreaActivity activity = (NativeMonthAreaActivity) this.getFromActivity();
        int tabTitleHeight = activity.getTabTitleHeight();
        RelativeLayout.LayoutParams lp;
        lp = (RelativeLayout.LayoutParams) mLoadingProgress.getLayoutParams();
        lp.setMargins(0, tabTitleHeight, 0, 0);
        mLoadingProgress.setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams) mFailedLayout.getLayoutParams();
        lp.setMargins(0, tabTitleHeight, 0, 0);
        mFailedLayout.setLayoutParams(lp);

        mXListView = (XListView) root.findViewById(R.id.list_layout);
    }

    public boolean isCanSeeBanner() {
        return canSeeBanner;
    }

    /**
     * Reports whether the list has scrolled more than rangeDis pixels from its top. With no child
     * views it returns false; any first visible position above 0 returns true whatever the pixels;
     * otherwise the distance is how far item 0's top sits above the list, e.g. top at -250 with
     * rangeDis 243 gives true.
     */
    public boolean isScrollOutOfRange(AbsListView listView, int rangeDis) {
        // 获取第一个元素View
        View firstVisibleChild = listView.getChildAt(0);
        if (firstVisibleChild == null) {
            return false;
        }
        // 第一个可见元素不是列表首项时，表示已经超过了最大滚动范围
        if (listView.getFirstVisiblePosition() > 0) {
            return true;
        }
        int dis = -firstVisibleChild.getTop();
        return dis > rangeDis;
    }

    @Override
    public void notifyData() {
        super.notifyData();
        // Only the fragment currently displayed asks the activity to run function type 11 after
        // new data is bound.
        if (((NativeMonthAreaActivity) getFromActivity()).getCurFragment() == this) {
            Bundle bundle = new Bundle();
            bundle.putInt("function_type", 11);
            ((NativeMonthAreaActivity) getFromActivity()).doFunction(bundle);
        }
    }

    /**
     * 使Banner中的图片停止运动
     */
    public void stopAdvBannerMoving() {
        // Does nothing until a page is held; the held page is assumed to be a
        // NativeServerMonthAreaPage.
        if (mHoldPage == null) return;
        ((NativeServerMonthAreaPage) mHoldPage).updateUserInfoCard();
    }

    /**
     * 使banner中的图片重新运动
     */
    public void startAdvBannerMoving() {

        if (mHoldPage == null) return;
        ((NativeServerMonthAreaPage) mHoldPage).refreshUserInfoCard();
    }

    @Override
    public void onActivityFinish() {
        super.onActivityFinish();
        stopAdvBannerMoving();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAdvBannerMoving();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAdvBannerMoving();
    }

    @Override
    protected void setXlistViewOnScrollListener() {
        // Scroll events pass through a PauseOnScrollListener around the image loader, with the
        // banner and title logic in the inner listener.
        mXListView.setOnScrollListener(new PauseOnScrollListener(Imageloader.getInstance(getContext()), false, true,
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                        if (!hasBanner) {
                            canSeeBanner = false;
                            return;
                        }
                        // On every scroll callback, banner movement runs while the first item is
                        // at the top and stops once it has scrolled off.
                        if (firstVisibleItem <= 0) {
                            startAdvBannerMoving();
                        } else {
                            stopAdvBannerMoving();
                        }
                        //判断titleBar的bg
                        NativeMonthAreaActivity activity = (NativeMonthAreaActivity) getFromActivity();
                        Fragment curFragment = activity.getCurFragment();
                        if (curFragment == NativePageFragmentForMonthArea.this) {
                            boolean isOutRange = isScrollOutOfRange(view, YWCommonUtil.dpToPx(DEFAULT_BANNER_HEIGHT));
                            // The title background is toggled only on a transition, so repeated
                            // scroll events in the same state neither re-show nor re-hide it;
                            // canSeeBanner then records the new state.
                            if (canSeeBanner && isOutRange) {
                                activity.showTabTitleBg(true);
                                canSeeBanner = false;
                            } else if (!canSeeBanner && !isOutRange) {
                                activity.hideTabTitleBg(true);
                                canSeeBanner = true;
                            }
                        }
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }
                }));
    }

    /**
     * Reports the cards between the first and last visible list positions to the held page for
     * exposure, skipped before the list or page exists.
     */
    public void pageExposure() {
        if(mXListView != null && mHoldPage != null){
            ((NativeServerMonthAreaPage) mHoldPage).exposeCards(mXListView.getFirstVisiblePosition(), mXListView.getLastVisiblePosition());
        }

    }
}

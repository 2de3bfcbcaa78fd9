/*
 * Shows a web page tab and reports its scroll to an ImmConfigConstruct.ParentObserver, which
 * styles the title bar. The observer is told when the view is created, on every scroll, after each
 * sub-page finishes and on resume, and every title change passes the flag true; before a
 * successful load it gets twice the title bar height instead of a scroll. A hide-title flag picks
 * which color sets the title bar gets, is pushed to the parent when that parent is a
 * NativeBookStoreFreeTabFragment, and is cleared on reload. Login handling is delayed by 300 ms,
 * and login events 2 and 3 turn off Config.FeedFreeTabConfig.
 */
package com.qq.reader.module.feed.subtab.dynamic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.Config;
import com.qq.reader.bookstore.fragment.NativeBookStoreFreeTabFragment;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.web.js.JSLogin;
import com.qq.reader.component.offlinewebview.web.YFixedWebView;
import com.qq.reader.module.bookstore.qweb.fragment.WebBrowserFragment;
import com.qq.reader.module.feed.activity.tabfragment.ImmConfigConstruct;
import com.qq.reader.module.feed.activity.tabfragment.ListViewScrollListener;
import com.qq.reader.utils.X5Util;
import com.qq.reader.widget.TabInfo;
import com.tencent.smtt.sdk.WebView;
import com.xx.pay.R;

public class FeedH5FragmentOfFreeTab extends WebBrowserFragment implements ImmConfigConstruct.ChildConfig {

    /**
     * Parent that receives title and scroll updates; it comes from setObserver, which must be
     * called before a sub-page finishes, since doSubPageFinish uses it without a null check.
     */
    private ImmConfigConstruct.ParentObserver parentObserver;

    @Override
    public boolean needImm() {
        return true;
    }

    @Override
    protected boolean isNeedForceRefresh() {
        return true;
    }

    @Override
    protected boolean needRefreshOnResume() {
        return false;
    }

    @Override
    public void setObserver(ImmConfigConstruct.ParentObserver observer) {
        this.parentObserver = observer;

    }

    @Override
    public void setTabInfo(TabInfo tabInfo) {

    }

    @Override
    protected void doSubPageFinish() {
        super.doSubPageFinish();
        int webScrollY = mWebPage.getScrollY();
        if (webScrollY == 0) {//首次进来，scrollY为0，通过这个方法获取参数
            webScrollY = mWebPage.computeVerticalScrollOffset();
        }
        // Each finished sub-page sends its scroll to the parent with the flag true.
        parentObserver.changeContainerTitle(this, webScrollY, true);
    }

    @Override
    public String getDynamicPageId() {
        return super.getDynamicPageId();
    }

    @Override
    protected ILoginNextTask getLoginNextTask() {
        return new ILoginNextTask() {
            @Override
            public void onNextStep(int eventCode) {
                // Only event codes 2 and 3 reach Config.FeedFreeTabConfig.setEnabled(false); every
                // other code is ignored.
                if (eventCode == 2 || eventCode == 3) {
                    Config.FeedFreeTabConfig.setEnabled(false);
                }
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The parent is told before super.onViewCreated, so it sees the view before the base class
        // sets it up.
        if (parentObserver != null) {
            parentObserver.onViewCreated(view, this);
        }
        super.onViewCreated(view, savedInstanceState);
        // Scroll events reach the parent's ListViewScrollListener with a null list and -1 for the
        // two unused values; a top of 0 is replaced by the computed offset, and exceptions are
        // printed and swallowed.
        mWebPage.setOnScrollChangedListener(new YFixedWebView.OnScrollChangedCallback() {
            @Override
            public void onScrollChanged(WebView webView, int l, int t, int oldL, int oldT) {
                try {
                    if (t == 0 && mWebPage != null) {
                        t = mWebPage.computeVerticalScrollOffset();
                    }
                    if (parentObserver != null) {
                        ListViewScrollListener listener = parentObserver.getScrollListener(FeedH5FragmentOfFreeTab.this);
                        if (listener != null) {
                            listener.onListScroll(null, t, -1, -1,FeedH5FragmentOfFreeTab.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        X5Util.notifyVisibility(mWebPage, false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (parentObserver != null && !loadSuccess) {
            // Before loadSuccess the parent gets twice the title bar height, e.g. 2 × 48 px = 96;
            // after it, the real scroll with the same 0 fallback.
            parentObserver.changeContainerTitle(this, getResources().getDimensionPixelOffset(R.dimen.bookstore_titlerbar_height) * 2, true);
        } else if (parentObserver != null) {
            //webView中scrollY和contentHeight没什么关系，只确定了scrollY的最大值，屏幕高度不变的前提下
            int scroll;
            if (mWebPage != null) {
                scroll = mWebPage.getScrollY();
                if (scroll == 0) {
                    scroll = mWebPage.computeVerticalScrollOffset();
                }
                parentObserver.changeContainerTitle(this, scroll, true);
            }
        }
        X5Util.notifyVisibility(mWebPage, true);
    }

    /**
     * Whether the title is hidden; it picks between the title_shadow and keep_gray0 color sets,
     * and reload resets it to false.
     */
    private boolean isHideTitle = false;

    public boolean isHideTitle() {
        return isHideTitle;
    }


    public void setHideTitle(boolean hideTitle) {
        isHideTitle = hideTitle;
        // Only a NativeBookStoreFreeTabFragment parent is told; with any other observer the flag
        // changes locally only.
        if (parentObserver instanceof NativeBookStoreFreeTabFragment) {
            ((NativeBookStoreFreeTabFragment) parentObserver).setTitleHide(hideTitle, this);
        }
    }

    @Override
    public void reload() {
        // The flag is cleared without telling the parent.
        isHideTitle = false;
        super.reload();
    }

    @Override
    public boolean onBackPress() {
        // Back is consumed only when mBackKeyCallback is non-empty; then goBack runs, otherwise
        // the caller handles back.
        if (mWebPage != null && !TextUtils.isEmpty(mBackKeyCallback)) {
            goBack();
            mWebPage.invalidate();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int[] getTopColorsNoScrollTop() {
        if (isHideTitle) {
            return new int[]{getContext().getResources().getColor(com.xx.reader.R.color.title_shadow), getContext().getResources().getColor(com.xx.reader.R.color.title_shadow), R.drawable.translucent, getContext().getResources().getColor(com.xx.reader.R.color.title_shadow)};
        } else {
            return new int[]{getResources().getColor(R.color.keep_gray0), getResources().getColor(R.color.keep_gray0), R.drawable.translucent, getResources().getColor(R.color.keep_gray0)};
        }
    }

    @Override
    public int[] getTopColorsScrollTop() {
        // Same layout as getTopColorsNoScrollTop; the third entry is a color resource id when the
        // title is hidden and a drawable id otherwise.
        if (isHideTitle) {
            return new int[]{getContext().getResources().getColor(com.xx.reader.R.color.title_shadow), getContext().getResources().getColor(com.xx.reader.R.color.title_shadow), com.xx.reader.R.color.title_shadow_red, getContext().getResources().getColor(com.xx.reader.R.color.title_shadow)};
        } else {
            return new int[]{getResources().getColor(R.color.keep_gray0), getResources().getColor(R.color.keep_gray0), R.drawable.skin_red500, getResources().getColor(R.color.keep_gray0)};
        }
    }


    @Override
    public int getRedDotColor() {
        return getResources().getColor(R.color.keep_gray0);
    }


    @Override
    public void onLogin() {
        // The login handling waits 300 ms on mHandler, then either runs the page's login callback
        // and clears the destination URL or reloads.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!JSLogin.needReload(getDestUrl())) {
                    JSLogin.loadCallBack(mWebPage, getDestUrl());
                    setDestUrl("");
                } else {
                    reload();
                }
            }
        }, 300);

    }

    @Override
    public int getLastScrollY() {
        // Returns 0 when there is no web page; a scrollY of 0 falls back to the computed offset.
        int webScrollY = 0;
        if (mWebPage != null) {
            webScrollY = mWebPage.getScrollY();
            if (webScrollY == 0) {//首次进来，scrollY为0，通过这个方法获取参数
                webScrollY = mWebPage.computeVerticalScrollOffset();
            }
        }
        return webScrollY;
    }

    @Override
    public void onLogout() {
        reload();
    }

}

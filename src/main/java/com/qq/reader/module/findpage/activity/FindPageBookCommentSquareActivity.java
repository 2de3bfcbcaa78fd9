/*
 * Builds a tab screen on BaseWebTabActivity whose one added tab hosts
 * CommentSquareMyShelfFragment. initTabList inserts that tab, sizes and pads the shared title bar
 * around the status bar, and sets the title text. It then hands the tab list to tabStrip and
 * registers this activity for page-change events, which it ignores. Key handling swallows the menu
 * key and finishes on back, while the other hooks delegate to the base class or to helpers for
 * progress dialogs and interaction monitoring.
 */
package com.qq.reader.module.findpage.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.BaseWebTabActivity;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.widget.BackImageUtil;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.sns.bookcomment.activity.CommentSquareMyShelfFragment;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.pay.R;

public class FindPageBookCommentSquareActivity extends BaseWebTabActivity implements ViewPager.OnPageChangeListener, IEventListener {
    @Override
    protected void initTabList(Bundle bundle) {
        // Inserted at index 0 so this tab leads tabList before tabStrip.initTabs reads it; the
        // label is the same literal later set as the title text.
        this.tabList.add(0, new TabInfo(CommentSquareMyShelfFragment.class, null, "\u4e66\u67b6\u70ed\u8bc4\u533a", null));
        // The cast assumes the title bar's parent is a LinearLayout. Any other parent throws
        // ClassCastException.
        // The title bar is the screen's common title row (common_titler).
        View titleBar = findViewById(com.xx.reader.R.id.common_titler);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        // From KitKat on the title bar reaches under the status bar, so it grows and is padded by its height.
        if (Build.VERSION.SDK_INT >= 19) {
            // Worked case: with a 48 px title bar dimension and a 24 px status bar, height becomes
            // 72 px, and the 24 px top padding keeps the row's own content 48 px high.
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height) + CommonConstant.statusBarHeight;
            titleBar.setPadding(0, CommonConstant.statusBarHeight, 0, 0);
        } else {
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height);
            // Clears any padding the layout gave the bar, so the bar is exactly the dimension
            // high.
            titleBar.setPadding(0, 0, 0, 0);
        }
        titleBar.setLayoutParams(layoutParams);
        // Copied to a local and checked because the base class's titleView may be null; in that
        // case only the title text is skipped.
        TextView titleView = this.titleView;
        if (titleView != null) {
            titleView.setText("\u4e66\u67b6\u70ed\u8bc4\u533a");
        }
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackgroundResource(com.xx.reader.R.drawable.titler_bg);
        this.tabStrip.initTabs(2, this.tabList);
        // Registers this activity for page changes; the three callbacks below are empty, so page
        // switches trigger no work here.
        this.tabStrip.setOnPageChangeListener(this);
        BackImageUtil.bindBackButton((ImageView) titleBar.findViewById(R.id.title_left), this);
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    protected String getTopBarTitle() {
        // No title comes from here; initTabList writes the text onto titleView directly.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The menu key is swallowed; the back key closes the page.
        if (keyCode == 82) {
            return true;
        }
        if (keyCode == 4) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void doFunction(Bundle bundle) {
    }

    @Override
    public void onUserInteraction() {
        // Reports each interaction to SilentCallMonitor before the base handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int messageResId) {
        ProgressDialogHelper.show(this, messageResId);
    }
}

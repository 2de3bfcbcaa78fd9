/*
 * Shows a two-tab comment square: a feed tab that receives the activity's extras and a "my shelf"
 * tab, with the tab strip doubling as the title bar. onCreate fixes the starting tab before the
 * base class builds the tabs. The current tab index is shared by three paths: page selection
 * updates it, onResume reselects it, and the red-dot broadcast receiver reads it. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.qq.reader.module.sns.bookcomment.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.BaseWebTabActivity;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.widget.BackImageUtil;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

public class NewBookCommentSquareActivity extends BaseWebTabActivity implements ViewPager.OnPageChangeListener, IEventListener {
    public static final int TAB_TYPE_SQUARE = 0;
    public static final int TAB_TYPE_MY_SHELF = 1;
    public static final String TAB_INDEX = "tabIndex";
    /**
     * Starts as the index read from the extras, then follows onPageSelected. The receiver checks
     * it to suppress red dots while the shelf tab (1) is showing.
     */
    private int currentTabIndex = 0;
    /**
     * Indexed by tab position, so entry 0 titles the square tab and entry 1 the shelf tab.
     */
    private final int[] tabTitleResIds = new int[]{R.string.comment_square_first_tab, R.string.comment_square_second_tab};

    /**
     * Set in onCreate and never null after that; it becomes an empty Bundle when the intent
     * carries no extras.
     */
    private Bundle intentExtras;

    @Override
    protected void initTabList(Bundle bundle) {
        // The map holds this same Bundle object, so the page name added on the next line still
        // reaches the square fragment. This line dereferences intentExtras and so depends on
        // onCreate having set it first.
        HashMap<String, Object> squareItemHashMap = new HashMap<>();
        squareItemHashMap.put("key_data", intentExtras);
        intentExtras.putString("KEY_JUMP_PAGENAME", "pn_comment_square");
        //广场tab
        tabList.add(0,new TabInfo(CommentSquareFeedStreamFragment.class, null, getString(tabTitleResIds[0]), squareItemHashMap));
        //我的书架tab
        tabList.add(1,new TabInfo(CommentSquareMyShelfFragment.class, null, getString(tabTitleResIds[1]), null));

        // On API 19 and above the bar grows by the status bar height and is padded down by the
        // same amount. For example, a 48px title bar with a 24px status bar gives a height of 72px
        // and a top padding of 24px, keeping the tabs below the status bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.tabsLayout.getLayoutParams();
        if (Build.VERSION.SDK_INT >= 19) {
            // 标题栏加上状态栏高度
            layoutParams.height = getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.original_titlerbar_height) + CommonConstant.statusBarHeight;
            this.tabsLayout.setPadding(0, CommonConstant.statusBarHeight, 0, 0);
        } else {
            layoutParams.height = getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.original_titlerbar_height);
            this.tabsLayout.setPadding(0, 0, 0, 0);
        }
        this.tabsLayout.setLayoutParams(layoutParams);
        // The common title and tab line are hidden because the tab strip, with its own back
        // button, takes their place.
        findViewById(R.id.common_titler).setVisibility(View.GONE);
        this.tabLine.setVisibility(View.GONE);
        this.tabsLayout.setVisibility(View.VISIBLE);
        this.tabsLayout.setBackgroundResource(R.drawable.titler_bg);

        tabStrip.initTabs(4,tabList);
        // This activity becomes the page listener, so tab switches reach onPageSelected and update
        // currentTabIndex.
        tabStrip.setOnPageChangeListener(this);
        BackImageUtil.bindBackButton((ImageView) this.tabsLayout.findViewById(com.xx.pay.R.id.title_left), this);
    }

    @Override
    protected String getTopBarTitle() {
        // No text title; the tabs serve as the title.
        return null;
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so intentExtras is already set if initTabList runs during it.
        // A missing "LOCAL_STORE_IN_TAB_INDEX" gives 0, the square tab (the square's jumps pass no extras).
        intentExtras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        currentTabIndex = intentExtras.getInt("LOCAL_STORE_IN_TAB_INDEX");
        super.onCreate(savedInstanceState);

        // Registered after super.onCreate and paired with the unregister in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xx.reader.bookSquare.redDot");
        registerReceiver(redDotReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(redDotReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed with no action. Back finishes the activity directly instead of
        // going through the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Recorded so that onResume can restore this tab and the receiver knows whether the shelf
        // tab is visible.
        currentTabIndex = position;
        // Selecting the shelf tab clears its red dot after a 100 ms delay on mHandler and reports
        // two shelf events. event_Z173 is reported for every selection.
        if (position == 1) {
            // 我的书架tab
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabStrip.hideRedDot(position);
                }
            }, 100);
            RDM.stat("event_Z190",null,ReaderApplication.getApplicationImp());
            RDM.stat("event_Z191",null,ReaderApplication.getApplicationImp());
        }
        RDM.stat("event_Z173",null,ReaderApplication.getApplicationImp());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; on the first resume it selects the tab requested by the extras.
        this.viewPager.setCurrentItem(currentTabIndex);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void doFunction(Bundle bundle) {
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

    /**
     * The target tab defaults to 1 (shelf) when the broadcast has no "tabIndex" extra. The dot is
     * shown only while the shelf tab is not current, so every dot push is dropped while the shelf
     * tab is showing. Exceptions are printed and otherwise ignored.
     */
    private final BroadcastReceiver redDotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.xx.reader.bookSquare.redDot".equals(intent.getAction())){
                try {
                    int pushTabIndex = intent.getIntExtra("tabIndex", 1);
                    if (currentTabIndex != TAB_TYPE_MY_SHELF) {
                        tabStrip.showRedDot(pushTabIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}

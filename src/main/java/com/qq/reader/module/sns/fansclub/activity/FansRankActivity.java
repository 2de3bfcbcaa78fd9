/*
 * Shows a book's fan activity ranking in three tabs, each a NativeFragmentOfFansRank page whose
 * bundle carries the tab index as action_tag. The intent extras give the book id, the first tab
 * and ctype. The bottom view shows the logged-in user's rank for the visible tab from fansInfoMap,
 * which the fragments fill through handlerBottomData. That view slides out while the pager scrolls
 * and back when it is idle. A login or a vote result recreates every tab's page and reloads it
 * through refreshFansRankFragment.
 */
package com.qq.reader.module.sns.fansclub.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.BaseWebTabActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.sns.fansclub.cards.FansRankTop3Card;
import com.qq.reader.module.sns.fansclub.fragments.NativeFragmentOfFansRank;
import com.qq.reader.module.sns.fansclub.item.FansUserInfo;
import com.qq.reader.module.sns.fansclub.views.FansRankBottomView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

public class FansRankActivity extends BaseWebTabActivity
        implements Handler.Callback, FansRankBottomView.IBottomViewListener {

    /**
     * Bottom view slide durations in milliseconds: the short one when setBottomViewStatus gets
     * position 0, the long one otherwise.
     */
    public static final long ANIMAITON_DURATION_SHORT = 500;
    public static final long ANIMAITON_DURATION_LONG  = 800;

    private Bundle extras = null;
    private long   bookId;
    /**
     * Overwritten in onCreate when extras exist; parseTabIndex turns anything but "0", "1" or "2"
     * into -1.
     */
    private String actionTag      = " -1";
    private boolean isBottomViewHidden = false;
    private FansRankBottomView bottomView;
    /**
     * One tab per entry: the length drives the tab count in initTabList, the offscreen page limit
     * and the refresh loops.
     */
    private String[]        tabNames     = { "周榜", "月榜", "总榜" };
    /**
     * Keyed by tab index as a string, "0" to "2"; values may be null, which makes
     * setBottomViewInfo reset the bottom view.
     */
    private HashMap<String, FansUserInfo> fansInfoMap = new HashMap<>();
    /**
     * Compared with the state passed by onPageScrollStateChanged; for ViewPager, 1 means dragging
     * and 2 settling.
     */
    public int SCROLL_STATE_IDLE = 0;
    public int SCROLL_STATE_TOUCH_SCROLL = 1;
    public int SCROLL_STATE_FLING = 2;

    private FansRankTop3Card.IPayResult payResult;
    /**
     * 9 hides the rank entry in the bottom view and makes onResume report origin "1".
     */
    private int ctype =0 ;

    /**
     * Needs the layout from super.onCreate, so onCreate calls it afterwards.
     */
    private void initView() {
        findViewById(R.id.common_tab__line).setVisibility(View.GONE);
        bottomView = findViewById(com.xx.reader.R.id.fans_rank_bottom_view);
        if (ctype == 9){//屏蔽榜单入口
            bottomView.hideRankEntry();
        }
        final RelativeLayout tabsLayout = findViewById(R.id.common_tab_tabs_layout);
        // Runs once, since it removes itself on the first layout, and sets the tab strip's height
        // to 40dp; before API 16 only the older removal method exists.
        tabsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16){
                    tabsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }else {
                    tabsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                LinearLayout.LayoutParams tabsLp = (LinearLayout.LayoutParams) tabsLayout.getLayoutParams();
                tabsLp.height = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.common_dp_40);
                tabsLayout.setLayoutParams(tabsLp);
            }
        });

        findViewById(com.xx.reader.R.id.common_titler).setBackgroundColor(getResources().getColor(R.color.transparent));
        ImageView leftBack = findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        leftBack.setImageResource(R.drawable.titlebar_icon_back);
        leftBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                EventTrackAgent.onClick(v);
            }
        });
        TextView tvTitle = findViewById(com.xx.reader.R.id.profile_header_title);
        tvTitle.setTextColor(getResources().getColor(R.color.common_color_gray900));
        tvTitle.getPaint().setFakeBoldText(true);

        // A limit of 3 keeps all tabs alive, so getChildFragment can reach each one during
        // refreshes.
        viewPager.setOffscreenPageLimit(tabNames.length);
        tabStrip.setCurrentItem(0);

        bottomView.setOnBottomListener(this);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected index becomes the string key that setBottomViewInfo looks up in
                // fansInfoMap.
                setBottomViewInfo(position+"");
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Position is always 0 here, so every tab gets the short duration and hides on
                // state 2 rather than 1.
                setBottomViewStatus(0, i);
            }
        });

        //优化tab选定的位置
        int index = parseTabIndex(actionTag);
        // An index of -1 or one past the adapter's count leaves the first tab selected.
        if (index < viewPager.getAdapter().getCount() && index != -1)
            viewPager.setCurrentItem(index);
    }
    
    private void loginThenRefresh() {
        // The next-step task is registered before startLogin; only result code 1 reloads the tabs.
        setLoginNextTask(new ILoginNextTask() {
            @Override
            public void onNextStep(int code) {
                if (code == 1) {
                    refreshFansRankFragment();
                }
            }
        });
        startLogin();
    }
    
    private void onVote() {
        showVoteDialogFragment(0, bookId);
        RDM.stat("event_Z293", null, ReaderApplication.getApplicationImp());
    }


    /**
     * "2" gives 2; the default " -1" or any other text gives -1.
     */
    private int parseTabIndex(String tag) {
        if (tag.equals("0") || tag.equals("1") || tag.equals("2")) {
            return Integer.parseInt(tag);
        }
        return -1;
    }

    private void hideBottomView(long duration){

        // The flag is set before the animation starts, so repeated scroll states do not start it
        // again.
        isBottomViewHidden = true;
        AnimatorSet animatorSet = new AnimatorSet();
        // Slides from the current offset down by the view's height, which moves it out of sight.
        ObjectAnimator moveToBottom = ObjectAnimator.ofFloat(bottomView, "translationY" ,bottomView.getTranslationY(), bottomView.getHeight());
        animatorSet.setDuration(duration);
        animatorSet.play(moveToBottom);
        animatorSet.start();
    }

    private void showBottomView(long duration){
        isBottomViewHidden = false;
        AnimatorSet animatorSet = new AnimatorSet();
        // Always starts from the full height, whatever offset the view is at, and ends at 0.
        ObjectAnimator moveFromBottom = ObjectAnimator.ofFloat(bottomView, "translationY" , bottomView.getHeight(), 0);

        animatorSet.setDuration(duration);
        animatorSet.play(moveFromBottom);
        animatorSet.start();
    }

    /**
     * 初始化tab列表
     */
    @Override
    protected void initTabList(Bundle savedInstanceState) {
        int num = tabNames.length;
        for (int i = 0; i < num; i++) {
            // Each tab gets its own copy of the extras, with action_tag set to its index and the rank page's name.
            Bundle extra = new Bundle(extras);
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            extra.putString("action_tag", "" + i);
            extra.putString("KEY_JUMP_PAGENAME", "page_fans_rank");
            hashMap.put("key_data", extra);
            // Each tab index matches its action_tag, which is also its key in fansInfoMap.
            tabList.add(i,
                    new TabInfo(NativeFragmentOfFansRank.class, "", tabNames[i], hashMap));
        }
        tabStrip.initTabs(3, tabList);
    }

    @Override
    protected String getTopBarTitle() {
        return "书友活跃榜";
    }

    public Fragment getChildFragment(int index) {
        return mAdapter.getFragment(index);
    }

    @Override
    protected int getLayoutResourceId() {
        return com.xx.reader.R.layout.fans_rank_layout;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only 1232 is handled: it reloads all tabs and records event_Z294 with origin 7; anything
        // else returns false.
        switch (msg.what) {
        case 1232: {
            refreshFansRankFragment();
            HashMap<String, String> map = new HashMap<>();
            map.put("origin", "7");
            RDM.stat("event_Z294", map, ReaderApplication.getApplicationImp());
            return true;
        }
        }
        return false;
    }

    public void handlerBottomData(String currentFragmentId, FansUserInfo fansUserInfo) {
        if (null != fansInfoMap) {
            // Only tab keys "0" to "2" are stored, but the bottom view is refreshed for any id.
            if ("0".equals(currentFragmentId) || "1".equals(currentFragmentId) || "2".equals(currentFragmentId)) {
                fansInfoMap.put(currentFragmentId, fansUserInfo);
            }
        }
        setBottomViewInfo(currentFragmentId);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 20001:

                break;
            // After 60001, 1232 is posted to mHandler and to the handler of each FansRankTop3Card
            // in every tab's current page.
            case 60001:
                mHandler.sendEmptyMessage(1232);
                for (int i = 0; i < tabNames.length; i++) {
                    NativeFragmentOfFansRank f = (NativeFragmentOfFansRank) getChildFragment(i);
                    if (f != null && f.mHoldPage != null) {
                        for (BaseCard card : f.mHoldPage.getCards()) {
                            if (card instanceof FansRankTop3Card) {
                                FansRankTop3Card top3card = (FansRankTop3Card) card;
                                Handler handler = top3card.getHandler();
                                if (handler != null) {
                                    handler.sendEmptyMessage(1232);
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        Intent intent = getIntent();
        // Extras are read before super.onCreate and initView, which then use ctype and actionTag;
        // without extras actionTag stays " -1" and ctype 0.
        extras = intent.getExtras();
        if (this.extras != null) {
            bookId = this.extras.getLong("action_bid", 0);
            actionTag = this.extras.getString("action_tag", "-1");
            ctype = this.extras.getInt("CTYPE", 0);
        }
        super.onCreate(bundle);
        initView();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onJumpUserCenter(FansUserInfo userInfo) {
        if (null != userInfo) {
            // The manito flag is true only when getIsManito returns 1; the ids are passed as
            // strings.
            JumpActivityUtil.goUserCenter(this, (1 == userInfo.getIsManito()), ""+userInfo.getUid(),
                        "" + userInfo.getAuthorId(), userInfo.getIcon(), userInfo.getNick());
        }
    }
    
    @Override
    public void onLogin() {
        loginThenRefresh();
    }
    
    @Override
    public void onOptRank() {
        onVote();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> map = new HashMap<>();
        // origin is "1" for ctype 9 and "0" otherwise; type is the starting tab index, or -1 when
        // none was given.
        map.put("origin", ctype == 9 ? "1" : "0");
        map.put("type", parseTabIndex(actionTag) + "");
        RDM.stat("event_Z287", map, ReaderApplication.getApplicationImp());

    }

    public void refreshFansRankFragment() {
        try {
            // Each existing tab gets a fresh page built from the same bundle as in initTabList and
            // then reloads; any exception stops the loop and is dropped.
            for (int i = 0; i < tabNames.length; i++) {
                NativeFragmentOfFansRank f = (NativeFragmentOfFansRank) getChildFragment(i);
                if (f == null) {
                    continue;
                }
                Bundle mExtrasBundle = new Bundle(extras);
                mExtrasBundle.putString("action_tag", "" + i);
                mExtrasBundle.putString("KEY_JUMP_PAGENAME", "page_fans_rank");
                f.mHoldPage = PageManager.getInstance()
                        .createPage(mExtrasBundle, f);
                f.reLoadCurrentFragmentData();
            }
        } catch (Exception e) {
        }
    }
    /**
     * Does nothing unless the current fragment is a rank fragment. A logged-out user gets switch
     * view 0. Otherwise the rank is bound only when position is the visible tab and fansInfoMap
     * has that key, and a null value resets the view.
     */
    public void setBottomViewInfo(String position){
        if (getCurFragment() != null && getCurFragment() instanceof NativeFragmentOfFansRank) {
            if (LoginManager.isLogin()) {
                bottomView.setSwitchView(1);

                if (viewPager == null) {
                    return;
                }
                String currentPosition = viewPager.getCurrentItem() + "";
                if (position.equals(currentPosition)) {
                    if (this.fansInfoMap != null && this.fansInfoMap.size() > 0) {
                        if (this.fansInfoMap.containsKey(position)) {
                            FansUserInfo fansUserInfo = fansInfoMap.get(position);
                            if (fansUserInfo != null) {
                                bottomView.bindRank(position, fansUserInfo);
                            } else {
                                bottomView.resetView();
                            }
                        }
                    }
                }
            } else {
                bottomView.setSwitchView(0);
            }
        }
    }

    public void setBottomViewStatus(int position,int status){
        //周榜
        if (position == 0){
            if (status == SCROLL_STATE_IDLE){
                if (isBottomViewHidden){
                    showBottomView(ANIMAITON_DURATION_SHORT);
                }
            }else if (status == SCROLL_STATE_FLING){
                //滚动，浮起状态
                if (!isBottomViewHidden){
                    hideBottomView(ANIMAITON_DURATION_SHORT);
                }
            }

        }else {
            if (status == SCROLL_STATE_IDLE){
                if (isBottomViewHidden){
                    showBottomView(ANIMAITON_DURATION_LONG);
                }
            }else if (status == SCROLL_STATE_TOUCH_SCROLL){
                //手触摸状态
                if (!isBottomViewHidden){
                    hideBottomView(ANIMAITON_DURATION_LONG);
                }
            }

        }
    }

    public void showVoteDialogFragment(int from, long originbookId) {
        // Opens the vote dialog with the book id and source as strings, followed by the fixed
        // values 7, 0 and null.
        JumpActivityUtil.showVoteDialog(this, String.valueOf(originbookId), String.valueOf(from), 7,0,null);
    }

    public void setIPayResult(FansRankTop3Card.IPayResult payResult) {
        this.payResult = payResult;
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }
}

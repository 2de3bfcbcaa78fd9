/*
 * Hosts the in-app message center: pages for notices, replies and likes in a ViewPager, with a
 * MagicIndicator tab strip. onCreate asks the view model whether new messages exist, and builds
 * the tabs only when its LiveData emits, so every view is looked up inside setupTabs. Each tab's
 * title and red dot come from the new-message counts, with the tab the intent opens left plain. A
 * bottom push prompt, shown when notifications are off, changes its text, icon and stat ids with
 * the selected page.
 */
package com.xx.reader.main.usercenter.mymsg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.module.feed.widget.tabs.XXCommonMagicIndicatorDelegate;
import com.qq.reader.pageframe.LaunchParams;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.qq.reader.common.utils.NotificationsUtils;
import com.xx.reader.common.PushNotificationUtil;
import com.xx.reader.common.ui.widget.BottomPushView;
import com.xx.reader.main.usercenter.mymsg.entity.HasNewMsgResponse;
import com.xx.reader.main.usercenter.mymsg.fragment.XXMyMsgLikeFragment;
import com.xx.reader.main.usercenter.mymsg.fragment.XXMyMsgNotificationFragment;
import com.xx.reader.main.usercenter.mymsg.fragment.XXMyMsgReplyFragment;
import com.xx.reader.main.usercenter.mymsg.viewmodel.XXMyMsgTabViewModel;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 站内消息
 */
public class XXMyMsgTabActivity extends ReaderBaseActivity {

    private MagicIndicator tabsIndicator;
    private ViewPager tabViewPager;
    private BottomPushView bottomPushView;
    /**
     * Created directly as a field rather than through a ViewModelProvider, so it belongs to this
     * activity instance.
     */
    private XXMyMsgTabViewModel viewModel = new XXMyMsgTabViewModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xx_activity_msg_center);
        // The check starts before observing. LiveData delivers its latest value to the new
        // observer, and each emission runs setupTabs again.
        viewModel.checkHasNewMsg();
        viewModel.getHasNewMsgLiveData().observe(this, new Observer<HasNewMsgResponse>() {
            @Override
            public void onChanged(HasNewMsgResponse response) {
                setupTabs(response);
            }
        });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void selectInitialTab() {
        if (null == tabViewPager) {
            return;
        }
        // With no intent or extras the first tab is chosen. setCurrentItem(0) on a pager already
        // at 0 fires no onPageSelected, so the tab-0 push text and icon are set here by hand.
        if (getIntent() == null) {
            tabViewPager.setCurrentItem(0);
            bottomPushView.setMessageText(getString(R.string.bottom_push_msg_notify));
            bottomPushView.setIconDrawable(getDrawable(R.drawable.notice_bottom_push));
            return;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            tabViewPager.setCurrentItem(0);
            bottomPushView.setMessageText(getString(R.string.bottom_push_msg_notify));
            bottomPushView.setIconDrawable(getDrawable(R.drawable.notice_bottom_push));
            return;
        }
        MyMessageParam param = MyMessageParam.fromBundle(bundle);
        // Tab 0 is set by hand for the same reason. Any other index moves the page, and
        // onPageSelected then updates the text, icon and stats.
        if (param.getTabIndex() == 0) {

            bottomPushView.setMessageText(getString(R.string.bottom_push_msg_notify));
            bottomPushView.setIconDrawable(getDrawable(R.drawable.notice_bottom_push));
        }

        tabViewPager.setCurrentItem(param.getTabIndex());
    }

    private void setupTabs(HasNewMsgResponse hasNewMsgResponse) {
        tabsIndicator = (MagicIndicator) findViewById(R.id.tabs_indicator);
        tabViewPager = (ViewPager) findViewById(R.id.tab_viewpager);


        findViewById(R.id.view_back).setOnClickListener(this::onBackClick);

        bottomPushView = (BottomPushView) findViewById(R.id.msg_bottom_push_view);
        bottomPushView.bindStatistics(bottomPushView.getOpenButton(), "turnon", "1");
        bottomPushView.bindStatistics(bottomPushView.getCloseButton(), "close", "1");

        // The prompt stays hidden unless canShowPush(0) allows it and system notifications are
        // disabled for this app.
        if (PushNotificationUtil.canShowPush(0)
                && !NotificationsUtils.isNotificationEnabled(getContext())) {
            bottomPushView.setVisibility(View.VISIBLE);
        }
        List<TabInfo> tabInfoList = new ArrayList<>();

        // A single page-frame bundle that enables pull-to-refresh and load-more. The reply and
        // like fragments get clones, so the three fragments do not share one mutable Bundle.
        Bundle args = new LaunchParams.Builder()
                .setPullRefreshEnable(true)
                .setLoadMoreEnable(true)
                .build().toPageFrameBundle();

        XXMyMsgNotificationFragment fragment = new XXMyMsgNotificationFragment();
        fragment.setArguments(args);

        XXMyMsgReplyFragment replyFragment = new XXMyMsgReplyFragment();

        replyFragment.setArguments((Bundle) args.clone());

        XXMyMsgLikeFragment likeFragment = new XXMyMsgLikeFragment();
        likeFragment.setArguments((Bundle) args.clone());

        Bundle extras = getIntent().getExtras();
        // Index of the tab the intent opens, or 0 when there are no extras. That tab is given a
        // plain title and no red dot.
        int selectedPage = extras == null ? 0 : MyMessageParam.fromBundle(extras).getTabIndex();

        // With new messages, each tab's count is capped: over 99 reads "(99+)", otherwise the
        // exact number is shown. Example: replyCount 150 with selectedPage 0 gives "回复(99+)" with
        // a red dot, while likeCount 5 with selectedPage 2 gives a plain "点赞" with no dot.
        if (hasNewMsgResponse != null && hasNewMsgResponse.isHasNew()) {
            TabInfo tabInfo;
            tabInfo = new TabInfo(fragment, "", "", null);
            if (hasNewMsgResponse.getNoticeCount() > 0) {

                if (selectedPage != 0) {
                    tabInfo.setShowRedPoint(true);
                    if (hasNewMsgResponse.getNoticeCount() > 99) {
                        tabInfo.setTitle("通知(99+)");
                    } else {
                        tabInfo.setTitle("通知(" + hasNewMsgResponse.getNoticeCount() + ")");
                    }

                } else {
                    tabInfo.setShowRedPoint(false);
                    tabInfo.setTitle("通知");
                }
            } else {
                tabInfo.setShowRedPoint(false);
                tabInfo.setTitle("通知");
            }
            tabInfoList.add(tabInfo);

            tabInfo = new TabInfo(replyFragment, "", "", null);
            if (hasNewMsgResponse.getReplyCount() > 0) {
                if (selectedPage != 1) {
                    tabInfo.setShowRedPoint(true);
                    if (hasNewMsgResponse.getReplyCount() > 99) {
                        tabInfo.setTitle("回复(99+)");
                    } else {
                        tabInfo.setTitle("回复(" + hasNewMsgResponse.getReplyCount() + ")");
                    }
                } else {
                    tabInfo.setShowRedPoint(false);
                    tabInfo.setTitle("回复");
                }
                // The reply fragment receives the count whenever it is positive, even when its own
                // tab shows no dot; the like fragment is treated the same way below.
                replyFragment.setReplyCount(hasNewMsgResponse.getReplyCount());
            } else {
                tabInfo.setTitle("回复");
                tabInfo.setShowRedPoint(false);
            }
            tabInfoList.add(tabInfo);

            tabInfo = new TabInfo(likeFragment, "", "", null);
            if (hasNewMsgResponse.getLikeCount() > 0) {

                if (selectedPage != 2) {
                    tabInfo.setShowRedPoint(true);
                    if (hasNewMsgResponse.getLikeCount() > 99) {
                        tabInfo.setTitle("点赞(99+)");
                    } else {
                        tabInfo.setTitle("点赞(" + hasNewMsgResponse.getLikeCount() + ")");
                    }
                } else {
                    tabInfo.setShowRedPoint(false);
                    tabInfo.setTitle("点赞");
                }
                likeFragment.setLikeCount(hasNewMsgResponse.getLikeCount());
            } else {
                tabInfo.setTitle("点赞");
                tabInfo.setShowRedPoint(false);
            }
            tabInfoList.add(tabInfo);

        } else {
            // With no response or nothing new, all three tabs get plain titles and no dots, and no
            // counts are passed to the fragments.
            tabInfoList.add(new TabInfo(fragment, "", "通知", null));
            tabInfoList.add(new TabInfo(replyFragment, "", "回复", null));
            tabInfoList.add(new TabInfo(likeFragment, "", "点赞", null));
        }


        // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page is
        // resumed. Pages come straight from tabInfoList in the order they were added.
        tabViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), 1) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return tabInfoList.get(position).mFragment;
            }

            @Override
            public int getCount() {
                return tabInfoList.size();
            }
        });

        tabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The stat value "1", "2" or "3" follows the page. Notices use their own text and
                // icon, while replies and likes share the reply/like text and icon.
                if (position == 0) {
                    bottomPushView.bindStatistics(bottomPushView.getOpenButton(), "turnon", "1");
                    bottomPushView.bindStatistics(bottomPushView.getCloseButton(), "close", "1");
                    bottomPushView.setMessageText(getString(R.string.bottom_push_msg_notify));
                    bottomPushView.setIconDrawable(getDrawable(R.drawable.notice_bottom_push));
                } else if (position == 1) {
                    bottomPushView.bindStatistics(bottomPushView.getOpenButton(), "turnon", "2");
                    bottomPushView.bindStatistics(bottomPushView.getCloseButton(), "close", "2");
                    bottomPushView.setMessageText(getString(R.string.bottom_push_msg_reply_like));
                    bottomPushView.setIconDrawable(getDrawable(R.drawable.reply_push_bottom));
                } else {
                    bottomPushView.bindStatistics(bottomPushView.getOpenButton(), "turnon", "3");
                    bottomPushView.bindStatistics(bottomPushView.getCloseButton(), "close", "3");
                    bottomPushView.setMessageText(getString(R.string.bottom_push_msg_reply_like));
                    bottomPushView.setIconDrawable(getDrawable(R.drawable.reply_push_bottom));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        XXCommonMagicIndicatorDelegate delegate = new XXCommonMagicIndicatorDelegate(this, tabsIndicator, tabViewPager, tabInfoList);
        delegate.initNavigator();

        // A limit of 2 keeps both neighbours of any page, so all three fragments stay created once
        // the pager is populated.
        tabViewPager.setOffscreenPageLimit(2);
        // Called last, so the adapter and the page-change listener are already attached when the
        // initial tab is chosen.
        selectInitialTab();
    }

    private void onBackClick(View v) {
        finish();
        EventTrackAgent.onClick(v);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int textRes) {
        ProgressDialogHelper.show(this, textRes);
    }
}

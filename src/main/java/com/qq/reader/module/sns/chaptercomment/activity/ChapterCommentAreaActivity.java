/*
 * Hosts the chapter comment area as two swipeable tabs: chapter comments at index 0 and "ideas"
 * (paragraph comments) at index 1. onCreate reads the launch extras, and initTabList builds each
 * tab's fragment arguments from them. The selected index is kept in currentTab: it starts from the
 * extras, changes in onPageSelected, and is applied to the ViewPager in onResume. The title bar is
 * replaced by the tab strip, with a back button and a right-hand button.
 */
package com.qq.reader.module.sns.chaptercomment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.BaseWebTabActivity;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.widget.BackImageUtil;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.sns.chaptercomment.paragraphtab.NativeFragmentOfChapterEndParaComment;
import com.qq.reader.module.sns.reply.page.NativeFragmentOfChapterEndChapterComment;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.pay.R;

import java.util.HashMap;

/**
 * 章节评论区页面的入口
 */
public class ChapterCommentAreaActivity extends BaseWebTabActivity implements ViewPager.OnPageChangeListener, IEventListener {

    /**
     * These values match the positions used when the tabs are added in initTabList.
     */
    public static final int TAB_TYPE_CHAPTER = 0;
    public static final int TAB_TYPE_IDEA = 1;
    private String[] tabTitles = { "章评", "想法" };
    private int currentTab = 0;
    private Bundle intentExtras;
    private long bookId;

    @Override
    protected String getTopBarTitle() {
        return null;
    }

    @Override
    protected void initTabList(Bundle bundle) {
        // The idea tab gets its own copy of the extras so its page name and page id do not
        // overwrite the chapter tab's. The chapter tab keeps the original bundle, which is changed
        // in place on the next lines.
        Bundle bundle4Idea = new Bundle(intentExtras);//一个章评入口，一个段评入口，两个pageid不同，因此使用两个变量
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("key_data", intentExtras);
        intentExtras.putString("KEY_JUMP_PAGENAME", "pn_chaptercomment");
        tabList.add(0, new TabInfo(NativeFragmentOfChapterEndChapterComment.class, null, tabTitles[0], param));
        HashMap<String, Object> param1 = new HashMap<>();
        bundle4Idea.putString("KEY_JUMP_PAGENAME", "PAGE_NAME_CHAPTER_COMMENT_PARAGRAPH_TAB");
        // With book 100 and chapter 5 the page id is "chapter_idea@100@5". Different chapters
        // therefore get different idea page ids.
        bundle4Idea.putString("KEY_JUMP_PAGEDID", "chapter_idea" + buildChapterIdSuffix());
        param1.put("key_data", bundle4Idea);
        tabList.add(1, new TabInfo(NativeFragmentOfChapterEndParaComment.class, null, tabTitles[1], param1));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabsLayout.getLayoutParams();
        // On 4.4 and later the tab bar grows by the status bar height and is padded by the same
        // amount at the top. This keeps the tabs below the status bar; older versions use the
        // plain title bar height with no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height) + CommonConstant.statusBarHeight;
            tabsLayout.setPadding(0, CommonConstant.statusBarHeight, 0, 0);
        } else {
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height);
            tabsLayout.setPadding(0, 0, 0, 0);
        }
        tabsLayout.setLayoutParams(layoutParams);

        // The inherited title bar is hidden because the tab strip, with its own back and right
        // buttons, takes its place.
        findViewById(com.xx.reader.R.id.common_titler).setVisibility(View.GONE);
        tabLine.setVisibility(View.GONE);
        tabsLayout.setVisibility(View.VISIBLE);
        tabsLayout.setBackgroundResource(R.drawable.skin_gray100);
        viewPager.setFitsSystemWindows(true);
        tabStrip.initTabs(4, tabList);
        tabStrip.setOnPageChangeListener(this);
        ImageView back = (ImageView) tabsLayout.findViewById(R.id.title_left);
        BackImageUtil.bindBackButton(back, this);
        Button rightBtn = tabsLayout.findViewById(R.id.title_right_button);
        rightBtn.setText("书友圈");
        rightBtn.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
            }
        });
        rightBtn.setVisibility(View.VISIBLE);
        StatisticsBinder.bindStatistical(rightBtn, new DefaultItemStat("text", "书友圈"));
    }

    /**
     * @return 获取想法页面id的后缀 "@" + bookId + "@" + chapterId
     */
    private String buildChapterIdSuffix() {
        // If there are no extras the suffix is empty. Missing keys read as 0, giving for example
        // "@0@0".
        StringBuilder chapterIdBuilder = new StringBuilder();
        if (intentExtras != null) {
            chapterIdBuilder.append("@").append(intentExtras.getLong("URL_BUILD_PERE_BOOK_ID")).append("@").append(intentExtras.getInt("URL_BUILD_PERE_CHAPTER_ID"));
        }
        return chapterIdBuilder.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.intentExtras = getIntent().getExtras();
        currentTab = intentExtras.getInt("LOCAL_STORE_IN_TAB_INDEX");
        bookId = intentExtras.getLong("URL_BUILD_PERE_BOOK_ID");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
        // Every scroll callback schedules its own re-selection of the tab strip one second later,
        // so a single swipe can queue many of them. Any exception thrown while selecting is
        // swallowed.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    tabStrip.setSelectedTab(position);
                } catch (Exception e) {

                }
            }
        }, 1000);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int index) {
        // The index is remembered so that onResume can return to the same tab.
        currentTab = index;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 设置当前tab
         */
        viewPager.setCurrentItem(currentTab);

    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

    public void setCurrentTab(int tab) {
        viewPager.setCurrentItem(tab);
    }

    @Override
    public void doFunction(Bundle message) {

    }

    @Override
    public void onUserInteraction() {
        // The monitor is notified of each user interaction before the base class handles it.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int message) {
        ProgressDialogHelper.show(this, message);
    }
}

/*
 * Opens a two-tab screen, posts and comments, for one book id passed in by intent.
 * jumpToClubListTabPage packs its arguments into an "info" bundle, and onCreate reads the book id
 * and type back before the base class's onCreate. initTabList then builds two fragments of the
 * same class and view model that differ only in the page type extra.
 */
package com.xx.reader.main.usercenter.comment.club;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.qq.reader.pageframe.LaunchParams;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.main.usercenter.comment.XXCommentTabsActivity;

// 二级页面 - 书友圈主页面
public class XXSecondClubListReplyTabsActivity extends XXCommentTabsActivity {

    private int pageType;
    private String bookId;

    /**
     * Title and select are stored alongside bid and type, though only bid and type are read in
     * this class; any exception while building or starting the intent is caught and not rethrown,
     * so a failed launch shows nothing.
     */
    public static void jumpToClubListTabPage(Activity activity, String title, String bookId, int select, int pageType) {
        try {
            Intent intent = new Intent();
            Bundle info = new Bundle();
            info.putString("title", title);
            info.putString("bid", bookId);
            info.putInt("select", select);
            info.putInt("type", pageType);
            intent.putExtra("info", info);
            intent.setClass(activity, XXSecondClubListReplyTabsActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.toString();
        }
    }


    @Override
    protected void initTabList(Bundle savedInstanceState) {
        // Cleared first so repeated calls do not stack duplicate tabs.
        tabList.clear();

        Bundle bundle = new Bundle();
        // With a null bookId the extras bundle stays empty, so the fragment reads type 0 and the
        // view model sends content type 0.
        if (bookId != null) {
            bundle.putString(XXSecondClubListPageFragment.KEY_CBID, bookId);
            // Type 1 makes this fragment the posts tab, wired to bookReviewListener.
            bundle.putInt(XXSecondClubListPageFragment.KEY_PAGE_TYPE, 1);
        }
        XXSecondClubListPageFragment bookReview = new XXSecondClubListPageFragment();
        bookReview.setArguments(new LaunchParams.Builder()
                .setLoadMoreEnable(true).setPullRefreshEnable(true)
                .setViewModel(XXSecondClubListViewModel.class)
                .setExtras(bundle)
                .build().toPageFrameBundle());
        tabList.add(new TabInfo(bookReview, "", "帖子", null));

        bundle = new Bundle();
        if (bookId != null) {
            bundle.putString(XXSecondClubListPageFragment.KEY_CBID, bookId);
            // Type 2 gives the comments tab; the fragment treats any type other than 1 this way.
            bundle.putInt(XXSecondClubListPageFragment.KEY_PAGE_TYPE, 2);
        }
        XXSecondClubListPageFragment replyFragment = new XXSecondClubListPageFragment();
        replyFragment.setArguments(new LaunchParams.Builder()
                .setLoadMoreEnable(true).setPullRefreshEnable(true)
                .setViewModel(XXSecondClubListViewModel.class)
                .setExtras(bundle)
                .build().toPageFrameBundle());
        tabList.add(new TabInfo(replyFragment, "", "评论", null));
    }

    @Override
    protected void putTabStatParams(DataSet dataSet, int position) {
        // Position 0 is the posts tab, added first in initTabList; every other position reports
        // the reply tab ids.
        if (position == 0) {
            dataSet.put("pdid", "my_book_review_book_tab");
            dataSet.put("did", "book_tab");
        } else {
            dataSet.put("pdid", "my_book_review_reply_tab");
            dataSet.put("did", "reply_tab");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are set before super.onCreate so they are already populated when the base class's
        // onCreate runs.
        Bundle arg = getIntent().getBundleExtra("info");
        if (arg != null) {
            bookId = arg.getString("bid");
            pageType = arg.getInt("type");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onUserInteraction() {
        // The monitor is notified before the normal interaction handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }
}

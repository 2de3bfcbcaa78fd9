/*
 * Hosts two list tabs for the user's own comments on a book: the first lists the comments
 * themselves and the second lists replies. Both tabs are XXParagraphSecondPageFragment pages
 * backed by XXParagraphSecondViewModel, and they differ only in page type, where the second adds
 * the reply flag. Callers open it through jumpToParagraphCommentTabPage, and onCreate unpacks that
 * method's "info" bundle into bookId and type. The book review bit of type then picks the tab
 * labels and the statistics ids.
 */
package com.xx.reader.main.usercenter.comment.paragraphcomment;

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

public class XXParagraphReplyTabsActivity extends XXCommentTabsActivity {
    private String bookId;
    /**
     * 0 段评，1书评
     */
    private int type;


    /**
     * Packs title, book id, selected tab index and type into one Bundle stored under "info", the
     * extra that onCreate unpacks.
     */
    public static void jumpToParagraphCommentTabPage(Activity activity, String title, String bid, int curTabIndex,int type) {
        try {
            Intent intent =  new Intent();
            Bundle info = new Bundle();
            info.putString("title", title);
            info.putString("bid", bid);
            info.putInt("select", curTabIndex);
            info.putInt("type", type);
            intent.putExtra("info", info);
            intent.setClass(activity, XXParagraphReplyTabsActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    protected void initTabList(Bundle bundle) {
        // Clearing first keeps repeated calls from stacking duplicate tabs.
        tabList.clear();
        Bundle params = new Bundle();
        // When bookId is null the extras stay empty, so the fragment reads a null cbid and page
        // type 0.
        if (bookId != null) {
            params.putString(XXParagraphSecondPageFragment.KEY_CBID, bookId);
            params.putInt(XXParagraphSecondPageFragment.KEY_PAGE_TYPE, type);
        }

        XXParagraphSecondPageFragment fragment1 = new XXParagraphSecondPageFragment();
        fragment1.setArguments(new LaunchParams.Builder().setPullRefreshEnable(true).setLoadMoreEnable(true).setViewModel(XXParagraphSecondViewModel.class)
                .setExtras(params).build().toPageFrameBundle());
        tabList.add(new TabInfo(fragment1, "", UserCenterCommentUtil.isBookReview(type) ? "帖子" : "段评", null));

        Bundle params2 = new Bundle();
        if (bookId != null) {
            params2.putString(XXParagraphSecondPageFragment.KEY_CBID, bookId);
            // Keeps the base type and adds the 0x2 reply bit, so type 1 becomes 3 and this tab
            // loads replies.
            params2.putInt(XXParagraphSecondPageFragment.KEY_PAGE_TYPE, UserCenterCommentUtil.withReplyFlag(type));
        }

        XXParagraphSecondPageFragment fragment2 = new XXParagraphSecondPageFragment();
        fragment2.setArguments(new LaunchParams.Builder().setPullRefreshEnable(true).setLoadMoreEnable(true).setViewModel(XXParagraphSecondViewModel.class)
                .setExtras(params2).build().toPageFrameBundle());
        tabList.add(new TabInfo(fragment2, "", UserCenterCommentUtil.isBookReview(type) ? "评论" : "回复", null));
    }

    @Override
    protected void putTabStatParams(DataSet dataSet, int curTab) {
        // These ids match XXParagraphSecondPageFragment.getPageId for the same tab: tab 0 is the
        // non-reply page and any other index is the reply page.
        if (UserCenterCommentUtil.isBookReview(type)) {
            if (curTab == 0) {
                dataSet.put("pdid", "my_book_review_book_tab");
                dataSet.put("did", "book_tab");
            } else {
                dataSet.put("pdid", "my_book_review_reply_tab");
                dataSet.put("did", "reply_tab");
            }
        } else {
            if (curTab == 0) {
                dataSet.put("pdid", "my_paragraph_review_paragraph_tab");
                dataSet.put("did", "paragraph_tab");
            } else {
                dataSet.put("pdid", "my_paragraph_review_reply_tab");
                dataSet.put("did", "reply_tab");
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        Bundle info = intent.getBundleExtra("info");
        // Without the info bundle, bookId stays null and type stays 0, which gives
        // paragraph-comment tabs with no book id.
        if (info != null) {
            bookId = info.getString("bid");
            type = info.getInt("type");
        }
        // The fields are assigned before super.onCreate, so they are already set for anything the
        // base onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }
}

/*
 * Shows one list of the user's comments, either book or paragraph comments depending on the
 * comment_type argument, and drives the shared page-frame adapter from loader results. onDataInit
 * fills the list on the first load and switches between the list and the empty view, while
 * onDataAddMore appends later pages. Both read hasNext from the XXParagraphCommentResponse to
 * decide whether to advance the page index and keep load-more open, or to end paging.
 */
package com.xx.reader.main.usercenter.comment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.pageframe.CommonPageFrameFragment;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.main.usercenter.comment.paragraphcomment.XXParagraphCommentResponse;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XXMyCommentFragment extends CommonPageFrameFragment<XXMyCommentViewModel, XXMyCommentViewDelegate> {

    /**
     * 打点ID区分书客圈和段评
     */
    private String getPageId() {
        String did;
        Bundle bundle = getArguments();
        if (bundle == null) {
            return "";
        }
        // Type 1 maps to the book tab id and type 0 to the paragraph tab id. A missing bundle or
        // an unknown type gives an empty string, and an absent type gives null; bindStatPageId
        // skips binding in all of these cases.
        int commentType = bundle.getInt("comment_type", -1);
        if (commentType == -1) {
            return null;
        } else if (commentType == 1) {
            did = "my_review_book_tab";
        } else if (commentType == 0) {
            did = "my_review_paragraph_tab";
        } else {
            did = "";
        }
        return did;
    }

    @Override
    protected void bindStatPageId(View view) {
        String pageId = getPageId();
        if(!TextUtils.isEmpty(pageId)){
            StatisticsBinder.bindPageStatistical(view, new AppStaticPageStat(pageId));
        }
    }

    @Override
    protected Class<XXMyCommentViewModel> onCreatePageFrameViewModel(@NonNull @NotNull Bundle bundle) {
        return XXMyCommentViewModel.class;
    }

    @Override
    public void onDataAddMore(@NonNull ObserverEntity entity) {
        if (entity.isSuccess()) {
            // An empty or missing page ends paging even if the previous page reported more.
            List list = entity.zebra.getViewBindItems();
            if (list != null && list.size() > 0) {
                mAdapter.addData(list);
                XXParagraphCommentResponse response = (XXParagraphCommentResponse) entity.zebra.getData();
                // A page advances the page index through accentPageIndex only when it reports
                // hasNext; otherwise the footer switches to its no-more state.
                if (response != null && response.getData() != null && response.getData().isHasNext()) {
                    mAdapter.loadMoreComplete();
                    accentPageIndex(entity);
                } else {
                    mAdapter.loadMoreEnd();
                }
            } else {
                mAdapter.loadMoreEnd();
            }
        } else {
            // A failed request marks load-more as failed and leaves the rows already loaded in
            // place.
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onDataInit(@NonNull @NotNull ObserverEntity entity) {
        if (entity.isSuccess()) {
            List list = entity.zebra.getViewBindItems();
            if (list!=null && list.size()>0) {
                mAdapter.setNewData(list);
                XXParagraphCommentResponse response = (XXParagraphCommentResponse) entity.zebra.getData();
                if (response != null && response.getData() != null && response.getData().isHasNext()) {
                    accentPageIndex(entity);
                    mAdapter.loadMoreComplete();
                } else {
                    mAdapter.loadMoreEnd();
                }
                mPageFrameView.showView(mPageFrameView.recyclerView);
            } else {
                // A successful but empty first load turns the empty view into a plain message with
                // no click action before showing it.
                if (mPageFrameView.emptyView instanceof EmptyView) {
                    ((EmptyView) mPageFrameView.emptyView).setViewType(1).setContentTitle("没有留下足迹").setContentText(null);
                    mPageFrameView.emptyView.setOnClickListener(null);
                }
                mPageFrameView.showView(mPageFrameView.emptyView);
            }
        } else {
            // A failed first load also shows the empty view, but its text is not changed here.
            mPageFrameView.showView(mPageFrameView.emptyView);
        }
    }

    @Override
    protected XXMyCommentViewDelegate onCreatePageFrameViewDelegate(Context context) {
        return new XXMyCommentViewDelegate(mContext);
    }

    /**
     * 显示进度框
     */
    @Override
    public void showProgress(@StringRes int msgId) {
        ProgressDialogHelper.show(this, msgId);
    }
}

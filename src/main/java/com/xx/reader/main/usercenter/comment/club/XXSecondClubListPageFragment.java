/*
 * Shows one tab of the club list, either posts or comments depending on the page type in the
 * launch extras, and lets the user delete entries. onLaunchSuccess reads cbid and type from the
 * extras and installs one of the view model's two listeners. That listener opens a confirm dialog
 * whose positive button calls delReply, which asks UgcService to delete the entry and, on success,
 * removes the adapter row on the fragment's handler. onDataInit fills the first page and
 * onDataAddMore appends later pages, each setting the adapter's load-more state from the
 * response's hasNext flag.
 */
package com.xx.reader.main.usercenter.comment.club;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.pageframe.CommonPageFrameFragment;
import com.qq.reader.pageframe.LaunchParams;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.api.listener.PostDeleteListener;
import com.xx.reader.main.usercenter.comment.XXMyCommentViewDelegate;
import com.xx.reader.main.usercenter.comment.club.clublist.XXSecondClubListPostResponse;
import com.xx.reader.ugc.UgcService;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;

// 二级页面 - 书友圈主要帖子和回复页面
public class XXSecondClubListPageFragment extends CommonPageFrameFragment<XXSecondClubListViewModel, XXMyCommentViewDelegate> {
    private final static String TAG = "帖子详情page";

    /**
     * Page type value for the posts tab; the activity passes 1 for posts and 2 for comments, and
     * any other value is treated as comments here.
     */
    private final static int POST_TYPE = 1;
    /**
     * Zero until onLaunchSuccess reads it, so getPageId reports the paragraph id before launch
     * completes or when the extras lack the key.
     */
    private int type;

    /**
     * Stays empty if the launch info or extras are missing, and becomes null if extras exist
     * without KEY_CBID; it is the first argument passed to deletePost.
     */
    private String cbid = "";

    /**
     * Extra keys shared with the activity that builds the tabs and the view model that builds the
     * request URL.
     */
    public static String  KEY_CBID = "cbid";
    public static String  KEY_PAGE_TYPE = "PAGE_TYPE";

    @Override
    public String getDynamicPageId() {
        return getPageId();
    }

    public String getPageId() {
        // Type 1 maps to the book-review id; every other value, including the default 0, maps to
        // the paragraph-review id.
        return type == POST_TYPE? "my_book_review_book_tab" : "my_paragraph_review_paragraph_tab";
    }


    @Override
    public void onDataAddMore(@NonNull ObserverEntity entity) {
        // A failed load only flags the load-more footer as failed; rows already in the adapter
        // stay.
        if (entity.isSuccess()) {
            List list = entity.zebra.getViewBindItems();
            if (list != null && list.size() > 0) {
                mAdapter.addData(list);

                XXSecondClubListPostResponse response = (XXSecondClubListPostResponse)entity.zebra.getData();
                // More pages are expected only when the response, its data and hasNext are all
                // present and true; otherwise the footer is ended even though rows were just
                // appended.
                if (response != null && response.getData() != null &&  response.getData().getHasNext()) {
                    mAdapter.loadMoreComplete();

                    accentPageIndex(entity);
                } else {
                    mAdapter.loadMoreEnd();
                }
            } else {
                //没有数据了
                mAdapter.loadMoreEnd();
            }
        } else {
            mAdapter.loadMoreFail();
        }
    }


    @Override
    public void onDataInit(@NonNull @NotNull ObserverEntity entity) {
        if (entity.isSuccess()) {
            List list = entity.zebra.getViewBindItems();
            if (list != null && list.size() > 0) {
                mAdapter.setNewData(list);
                XXSecondClubListPostResponse response = (XXSecondClubListPostResponse)entity.zebra.getData();
                // Same hasNext check as onDataAddMore, but here the new list replaces all earlier
                // rows before the recycler view is shown.
                if (response != null && response.getData() != null && response.getData().getHasNext()) {
                    accentPageIndex(entity);

                    mAdapter.loadMoreComplete();
                } else {
                    mAdapter.loadMoreEnd();
                }
                mPageFrameView.showView(mPageFrameView.recyclerView);
            } else {
                // An empty first page sets a title and clears the text on the empty view when it
                // is an EmptyView, and removes its click listener so tapping it does nothing.
                if (mPageFrameView.emptyView instanceof EmptyView) {
                    ((EmptyView)mPageFrameView.emptyView).setViewType(1).setContentTitle("没有留下足迹").setContentText(null);
                    mPageFrameView.emptyView.setOnClickListener(null);
                }
                mPageFrameView.showView(mPageFrameView.emptyView);
            }
        } else {
            // On failure the empty view is shown as it currently stands, without the title and
            // text change made for the empty-result case.
            mPageFrameView.showView(mPageFrameView.emptyView);
        }
    }


    @Override
    protected void onLaunchSuccess(@NonNull @NotNull View view, @NonNull @NotNull Bundle viewModelConfig, @Nullable @org.jetbrains.annotations.Nullable Bundle extras) {
        super.onLaunchSuccess(view, viewModelConfig, extras);

        // If the launch info or its extras are missing the method returns early: cbid stays empty,
        // type stays 0 and no delete listener is registered.
        LaunchParams params = LaunchParams.parse(mPageInfo);
        if (params == null) {
            return;
        }
        Bundle bundle = params.getExtras();
        if (bundle == null) {
            return;
        }

        cbid = bundle.getString(KEY_CBID);
        type = bundle.getInt(KEY_PAGE_TYPE);

        Logger.d(TAG, "onLaunchSuccess 加载成功 | type: " + type + " this " + this);

        // Only one listener is set per fragment instance: the posts tab answers bookReviewListener
        // and every other type answers replyListener. The lambdas capture this fragment and are
        // nulled in the view model's onCleared.
        if (type == POST_TYPE) {
            mViewModel.bookReviewListener = (int entityType, String data) -> {
                showDelDialog(type, entityType, data);
            };
        } else {
            mViewModel.replyListener = (int entityType, String data) -> {
                showDelDialog(type, entityType, data);
            };
        }
    }

    @Override
    protected XXMyCommentViewDelegate onCreatePageFrameViewDelegate(Context context) {
        return new XXMyCommentViewDelegate(mContext);
    }

    /**
     * The listener's first argument arrives here as index and is passed through to delReply, which
     * later uses it as the adapter position to remove; pageType 1 labels the dialog as a post,
     * anything else as a comment.
     */
    private void showDelDialog(int pageType, int index, String ugcId) {
        String typeStr = pageType == 1? "帖子" : "评论";
        Logger.d(TAG, "showDelDialog | index: " + index + " ugcId: " + ugcId + " delType " + pageType + " this " + this);
        // Deletion starts only from the positive button; the negative button just dismisses the
        // dialog.
        new AlertDialog.Builder(mContext).setPositiveButton("确认", (dialog, which) -> {
            delReply(pageType, index, ugcId);
            EventTrackAgent.trackDialogButtonClick(dialog,which);
        }).setTitle("确认删除" + typeStr).setMessage("删除后" + typeStr + "将不再展示，无法找回").setNegativeButton("取消", null).create().show();
    }

    /**
     * 删除一条回复
     */
    private void delReply(int delType, int index, String ugcId) {
        Logger.d(TAG, "delReply | index: " + index + " ugcId: " + ugcId + " delType " + delType);

        // delType is this fragment's page type (1 or 2 from the activity) and is sent as the kind
        // of entry to delete.
        UgcService.INSTANCE.deletePost(cbid, ugcId, delType,new PostDeleteListener() {
            @Override
            public void onFailed(int i, @NonNull String s) {
                Logger.e(TAG, "delReply onFailed | code: " + i);
                // Both callbacks post to the fragment's handler so the toast and the adapter
                // change run on that handler's thread rather than the callback's.
                getHandler().post(()->{
                    showNetError();
                });
            }

            @Override
            public void onSuccess() {
                getHandler().post(()->{
                    removeItem(index);
                });
            }

            private void showNetError() {
                ReaderToast.makeText(mContext, R.string.net_error_toast, Toast.LENGTH_SHORT).show();
            }

            private void removeItem(int index) {
                ReaderToast.makeTextWithMessage(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                // Removes by the position captured when the dialog was opened, not by ugcId.
                mAdapter.remove(index);
            }
        });
    }

    @Override
    public void showProgress(@StringRes int resId) {
        // Shows progress through the shared helper using a string resource id.
        ProgressDialogHelper.show(this, resId);
    }
}

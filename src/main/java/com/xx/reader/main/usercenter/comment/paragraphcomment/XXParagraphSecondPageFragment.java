/*
 * Shows one page of the user's comments or replies for a book and lets the user delete entries.
 * onLaunchSuccess reads cbid and page type from the launch extras, copies the type into the view
 * model and registers a delete listener there. When the view model's items call that listener, a
 * confirm dialog opens, then delReply sends the delete request and removes the row from the
 * adapter on a success code. Loaded data arrives in onDataInit, which shows either the list or an
 * empty view. The bits of the page type also choose the statistics page id and the dialog wording.
 */
package com.xx.reader.main.usercenter.comment.paragraphcomment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.pageframe.CommonPageFrameFragment;
import com.qq.reader.pageframe.LaunchParams;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.main.usercenter.comment.XXMyCommentViewDelegate;
import com.xx.reader.paracomment.reply.ParaReplyLog;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.List;

import com.qq.reader.statistics.data.model.DynamicPageIdProvider;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class XXParagraphSecondPageFragment extends CommonPageFrameFragment<XXParagraphSecondViewModel, XXMyCommentViewDelegate> implements DynamicPageIdProvider {
    public static String KEY_CBID = "cbid";
    public static String KEY_PAGE_TYPE = "PAGE_TYPE";

    private String cbid = "";
    private int type;


    /**
     * Maps the two type bits to four ids: type 3 (book review plus reply) gives
     * "my_book_review_reply_tab" and type 0 gives "my_paragraph_review_paragraph_tab". type is 0
     * until onLaunchSuccess runs.
     */
    public String getPageId() {
        if (UserCenterCommentUtil.isBookReview(type)) {
            if (UserCenterCommentUtil.isReplyType(type))
                return "my_book_review_reply_tab";
            else
                return "my_book_review_book_tab";
        } else {
            if (UserCenterCommentUtil.isReplyType(type))
                return "my_paragraph_review_reply_tab";
            else
                return "my_paragraph_review_paragraph_tab";
        }
    }

    @Override
    public String getDynamicPageId() {
        return getPageId();
    }

    @Override
    protected void onLaunchSuccess(@NonNull @NotNull View contentView, @NonNull @NotNull Bundle pageInfo, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onLaunchSuccess(contentView, pageInfo, savedInstanceState);
        // If the launch params are missing or have no extras, cbid stays empty, type stays 0 and
        // no delete listener is registered.
        LaunchParams launchParams = LaunchParams.parse(this.mPageInfo);
        if (launchParams == null) {
            return;
        }
        Bundle params = launchParams.getExtras();
        if (params == null) {
            return;
        }

        cbid = params.getString(KEY_CBID);
        int pageType = params.getInt(KEY_PAGE_TYPE);
        type = pageType;
        // Only one listener is set per page: reply pages delete with type 2 and comment or post
        // pages with type 1, the value later sent as NOTE_DEL_TYPE.
        mViewModel.pageType = pageType;
        if (UserCenterCommentUtil.isReplyType(pageType)) {
            mViewModel.replyDeleteListener = (index, ugcId) -> showDelDialog(2, index, ugcId);
        } else {
            mViewModel.commentDeleteListener = (index, ugcId) -> showDelDialog(1, index, ugcId);
        }
    }

    @Override
    protected XXMyCommentViewDelegate onCreatePageFrameViewDelegate(Context context) {
        return new XXMyCommentViewDelegate(mContext);
    }

    @Override
    public void onDataInit(@NonNull @NotNull ObserverEntity entity) {
        // A failed load shows the empty view as it already is, while an empty successful result
        // first sets its title and clears its click listener.
        if (entity.isSuccess()) {
            //成功
            List data = entity.zebra.getViewBindItems();
            if (data != null && data.size() > 0) {
                // accentPageIndex(entity) runs before the new items replace the adapter's data,
                // and load-more is marked complete after that.
                accentPageIndex(entity);
                mAdapter.setNewData(data);
                mAdapter.loadMoreComplete();
                mPageFrameView.showView(mPageFrameView.recyclerView);
            } else {
                if (mPageFrameView.emptyView instanceof EmptyView) {
                    ((EmptyView) mPageFrameView.emptyView).setViewType(1).setContentTitle("没有留下足迹").setContentText(null);
                    mPageFrameView.emptyView.setOnClickListener(null);
                }
                mPageFrameView.showView(mPageFrameView.emptyView);
            }
        } else {
            mPageFrameView.showView(mPageFrameView.emptyView);
        }
    }

    /**
     * Sends a delete for ugcId with the book id and delType. The network callbacks post their
     * toasts and adapter changes through the fragment's handler instead of running them directly
     * in the callback.
     */
    private void delReply(int delType, int index, String ugcId) {
        ParaReplyLog.logInfoPersist("delReply | index: " + index + " ugcId: " + ugcId);
        Bundle bundle = new Bundle();
        bundle.putString("BID", cbid);
        bundle.putString("UGC_ID", ugcId);
        bundle.putInt("NOTE_DEL_TYPE", delType);
        ReplyUtil.startDeleteTask(bundle, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                ParaReplyLog.logWarn("XXParagraphSecondPageFragment | delReply | onConnectionError | e: " + e);
                getHandler().post(() -> showNetError());
            }

            private void showNetError() {
                ReaderToast readerToast = ReaderToast.makeText(mContext, R.string.net_error_toast,
                        Toast.LENGTH_SHORT);
                readerToast.show();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String rst, long responseTime) {
                try {
                    JSONObject jsonObject = new JSONObject(rst);
                    // optInt gives 0 when code is absent, and handleDeleteResult treats 0 as
                    // success.
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");

                    ParaReplyLog.logInfoPersist("XXParagraphSecondPageFragment | delReply | onConnectionRecieveData | code: " + code);
                    getHandler().post(() -> handleDeleteResult(code, index, msg));
                } catch (JSONException e) {
                    getHandler().post(() -> showNetErrorAfterParse());
                    e.printStackTrace();
                }
            }

            private void showNetErrorAfterParse() {
                ReaderToast readerToast = ReaderToast.makeText(mContext, R.string.net_error_toast,
                        Toast.LENGTH_SHORT);
                readerToast.show();
            }

            private void handleDeleteResult(int code, int index, String msg) {
                // Code 0 removes the row at the index given to the delete listener, and any other
                // code shows the server's msg.
                if (code == 0) {
                    ReaderToast readerToast = ReaderToast.makeTextWithMessage(mContext, "删除成功", Toast.LENGTH_SHORT);
                    readerToast.show();
                    mAdapter.remove(index);
                } else {
                    ReaderToast readerToast = ReaderToast.makeTextWithMessage(mContext, msg, Toast.LENGTH_SHORT);
                    readerToast.show();
                }
            }
        });
    }

    /**
     * delType 1 names the entry a post or a paragraph comment depending on the book review bit,
     * and any other value names it a reply. Only confirming runs delReply and tracks the click;
     * cancel just closes the dialog.
     */
    private void showDelDialog(int delType, int index, String ugcId) {
        String typeName = "";
        if (delType == 1) {
            if (UserCenterCommentUtil.isBookReview(type)) {
                typeName = "帖子";
            } else {
                typeName = "段评";
            }
        } else {
            typeName = "回复";
        }
        new AlertDialog.Builder(mContext)
                .setPositiveButton("确认", (dialog, which) -> {
                    delReply(delType, index, ugcId);
                    EventTrackAgent.trackDialogButtonClick(dialog, which);
                })
                .setTitle("确认删除" + typeName)
                .setMessage("删除后" + typeName + "将不再展示，无法找回")
                .setNegativeButton("取消", null).create().show();

    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }

}

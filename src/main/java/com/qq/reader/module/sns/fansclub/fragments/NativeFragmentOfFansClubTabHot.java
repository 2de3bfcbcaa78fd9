/*
 * Hot comments tab: it shares the feed layout and footer and listens for comment edits while its
 * view exists. A successful edit replaces a comment already in the list in place. Failed edits and
 * ids that are not found change nothing.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.common.emotion.CommentPublisher;
import com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansClubTabFeed;
import com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansClubTabHot;
import com.qq.reader.module.sns.fansclub.views.FansclubFeedXListFooter;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * 粉丝圈 - 热评
 */
public class NativeFragmentOfFansClubTabHot extends NativeFragmentOfFansClubBase
        implements CommentPublisher.ICommentEditListener {

    @Override
    public int getLayoutResId() {
        return R.layout.nativebookstore_fansclub_feed_fragment;
    }

    @Override
    protected String getListViewCrashTag() {
        return null;
    }

    @Override
    protected void initListViews(View mFragmentRootView) {
        super.initListViews(mFragmentRootView);

        mXListView.setXListFooter(new FansclubFeedXListFooter(mXListView.getContext()));
    }

    @Override
    public void notifyData() {
        // Unlike the feed tab, no failed cards are added back before notifying.
        super.notifyData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        CommentPublisher.CommentEditListenerManager.getInstance().addListener(this);
        return ret;
    }

    @Override
    public void onDestroyView() {
        CommentPublisher.CommentEditListenerManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onEditTrigger(boolean isSucess, JSONObject obj, String commentId, int operationType) {
        //没有评论id时直接返回
        if(TextUtils.isEmpty(commentId)){
            return;
        }

        if (mHoldPage == null) {
            return;
        }
        // The held page must be a NativeServerPageOfFansClubTabHot. It is handled through the feed
        // page type for removeCommentById and insertCardAt.
        NativeServerPageOfFansClubTabFeed feedPage = (NativeServerPageOfFansClubTabHot) mHoldPage;
        if (isSucess && obj != null) {
            //删除之前的评论，在原位置替换为最新的评论
            int delIndex = feedPage.removeCommentById(commentId);

            //只替换已存在的评论，不新增
            if (delIndex != -1){
                // Runs only when the comment was found. An id that is not found leaves the list
                // unchanged and skips the refresh.
                feedPage.insertCardAt(delIndex, obj.optJSONObject("comment"));
                this.refresh();
            }
        }
    }
}

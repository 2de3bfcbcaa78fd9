/*
 * Feed tab that keeps its comment list in step with comment edits. It registers as a comment-edit
 * listener from onCreateView to onDestroyView. A successful edit swaps the matching card for the
 * returned comment, a failed one adds failed cards back, and both then refresh. doFunction sends
 * the user to login first when needed. An activity result reporting a deletion removes that
 * comment and refreshes.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.CommentPublisher;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansClubTabFeed;
import com.qq.reader.module.sns.fansclub.views.FansclubFeedXListFooter;
import com.xx.reader.R;

import org.json.JSONObject;

public class NativeFragmentOfFansClubTabFeed extends NativeFragmentOfFansClubBase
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

    /**
     * Failed cards are added back to the held page before each notify, so they stay in the list
     * after new data arrives.
     */
    @Override
    public void notifyData() {
        ((NativeServerPageOfFansClubTabFeed) mHoldPage).addFailedCards();
        super.notifyData();
    }

    @Override
    public void doFunction(Bundle bundle) {
        //修改功能号为5
        bundle.putInt("function_type", 5);
        // function_type is overwritten with 5 just above, so this branch runs for every bundle.
        if (bundle.getInt("function_type") == 5) {
            if (LoginManager.isLogin()) {
                goCommitCommentAct(bundle);
            } else {
                ILoginNextTask task = new ILoginNextTask() {
                    @Override
                    public void onNextStep(int result) {
                        // After login, the comment action resumes only when result is 1. Any other
                        // result drops it.
                        if (result == 1) {
                            goCommitCommentAct(bundle);
                        }
                    }
                };
                FragmentActivity parentActivity = getActivity();
                // If the host is not a ReaderBaseActivity, no login starts and the action is
                // dropped.
                if (parentActivity != null && parentActivity instanceof ReaderBaseActivity) {
                    ReaderBaseActivity rba = ((ReaderBaseActivity) parentActivity);
                    rba.mLoginNextTask = task;
                    rba.startLogin();
                }
            } // end if else
        }
    }


    private void goCommitCommentAct(Bundle bundle) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        // Paired with the removal in onDestroyView, so the manager holds this fragment only while
        // its view exists.
        CommentPublisher.CommentEditListenerManager.getInstance().addListener(this);
        return ret;
    }

    @Override
    public void onDestroyView() {
        CommentPublisher.CommentEditListenerManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onEditTrigger(boolean isSucess, JSONObject obj, String failedReason, int operationType) {
        //没有评论id时直接返回
        if (TextUtils.isEmpty(failedReason)) {
            return;
        }
        if (mHoldPage == null) {
            return;
        }
        NativeServerPageOfFansClubTabFeed feedPage = (NativeServerPageOfFansClubTabFeed) mHoldPage;
        if (isSucess && obj != null) {
            //删除之前失败的评论，增加最新的评论
            int delIndex = feedPage.removeCommentById(failedReason);
            // For example, a comment found at index 3 is replaced at 3. A comment not found gives
            // -1, which is turned into Integer.MAX_VALUE as the insertion index.
            if(delIndex == -1) {
                delIndex = Integer.MAX_VALUE;
            }
            // optJSONObject returns null when "comment" is missing or is not an object.
            feedPage.insertCardAt(delIndex, obj.optJSONObject("comment"));
            this.refresh();
        } else {
            feedPage.addFailedCards();
            this.refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode -1 is Activity.RESULT_OK. The action string is compared without regard to
        // case.
        if (requestCode == 20100 && resultCode == -1 && data != null
                && "operation_comment_action_del".equalsIgnoreCase(data.getStringExtra("operation_comment_action"))) {
            String commentId = data.getStringExtra("operation_comment_id");
            ((NativeServerPageOfFansClubTabFeed) mHoldPage).removeCommentById(commentId);
            refresh();
        }
    }
}

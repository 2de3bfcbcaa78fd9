/*
 * Feed tab of the official club. On top of the base fragment it sets a feed-style list footer and
 * applies comment publish results from the edit listener. It removes comments reported as deleted
 * through onActivityResult and reloads failed cards before each data notification. doFunction
 * requires login before goCommitCommentAct and starts the host activity's login flow when the user
 * is not logged in.
 */
package com.qq.reader.module.sns.officialclub.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.sns.fansclub.views.FansclubFeedXListFooter;
import com.qq.reader.module.sns.officialclub.page.NativeServerPageOfOfficialClubTabFeed;
import com.xx.reader.R;

import org.json.JSONObject;

public class NativeFragmentOfOfficialClubTabFeed extends NativeFragmentOfOfficialClubBase {
    private void goCommitCommentAct(Bundle bundle) {
    }

    @Override
    public void doFunction(Bundle bundle) {
        // function_type is set to 5 just before it is tested, so the branch runs whatever value
        // the caller passed.
        bundle.putInt("function_type", 5);
        if (5 == bundle.getInt("function_type")) {
            if (LoginManager.isLogin()) {
                goCommitCommentAct(bundle);
                return;
            }
            // Runs after login finishes; only result 1 continues to goCommitCommentAct with the
            // same bundle.
            ILoginNextTask iLoginNextTask = new ILoginNextTask() {
                @Override
                public void onNextStep(int i) {
                    if (i == 1) {
                        NativeFragmentOfOfficialClubTabFeed.this.goCommitCommentAct(bundle);
                    }
                }
            };
            FragmentActivity activity = getActivity();
            // If the host is not a ReaderBaseActivity, no login is started and nothing happens.
            if (activity != null && (activity instanceof ReaderBaseActivity)) {
                ReaderBaseActivity readerBaseActivity = (ReaderBaseActivity) activity;
                readerBaseActivity.mLoginNextTask = iLoginNextTask;
                readerBaseActivity.startLogin();
            }
        }
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
        this.mXListView.setXListFooter(new FansclubFeedXListFooter(this.mXListView.getContext()));
    }

    @Override
    public void onEditTrigger(boolean z, JSONObject jSONObject, String str, int i) {
        NativeServerPageOfOfficialClubTabFeed nativeServerPageOfOfficialClubTabFeed;
        if (!TextUtils.isEmpty(str) && this.mHoldPage != null && (nativeServerPageOfOfficialClubTabFeed = (NativeServerPageOfOfficialClubTabFeed) this.mHoldPage) != null) {
            // A failed edit, or one without data, brings back the failed cards and refreshes; a
            // success replaces the card keyed by str with the returned comment.
            if (!z || jSONObject == null) {
                nativeServerPageOfOfficialClubTabFeed.loadFailedCards();
                refresh();
                return;
            }
            int removeCard = nativeServerPageOfOfficialClubTabFeed.removeCard(str);
            // When no card matches, the -1 becomes Integer.MAX_VALUE, so insertComment gets that
            // index instead of -1.
            if (removeCard == -1) {
                removeCard = Integer.MAX_VALUE;
            }
            nativeServerPageOfOfficialClubTabFeed.insertComment(removeCard, jSONObject.optJSONObject("comment"));
            refresh();
        }
    }

    @Override
    public void notifyData() {
        ((NativeServerPageOfOfficialClubTabFeed) this.mHoldPage).loadFailedCards();
        super.notifyData();
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Acts only on request code 20100 with result -1 (RESULT_OK) and an
        // operation_comment_action equal to operation_comment_action_del, ignoring case.
        if (i == 20100 && i2 == -1 && intent != null && "operation_comment_action_del".equalsIgnoreCase(intent.getStringExtra("operation_comment_action"))) {
            ((NativeServerPageOfOfficialClubTabFeed) this.mHoldPage).removeCard(intent.getStringExtra("operation_comment_id"));
            refresh();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.nativebookstore_officialclub_feed_fragment;
    }

    @Override
    protected String getListViewCrashTag() {
        return null;
    }
}

/*
 * Runs the chapter-end comment page. Its dynamic page id is built from the book and chapter ids in
 * the hash arguments. A receiver registered in onCreate and unregistered in onDestroy refreshes
 * the fragment whenever ACTION_REFRESH_PAGE is broadcast. Each resume rebinds statistics to the
 * commit button. A failed reply refreshes the whole fragment. Draft deletion is keyed by reply id,
 * and next-page requests carry the loader's cursor when it has one.
 */
package com.qq.reader.module.sns.reply.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.qq.reader.module.bookstore.qnative.ServerPageCursorLoader;
import com.qq.reader.module.sns.reply.fragment.NativeFragmentOfChapterComment;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.view.ReaderToast;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * 章末点评
 */
public class NativeFragmentOfChapterEndChapterComment extends NativeFragmentOfChapterComment {

    /**
     * Broadcasting this action refreshes every instance of this page whose receiver is registered
     * at that moment.
     */
    public static final String ACTION_REFRESH_PAGE = "com.qq.reader.chapterend.chaptercomment.refresh";
    private static final String PDID_CHAPTER_COMMENT_TAB = "chapter_comment";

    @Override
    public String getDynamicPageId() {
        // For example, a book id of 123 and a chapter id of 4 give "chapter_comment@123@4".
        // Without key_data the id is just "chapter_comment".
        StringBuilder builder = new StringBuilder();
        builder.append(PDID_CHAPTER_COMMENT_TAB);
        Bundle b = (Bundle) getHashArguments().get("key_data");
        if (b != null) {
            long bid = b.getLong("URL_BUILD_PERE_BOOK_ID");
            int cid = b.getInt("URL_BUILD_PERE_CHAPTER_ID");
            builder.append("@");
            builder.append(bid);
            builder.append("@");
            builder.append(cid);
        }
        return builder.toString();
    }

    /**
     * Runs on every resume. It does nothing if the reply layout or its commit button is missing.
     */
    protected void bindReplyViewData() {
        if (mReplyLayout != null) {
            View view = mReplyLayout.findViewById(R.id.btn_commit);
            if (view != null) {
                StatisticsBinder.bindStatistical(view, new DefaultItemStat("text", "发表"));
            }
        }
    }


    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, which lets the
     * unregister call match the registration.
     */
    protected BroadcastReceiver refreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFragment();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is skipped when there is no activity; unregistering that receiver later
        // throws, and the catch in onDestroy absorbs it.
        if (getActivity() != null) {
            ReceiverMonitor.registerReceiver(getActivity(), refreshBroadcastReceiver, new IntentFilter(ACTION_REFRESH_PAGE));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        bindReplyViewData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            try {
                ReceiverMonitor.unregisterReceiver(getActivity(), refreshBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAddReplyFaild(JSONObject resultSet) throws Exception {
        // The refresh comes first, so it still happens when reading "message" throws.
        refreshFragment();
        String msg = resultSet.getString("message");
        ReaderToast.makeTextWithMessage(getApplicationContext(), msg
                , Toast.LENGTH_SHORT).show();
        resultSet.getString("signal");
    }

    @Override
    protected void deleteDraft(@Nullable JSONObject dataSet) {
        if (dataSet == null) {
            return;
        }
        String replyRelyId;
        int replyType = dataSet.optInt("replytype");
        // A reply type of 0 uses the inherited noReplyId key. Other types use "replyreplyid",
        // which becomes "" when absent.
        if (replyType == 0) {
            replyRelyId = noReplyId;
        } else {
            replyRelyId = dataSet.optString("replyreplyid");
        }
        deleteDraft(replyRelyId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String action = "";
        if (data != null) {
            action = data.getAction();
        }
        // The activity finishes only on RESULT_OK with the action "action_finish_activity". A null
        // or empty action fails the isEmpty check, so equals is never called on null.
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(action) && action.equals("action_finish_activity")) {
            getActivity().finish();
        }
    }

    /**
     * 有游标时带上游标请求下一页
     */
    @Override
    protected void initNextPageBundle(Bundle bundle) {
        super.initNextPageBundle(bundle);
        if (mHoldPage instanceof ServerPageCursorLoader) {
            ServerPageCursorLoader loader = (ServerPageCursorLoader) mHoldPage;
            String nextPageCursor = loader.getCursor();
            // The bundle gets the cursor and the "nextpage" signal only when the page is a cursor
            // loader with a non-empty cursor. Otherwise it keeps just what the parent put in.
            if (!TextUtils.isEmpty(nextPageCursor)) {
                bundle.putString("KEY_PAGE_CURSOR", nextPageCursor);
                bundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
            }
        }
    }
}

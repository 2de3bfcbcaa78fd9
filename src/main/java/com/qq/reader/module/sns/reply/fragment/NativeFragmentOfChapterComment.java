/*
 * Shows the comment list of one chapter and sends replies to it. onCreate sets up the draft table
 * before any reply can finish. A reply is built from the reply's bundle plus the chapter id and
 * uuid in the page's own arguments. When the server answers, the placeholder card is found by the
 * echoed "signal" and is replaced or removed, the page is refreshed, and the confirmed reply's
 * draft is dropped. Tapping a reply opens a bottom menu with reply, report or delete.
 */
package com.qq.reader.module.sns.reply.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.qq.reader.common.db.handle.DraftHandler;
import com.qq.reader.common.readertask.protocol.AddChapterReplyTask;
import com.qq.reader.module.sns.reply.page.NativeServerPageOfComment;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.qq.reader.view.linearmenu.LinearMenuOfBottom;
import com.xx.reader.R;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

/**
 * The chapter comment list (page NativeServerPageOfChapterEnd): replies are sent with
 * AddChapterReplyTask for the page's chapter, a sent reply replaces its placeholder card, and the
 * reply drafts are kept in the "chapter_comment" draft table (the comment's own draft under
 * noReplyId, a reply's under the replied id).
 */
public class NativeFragmentOfChapterComment extends NativeFragmentOfComment {

    /** The draft key of a reply to the chapter itself (no replied reply). */
    protected String noReplyId = "chapter_comment_no_reply";
    protected DraftHandler.QueryBuilder queryBuilder;
    protected View mRightButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // deleteDraft uses this builder, so it has to exist before any reply result comes back.
        queryBuilder = new DraftHandler.QueryBuilder("chapter_comment");
        DraftHandler.loadDrafts(queryBuilder);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mRightButton = rootView.findViewById(R.id.title_right_button);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.native_fragment_chapter_comment;
    }

    /** Loads the page again from its first floor. */
    protected void refreshFragment() {
        onUpdate();
    }

    protected void deleteDraft(String replyId) {
        DraftHandler.removeDraft(queryBuilder, replyId);
    }

    /** Drops the draft of the reply the server has just confirmed. */
    protected void deleteDraft(@Nullable JSONObject dataSet) {
        if (dataSet == null) {
            return;
        }
        // A confirmed reply with no "replyreplyid" was written to the chapter itself, so the draft
        // under noReplyId is dropped. With replyreplyid "42", the draft keyed "42" is dropped.
        deleteDraft(dataSet.optString("replyreplyid", noReplyId));
    }

    @Override
    protected ReaderProtocolJSONTask obtainAddReplyNetTask(Bundle bundle) {
        // The chapter comes from the page's arguments, not from the reply bundle. COMMENT_ID,
        // REPLY_ID and REPLY_UID default to "", and UNION_TYPE defaults to 2.
        Bundle pageArg = mHoldPage.getArguments();
        return new AddChapterReplyTask(bundle.getString("BID"), bundle.getInt("REPLY_TYPE"),
                bundle.getString("COMMENT_ID", ""), bundle.getString("REPLY_ID", ""),
                bundle.getString("REPLY_UID", ""), bundle.getString("REPLY_CONTENT"),
                bundle.getString("REPLY_FAKE_REPLYID"), pageArg.getInt("URL_BUILD_PERE_CHAPTER_ID"),
                pageArg.getLong("URL_BUILD_PERE_CHAPTER_UUID"), bundle.getInt("CTYPE"),
                bundle.getInt("UNION_TYPE", 2));
    }

    @Override
    protected void onAddReplySuccess(String fakeReplyId, JSONObject json) throws Exception {
        JSONObject reply = json.optJSONObject("reply");
        NativeServerPageOfComment holdPage = (NativeServerPageOfComment) mHoldPage;
        // -1 means no card carries this signal. The reply is then put after the REPLY_TITLE item,
        // so it is still shown.
        int index = holdPage.removeReply(json.optString("signal"));
        if (index == -1) {
            holdPage.insertReplyAfter("REPLY_TITLE", reply);
        } else {
            holdPage.insertReplyAt(index, reply);
        }
        // The page is refreshed before the draft is removed. A null "reply" only skips the draft
        // step, because deleteDraft returns early on null.
        refresh();
        deleteDraft(reply);
    }

    @Override
    protected void onAddReplyFaild(JSONObject json) throws Exception {
        ReaderToast.makeTextWithMessage(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
        // The toast is shown in any case, but the page is refreshed only when a placeholder was
        // actually taken out. A missing "message" or "signal" throws out of this method.
        if (((NativeServerPageOfComment) mHoldPage).removeReply(json.getString("signal")) != -1) {
            refresh();
        }
    }

    @Override
    protected void onReplyClicked(Bundle bundle) {
        LinearMenuOfBottom menu = getAuthorMenu(bundle);
        if (menu != null) {
            menu.show();
        }
    }

    @Override
    protected LinearMenuOfBottom getAuthorMenu(final Bundle bundle) {
        FragmentActivity activity = getActivity();
        // A detached fragment gets no menu, so onReplyClicked shows nothing.
        if (activity == null) {
            return null;
        }
        // The menu is built anew on each tap, so its items always match the tapped reply's status.
        mBottomContextMenu = new LinearMenuOfBottom(activity);
        mBottomContextMenu.addMenuItem(0, "回复", bundle);
        // Status 2 and 3: the reply is the user's own.
        int status = bundle.getInt("REPLY_STATUS");
        if (status == 2 || status == 3) {
            mBottomContextMenu.addMenuItem(3, getString(R.string.bookclub_reply_delete), bundle);
        } else {
            mBottomContextMenu.addMenuItem(1, "举报", bundle);
        }
        mBottomContextMenu.setMenuListener(new LinearBaseMenu.OnLinearMenuListener() {
            @Override
            public boolean onMenuItemClick(int menuId, Bundle menuBundle) {
                mBottomContextMenu.cancel();
                // Item ids 0, 1 and 3 are the ones added above. Any other id is not handled and
                // returns false.
                switch (menuId) {
                    case 0:
                        popupReplyLayout(bundle);
                        return true;
                    case 1:
                        showReportDialog(bundle);
                        return true;
                    case 3:
                        showDialog(913, bundle);
                        return true;
                }
                return false;
            }
        });
        return mBottomContextMenu;
    }
}

package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.common.readertask.protocol.AddReplyTask;
import com.qq.reader.module.sns.reply.fragment.NativeFragmentOfComment;
import com.qq.reader.module.sns.reply.page.NativeServerPageOfComment;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.qq.reader.view.linearmenu.LinearMenuOfBottom;
import com.xx.reader.R;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

/**
 * The book club's comment pages (a comment and its replies): a reply is sent with AddReplyTask (the
 * book comment's reply request), shows at once as its page's placeholder card and is replaced by
 * the server's; a tapped reply opens the reply, report and (for the user's own) delete menu. The
 * authority menu (FansAuthorityMenuHandle) reloads it through onUpdate.
 */
public abstract class NativePageFragmentOfClub extends NativeFragmentOfComment {

    @Override
    protected ReaderProtocolJSONTask obtainAddReplyNetTask(Bundle bundle) {
        Bundle pageArg = mHoldPage.getArguments();
        return new AddReplyTask(bundle.getString("BID"), bundle.getInt("REPLY_TYPE"),
                bundle.getString("COMMENT_ID", ""), bundle.getString("REPLY_ID", ""),
                bundle.getString("REPLY_UID", ""), bundle.getString("REPLY_CONTENT"),
                getSignal(bundle.getString("REPLY_FAKE_REPLYID")), pageArg.getInt("URL_BUILD_PERE_CHAPTER_ID"),
                pageArg.getLong("URL_BUILD_PERE_CHAPTER_UUID"), bundle.getInt("CTYPE"), null);
    }

    /** The number a placeholder reply's id ("<time>client_fake") starts with, the request's signal. */
    private static long getSignal(String fakeReplyId) {
        if (fakeReplyId == null) {
            return 0;
        }
        int end = 0;
        while (end < fakeReplyId.length() && Character.isDigit(fakeReplyId.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(fakeReplyId.substring(0, end));
    }

    @Override
    protected void onAddReplySuccess(String fakeReplyId, JSONObject json) throws Exception {
        JSONObject reply = json.optJSONObject("reply");
        NativeServerPageOfComment holdPage = (NativeServerPageOfComment) mHoldPage;
        int index = removePlaceholder(json.optString("signal"));
        if (index == -1) {
            holdPage.insertReplyAfter("REPLY_TITLE", reply);
        } else {
            holdPage.insertReplyAt(index, reply);
        }
        refresh();
    }

    /**
     * Takes out the placeholder of the reply the server answered: the request's signal is the
     * number the placeholder's id starts with ("<signal>client_fake"). Its index, or -1.
     */
    private int removePlaceholder(String signal) {
        NativeServerPageOfComment holdPage = (NativeServerPageOfComment) mHoldPage;
        int index = holdPage.removeReply(signal + "client_fake");
        if (index == -1) {
            index = holdPage.removeReply(signal);
        }
        return index;
    }

    @Override
    protected void onAddReplyFaild(JSONObject json) throws Exception {
        ReaderToast.makeTextWithMessage(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
        if (removePlaceholder(json.getString("signal")) != -1) {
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
        if (activity == null) {
            return null;
        }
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

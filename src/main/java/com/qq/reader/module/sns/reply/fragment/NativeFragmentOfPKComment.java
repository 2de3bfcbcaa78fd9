/*
 * Shows PK comment replies. It installs a PK footer before the parent builds the list and takes
 * the header title from the page arguments. Replies are posted through AddPKReplyTask. On success
 * or failure, the local placeholder reply is matched by the server's "signal" and replaced or
 * removed. Tapping a reply opens an author menu when REPLY_STATUS is 2, and a reply/report menu
 * otherwise. showSuccessPage replaces the parent's version and picks the footer state from the
 * page's emptiness and version.
 */
package com.qq.reader.module.sns.reply.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.qq.reader.common.readertask.protocol.AddPKReplyTask;
import com.qq.reader.module.bookstore.qnative.card.impl.PKReplyXListFooter;
import com.qq.reader.module.bookstore.report.ReportUtil;
import com.qq.reader.module.sns.authority.FansAuthorityConstant;
import com.qq.reader.module.sns.authority.FansAuthorityMenuHandle;
import com.qq.reader.module.sns.reply.page.NativeServerPageOfComment;
import com.qq.reader.module.sns.reply.page.NativeServerPageOfPKComment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.qq.reader.view.linearmenu.LinearMenuOfBottom;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

public class NativeFragmentOfPKComment extends NativeFragmentOfComment {

    /**
     * initViewsDataEvent writes to this field, so initViews must already have assigned it.
     */
    protected TextView mTitleView;

    @Override
    protected void initListViews(View rootView) {
        // The footer is set before the parent's list setup, so that setup works with the PK footer
        // and not a default one.
        PKReplyXListFooter footer = new PKReplyXListFooter(rootView.getContext());
        mXListView.setXListFooter(footer);
        super.initListViews(rootView);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mReplyLayout.setMaxHint(getString(R.string.secondpage_card_pkreply_maxhint));
        View backBtn = rootView.findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The activity is closed only when onBackPress does not consume the back
                    // press. The click is tracked in both cases.
                    if (!onBackPress()) {
                        getActivity().finish();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
        mTitleView = (TextView) rootView.findViewById(R.id.profile_header_title);

        RDM.stat("event_Z448", null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // The title from the layout is kept unless the arguments carry a non-empty title.
        String localStoreIn = mHoldPage.getArguments().getString("LOCAL_STORE_IN_TITLE");
        if (!TextUtils.isEmpty(localStoreIn)) {
            mTitleView.setText(localStoreIn);
        }
    }

    @Override
    protected void initBottomBtns(View rootView) {
        super.initBottomBtns(rootView);
    }

    @Override
    public void onUpdate() {
        Bundle bundle = mHoldPage.getArguments();
        // Both fixed values are written into the page arguments on every update, overwriting
        // earlier values, before the parent runs its update with them.
        bundle.putInt("floor_index", 2147473647);
        bundle.putInt("floor_next", -20);
        super.onUpdate();
    }

    @Override
    protected ReaderProtocolJSONTask obtainAddReplyNetTask(Bundle parameters) {
        String bid = parameters.getString("BID");
        // Missing string keys fall back to "" here, while BID, REPLY_FAKE_REPLYID and
        // REPLY_CONTENT may come back null. Missing int keys read as 0.
        String replyuid = parameters.getString("REPLY_UID", "");
        String replyid = parameters.getString("REPLY_ID", "");
        String commentid = parameters.getString("COMMENT_ID", "");
        int replyType = parameters.getInt("REPLY_TYPE");
        String replication = parameters.getString("REPLY_FAKE_REPLYID");
        String replyContent = parameters.getString("REPLY_CONTENT");
        int ctype = parameters.getInt("CTYPE");
        AddPKReplyTask addPkTask = new AddPKReplyTask(bid, replyType, commentid, replyid, replyuid, replyContent, replication, ctype, 0);
        return addPkTask;
    }

    @Override
    protected void onAddReplySuccess(String key, JSONObject resultSet) throws Exception {
        JSONObject reply = resultSet.optJSONObject("reply");
        NativeServerPageOfComment holdPage = (NativeServerPageOfComment) mHoldPage;
        String signal = resultSet.optString("signal");
        // The signal identifies the placeholder inserted when the reply was sent. removeReply
        // returns its index or -1. For example, a placeholder at index 3 is removed and the
        // server's reply goes back into index 3.
        int index = holdPage.removeReply(signal);
        if (index == -1) {
            // With no placeholder found, the reply is placed right after the REPLY_TITLE entry.
            holdPage.insertReplyAfter("REPLY_TITLE", reply);
        } else {
            holdPage.insertReplyAt(index, reply);
        }
        refresh();
    }

    @Override
    protected void onAddReplyFaild(JSONObject resultSet) throws Exception {
        // getString throws if "message" is missing, which skips the placeholder cleanup. The list
        // is refreshed only when a placeholder was actually removed.
        String msg = resultSet.getString("message");
        ReaderToast.makeTextWithMessage(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        String signal = resultSet.getString("signal");
        int index = ((NativeServerPageOfComment) mHoldPage).removeReply(signal);
        if (index != -1) {
            refresh();
        }
    }

    @Override
    protected @Nullable
    LinearMenuOfBottom getAuthorMenu(final Bundle bundle) {
        FragmentActivity activity = getActivity();
        // Returns null when the fragment is detached; onReplyClicked checks for this before
        // showing.
        if (activity == null) {
            return null;
        }

        mBottomContextMenu = new LinearMenuOfBottom(activity);
        mBottomContextMenu.addMenuItem(62, FansAuthorityConstant.getAuthorityTexts(62)[0], bundle);
        if (bundle.getInt("REPLY_STATUS") == 2) {
            // The delete entry is added only for REPLY_STATUS 2, the same status that makes
            // onReplyClicked open this menu.
            FansAuthorityMenuHandle.addDeleteMenuItem(mBottomContextMenu, 0L, true, bundle);
        }
        mBottomContextMenu.setMenuListener(new LinearBaseMenu.OnLinearMenuListener() {

            @Override
            public boolean onMenuItemClick(int menuId, Bundle bundle) {
                // Every item is routed through onBottomMenuItemClicked, which cancels the menu
                // before acting.
                return onBottomMenuItemClicked(menuId, bundle);
            }
        });

        mBottomContextMenu.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Activity activity = getActivity();
                if (activity != null) {
                    // On cancel, the activity's window panels are closed, but only if the activity
                    // is still attached.
                    activity.getWindow().closeAllPanels();
                }
            }
        });

        return mBottomContextMenu;
    }

    private void showLinerMenu(final Bundle bundle) {
        LinearMenuOfBottom menu = new LinearMenuOfBottom(getFromActivity());
        // Both items pass a null bundle, so the handler uses the reply bundle captured from the
        // caller.
        menu.addMenuItem(0, "回复", null);
        menu.addMenuItem(1, "举报", null);
        menu.setMenuListener(new LinearBaseMenu.OnLinearMenuListener() {

            @Override
            public boolean onMenuItemClick(int menuId, Bundle menuBundle) {
                switch (menuId) {
                    case 0:
                        popupReplyLayout(bundle);
                        break;
                    case 1:
                        ReportUtil.reportComment(getFromActivity(), bundle);
                        break;
                }
                return false;
            }
        });
        if (!menu.isShowing()) {
            menu.show();
        }
    }

    @Override
    protected void onReplyClicked(Bundle bundle) {
        int replyStatus = bundle.getInt("REPLY_STATUS");
        // Status 2 opens the author menu; any other status opens the reply/report menu.
        if (replyStatus != 2) {
            showLinerMenu(bundle);
        } else {
            LinearMenuOfBottom bottomMenu = getAuthorMenu(bundle);
            if (bottomMenu != null) {
                bottomMenu.show();
            }
        }
    }

    protected boolean onBottomMenuItemClicked(final int menuId, final Bundle bundle) {
        // The menu is cancelled for every id, even ones that are not handled, which return false.
        mBottomContextMenu.cancel();
        switch (menuId) {
            case 62:
                popupReplyLayout(bundle);
                return true;
            case 3:
                showDialog(913, bundle);
                return true;
        }
        return false;
    }

    @Override
    public void showSuccessPage() {
        // The parent's showSuccessPage is not called. The reply bar is made visible only the first
        // time, tracked by mBottomBtsInited.
        showBasicSuccessView();
        // 评论列表放评论的输入框
        if (!mBottomBtsInited) {
            mBottomBtsInited = true;
            mReplyLayout.setVisibility(View.VISIBLE);
        }
        if (mHoldPage.isEmpty()) {
            //空页面
            if (((NativeServerPageOfPKComment) mHoldPage).pkStatus == 2) {
                mXListView.hideFooter();
                mReplyLayout.setVisibility(View.GONE);
            } else {
                mXListView.hideFooter();
            }
        } else if (mHoldPage.isNewerVersion()) {
            mXListView.showFooterSuccess();
        } else {
            mXListView.showNoMore();
        }
    }

    @Override
    protected String getListViewCrashTag() {
        return "NativePagePK";
    }

    @Override
    public int getLayoutResId() {
        // Reuses the chapter comment layout, which must contain the header ids looked up in
        // initViews.
        return R.layout.native_fragment_chapter_layout;
    }
}

/*
 * Drives a paged reply thread under one post: it fills the title bar, gates the reply box and
 * bottom action menus behind login, block and ban checks, and sends new replies through
 * PostCrowdFundingReplyTask. It relies on the held page being a NativeServerPageOfPostSecond,
 * whose postId, replyId, nickName, uid, maxFloor, targetIndex and ban fields feed the reply
 * bundles, the next-page request and the first scroll position. A sent reply is first matched by
 * its signal against the page's replies, then re-inserted or dropped once the server answers, and
 * each such change ends in refresh(). Loads that fail are sent to a refresh, a footer error or the
 * base failure view, depending on which kind of page failed.
 */
package com.qq.reader.module.post.secondpage.page;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.ReplyView;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.post.secondpage.task.PostCrowdFundingReplyTask;
import com.qq.reader.module.post.secondpage.view.PostSecondPageXListFooter;
import com.qq.reader.module.sns.authority.FansAuthorityConstant;
import com.qq.reader.module.sns.authority.FansAuthorityMenuHandle;
import com.qq.reader.module.sns.reply.fragment.NativeFragmentOfComment;
import com.qq.reader.module.sns.reply.page.NativeServerPageOfComment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.qq.reader.view.linearmenu.LinearMenuOfBottom;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.report.UnifyReport;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

public class NativeFragmentOfPostSecond extends NativeFragmentOfComment {

    /**
     * One-shot flag: only the first successful load jumps the list to the page's targetIndex, so
     * later loads and refreshes leave the user's scroll position alone.
     */
    private boolean autoScroll = true;

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        TextView itemTitle = (TextView) mRootView.findViewById(R.id.profile_header_title);
        // The title comes from the held page's arguments, and an empty string is used when the key
        // is absent.
        Bundle bundle = mHoldPage.getArguments();
        itemTitle.setText(bundle.getString("LOCAL_STORE_IN_TITLE", ""));
        mRootView.findViewById(com.qq.reader.ad.R.id.profile_header_left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFromActivity().finish();
                EventTrackAgent.onClick(v);
            }
        });
        ImageView imageView = (ImageView) mRootView.findViewById(com.xx.pay.R.id.profile_header_right_image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.titlebar_icon_more_selector);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RDM.stat("event_Z47", null, ReaderApplication.getApplicationImp());
                // When the user is logged out, the follow-up action is stored on the activity
                // before login starts, and it only runs when the login callback reports status 1.
                if(!LoginManager.isLogin()){
                    getBaseActivity().setLoginNextTask(new ILoginNextTask(){
                        @Override
                        public void onNextStep(int mCurStatus) {
                            if (mCurStatus == 1) {
                                showPostOperatorMenu();
                            }
                        }
                    });
                    getBaseActivity().startLogin();
                }else {
                    showPostOperatorMenu();
                }
                EventTrackAgent.onClick(v);
            }
        });
        // Replaces the inherited reply listener, so sending, panel display and the active check
        // below apply to this screen.
        mReplyLayout.setReplyActionListener(new ReplyListenerImpl());
    }

    private void showPostOperatorMenu(){
        NativeServerPageOfPostSecond mHoldPage = (NativeServerPageOfPostSecond) this.mHoldPage;
        // Casts the held page, so any other page type throws ClassCastException here.
        mHoldPage.mainCard.openReply();
    }

    @Override
    protected LinearMenuOfBottom getAuthorMenu(Bundle bundle) {
        // Returns null when the fragment is detached, and callers must check for that before
        // showing the menu.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        mBottomContextMenu = new LinearMenuOfBottom(activity);

        // Item 62 is added for every status, so a status other than 1 or 2 gets a one-item menu.
        mBottomContextMenu.addMenuItem(62, FansAuthorityConstant.getAuthorityTexts(62)[0], bundle);

        switch (bundle.getInt("REPLY_STATUS")) {
            case 1:
                if (!(mHoldPage instanceof NativeServerPageOfComment)) {
                    break;
                }

                NativeServerPageOfComment nspoc = (NativeServerPageOfComment) mHoldPage;

                // A nonzero commentRight gives ban and delete items built from commentPermissions,
                // and the ban item needs REPLY_USER_BLACK in the bundle. Zero gives item 60
                // instead.
                if(nspoc.commentRight != 0) {
                    if (bundle.containsKey("REPLY_USER_BLACK")) {
                        FansAuthorityMenuHandle.addBanMenuItem(mBottomContextMenu, nspoc.commentPermissions, bundle.getInt("REPLY_USER_BLACK", 0), bundle);
                    }
                    FansAuthorityMenuHandle.addDeleteMenuItem(mBottomContextMenu, nspoc.commentPermissions, false, bundle);
                } else {
                    mBottomContextMenu.addMenuItem(60, FansAuthorityConstant.getAuthorityTexts(60)[0], bundle);
                }
                break;
            case 2:
                mBottomContextMenu.addMenuItem(3, FansAuthorityConstant.getAuthorityTexts(3)[0], bundle);
                break;
            default:
                break;
        }
        mBottomContextMenu.setMenuListener(new LinearBaseMenu.OnLinearMenuListener() {
            @Override
            public boolean onMenuItemClick(int menuId, Bundle bundle2) {
                return onBottomMenuItemClicked(menuId, bundle2);
            }
        });
        mBottomContextMenu.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Activity activity2 = getActivity();
                if (activity2 != null) {
                    // Cancelling the menu closes every panel on the activity's window.
                    activity2.getWindow().closeAllPanels();
                }
            }
        });
        return mBottomContextMenu;
    }

    protected boolean onBottomMenuItemClicked(final int menuId, final Bundle bundle) {
        // The menu is dismissed before any action runs, so dialogs or sub-menus opened below do
        // not stack on it.
        mBottomContextMenu.cancel();
        switch (menuId) {
            case 3:
                showDialog(913, bundle);
                break;
            case 4:
                // A false authority status opens the ban-duration menu. A true status calls
                // setBanComment(false, bundle) straight away, with no further menu.
                if (!FansAuthorityMenuHandle.getAuthorityStatus(bundle)) {
                    showBannedDayBottomMenu(bundle);
                } else {
                    setBanComment(!FansAuthorityMenuHandle.getAuthorityStatus(bundle), bundle);
                }
                break;
            case 60:
                String bid = bundle.getString("BID");
                String cid = bundle.getString("COMMENT_ID");
                UnifyReport unifyReport = new UnifyReport(getBaseActivity(), cid);
                // Reports with the comment id given to the constructor and the BID passed to
                // reportExtra, with -1 as the second argument.
                unifyReport.reportExtra(bid, -1);
                break;
            case 62:
                // The reply box opens only if neither the global comment block nor this page's ban
                // check stops it. Both checks may show their own feedback.
                if (!Utility.isCommentBlocked(getFromActivity()) && !showBannedCommentToastTip()) {
                    popupReplyLayout(bundle);
                }
                break;
            default:
                // Unknown ids return false, so the listener reports the click as not handled.
                return false;
        }
        return true;
    }

    @Override
    protected void initListViews(View parent) {
        // The custom footer must be set before the base class builds the list views.
        mXListView.setXListFooter(new PostSecondPageXListFooter(getActivity()));
        super.initListViews(parent);
    }

    @Override
    protected void initReplyLayout() {
        NativeServerPageOfPostSecond mHoldPage = (NativeServerPageOfPostSecond) this.mHoldPage;
        // Seeds the reply bundle with this thread's ids before the base setup reads it, so a plain
        // reply goes to the post's reply and its author.
        mOriginReplyBundle.putString("COMMENT_ID", mHoldPage.postId);
        mOriginReplyBundle.putString("REPLY_ID", mHoldPage.replyId);
        mOriginReplyBundle.putString("REPLY_USER_NAME", mHoldPage.nickName);
        mOriginReplyBundle.putString("REPLY_UID", mHoldPage.uid);
        super.initReplyLayout();
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    public void showFailedPage(NativeCommonServerPage page) {

        NativeServerPageOfPostSecond spage;
        spage = (NativeServerPageOfPostSecond) page;


        // A failed pre-page only redraws the divider card and refreshes. A failed load-more marks
        // the footer failed. A failed first load changes the screen only while the adapter is
        // still empty.
        if (spage.isPrePage()) {
            ((NativeServerPageOfPostSecond) mHoldPage).refreshDividerCard();
            refresh();
        } else if (page.isLoadMorePage()) {
            mXListView.showFooterFailed();
        } else {
            if (mAdapter.getCount() == 0) {
                // When the page flags loadError, the success view is shown with the footer in its
                // error state, instead of the base failure page.
                if(spage.loadError){
                    super.showBasicSuccessView();
                    mXListView.getXListFooter().setState(PostSecondPageXListFooter.STATE_LOAD_ERROR);
                }else {
                    super.showFailedPage(page);
                }
                // With nothing loaded, the reply box and bottom buttons are hidden, and
                // mBottomBtsInited is cleared so they are built again on a later success.
                mReplyLayout.setVisibility(View.GONE);
                mBottomBtsInited = false;
                hideBottomBtns();
            }
        }
    }

    @Override
    public void showSuccessPage() {
        NativeServerPageOfPostSecond mHoldPage = (NativeServerPageOfPostSecond) this.mHoldPage;


        Bundle bundle = mHoldPage.getArguments();
        // The page arguments are updated before initReplyLayout and the base success handling,
        // because getReplyDefaultHint reads REPLY_USER_NAME from these same arguments.
        bundle.putString("COMMENT_ID", mHoldPage.postId);
        bundle.putString("REPLY_USER_NAME", mHoldPage.nickName);
        bundle.putString("REPLY_UID", mHoldPage.uid);
        initReplyLayout();
        super.showSuccessPage();
        if (autoScroll) {
            autoScroll = false;
            // targetIndex is used as a list position as it stands, with no bounds check here.
            mXListView.setSelection(mHoldPage.targetIndex);
        }
    }

    @Override
    public void refresh() {
        notifyData();
        notifyXListFooterSuccess();
    }

    @Override
    protected void notifyXListFooterSuccess() {
        // An empty page hides the footer. A page that reports isNewerVersion resets it so more can
        // load. Otherwise the footer shows that there is nothing more.
        if (showFooter()) {
            if (mHoldPage.isEmpty()) {
                mXListView.hideFooter();
            } else if (mHoldPage.isNewerVersion()) {
                mXListView.resetFooter();
            } else {
                mXListView.showFooterNoMore();
            }
        }
    }

    @Override
    protected ReaderProtocolJSONTask obtainAddReplyNetTask(Bundle bundle) {
        String webPageId = bundle.getString("BID");
        // Reply uid, reply id and comment id default to an empty string. BID, fake reply id and
        // content may be null, and CTYPE defaults to 0 when it is absent.
        String replyUserId = bundle.getString("REPLY_UID", "");
        String replyId = bundle.getString("REPLY_ID", "");
        String postId = bundle.getString("COMMENT_ID", "");
        String optFakeReplyId = bundle.getString("REPLY_FAKE_REPLYID");
        String replyContent = bundle.getString("REPLY_CONTENT");
        int book_type_id = bundle.getInt("CTYPE");
        return new PostCrowdFundingReplyTask(webPageId, postId, replyId, replyUserId, replyContent, optFakeReplyId, book_type_id);
    }

    @Override
    protected void onAddReplyFaild(JSONObject object) throws Exception {
        // org.json getString throws if "message" or "signal" is missing, and the exception passes
        // to the caller because the method declares throws Exception.
        String s = object.getString("message");
        ReaderToast.makeTextWithMessage(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
        String signal = object.getString("signal");
        NativeServerPageOfPostSecond hmp = (NativeServerPageOfPostSecond) mHoldPage;
        // The list is refreshed only when removeReply does not return -1 for the signal.
        if (hmp.removeReply(signal) != -1) {
            refresh();
        }
    }

    @Override
    protected void onAddReplySuccess(String url, JSONObject object) throws Exception {
        JSONObject data = object.optJSONObject("reply");
        NativeServerPageOfPostSecond hmp = (NativeServerPageOfPostSecond) mHoldPage;
        // The value removeReply returns for the echoed signal becomes the insert position. For
        // example, a return of 5 inserts the server reply at 5, and -1 makes the insert use
        // Integer.MAX_VALUE.
        int error = hmp.removeReply(object.optString("signal"));
        if (error == -1) {
            hmp.insertReplyAt(Integer.MAX_VALUE, data);
        } else {
            hmp.insertReplyAt(error, data);
        }
        refresh();
    }

    private class ReplyListenerImpl implements ReplyView.ReplyActionListener {
        @Override
        public boolean isActive() {
            // Returns true only for a logged-in user who is neither blocked nor banned. A
            // logged-out user starts login with code 12 and gets false, and a detached fragment
            // gets false.
            ReaderBaseActivity baseActivity = (ReaderBaseActivity) getActivity();

            if (baseActivity != null) {
                if (LoginManager.isLogin()) {
                    if (Utility.isCommentBlocked(getActivity())) {
                        return false;
                    } else if (showBannedCommentToastTip()) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    baseActivity.startLogin(12);
                }
            }
            return false;
        }

        @Override
        public void onTextChanged(CharSequence hint) {
            if (mPageReplyActionListener != null) {
                mPageReplyActionListener.onTextChanged(hint);
            }
        }

        @Override
        public void onSend(CharSequence text) {
            // Every send from the reply box passes an empty string as the second argument of
            // sendReply.
            sendReply(text, "");
        }

        @Override
        public void onReplyPanelShow() {
            hideBottomBtns();
        }
    }

    @Override
    protected void onReplyClicked(Bundle bundle) {
        int status = bundle.getInt("REPLY_STATUS");

        // Statuses 1, 2, 3 and 7 open the bottom menu, and all other statuses do nothing. Statuses
        // 3 and 7 get only item 62, because getAuthorMenu adds extra items just for 1 and 2.
        switch (status) {
            case 1:
            case 2:
            case 3:
            case 7:
                BaseDialog dialog = getAuthorMenu(bundle);
                if (dialog != null) {
                    dialog.show();
                }
                return;
            default:
        }
    }


    @Override
    protected String getReplyDefaultHint() {
        // The hint reads the reply-to name from the page arguments that showSuccessPage fills in.
        // A missing name is formatted as "null".
        return String.format("回复%s：", mHoldPage.getArguments().getString("REPLY_USER_NAME"));
    }

    @Override
    protected void popupReplyLayout(Bundle data) {
        // Stops here when comments are blocked or the page reports a ban, so the base reply box
        // never opens for such users.
        if (Utility.isCommentBlocked(getActivity())) {
            return;
        }
        if (showBannedCommentToastTip()) {
            return;
        }
        super.popupReplyLayout(data);
    }

    private boolean showBannedCommentToastTip() {
        if (mHoldPage instanceof NativeServerPageOfPostSecond) {
            NativeServerPageOfPostSecond hmp = (NativeServerPageOfPostSecond) mHoldPage;
            // Only a NativeServerPageOfPostSecond carries the ban fields. Other page types are
            // treated as not banned.
            if (Utility.checkBannedAndToast(hmp.isBlack, hmp.blackExpireTime)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDelSuccess(Object obj) {
        super.onDelSuccess(obj);
        if (obj instanceof String) {
            String cid = mHoldPage.getArguments().getString("REPLY_ID");
            // If the deleted id equals the page's REPLY_ID argument, ignoring case, the activity
            // closes, because the reply this screen is built on is gone.
            if (((String) obj).equalsIgnoreCase(cid)) {
                getActivity().finish();
            }
        }
    }

    @Override
    protected void onConfirmDelete(Bundle argus) {
        String replyId = argus.getString("REPLY_ID");
        // Deleting the reply this page is built on goes straight to sendDelReply. Any other reply
        // goes through the base confirmation handling. A null replyId in the arguments never
        // matches.
        if (((NativeServerPageOfPostSecond) mHoldPage).replyId.equalsIgnoreCase(replyId)) {
            sendDelReply(argus);
        } else {
            super.onConfirmDelete(argus);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.native_fragment_crowdfunding_second_layout;
    }

    @Override
    protected void initNextPageBundle(Bundle bundle) {
        super.initNextPageBundle(bundle);
        // For example, with maxFloor 40 the request asks for 20 floors starting at floor 41.
        NativeServerPageOfPostSecond hmp = (NativeServerPageOfPostSecond) mHoldPage;
        // floor_next is always 20, and the next page continues from the floor after the last one loaded.
        bundle.putInt("floor_index", hmp.maxFloor + 1);
        bundle.putInt("floor_next", 20);
    }

}

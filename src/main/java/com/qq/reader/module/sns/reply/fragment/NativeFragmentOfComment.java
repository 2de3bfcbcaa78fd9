/*
 * Base fragment for a swipe-refresh list of comment replies, with a reply input, a mask that
 * dismisses it on tap, and a bottom button bar. Sending a reply inserts a temporary card into the
 * page at once and queues the add request. The server outcome comes back as a handler message to
 * handleMessageImp, which calls the subclass success or failure hook. Delete, report and ban
 * requests follow the same path: a network listener turns the response into a message code, and
 * handleMessageImp shows a toast or reloads the page. mOriginReplyBundle holds the default reply
 * target built from the page arguments, and mCurReplyBundle points at whichever target the input
 * is set up for; folding the panel points it back at the default.
 */
package com.qq.reader.module.sns.reply.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.ReplyView;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.readertask.protocol.CommentDetailSetBanCommentTask;
import com.qq.reader.common.readertask.protocol.DelReplyTask;
import com.qq.reader.common.readertask.protocol.IllegalCommentReportTask;
import com.qq.reader.common.readertask.protocol.NoteDeleteTask;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.sns.reply.listener.IAgreeChanged;
import com.qq.reader.module.sns.reply.page.NativeServerPageOfComment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.qq.reader.view.linearmenu.LinearMenuOfBottom;
import com.qq.reader.view.linearmenu.LinearMenuOfCommentReport;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.xx.reader.R;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NativeFragmentOfComment extends NativeCommonSwipeRefreshListFragment {
    public static final int VALUE_EXECUTE_AGREE = 1001;
    public static final int VALUE_EXECUTE_LOADPREPAGE = 1002;
    private static final String COLOMN_FAKE_REPLYID = "signal=";
    /**
     * Set by the first showSuccessPage after a load or failure, so the bottom buttons and reply
     * input are revealed only once per successful load; showLoadingPage and showFailedPage clear
     * it.
     */
    protected boolean mBottomBtsInited;
    protected LinearMenuOfBottom mBottomContextMenu;
    protected View mComment_Detail_Bottom_Btns;
    /**
     * Target of the next reply. It is either mOriginReplyBundle or a bundle passed to
     * popupReplyLayout. sendReply copies it before adding content, so the bundle itself is not
     * changed by sending.
     */
    protected Bundle mCurReplyBundle;
    /**
     * Default reply target (book, comment id, type, default hint), filled in by initReplyLayout
     * from the page arguments and restored whenever the reply panel is folded.
     */
    protected Bundle mOriginReplyBundle = new Bundle();
    protected ReplyView.ReplyActionListener mPageReplyActionListener;
    protected ReplyView mReplyLayout;
    private View mLayoutMask;
    private ReplyListenerImpl mReplyListener;
    /**
     * Registered in initViews and unregistered in onDestroyView. A broadcast whose loginSuccess
     * extra is true reloads the page through onUpdate; a missing or false extra is ignored.
     */
    BroadcastReceiver loginOkReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isSucess = intent.getBooleanExtra("loginSuccess", false);
            if (isSucess) {
                NativeFragmentOfComment.this.onUpdate();
            }
        }
    };

    /**
     * Returns the digits after the first "signal=" in the URL, or null when there is no match. For
     * "a?signal=123&b" the match spans "signal=123", and the substring after the key length gives
     * "123". The \b before "signal" means the key must not follow a letter or digit, as in
     * "xsignal=".
     */
    private String getFakeReplyidFromUrl(String url) {
        Pattern keyPattern = Pattern.compile("\\bsignal=\\b\\d*");
        Matcher keyMatcher = keyPattern.matcher(url);
        if (keyMatcher.find()) {
            return url.substring(keyMatcher.start() + "signal=".length(), keyMatcher.end());
        }
        return null;
    }

    /**
     * Reports a failed add-reply request with a JSON object holding a failure message and the
     * signal id taken from the request URL. It posts message 6000005, so handleMessageImp passes
     * that JSON to onAddReplyFaild on the handler's thread.
     */
    private void onSendAddReplyTaskError (ReaderProtocolTask task) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("message", "回复失败");
            json.put("signal", getFakeReplyidFromUrl(task.getUrl()));
        } catch (Exception e) {
        }
        Message msg = this.mHandler.obtainMessage();
        msg.what = 6000005;
        if(json != null) {
            msg.obj = json;
        }
        this.mHandler.sendMessage(msg);
    }

    /**
     * Finds the first IAgreeChanged card whose agree key equals key_replyid and whose hash code
     * differs from key_card_hashcode, then pushes the new agree count and status to it. The card
     * with the passed hash is skipped, and the loop stops after one update. A missing hash key
     * reads as 0.
     */
    private void refreshAgreeStatus(Bundle bundle) {
        String replyId = bundle.getString("key_replyid");
        int agree = bundle.getInt("key_agree");
        int agreeStatus = bundle.getInt("key_agree_status");
        int reviewsCardHash = bundle.getInt("key_card_hashcode");

        for (BaseCard card : mHoldPage.getCards()) {
            if (card instanceof IAgreeChanged) {
                IAgreeChanged cardView = ((IAgreeChanged) card);
                if (TextUtils.equals(replyId, cardView.getAgreeKey()) && reviewsCardHash != cardView.hashCode()) {
                    cardView.onAgreeStateChanged(agree, agreeStatus);
                    break;
                }
            }
        }
    }

    /**
     * Focuses the reply input and asks the input method to show the keyboard for the view that now
     * has focus. Failures, such as a detached fragment with no activity, are only logged.
     */
    private void requestReplyInput() {
        try {
            mReplyLayout.requestInputFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(getActivity().getCurrentFocus(), 0);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Same matching rule as refreshAgreeStatus, but the matched card reloads its own agree data
     * through onAgreeRefresh instead of receiving values from the bundle.
     */
    private void resaveCardData(Bundle bundle) {
        String replyId = bundle.getString("key_replyid");
        int reviewsCardHash = bundle.getInt("key_card_hashcode");
        for (BaseCard card : mHoldPage.getCards()) {
            if (card instanceof IAgreeChanged) {
                IAgreeChanged cardView = ((IAgreeChanged) card);
                if (TextUtils.equals(replyId, cardView.getAgreeKey()) && reviewsCardHash != cardView.hashCode()) {
                    cardView.onAgreeRefresh();
                    break;
                }
            }
        }
    }

    /**
     * Points back at the same default bundle object rather than a copy, so later edits to
     * mCurReplyBundle would reach the default too; sendReply avoids this by copying.
     */
    private void restoreReplyBundle() {
        mCurReplyBundle = mOriginReplyBundle;
    }

    /**
     * Clears the typed text and puts back the default hint stored by initReplyLayout.
     */
    private void restoreReplyLayout() {
        if (mReplyLayout != null) {
            mReplyLayout.resetInput();
            mReplyLayout.setHint(mOriginReplyBundle.getString("REPLY_LAYOUT_DEFAULT_HINT"));
        }
    }

    /**
     * The page must be a NativeServerPageOfComment; it turns the bundle into a temporary reply
     * card, and refresh redraws the list so the card shows before the server answers.
     */
    protected void addFakeReplyCard(Bundle bundle) {
        ((NativeServerPageOfComment) mHoldPage).onReplyResult(bundle);
        refresh();
    }

    /**
     * Chooses the input hint from the target bundle. A non-blank REPLY_USER_NAME such as "Tom"
     * clears the text and shows the reply-to-Tom hint. A blank name shows the fixed
     * reply-to-original-poster hint. A null name uses REPLY_LAYOUT_DEFAULT_HINT, or an empty hint
     * when that is missing. The bundle then becomes the current reply target.
     */
    protected void configReplyLayout(Bundle replyBundle) {
        if (mReplyLayout.getVisibility() == View.GONE) {
            mReplyLayout.setVisibility(View.VISIBLE);
        }

        String replyUserName = replyBundle.getString("REPLY_USER_NAME");
        if (replyUserName != null) {
            if (replyUserName.trim().length() > 0) {
                mReplyLayout.setText("");
                mReplyLayout.setHint("回复" + replyUserName + "：");
            } else {
                mReplyLayout.setHint("回复楼主");
            }
        } else {
            String tipDefault = replyBundle.getString("REPLY_LAYOUT_DEFAULT_HINT");
            if (TextUtils.isEmpty(tipDefault)) {
                tipDefault = "";
            }
            mReplyLayout.setHint(tipDefault);
        }
        mCurReplyBundle = replyBundle;
    }

    /**
     * Routes page callbacks by function_type. Type 5 goes to onReplyClicked, VALUE_EXECUTE_AGREE
     * to the refresh or resave helpers by key_sub_action, and type 10 opens the reply input. These
     * three are not passed to super. VALUE_EXECUTE_LOADPREPAGE loads the previous page and then
     * also reaches super, like every other type.
     */
    @Override
    public void doFunction(Bundle bundle) {
        int functionType = bundle.getInt("function_type");
        if (functionType == 5) {
            onReplyClicked(bundle);
        } else if (functionType == VALUE_EXECUTE_AGREE) {
            String subAction = bundle.getString("key_sub_action");
            if ("refresh".equals(subAction)) {
                refreshAgreeStatus(bundle);
            } else if ("resave".equals(subAction)) {
                resaveCardData(bundle);
            }
        } else if (functionType == 10) {
            popupReplyLayout(bundle);
        } else {
            if (functionType == VALUE_EXECUTE_LOADPREPAGE) loadPrePage(bundle);
            super.doFunction(bundle);
        }
    }

    /**
     * Undoes popupReplyLayout: shows the bottom buttons again, hides the mask, and resets both the
     * reply target and the input hint to their defaults. The mask tap and every sendReply call end
     * here.
     */
    protected void foldReplyAndunfoldPanel() {
        if (mComment_Detail_Bottom_Btns != null) {
            showBottomBtns();
        }
        if (mLayoutMask != null) {
            mLayoutMask.setVisibility(View.INVISIBLE);
        }
        restoreReplyBundle();
        restoreReplyLayout();
    }

    /**
     * Maps the ban menu ids built in showBannedDayBottomMenu to ban lengths in days: 110 to 3, 111
     * to 7, 112 to 15 and 113 to 30. Other ids do nothing, and false is returned in every case.
     */
    protected LinearBaseMenu.OnLinearMenuListener getMenuListener() {
        return new LinearBaseMenu.OnLinearMenuListener() {

            @Override
            public boolean onMenuItemClick(int id, Bundle bundle) {
                switch (id) {
                    case 110: {
                        setBanComment(true, bundle, 3);
                        break;
                    }
                    case 111: {
                        setBanComment(true, bundle, 7);
                        break;
                    }
                    case 112: {
                        setBanComment(true, bundle, 15);
                        break;
                    }
                    case 113: {
                        setBanComment(true, bundle, 30);
                        break;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Runs the UI side of every network result posted by this class; codes not listed fall through
     * to super.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 6000004: {
                // arg1 carries the reply's replytype from sendAddReply. Only 0 shows the
                // comment-success toast; any other value, including the -1 used when the response
                // has no reply object, shows the reply-success toast.
                if (msg.arg1 == 0) {
                    ReaderToast.makeTextWithMessage(getApplicationContext(), "评论成功", 0).show();
                } else {
                    ReaderToast.makeTextWithMessage(getApplicationContext(), "回复成功", 0).show();
                }
                try {
                    JSONObject obj = (JSONObject) msg.obj;
                    // The message data is the bundle sent with the request, so REPLY_FAKE_REPLYID
                    // identifies the temporary card that the server JSON now confirms. Exceptions
                    // from the subclass hook are logged, not thrown.
                    onAddReplySuccess(msg.getData().getString("REPLY_FAKE_REPLYID"), obj);
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
                return true;
            }
            case 6000005: {
                Object obj = msg.obj;
                // A null obj skips the failure hook entirely; both posters in this class attach a
                // JSON object when they can build one.
                if (obj != null) {
                    try {
                        this.onAddReplyFaild((JSONObject) obj);
                    } catch (Exception e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }
                return true;
            }
            case 6000007: {
                // 删除回复
                this.onDelSuccess(msg.obj);
                return true;
            }
            case 6000008: {
                ReaderToast.makeTextWithMessage(getApplicationContext(), "操作失败，请稍后重试", 0).show();
                return true;
            }
            case 6000016: {
                // obj is the msg string read from the report response; when that field is missing
                // it is the empty string.
                ReaderToast.makeTextWithMessage(getApplicationContext(), (String) msg.obj, 0).show();
                return true;
            }
            case 12345008: {
                // Ban and unban successes both reload the page after the toast, so the list shows
                // the new state from the server.
                toast("已禁言");
                onUpdate();
                return true;
            }
            case 12345009: {
                toast("已解禁");
                onUpdate();
                return true;
            }
            case 12345010: {
                toast("网络异常，请稍后重试");
                return true;
            }
            case 12345011: {
                toast("出错啦，请稍后重试");
                return true;
            }
        }
        return super.handleMessageImp(msg);
    }

    protected void hideBottomBtns() {
        if (mComment_Detail_Bottom_Btns != null) {
            mComment_Detail_Bottom_Btns.setVisibility(View.GONE);
        }
    }

    protected void hideReplyLayout() {
        if (mReplyLayout != null) {
            mReplyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only sets up the reply input; the bottom button view is not looked up here.
     */
    protected void initBottomBtns(View root) {
        initReplyLayout();
    }

    @Override
    protected void initListViews(View root) {
        super.initListViews(root);

    }

    @Override
    protected void initNextPageBundle(Bundle bundle) {
        super.initNextPageBundle(bundle);
        if (bundle.containsKey("URL_DATA_QURL")) {
            bundle.putString("URL_DATA_QURL", "");
        }
        bundle.putInt("floor_index", ((NativeServerPageOfComment) mHoldPage).minFloor - 1);
        bundle.putInt("floor_next", -20);
    }

    /**
     * Requires mHoldPage's arguments to be ready, so it runs from initViewsDataEvent, not
     * initViews. A missing book id becomes "0", and UNION_TYPE falls back to 2. Because no
     * REPLY_USER_NAME is put, configReplyLayout shows the default hint and makes this bundle the
     * current target.
     */
    protected void initReplyLayout() {
        Bundle pageArg = mHoldPage.getArguments();
        long bid = pageArg.getLong("URL_BUILD_PERE_BOOK_ID");
        mOriginReplyBundle.putString("BID", String.valueOf(bid));
        mOriginReplyBundle.putInt("REPLY_TYPE", 0);
        mOriginReplyBundle.putString("COMMENT_ID", pageArg.getString("COMMENT_ID"));
        mOriginReplyBundle.putInt("CTYPE", pageArg.getInt("CTYPE"));

        mOriginReplyBundle.putInt("REPLY_FROM", 1001);
        String u = pageArg.getString("PARA_TYPE_COMMENT_UID");
        mOriginReplyBundle.putString("PARA_TYPE_COMMENT_UID", u);
        mOriginReplyBundle.putInt("UNION_TYPE", pageArg.getInt("UNION_TYPE", 2));

        mOriginReplyBundle.putInt("REPLY_TYPE", 0);
        mOriginReplyBundle.putString("REPLY_LAYOUT_DEFAULT_HINT", getReplyDefaultHint());
        // 配置输入窗口
        configReplyLayout(mOriginReplyBundle);
    }

    /**
     * The layout must contain reply_layout and comment_list_mask; the mask is dereferenced at once
     * without a null check.
     */
    @Override
    protected void initViews(View root) {
        super.initViews(root);
        mReplyLayout = root.findViewById(R.id.reply_layout);
        mLayoutMask = root.findViewById(R.id.comment_list_mask);
        mLayoutMask.setVisibility(View.INVISIBLE);
        mLayoutMask.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every touch on the mask is consumed, so the list beneath gets no touches while
                // it is shown. Only ACTION_DOWN hides the keyboard and folds the reply panel.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return true;
                } else {
                    if (getActivity() != null) {
                        InputMethodManager im = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                        if (im != null) im.hideSoftInputFromWindow(mReplyLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    foldReplyAndunfoldPanel();
                    return true;
                }
            }
        });
        // Hands the reply view its container and the mask so it can place and show them itself;
        // reply actions come back through ReplyListenerImpl.
        mReplyLayout.setParentLayout((ViewGroup) root.findViewById(R.id.comment_list_container));
        mReplyLayout.setMask(mLayoutMask);
        mReplyListener = new ReplyListenerImpl();
        mReplyLayout.setReplyActionListener(mReplyListener);

        // 注册登录成功广播的接收器
        try {
            // Registration is skipped with no activity, and any throwable is printed so a failed
            // registration does not break view setup; onDestroyView removes the same receiver.
            if (getActivity() != null) {
                IntentFilter filter = new IntentFilter("com.xx.reader.loginok");
                ReceiverMonitor.registerReceiver(getActivity(), loginOkReciver,
                        filter);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // Runs after super has set up the page data, which initReplyLayout reads through
        // mHoldPage.getArguments().
        initBottomBtns(mRootView);
    }

    /**
     * Wraps a report bundle in a request whose response msg field is posted as 6000016 and shown
     * as a toast. Connection errors and unparsable responses are only printed, so the user sees
     * nothing in those cases.
     */
    public IllegalCommentReportTask obtainCommentReportTask(Bundle bundle) {
        ReaderJSONNetTaskListener jsonNetTaskListener = new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask,
                                          Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onConnectionRecieveData(
                    ReaderProtocolTask readerProtocolJSONTask, String data,
                    long bytecount) {
                try {
                    JSONObject json = new JSONObject(data);
                    final String msg = json.optString("msg");
                    Message m = mHandler
                            .obtainMessage(6000016);
                    m.obj = msg;
                    mHandler.sendMessage(m);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        IllegalCommentReportTask readerProtocolTask = new IllegalCommentReportTask(
                jsonNetTaskListener, bundle);
        return readerProtocolTask;
    }

    protected abstract ReaderProtocolJSONTask obtainAddReplyNetTask(Bundle bundle);

    /**
     * UNION_TYPE 1 deletes through NoteDeleteTask with book and reply id only. Any other value,
     * including the default 2, uses DelReplyTask, which also takes CTYPE.
     */
    protected ReaderProtocolJSONTask obtainDelReplyNetTask(Bundle bundle) {
        int unionType = bundle.getInt("UNION_TYPE", 2);
        String bookId = bundle.getString("BID");
        if (unionType == 1) {
            String replyId = bundle.getString("REPLY_ID");
            ReaderProtocolJSONTask noteTask = new NoteDeleteTask(bookId, replyId);
            return noteTask;
        } else {
            String replyId = bundle.getString("REPLY_ID");
            int ctype = bundle.getInt("CTYPE");
            ReaderProtocolJSONTask readerProtocolTask = new DelReplyTask(bookId, replyId, ctype);
            return readerProtocolTask;
        }
    }

    protected abstract void onAddReplySuccess(String fakeReplyId, JSONObject json) throws Exception;

    protected abstract void onReplyClicked(Bundle bundle);

    protected abstract void onAddReplyFaild(JSONObject json) throws Exception;

    /**
     * Sends the delete request and removes the row from the page at once, without waiting for the
     * server. removeReply returns -1 when no row has that REPLY_ID, and then the list is not
     * refreshed.
     */
    protected void onConfirmDelete(Bundle bundle) {
        sendDelReply(bundle);
        if (mHoldPage instanceof NativeServerPageOfComment) {
            int targetPosition = ((NativeServerPageOfComment) mHoldPage).removeReply(bundle.getString("REPLY_ID"));
            if (targetPosition != -1) {
                refresh();
            }
        }
    }

    /**
     * Removes the login receiver registered in initViews; with no activity it is skipped, and
     * failures are only printed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (getActivity() != null) {
                ReceiverMonitor.unregisterReceiver(getActivity(),
                        loginOkReciver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the input at the given target, then asks for focus and the keyboard twice, at once
     * and again 100 ms later. The first call runs right after the view is made visible, before the
     * next layout pass.
     */
    protected void popupReplyLayout(final Bundle bundle) {

        configReplyLayout(bundle);
        requestReplyInput();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                requestReplyInput();
            }
        }, 100);

        if (bundle.containsKey("PARA_TYPE_REPLY_CARD_POSITION")) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // After 500 ms, scrolls the list by the gap between the tapped card's stored y
                    // and the input's current y in the window. A card at 900 with the input at 600
                    // gives dy 300, which moves the content up by 300 px over 300 ms, so the card
                    // lines up with the input.
                    int[] loc = new int[2];
                    mReplyLayout.getLocationInWindow(loc);
                    int curlocy = loc[1];
                    int selectlocy = bundle.getInt("PARA_TYPE_REPLY_CARD_POSITION");

                    int dy = selectlocy - curlocy;
                    mXListView.smoothScrollBy(dy, 300);

                    if (mReplyLayout != null) {
                        mReplyLayout.requestInputFocus();
                    }

                }
            }, 500);
        }
        // The reply panel and the bottom buttons are not shown together; foldReplyAndunfoldPanel
        // brings the buttons back.
        hideBottomBtns();
    }

    /**
     * After the base refresh, an empty page switches the footer to its no-more state; otherwise a
     * footer left in state 5 is reset to normal.
     */
    @Override
    public void refresh() {
        super.refresh();

        if (mHoldPage.isEmpty()) {
            mXListView.showNoMore();
        } else {
            if (mXListView.getXListFooter().getState() == 5) {
                mXListView.resetFooter();
            }
        }
    }

    /**
     * Adds the chapter uuid from the page arguments, builds the subclass request and queues it. A
     * null bundle sends nothing.
     */
    protected void sendAddReply(final Bundle bundle) {
        if (bundle == null) return;
        bundle.putLong("URL_BUILD_PERE_CHAPTER_UUID", mHoldPage.getArguments().getLong("URL_BUILD_PERE_CHAPTER_UUID"));
        ReaderProtocolJSONTask task = obtainAddReplyNetTask(bundle);
        ReaderJSONNetTaskListener listener = new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {
                // Connection errors carry no JSON, so the failure message is built from the signal
                // id in the request URL.
                onSendAddReplyTaskError(protocolTask);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolJSONTask, String data, long bytecount) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    Message msg = mHandler.obtainMessage();
                    msg.obj = jsonObject;
                    // The request bundle travels in the message data, so handleMessageImp can read
                    // REPLY_FAKE_REPLYID on success.
                    msg.setData(bundle);
                    // Code -100 sends the empty message 111 instead, and the prepared msg is
                    // dropped. Code 0 is success, and any other code goes to the failure hook with
                    // the server JSON.
                    if (code == -100) {
                        mHandler.sendEmptyMessage(111);
                    } else if (code == 0) {
                        msg.what = 6000004;
                        msg.arg1 = -1;
                        JSONObject reply = jsonObject.optJSONObject("reply");
                        if (reply != null) {
                            msg.arg1 = reply.optInt("replytype", -1);
                        }
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = 6000005;
                        mHandler.sendMessage(msg);
                    }

                } catch (JSONException e1) {
                    // An unparsable response is handled like a connection error.
                    onSendAddReplyTaskError(readerProtocolJSONTask);
                }
            }
        };
        task.registerNetTaskListener(listener);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Queues the delete request built by obtainDelReplyNetTask. Only code 0 posts 6000007 with the
     * reply id, and code -100 sends message 111. Other codes, connection errors and parse errors
     * are only logged, and no failure message is posted.
     */
    protected void sendDelReply(Bundle bundle) {
        ReaderProtocolJSONTask task = obtainDelReplyNetTask(bundle);
        final String replyID = bundle.getString("REPLY_ID");
        ReaderJSONNetTaskListener taskListener = new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {
                Logger.e(TAG, e.getMessage());
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolJSONTask, String data, long bytecount) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    Message msg = null;
                    if (code == -100) {
                        mHandler.sendEmptyMessage(111);
                    } else if (code == 0) {
                        msg = mHandler.obtainMessage(6000007);
                        msg.obj = replyID;
                        mHandler.sendMessage(msg);
                    }
                } catch (JSONException e1) {
                    Logger.e(TAG, e1.getMessage());
                }
            }
        };
        task.registerNetTaskListener(taskListener);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Send path for the reply input. It copies the current target, adds the content, empty image
     * ids and a client id like "<millis>client_fake", shows the temporary card, then queues the
     * request. The finally block runs even after the early return for an invalid activity, so the
     * panel is always folded and the page listener always notified.
     */
    protected void sendReply(CharSequence content, String uploadImgIds) {
        try {
            if (Utility.isActivityInvalid(getFromActivity())) {
                return;
            }
            String contentStr = content.toString();
            // A copy, so the content and fake id do not stay in mCurReplyBundle, which may be the
            // shared default bundle.
            Bundle bundle = new Bundle(mCurReplyBundle);
            bundle.putString("REPLY_CONTENT_IMGS", uploadImgIds);
            String replyID = Calendar.getInstance().getTimeInMillis() + "client_fake";
            bundle.putString("REPLY_CONTENT", contentStr);
            bundle.putString("REPLY_FAKE_REPLYID", replyID);
            // The card is added before the request is queued, so it is already in the page when
            // the result message names its fake id.
            addFakeReplyCard(bundle);
            sendAddReply(bundle);
            try {
                if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                    IBinder windowToken = getActivity().getCurrentFocus().getWindowToken();
                    InputMethodManager imm = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
                    if (imm != null) imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            } catch (Exception ee) {
                Logger.e(TAG, "windowToken -> null");
            }
        } catch (Throwable e) {
            Logger.e(TAG, e.getMessage());
        } finally {
            // Folds after the bundle copy is made, so resetting mCurReplyBundle here does not
            // affect the request already queued.
            foldReplyAndunfoldPanel();
            if (mPageReplyActionListener != null)
                mPageReplyActionListener.onSend(content);
        }
    }

    /**
     * Uses -1 for the day count when no ban length is chosen.
     */
    protected void setBanComment(boolean isBan, Bundle replyBundle) {
        setBanComment(isBan, replyBundle, -1);
    }

    public void setPageReplyActionListener(ReplyView.ReplyActionListener pageReplyActionListener) {
        this.mPageReplyActionListener = pageReplyActionListener;
    }

    /**
     * Shows four ban lengths whose ids getMenuListener maps to 3, 7, 15 and 30 days. Each bundle
     * goes to setBanComment with isBan true. Nothing happens without an activity.
     */
    protected void showBannedDayBottomMenu(final Bundle bundle) {
        if (getFromActivity() == null) return;
        LinearMenuOfBottom contextMenu = new LinearMenuOfBottom(getFromActivity());
        contextMenu.addMenuItem(110, "禁言3天", bundle);
        contextMenu.addMenuItem(111, "禁言7天", bundle);
        contextMenu.addMenuItem(112, "禁言15天", bundle);
        contextMenu.addMenuItem(113, "禁言30天", bundle);
        contextMenu.setMenuListener(getMenuListener());
        contextMenu.show();
    }

    protected void showBottomBtns() {
        if (mComment_Detail_Bottom_Btns != null) {
            mComment_Detail_Bottom_Btns.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only id 913 builds a dialog, a delete confirmation whose positive button calls
     * onConfirmDelete with the given reply bundle. Other ids, or a missing activity, return null.
     */
    @Nullable
    private Dialog createDialog(int id, final Bundle reply) {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return null;
        Dialog dialog = null;
        switch (id) {
            case 913: {
                dialog = new AlertDialog.Builder(activity)
                        .setIcon(R.drawable.alert_dialog_icon)
                        .setTitle(R.string.bookstand_menu_del).setMessage(R.string.bookclub_reply_delete_msg)
                        .setPositiveButton(R.string.bookclub_reply_delete,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        onConfirmDelete(reply);
                                        EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                                    }
                                }
                        ).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                EventTrackAgent.trackDialogButtonClick(dialog, whichButton);
                            }
                        }
                ).create().getMDialog();
                break;
            }
        }
        return dialog;
    }

    /**
     * Shows the dialog only when it exists and the activity is alive and not finishing; otherwise
     * the call does nothing.
     */
    protected void showDialog(int id, final Bundle bundle) {
        Dialog dialog = createDialog(id, bundle);
        if (getActivity() != null && !getActivity().isFinishing() && dialog != null) dialog.show();
    }

    protected abstract LinearMenuOfBottom getAuthorMenu(Bundle attashBundle);

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    /**
     * The default ignores the reply id and only shows the deleted toast.
     */
    protected void onDelSuccess(Object objReplayID) {
        ReaderToast.makeTextWithMessage(getApplicationContext(), "已删除", 0).show();
    }

    /**
     * A failed load-more only marks the footer. A failed first load changes the screen only when
     * the adapter has no rows. It then shows the failure page, hides the input and buttons, and
     * clears mBottomBtsInited so the next success shows them again.
     */
    @Override
    public void showFailedPage(NativeCommonServerPage page) {
        if (page.isLoadMorePage()) {
            mXListView.showLoadFailed();
        } else {
            if (mAdapter.getCount() == 0) {
                super.showFailedPage(page);
                mReplyLayout.setVisibility(View.GONE);
                mBottomBtsInited = false;
                hideBottomBtns();
            }
        }
    }

    /**
     * While loading, the input and buttons are hidden, and the flag is cleared so showSuccessPage
     * reveals them again.
     */
    @Override
    public void showLoadingPage() {
        super.showLoadingPage();
        if (mReplyLayout != null) {
            mReplyLayout.setVisibility(View.GONE);
        }
        mBottomBtsInited = false;
        hideBottomBtns();
    }

    /**
     * Report menu for one comment or reply: spam and ads, flooding, or reactionary content. The
     * chosen item id becomes the report type, and its label becomes the description.
     */
    protected void showReportDialog(final Bundle bundle) {
        final LinearBaseMenu menu = new LinearMenuOfCommentReport(getFromActivity());
        menu.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (getFromActivity() != null)
                    getFromActivity().getWindow().closeAllPanels();
            }
        });

        menu.clearMenuItems();
        menu.addMenuItem(2, "广告及垃圾信息", null);
        menu.addMenuItem(5, "灌水", null);
        menu.addMenuItem(3, "反动", null);
        menu.setMenuListener(new LinearBaseMenu.OnLinearMenuListener() {

            @Override
            public boolean onMenuItemClick(int tag, Bundle extra) {
                menu.cancel();
                final Bundle data = new Bundle();
                data.putInt("COMMENT_REPORT_CTYPE", bundle.getInt("CTYPE"));
                data.putString("COMMENT_REPORT_BID", bundle.getString("BID"));
                data.putString("COMMENT_REPORT_COMMENTID", bundle.getString("COMMENT_ID"));
                // The default "0" covers only a missing key; an empty or null stored value is
                // turned into "0" on the next line.
                String replyId = bundle.getString("REPLY_ID", "0");
                if (TextUtils.isEmpty(replyId)) {
                    replyId = "0";
                }
                data.putString("COMMENT_REPORT_REPLYID", replyId);
                data.putInt("COMMENT_REPORT_REPORTTYPE", tag);
                data.putString("COMMENT_REPORT_DESC", menu.getMenuItemText(tag));
                final IllegalCommentReportTask reportTask = obtainCommentReportTask(data);
                // Logged-in users queue the report at once. Otherwise a login is started, and only
                // a next-step status of 1 queues a new report task built from the same data. The
                // activity must be a ReaderBaseActivity for the cast.
                if (LoginManager.isLogin()) {
                    ReaderTaskHandler.getInstance().addTask(reportTask);
                } else {
                    if (getFromActivity() != null) {
                        ((ReaderBaseActivity) getFromActivity())
                                .mLoginNextTask = new ILoginNextTask() {
                            @Override
                            public void onNextStep(int currentStatus) {
                                if (currentStatus == 1) {
                                    IllegalCommentReportTask task = obtainCommentReportTask(data);
                                    ReaderTaskHandler.getInstance().addTask(task);
                                }
                            }
                        };
                        ((ReaderBaseActivity) getFromActivity())
                                .startLogin(12);
                    }
                }
                return false;
            }
        });
        menu.show();
    }

    /**
     * mBottomBtsInited makes only the first success after a load or failure reveal the input and
     * buttons; later refreshes leave a folded or open panel as it is.
     */
    @Override
    public void showSuccessPage() {
        super.showSuccessPage();
        if (!mBottomBtsInited) {
            mBottomBtsInited = true;
            showBottomBtns();
            mReplyLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void toast(String msg) {
        ReaderToast.makeTextWithMessage(getApplicationContext(), msg, 0).show();
    }

    /**
     * Queues a ban or unban for REPLY_UID on the page's book and CTYPE. Success requires a
     * parsable response with code 0; a missing code reads as -1. Success posts 12345008 for a ban
     * and 12345009 for an unban. Any other response posts 12345011, and a connection error posts
     * 12345010.
     */
    protected void setBanComment(final boolean isBan, final Bundle replyBundle, int days) {
        ReaderJSONNetTaskListener listener = new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {
                Message msg = Message.obtain();
                msg.what = 12345010;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolJSONTask, String data, long bytecount) {
                Message msg = Message.obtain();
                msg.obj = replyBundle;
                boolean success = false;
                try {
                    JSONObject json = new JSONObject(data);
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        success = true;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
                if (success) {
                    if (isBan) {
                        msg.what = 12345008;
                    } else {
                        msg.what = 12345009;
                    }
                } else {
                    msg.what = 12345011;
                }
                mHandler.sendMessage(msg);
            }
        };
        Bundle bund = mHoldPage.getArguments();
        long mBookID = bund.getLong("URL_BUILD_PERE_BOOK_ID");
        String replyuid = replyBundle.getString("REPLY_UID");
        CommentDetailSetBanCommentTask readerProtocolJSONTask = new CommentDetailSetBanCommentTask(
                listener, replyuid, mBookID, isBan, days);
        readerProtocolJSONTask.setCtype(String.valueOf(bund.getInt("CTYPE")));
        ReaderTaskHandler.getInstance().addTask(readerProtocolJSONTask);
    }

    /**
     * Default input hint, "write something"; initReplyLayout stores it as
     * REPLY_LAYOUT_DEFAULT_HINT.
     */
    protected String getReplyDefaultHint() {
        return "写点什么吧";
    }

    /**
     * Receives events from the reply view: opening the panel hides the bottom buttons, text
     * changes go to the page listener, and sending goes to sendReply with no image ids.
     */
    private class ReplyListenerImpl implements ReplyView.ReplyActionListener {

        @Override
        public void onReplyPanelShow() {
            hideBottomBtns();
        }

        @Override
        public void onTextChanged(CharSequence content) {
            if (mPageReplyActionListener != null)
                mPageReplyActionListener.onTextChanged(content);
        }

        @Override
        public void onSend(CharSequence content) {
            sendReply(content, "");
        }

        /**
         * Allows input only when a user is logged in and the activity is valid. When logged out,
         * it starts the login flow and returns false, and it returns false when there is no
         * activity. The activity must be a ReaderBaseActivity for the cast.
         */
        @Override
        public boolean isActive() {
            ReaderBaseActivity activity = (ReaderBaseActivity) getActivity();
            if (activity != null) {
                if (LoginManager.isLogin()) {
                    return !Utility.isActivityInvalid(getActivity());
                } else {
                    activity.startLogin(12);
                }
            }
            return false;
        }
    }
}

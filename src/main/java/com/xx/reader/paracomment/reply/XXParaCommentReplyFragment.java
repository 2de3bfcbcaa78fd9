/*
 * Runs the detail page for one paragraph comment. Launch extras are parsed into a transfer info,
 * which is shared with the view model and with two data-build helpers; loading, paging and the
 * anchor state go through whichever helper is current. The reply bar, like button and
 * share/delete/report menu are wired up only after a load returns a note. Anything the calling
 * screen must refresh, such as a new reply, a like change or a deletion, is handed back through
 * the host activity's result intent. A login broadcast triggers a full refresh.
 */
package com.xx.reader.paracomment.reply;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.Init;
import com.qq.reader.common.emotion.ReplyViewWrapper;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.framework.note.note.ParagraphCommentShareListener;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.pageframe.LaunchParams;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ShareStyleSelectDialog;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.xx.reader.R;
import com.xx.reader.bookcomment.helper.CommentDelHelper;
import com.xx.reader.bookcomment.helper.CommentSupportHelper;
import com.xx.reader.common.report.UnifyReport;
import com.xx.reader.paracomment.reply.bean.Note;
import com.xx.reader.paracomment.reply.bean.ReplyData;
import com.xx.reader.paracomment.reply.bean.ReplyInfo;
import com.xx.reader.paracomment.reply.bean.ReplyResponse;
import com.xx.reader.paracomment.reply.bean.User;
import com.xx.reader.paracomment.reply.databuild.AnchorUgcIdReplyDataBuildHelper;
import com.xx.reader.paracomment.reply.databuild.BaseReplyDataBuildHelper;
import com.xx.reader.paracomment.reply.databuild.NormalReplyDataBuildHelper;
import com.xx.reader.paracomment.reply.entity.ParaReplyResultInfo;
import com.xx.reader.paracomment.reply.entity.ParaTransferInfo;
import com.xx.reader.paracomment.reply.entity.ToReplyInfo;
import com.xx.reader.paracomment.reply.item.XXReplyEmptyViewBindItem;
import com.xx.reader.ugc.task.ParaCommentReplyTask;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page is reached through this route path; the generic arguments fix the view delegate and
 * view model types that the page frame creates.
 */
@Route(
        path = "/para_comment/detail"
)
public class XXParaCommentReplyFragment extends BasePageFrameFragment<XXParaCommentReplyViewDelegate, XXParaCommentReplyViewModel> {

    public static final String TAG = "XXParaCommentReplyFragment";

    /**
     * Set once in onLaunchSuccess and then read without null checks by most methods; delComment is
     * the only method that checks it for null first.
     */
    private ParaTransferInfo transferInfo;
    /**
     * Both helpers are created eagerly and initialised together in onLaunchSuccess, so switching
     * between them later needs no further setup.
     */
    private BaseReplyDataBuildHelper normalReplyDataBuildHelper = new NormalReplyDataBuildHelper();
    private BaseReplyDataBuildHelper anchorReplyDataBuildHelper = new AnchorUgcIdReplyDataBuildHelper();
    /**
     * The helper that every load, paging and data callback goes through. It starts as the anchor
     * helper only when the transfer info has an anchor; onRefresh and loadDataAnchorAllReply
     * switch it back to the normal helper.
     */
    private BaseReplyDataBuildHelper curDataBuildHelper;
    /**
     * The target of the next reply. It stays null until resetToReplyInfo or showReplyLayout sets
     * it, and refreshReplyView and onReply do nothing further while it is null.
     */
    @Nullable
    private ToReplyInfo curReplyInfo;
    /**
     * The note from the latest onDataInit that carried one; changeSupportState writes the new like
     * flag and count straight into this object.
     */
    private Note curNote;
    /**
     * The user sent with the note; tryShowShareDialog needs it for the avatar and to decide
     * between delete and report.
     */
    private User curUser;

    /**
     * Registered at the end of onLaunchSuccess and unregistered in onDestroy; any matching
     * broadcast reloads the page through onRefresh, which also leaves anchor mode.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRefreshData();
        }
    };
    /**
     * One instance serves every like tap on this page.
     */
    private final CommentSupportHelper commentSupportHelper = new CommentSupportHelper();

    @Override
    protected XXParaCommentReplyViewDelegate onCreatePageFrameViewDelegate(@NonNull @NotNull Context context) {
        return new XXParaCommentReplyViewDelegate(context);
    }


    @Override
    protected Class<XXParaCommentReplyViewModel> onCreatePageFrameViewModel(@NonNull @NotNull Bundle bundle) {
        return XXParaCommentReplyViewModel.class;
    }

    /**
     * The order matters: the transfer info must be parsed and given to the view model and helpers
     * before any load is requested, and the view-model callbacks must be bound before items can
     * ask to reply or delete.
     */
    @Override
    protected void onLaunchSuccess(@NonNull @NotNull View view, @NonNull @NotNull Bundle bundle, @Nullable Bundle savedInstanceState) {
        // requireNonNull throws a NullPointerException when the launch params carry no extras, so
        // the page cannot start without them.
        Bundle extras = Objects.requireNonNull(LaunchParams.parse(mPageInfo)
                .getExtras());
        transferInfo = ParaTransferInfo.parseBundle(extras);
        mViewModel.setTransferInfo(transferInfo);
        normalReplyDataBuildHelper.init(this, transferInfo, mAdapter, mPageFrameView);
        anchorReplyDataBuildHelper.init(this, transferInfo, mAdapter, mPageFrameView);
        // The anchor helper is used only for the first load of an anchored launch; it stays
        // current until the next refresh or reply.
        curDataBuildHelper = transferInfo.hasAnchor() ? anchorReplyDataBuildHelper : normalReplyDataBuildHelper;
        curDataBuildHelper.onEnter();
        // The frame starts on its error view with the reply bar hidden; onDataInit shows the reply
        // bar once a note arrives.
        mPageFrameView.showView(mPageFrameView.errorView);
        registerBindItemInter();
        mPageFrameView.rvReply.setVisibility(View.GONE);
        // Tapping the empty view reloads from scratch, which also drops anchor mode.
        mPageFrameView.emptyView.setOnClickListener(v -> {
                 loadRefreshData();
                 EventTrackAgent.onClick(v);
               });
        // An "all replies" launch ignores the helper chosen above and loads through the normal
        // helper with the all-replies flag; other launches use loadData(0) with the current
        // helper.
        if (transferInfo.getAnchorAllReply()) {
            loadDataAnchorAllReply();
        } else {
            loadData(0);
        }

        ReceiverMonitor.registerReceiver(mContext, loginReceiver, new IntentFilter("com.xx.reader.loginok"));
    }

    /**
     * Switches to the normal helper, clears its paging state and requests load type 0 with load
     * info built for all replies. A successful reply also calls this so the new reply appears in
     * the full list.
     */
    private void loadDataAnchorAllReply() {
        curDataBuildHelper = normalReplyDataBuildHelper;
        curDataBuildHelper.resetLoadState();
        loadData(0, curDataBuildHelper.buildLoadInfo(true));
    }

    /**
     * Kept as a named wrapper so the login receiver and the empty view share one reload path.
     */
    private void loadRefreshData() {
        onRefresh();
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Page statistics are keyed by the book id from transferInfo, so this reads it right after
        // super.onViewCreated.
        AppStaticPageStat pageStatMap = new AppStaticPageStat("paragraph_review_detail", AppStaticUtils.buildBidJson(transferInfo.getCbid()));
        StatisticsBinder.bindPageStatistical(view, pageStatMap);
        createReportTimeArg();
    }

    /**
     * Packs the book id, chapter id and paragraph offset into a nested bundle under one key. When
     * the fragment has no arguments it creates them; otherwise it adds the bundle to the existing
     * ones, so other arguments are kept.
     */
    private void createReportTimeArg() {
        Bundle bundle = new Bundle();
        bundle.putString("TIME_CONTROLLER_C_BID", transferInfo.getCbid());
        bundle.putString("TIME_CONTROLLER_C_CID", transferInfo.getCcid());
        bundle.putString("TIME_CONTROLLER_C_PID", transferInfo.getParagraphOffset());
        if (getArguments() == null) {
            Bundle arg = new Bundle();
            arg.putBundle("TIME_REPORT_ARG", bundle);
            setArguments(arg);
        } else {
            getArguments().putBundle("TIME_REPORT_ARG", bundle);
        }
    }

    /**
     * Called through the view model when an item asks for a reply. The parameter shadows the field
     * of the same name and is copied into it below. When replies are enabled for the target, the
     * input gets focus and the keyboard is requested.
     */
    protected void showReplyLayout(ToReplyInfo curReplyInfo) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPageFrameView.rvReply.setVisibility(View.VISIBLE);

        // Clears any send state left from the previous target before the new target is shown.
        mPageFrameView.rvReply.clearSendState();

        if (curReplyInfo.getReplyEnabled()) {
            mPageFrameView.rvReply.getInputFocus();
            // The keyboard is requested 300 ms later so the focus change has already been applied.
            // Any exception, for example when no view holds focus, is only printed, and the
            // keyboard then stays closed.
            getHandler().postDelayed(() -> {
                try {
                    InputMethodManager from = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    from.showSoftInput(activity.getCurrentFocus(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 300L);
        }

        // The field must be set before refreshReplyView, which reads the field and not the
        // parameter to build the hint.
        this.curReplyInfo = curReplyInfo;
        mPageFrameView.rvReply.setReplyIcon(curReplyInfo.getReplayIcon());
        mPageFrameView.rvReply.setReplyContent(curReplyInfo.getReplayContent());
        mPageFrameView.rvReply.setDid("reply");
        mPageFrameView.rvReply.performClick();
        refreshReplyView();
    }


    /**
     * Every refresh, whatever starts it, leaves anchor mode: it swaps to the normal helper and
     * resets its paging before the frame reloads.
     */
    @Override
    public void onRefresh() {
        curDataBuildHelper = normalReplyDataBuildHelper;
        curDataBuildHelper.resetLoadState();
        super.onRefresh();
    }

    @Override
    public void loadData(int loadType) {
        // Plain loads build their load info with false; only loadDataAnchorAllReply passes true.
        loadData(loadType, curDataBuildHelper.buildLoadInfo(false));
    }

    @Override
    public void onLoadMoreRequested() {
        // The helper updates its paging state before the frame issues the next page request.
        curDataBuildHelper.onLoadMore();
        super.onLoadMoreRequested();
    }

    /**
     * The helper sees every entity, even one without usable data. Afterwards the method stops at
     * the first missing piece: no reply data, then no note. An empty reply list only ends
     * load-more and does not stop the note header from being set up. The like state, reply bar,
     * share menu and statistics are rebuilt on every call that carries a note.
     */
    @Override
    public void onDataInit(@NonNull @NotNull ObserverEntity observerEntity) {
        curDataBuildHelper.onDataInit(observerEntity);
        // getReplyData, getNote and getUser each repeat the status check and cast on the same
        // entity.
        ReplyData data = getReplyData(observerEntity);
        if (data == null) {
            return;
        }
        List<ReplyInfo> infos = data.getReplyList();
        if (infos == null || infos.isEmpty()) {
            mAdapter.loadMoreEnd();
        }
        Note note = getNote(observerEntity);
        if (note == null) {
            return;
        }
        curNote = note;
        curUser = getUser(observerEntity);
        refreshSupportState();
        initSupport();
        mPageFrameView.rvReply.setVisibility(View.VISIBLE);
        mPageFrameView.rvReply.setBid(transferInfo.getCbid());
        User user = data.getUser();
        // Without a user, the reply target is not reset and no reply listener is installed.
        if (user != null) {
            resetToReplyInfo(note, user);
            initNoteReply();
        }
        handleShareParaComment();
        AppStaticButtonStat staticMap = new AppStaticButtonStat("return", AppStaticUtils.buildBidJson(transferInfo.getCbid()));
        StatisticsBinder.bindStatistical(mPageFrameView.ivBack, staticMap);
        reportRvReply();
    }

    /**
     * Replaces the like listener on each call. Each tap builds the state from the note held at tap
     * time. A null count becomes 0, and a null support flag counts as not supported, so a note
     * with both null starts from SupportState(false, 0). The callback writes the new state back
     * into the note captured at the tap, even if curNote has been replaced since. Each exit path
     * records the click.
     */
    private void initSupport() {
        mPageFrameView.llAgree.setOnClickListener(view -> {
            ReaderBaseActivity activity = getBaseActivity();
            if (activity == null || activity.isFinishing()) {
                EventTrackAgent.onClick(view);
                return;
            }
            Note curNote = this.curNote;
            if (curNote == null) {
                EventTrackAgent.onClick(view);
                return;
            }
            Integer supportCount = curNote.getSupportCount();
            if (supportCount == null) {
                supportCount = 0;
            }
            CommentSupportHelper.SupportState supportState = new CommentSupportHelper.SupportState(curNote.isSupport() == Boolean.TRUE, supportCount);
            commentSupportHelper.clickSupport(activity,
                    new CommentSupportHelper.Entity(supportState,
                            new CommentSupportHelper.AnimTouchView(mPageFrameView.llAgree, mPageFrameView.rvReply),
                            transferInfo.getCbid(),
                            transferInfo.getUgcId()),
                    newState -> changeSupportState(curNote, newState));
            EventTrackAgent.onClick(view);
        });
    }

    @Override
    public void onDataAddMore(@NonNull @NotNull ObserverEntity observerEntity) {
        // Appending more replies is left entirely to the current helper.
        curDataBuildHelper.onDataAddMore(observerEntity);
    }

    @Override
    public void onDataRefresh(@NonNull @NotNull ObserverEntity observerEntity) {
        super.onDataRefresh(observerEntity);
        // The anchor controller state is reset to 0 only after the frame has handled the refresh
        // and the data status check has passed.
        if (!checkDataStatus(observerEntity)) {
            return;
        }
        curDataBuildHelper.anchorController.setState(0);
    }

    /**
     * Always clears the input first, even when there is no target. With a target, an empty name
     * gives the default hint; otherwise the hint is the reply prefix plus the name, so a name "A"
     * gives "回复A：".
     */
    private void refreshReplyView() {
        mPageFrameView.rvReply.setText("");
        ToReplyInfo curReplyInfo = this.curReplyInfo;
        if (curReplyInfo == null) {
            return;
        }
        String replayName = curReplyInfo.getReplayName();
        if (TextUtils.isEmpty(replayName)) {
            mPageFrameView.rvReply.setHint("就等你的神回复了");
        } else {
            mPageFrameView.rvReply.setHint("回复" + replayName + "：");
        }
    }

    /**
     * Sends a reply for the given ugc id; an empty id is logged and then dropped without any
     * message. The listener posts all of its UI work through getHandler().
     */
    private void toReplyContent(String ugcId, String replyContent, String replyPrefix, final String quoteMsg) {
        ParaReplyLog.logInfoPersist("toReplyContent() with: ugcId = [" + ugcId + "], replyContent = [" + replyContent + "], replyPrefix = [" + replyPrefix + "], quoteContent = [" + quoteMsg + "]");
        if (TextUtils.isEmpty(ugcId)) {
            return;
        }
        final ParaCommentReplyTask task = new ParaCommentReplyTask(ugcId, replyContent, new ReaderJSONNetTaskListener() {
            // Hands the note's ugc id back to the caller so it can refresh. It then resets the
            // hint, empties the input, shows the success toast 300 ms later and reloads the full
            // reply list.
            private void onReplySuccess() {
                setActivityResultRefresh(new ParaReplyResultInfo(transferInfo.getUgcId()));

                refreshReplyView();
                mPageFrameView.rvReply.setEditText("");

                getHandler().postDelayed(() -> {
                    ReaderToast.makeTextWithMessage(Init.applicationContext, "回复成功", Toast.LENGTH_SHORT).show();
                }, 300);
                loadDataAnchorAllReply();
            }

            // The server message is shown only for codes below -1000 with a non-empty message;
            // code -1001 with message "x" shows "x", while code -5 shows the generic retry text.
            private void showReplyError(int responseCode, String msg) {
                if (responseCode < -1000 && !TextUtils.isEmpty(msg)) {
                    ReaderToast.makeTextWithMessage(mContext, msg, Toast.LENGTH_SHORT).show();
                } else {
                    ReaderToast.makeTextWithMessage(mContext, "出错啦，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            private void showConnectionError() {
                ReaderToast.makeText(mContext, R.string.net_error_toast, Toast.LENGTH_SHORT).show();
            }

            private void showParseError() {
                // Parse failures show the same network error text as connection failures.
                ReaderToast.makeText(mContext, R.string.net_error_toast, Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                getHandler().post(() -> showConnectionError());
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String responseStr, long responseText) {
                // Only code 0 counts as success; optInt returns 0 when the field is absent, so a
                // body without "code" takes the success path. The success handler runs 500 ms
                // later.
                try {
                    JSONObject jSONObject = new JSONObject(responseStr);
                    int responseCode = jSONObject.optInt("code");
                    String msg = jSONObject.optString("msg");
                    if (responseCode == 0) {
                        getHandler().postDelayed(() -> onReplySuccess(), 500L);
                    } else {
                        getHandler().post(() -> showReplyError(responseCode, msg));
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object ends here, and the reply is treated as
                    // failed.
                    getHandler().post(() -> showParseError());
                    e.printStackTrace();
                }
            }
        });
        task.setBid(transferInfo.getCbid());
        task.setReplyPrefix(replyPrefix);
        task.setQuoteMsg(quoteMsg);
        // Long.parseLong and Integer.parseInt throw NumberFormatException on non-numeric chapter
        // ids or offsets, before the task is queued.
        task.setCcid(Long.parseLong(transferInfo.getCcid()));
        task.setParagraphOffset(Integer.parseInt(transferInfo.getParagraphOffset()));
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Used as the Kotlin callback of the like helper. It writes the new flag and count into the
     * note, redraws the like views and reports the change; a state of (true, 5) produces a result
     * of ugc id, 1 and 5.
     */
    private Unit changeSupportState(Note note, CommentSupportHelper.SupportState state) {
        note.setSupport(state.getSupported());
        note.setSupportCount(state.getCount());
        refreshSupportState();
        setActivityResultRefresh(new ParaReplyResultInfo(transferInfo.getUgcId(), state.getSupported() ? 1 : 0, state.getCount()));
        return null;
    }

    /**
     * Does nothing before a note has loaded; a null support flag is drawn as not supported.
     */
    private void refreshSupportState() {
        if (curNote == null) {
            return;
        }
        mPageFrameView.updateAgreeCount(curNote.getSupportCount());
        mPageFrameView.updateAgreeState(curNote.isSupport() == Boolean.TRUE);
    }


    /**
     * Activity.setResult replaces any earlier result, so only the last call before the page closes
     * reaches the caller: a like followed by a reply returns only the reply info.
     */
    private void setActivityResultRefresh(ParaReplyResultInfo resultInfo) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtras(resultInfo.toBundle());
        activity.setResult(Activity.RESULT_OK, intent);
    }


    @Override
    public void showProgress(@StringRes int resourceId) {
        // Progress is shown through the shared dialog helper, tied to this fragment.
        ProgressDialogHelper.show(this, resourceId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered and the reply view released after the frame's own teardown.
        ReceiverMonitor.unregisterReceiver(mContext, loginReceiver);
        mPageFrameView.rvReply.release();
    }

    /**
     * Aims the reply bar at the note itself, using the transfer info's ugc id. Null name, icon or
     * content become empty strings, and replies are enabled. Because the ugc id matches the
     * transfer info, a reply sent to this target has an empty prefix.
     */
    private void resetToReplyInfo(Note note, User user) {
        String replayName = user.getName();
        if (replayName == null) {
            replayName = "";
        }
        String replayIcon = user.getIcon();
        if (replayIcon == null) {
            replayIcon = "";
        }
        String replayContent = note.getNoteContent();
        if (replayContent == null) {
            replayContent = "";
        }
        curReplyInfo = new ToReplyInfo(transferInfo.getUgcId(), replayName, replayIcon, replayContent, true);
        mPageFrameView.rvReply.setReplyIcon(replayIcon);
        mPageFrameView.rvReply.setReplyContent(replayContent);
    }

    /**
     * Installs a fresh listener on each onDataInit that carries a user. A send needs login, a
     * target and a loaded note, and then goes through the phone-bind check before the task is
     * sent.
     */
    private void initNoteReply() {
        refreshReplyView();
        mPageFrameView.rvReply.setDialogPageId("paragraph_review_reply_window");
        mPageFrameView.rvReply.setReplyActionListener(new ReplyViewWrapper.ReplyActionListener() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void onReply(final CharSequence content, List<ImageItem> mSelectedImages) {
                ParaReplyLog.logInfoPersist("onSendButtonClick | content: " + content);
                // A logged-out send starts login and drops this text; the user must send again
                // afterwards.
                if (!LoginManager.isLogin()) {
                    startLogin();
                    return;
                }
                if (curReplyInfo == null) {
                    return;
                }
                final String replyPrefix;
                // Replying to the note itself needs no prefix; replying to another reply prefixes
                // that reply's author name.
                if (TextUtils.equals(curReplyInfo.getUgcId(), transferInfo.getUgcId())) {
                    replyPrefix = "";
                } else {
                    replyPrefix = curReplyInfo.getReplayName();
                }

                // The note and prefix are fixed now, but the target id is read from curReplyInfo
                // only when onSuccess runs.
                final Note curNoteValue = curNote;

                if (curNoteValue == null) {
                    return;
                }

                isLoginAndBindPhone(getContext(), new LoginManager.PhoneBindFun() {


                    @Override
                    public void onStartBind() {
                        ReaderToast.makeTextWithMessage(getContext(), "发布内容需绑定手机号~", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(int ierror, String error) {
                        Logger.i(TAG, "toReplyContent PhoneBindFun has error,error code:" + ierror + " msg:" + error, true);
                    }

                    @Override
                    public void onSuccess() {
                        // The text is trimmed, and the note's paragraph content goes with it as
                        // the quote.
                        toReplyContent(curReplyInfo.getUgcId(), content.toString().trim(), replyPrefix, curNoteValue.getParagraphContent());
                    }
                });

            }
        });
    }

    /**
     * Without a base activity, nothing happens. When logged out, it starts login and calls itself
     * again only when the login result is 1; any other result drops the action. When logged in,
     * the phone-bind check decides which callback of fun runs.
     */
    private void isLoginAndBindPhone(Context context, final LoginManager.PhoneBindFun fun) {
        ReaderBaseActivity activity = getBaseActivity();
        if (activity == null) {
            return;
        }
        if (!LoginManager.isLogin()) {
            activity.startLogin();
            activity.setLoginNextTask(loginResult -> {
                if (loginResult == 1) {
                    isLoginAndBindPhone(context, fun);
                }
            });
        } else {
            LoginManager.checkPhoneBind(context, activity, fun);
        }
    }

    /**
     * Lets view items reach this fragment through the view model: one callback opens the reply bar
     * and the other deletes a reply at a list position.
     */
    private void registerBindItemInter() {
        mViewModel.setReplyDialog(XXParaCommentReplyFragment.this::showReplyLayout);
        mViewModel.setDelReply((index, ugcId) -> XXParaCommentReplyFragment.this.delReply(index, ugcId));
    }

    /**
     * Returns null when the status check fails or the entity has no response; the cast expects the
     * loader's data to be a ReplyResponse and throws ClassCastException otherwise.
     */
    @Nullable
    private ReplyData getReplyData(ObserverEntity entity) {
        if (!checkDataStatus(entity)) {
            return null;
        }
        ReplyResponse response = (ReplyResponse) entity.zebra.getData();
        if (response == null) {
            return null;
        }
        return response.getData();
    }

    @Nullable
    private Note getNote(ObserverEntity entity) {
        ReplyData data = getReplyData(entity);
        if (data == null) {
            return null;
        }
        return data.getNote();
    }

    @Nullable
    private User getUser(ObserverEntity entity) {
        ReplyData data = getReplyData(entity);
        if (data == null) {
            return null;
        }
        return data.getUser();
    }

    /**
     * Shows the menu button and binds its statistics; called again on each note load, which
     * replaces the click listener.
     */
    private void handleShareParaComment() {
        mPageFrameView.ivTitleRight.setVisibility(View.VISIBLE);
        mPageFrameView.ivTitleRight.setOnClickListener(view -> {
            tryShowShareDialog();
            EventTrackAgent.onClick(view);
        });
        AppStaticButtonStat staticMap = new AppStaticButtonStat("menu", AppStaticUtils.buildBidJson(transferInfo.getCbid()));
        StatisticsBinder.bindStatistical(mPageFrameView.ivTitleRight, staticMap);
    }


    /**
     * The menu needs a login, a loaded note and user, and a known ugc status; otherwise it returns
     * without a message. The host activity is cast to ReaderBaseActivity, which throws
     * ClassCastException for any other host.
     */
    private void tryShowShareDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ReaderBaseActivity baseActivity = (ReaderBaseActivity) activity;
        if (!LoginManager.isLogin()) {
            baseActivity.startLogin();
            return;
        }
        if (curNote == null || curUser == null) {
            return;
        }
        Integer ugcStatus = curNote.getUgcStatus();
        if (ugcStatus == null) {
            return;
        }
        com.qq.reader.framework.note.note.Note shareNote = new com.qq.reader.framework.note.note.Note();

        shareNote.setComment(curNote.getNoteContent());
        Long createTime = curNote.getCreateTime();
        if (createTime != null) {
            shareNote.setPublishTime(createTime);
        }
        // The share card shows the book's author under the book name.
        shareNote.setAuthor(curNote.getAuthorName());
        shareNote.setQuote(curNote.getParagraphContent());
        shareNote.setBookName(curNote.getBookName());
        String bookId = curNote.getCbid();
        // The book id is set only when non-empty. The chapter id and offset come from the transfer
        // info and are parsed, and they throw on non-numeric text.
        if (!TextUtils.isEmpty(bookId)) {
            shareNote.setBookId(Long.parseLong(bookId));
        }
        shareNote.setSource(curNote.getChapterName());
        shareNote.setChapterId(Long.parseLong(transferInfo.getCcid()));
        shareNote.setParagraphOffset(Integer.parseInt(transferInfo.getParagraphOffset()));
        shareNote.setUgcId(transferInfo.getUgcId());
        shareNote.setAvatarUrl(curUser.getIcon());
        shareNote.setMediaBean(curNote.getImageContent());


        ParagraphCommentShareListener listener = new ParagraphCommentShareListener(transferInfo.getCbid());

        ShareStyleSelectDialog dl = new ShareStyleSelectDialog((Activity) mContext, shareNote,
                2, listener, true,
                "paragraph_review_detail_menu_window", "share", transferInfo.getCbid());
        // Share options are shown only while the ugc status is below 200.
        dl.setWaysVisible(ugcStatus < 200);
        // The clickable area may be null; statistics are bound only when it exists, but its
        // listener and label are set either way.
        View view = dl.getClickableArea();
        // The author of the note gets a delete action behind a confirmation dialog; anyone else
        // gets a report action.
        if (ReplyUtil.isSelf(String.valueOf(curUser.getGuid()))) {
            dl.setIconAndText(R.drawable.ic_ugc_share_delete, "删除");
            dl.setClickAreaListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog confirmDialog = new AlertDialog.Builder(mContext).setTitle("确认删除段评")
                            .setMessage("删除后段评将不再展示，无法找回")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Confirming deletes the whole note, which ends with this
                                    // activity finishing.
                                    delPara(transferInfo.getUgcId());
                                    EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    EventTrackAgent.trackDialogButtonClick(dialogInterface, i);
                                }
                            }).create();
                    // The dialog height comes from a shared dimension resource, not from its
                    // content.
                    int i = mContext.getResources().getDimensionPixelOffset(R.dimen.main_back_dialog_height);
                    confirmDialog.setDialogHeight(i);
                    confirmDialog.show();
                    EventTrackAgent.onClick(view);
                }
            });
            if (view != null) {
                AppStaticButtonStat staticMap = new AppStaticButtonStat("delete", AppStaticUtils.buildBidJson(transferInfo.getCbid()));
                StatisticsBinder.bindStatistical(view, staticMap);
            }
        } else {
            dl.setIconAndText(R.drawable.ic_ugc_share_report, "举报");
            dl.setClickAreaListener(v -> {
                if (baseActivity == null) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                // The report is filed against the note's ugc id, with the book id and a fixed
                // code.
                UnifyReport report = new UnifyReport(baseActivity, transferInfo.getUgcId());
                report.reportExtra(transferInfo.getCbid(), 190);
                EventTrackAgent.onClick(v);
            });
            if (view != null) {
                AppStaticButtonStat staticMap = new AppStaticButtonStat("report", AppStaticUtils.buildBidJson(transferInfo.getCbid()));
                StatisticsBinder.bindStatistical(view, staticMap);
            }
        }

        dl.showDialog();
    }

    /**
     * Type 1 with index -1 deletes the whole note; the negative index means no list row is
     * removed.
     */
    private void delPara(String ugcId) {
        delComment(1, -1, ugcId);

    }

    /**
     * Type 2 deletes the reply at the given adapter position.
     */
    private void delReply(int index, String ugcId) {
        delComment(2, index, ugcId);
    }

    /**
     * Logs the request first and drops it when no transfer info has been parsed; the helper
     * reports its result through onDelCommentFinished with the same type, index and id.
     */
    private void delComment(final int type, final int index, String ugcId) {
        ParaReplyLog.logInfoPersist("delReply | index: " + index + " ugcId: " + ugcId + " type: " + type);
        if (transferInfo == null) {
            ParaReplyLog.logWarn("delReply | transferInfo == null");
            return;
        }
        CommentDelHelper helper = new CommentDelHelper();
        CommentDelHelper.Entity deleteEntity = new CommentDelHelper.Entity(type,
                transferInfo.getCbid(),
                ugcId, index);
        helper.deleteReply(deleteEntity, (result) -> onDelCommentFinished( type, index, ugcId, result));
    }

    /**
     * For type 2, the view model's listener is told first and then the row is removed. Any other
     * type reports the note as deleted and closes the activity, and it does nothing when the
     * fragment has no activity. The result flag is passed in but not read here.
     */
    private Unit onDelCommentFinished(int type, int index, String ugcId, Boolean result) {
        if (type == 2) {
            IDelReplyListener delReplyListener = mViewModel.getDelReplyListener();
            if (delReplyListener != null) {
                delReplyListener.onDelReplyDone();
            }
            delItemFromAdapter(index);
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                ParaReplyResultInfo resultInfo = new ParaReplyResultInfo(ugcId);
                resultInfo.setDelPara(true);
                setActivityResultRefresh(resultInfo);
                activity.finish();
            }
        }
        return null;
    }

    /**
     * A negative index is ignored. The result for the caller is computed before the row is
     * removed, because it reads the rows as they were. When the list held at most one item,
     * load-more ends and an empty placeholder row is appended.
     */
    private void delItemFromAdapter(int index) {
        if (index < 0) {
            return;
        }
        delReplyCheckActivityResultRefresh(index);
        List<? extends BaseViewBindItem<?, ?>> curData = mAdapter.getData();
        mAdapter.remove(index);
        if (curData.size() > 1) {
            return;
        }

        mAdapter.loadMoreEnd();
        mAdapter.addData(new XXReplyEmptyViewBindItem());
    }

    /**
     * Runs before removal. At most two rows means the deleted reply was the last one, so the
     * caller is told the replies are now empty. Deleting position 1 from three or more rows
     * reports the row at position 2, which moves up: for rows [note, r1, r2, r3], deleting 1
     * reports r2's content, time, author and id. Other positions report nothing.
     */
    private void delReplyCheckActivityResultRefresh(int index) {
        ParaReplyLog.logInfoPersist("delReplyCheckActivityResultRefresh | index: " + index);
        List<? extends BaseViewBindItem<?, ?>> data = mAdapter.getData();
        ParaReplyResultInfo needReplyResultInfo = new ParaReplyResultInfo(transferInfo.getUgcId());
        boolean needRefresh = false;
        if (data.size() <= 2) {
            needReplyResultInfo.setReplyEmpty(true);
            needRefresh = true;
        } else {
            if (index == 1) {
                needRefresh = true;
                BaseViewBindItem<?, ?> originalReplyViewBinder = data.get(2);
                // The row at position 2 must hold a ReplyInfo, or this cast throws.
                ReplyInfo originalReplyInfo = (ReplyInfo) originalReplyViewBinder.getItemData();
                needReplyResultInfo.setReplyContent(originalReplyInfo.getOriginalContent());
                Long createTime = originalReplyInfo.getCreateTime();
                if (createTime != null) {
                    needReplyResultInfo.setReplyCreateTime(createTime);
                }
                User originalUser = originalReplyInfo.getOriginalUser();
                if (originalUser != null) {
                    needReplyResultInfo.setReplyUserName(originalUser.getName());
                }
                needReplyResultInfo.setReplyUgcId(originalReplyInfo.getUgcId());
            }
        }
        if (needRefresh) {
            setActivityResultRefresh(needReplyResultInfo);
            ParaReplyLog.logInfoPersist("delReplyCheckActivityResultRefresh | needRefresh: \n" + needReplyResultInfo.toString());
        }

    }

    /**
     * Switches the page to its deleted state: the deleted label is shown and the empty view is
     * hidden.
     */
    public void deletedView() {
        mPageFrameView.tvDeletedState.setVisibility(View.VISIBLE);
        mPageFrameView.emptyView.setVisibility(View.GONE);
    }

    /**
     * Binds statistics for the input box and the bottom like button, which is looked up inside the
     * reply view by id, and skips both when the view is not there.
     */
    private void reportRvReply() {
        if (mPageFrameView == null || mPageFrameView.rvReply == null) {
            return;
        }
        View anchorView = mPageFrameView.rvReply.findViewById(R.id.ll_agree);
        StatisticsBinder.bindStatistical(mPageFrameView.rvReply.getTextView(), new AppStaticButtonStat("input_box", AppStaticUtils.buildBidJson(transferInfo.getCbid())));
        StatisticsBinder.bindStatistical(anchorView, new AppStaticButtonStat("like_bottom", AppStaticUtils.buildBidJson(transferInfo.getCbid())));
    }
}

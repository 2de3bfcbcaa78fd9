/*
 * Shows one paragraph note together with its quoted line, its book and a paged list of replies,
 * and lets the user like, reply, edit, delete, report or ban from that screen. onCreate reads the
 * intent extras, builds the views and queues a detail request. The request callbacks parse the
 * response into shared fields and then post numbered messages to the activity handler, and
 * handleMessageImp switches between the loading, content and error states and applies each result.
 * The reply list mixes real replies with placeholder rows (status 1 and 2), and tapping one of
 * those requests an earlier page or the gap between two pages. noteDetail, replyItems, the
 * reply-target fields and the paging flags are written by parseDetail and by the user's actions,
 * and are read by the adapter, the header binding and the menu builders.
 */
package com.xx.reader.paracomment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfigTimestamp;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.emotion.ReplyViewWrapper;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.common.login.LoginCallback;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.protocol.CommentDetailSetBanCommentTask;
import com.qq.reader.common.readertask.protocol.GetParaCommentDetailTask;
import com.qq.reader.common.readertask.protocol.NoteUpdateTask;
import com.qq.reader.common.readertask.protocol.ParaCommentSecondPageReplyTask;
import com.qq.reader.common.readertask.protocol.QueryBookIntroTask;
import com.qq.reader.common.readertask.protocol.UploadCommentPicTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewFinder;
import com.qq.reader.common.utils.array.Iterators;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.common.widget.swipelistview.SwipeMenuListView;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.framework.note.note.Note;
import com.qq.reader.module.bookstore.link.BookstoreLinkHandler;
import com.qq.reader.module.sns.authority.FansAuthorityConstant;
import com.qq.reader.module.sns.authority.FansAuthorityMenuHandle;
import com.qq.reader.module.readpage.business.paragraphcomment.model.CommentDetail;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParaCommentItem;
import com.qq.reader.module.replyboard.CommonReplyDialog;
import com.qq.reader.module.replyboard.ReplySendListener;
import com.qq.reader.module.replyboard.tools.BaseExtToolsBundle;
import com.qq.reader.module.replyboard.tools.PrivateToolsBundle;
import com.qq.reader.module.sns.reply.helper.ReplyTextHelper;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.xx.reader.ugc.PicInfo;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.utils.comment.ImageLimitHandler;
import com.qq.reader.utils.reply.EventManager;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CollapseExpandTextView;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.LoadStateImageView;
import com.qq.reader.view.ParaCommentFooter;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ShareStyleSelectDialog;
import com.qq.reader.view.linearmenu.LinearBaseMenu;
import com.qq.reader.view.popup.AgreePopupWindow;
import com.qq.reader.view.popup.PopupWindowWithArrow;
import com.qq.reader.view.pullupdownlist.XListView;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.paracomment.task.ParaCommentPraiseTask;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every member is protected, so a subclass can replace single steps such as parsing,
 * binding or menu building. getHeaderLayoutId and getPageStatistics are the explicit hooks: they
 * pick the list header layout and the statistics that getView binds to each reply's like button.
 */
public class ParaCommentReplyActivityOld extends ReaderBaseActivity {
    public static final String COMMENT_ID = "comment_id";
    /**
     * Values of the "is_from" intent extra, read into fromType. requestDetail passes true as the
     * task's third argument only for 0, 3 and 4. Value 5 sets fromReadPage, and then a tap on the
     * quoted text closes this screen instead of opening the reader.
     */
    public static final int FROM_MESSAGE_CENTER = 0;
    public static final int FROM_USER_CENTER_IDEA_TAB = 1;
    public static final int FROM_USER_CENTER = 2;
    public static final int FROM_GOD_CENTER_IDEA_TAB = 3;
    public static final int FROM_GOD_CENTER = 4;
    public static final int FROM_READ_PAGE = 5;
    public static final int FROM_CHAPTER_END = 6;
    protected SparseArray<String> errorMessages = new SparseArray<>();// 错误码对应的提示
    /**
     * A zero-length array used only as a monitor, by sendReply, likeComment, onLikeFailed and
     * revertLikeState, so that an optimistic like and its rollback never interleave on the same
     * counters.
     */
    protected final byte[] lock = new byte[0];
    /**
     * Read from the "paraCmtId" extra. loadData and requestDetail do nothing further while it is
     * empty, so this value gates every detail request.
     */
    protected String commentId;
    /**
     * Set only when commentId is non-empty. The first page and every pull-to-refresh request this
     * id, while paging requests use ids taken from the rows already shown.
     */
    protected String initialCommentId;// 首次加载和下拉刷新时请求的评论id
    protected String topNoteId;
    protected long noteId;
    protected String noteUuid;
    /**
     * Comes from the "is_from" extra and defaults to FROM_MESSAGE_CENTER. It is also sent with the
     * load statistics event as "origin".
     */
    protected int fromType;
    /**
     * Set true when a send starts and false in both network callbacks. onReply returns at once
     * while it is true, so a second tap before the server answers is dropped rather than queued.
     */
    protected boolean isSending = false;
    /**
     * onBackPressed reads this flag. When it is true, the screen returns RESULT_OK with an edit
     * action so the caller can refresh.
     */
    protected boolean hasEdited = false;// 评论或回复是否有修改
    protected String nextCursor;
    protected RelativeLayout rootLayout;
    protected RelativeLayout contentLayout;
    protected View loadingView;
    protected EmptyView failedView;
    protected ImageView headerCollectIcon;
    protected ImageView headerRightIcon;
    protected SwipeRefreshLayout refreshLayout;
    protected SwipeMenuListView replyListView;
    protected ReplyViewWrapper replyView;
    protected LinearLayout replyMaskLayout;// 回复框遮罩
    protected TextView chapterNameView;
    protected RelativeLayout bookLayout;
    protected QRImageView bookIconView;
    protected TextView bookNameView;
    protected View allReplyView;
    protected TextView allReplyTitleView;
    protected TextView allReplySubtitleView;
    protected ReplyAdapter adapter;
    /**
     * Built when a reply succeeds (message 103) and merged into the intent that onBackPressed
     * returns.
     */
    protected Bundle resultBundle;
    protected Animation inAnimation;
    protected Animation likeAnimation;
    // 列表头部
    protected LinearLayout headerView;
    protected UserCircleImageView avatarView;
    protected TextView authorNameView;
    protected boolean replyingToReply;// 输入框用于回复第一层还是第二层，true 表示回复第二层
    // 标记位置
    protected ImageView authorMarkView;
    protected ImageView actLevelMarkView;
    protected ImageView fansLevelMarkView;
    protected ImageView adminMarkView;
    protected LinearLayout privateNoteLayout;
    // 点赞计数
    protected LinearLayout agreeLayout;
    protected TextView agreeCountView;
    protected ImageView agreeIcon;
    protected TextView timeView;
    protected TextView contentView;
    protected LinearLayout originalContentLayout;
    protected TextView originalContentView;//批注内容
    private LoadStateImageView loadingImage;
    private ImageLimitHandler imageLimitHandler;
    /**
     * Set in loadMoreReplies from the tapped row's window position. It stays 0 until a row has
     * been tapped.
     */
    protected int replyBottomY;//回复框底部Y坐标
    /**
     * parseDetail creates a fresh instance on every successful response, so click listeners that
     * read this field see whatever instance is current when they run.
     */
    protected CommentDetail noteDetail;// 批注详情
    protected String replyToNickname;// 被回复用户的昵称
    protected String replyTargetId;// 被回复的评论id（回复第一层是noteId，回复第二层是paraCmtId）
    protected boolean replyToAuthor;
    /**
     * parseDetail may replace this reference with a list it has just built, so code should read
     * the field each time and not keep the list. The adapter never displays it directly:
     * refreshReplyList copies it into the adapter.
     */
    protected List<CommentDetail.ReplyItem> replyItems = Collections.synchronizedList(new ArrayList<>());// 评论回复列表
    /**
     * Recorded by requestDetail before any check. refreshReplyList reads it to avoid switching the
     * footer to "load more" after the first page.
     */
    protected int loadMode;// 当前请求的阶段
    protected ParaCommentFooter footer;// 底部footer
    protected String replyToUserId;// 回复的哪个用户
    protected String noteAuthor;
    protected boolean fromReadPage;// 从阅读页进入
    /**
     * Shared by the header, the avatars and the rows. Authors open the author page through their
     * author id; every other user opens the user home page through their uid.
     */
    protected ReplyTextHelper.UserClickListener userClickCallback = new ReplyTextHelper.UserClickListener() {
        @Override
        public void onUserClick(String userId, boolean isAuthor) {
            if (isAuthor) { // 点击作者昵称
                JumpActivityUtil.openAuthorPage(ParaCommentReplyActivityOld.this, userId, "", "", null);
            } else {
                JumpActivityUtil.goUserHomePage((Activity) ParaCommentReplyActivityOld.this, false, userId, null, null);
            }
        }
    };
    /**
     * Opens another instance of this activity keyed only by the "note_uuid" extra.
     */
    protected ReplyTextHelper.ContentClickListener contentClickCallback = new ReplyTextHelper.ContentClickListener() {
        @Override
        public void onContentClick(String note_uuid) {
            startActivity(new Intent(ParaCommentReplyActivityOld.this, ParaCommentReplyActivityOld.class).putExtra("note_uuid", note_uuid));
        }
    };
    /**
     * The mode travels with each request and back through message 11, and parseDetail uses it to
     * decide how a page merges into replyItems. modeFirstPage and modeRefresh both replace the
     * list.
     */
    protected final int modeFirstPage = 0;// 加载第一页
    /**
     * Used by the footer's load-more action and by the status-2 gap row. The new page is appended,
     * or spliced in at the gap.
     */
    protected final int modeLoadPrev = 1;
    /**
     * Used only by the status-1 "earlier replies" row at index 0. The new page is prepended in
     * place of that row.
     */
    protected final int modeLoadNext = 2;
    protected final int modeRefresh = 3;// 刷新数据
    /**
     * Raw 0/1 values of "isHaveNext" and "isHavePre" from the last response. addReplyItem compares
     * hasNextPageFlag with 1 to decide whether a gap row is needed.
     */
    protected int hasNextPageFlag = 0;
    protected int hasPrevPageFlag = 0;
    /**
     * Starts from the server's "totalReply" on each header bind, then goes up or down by one on
     * each local add or remove.
     */
    protected int totalReplyCount = 0;
    /**
     * Counts the replies that the server accepted during this visit. It is returned to the caller
     * under "operation_comment_reply_count".
     */
    protected int newReplyCount = 0;
    protected LinearBaseMenu moreMenu;
    protected boolean isBlackUser = false;//是否在黑名单内
    /**
     * Passed together with isBlackUser to Utility.checkBannedAndToast before any reply input
     * opens.
     */
    protected long blackExpireTime;//解除时间

    /**
     * The order matters. Views must exist before loadData posts message 106 to show the loading
     * view, and readIntentExtras must run before loadData because commentId and fromType decide
     * whether and how the request is made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Server error codes mapped to user-facing texts; the map is cleared first so it holds
        // only these entries.
        errorMessages.clear();
        errorMessages.put(-111, "未登录");
        errorMessages.put(-1, "出错啦，请稍后重试");
        errorMessages.put(-20, "每天最多发表500条想法");
        errorMessages.put(-21, "单书每天最多发表50条想法");
        errorMessages.put(-22, "单章每天最多发表5条想法");
        errorMessages.put(-23, "每天最多在20本书发表想法");
        errorMessages.put(-24, "书籍不允许发布公开段评");
        errorMessages.put(-25, "LV2及以上可发表公开想法");
        errorMessages.put(-106, "参数错误");
        // Inflated with no parent. The root is kept in a field because replyView and
        // updateReplyHint attach the input box to it.
        rootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.activity_para_comment_reply, null);
        setContentView(rootLayout);
        readIntentExtras();
        initViews();
        initAnimations();
        loadData();
    }

    /**
     * Copies the launch extras into fields. Every extra may be missing: commentId and topNoteId
     * then stay null, noteId becomes -1 and fromType becomes FROM_MESSAGE_CENTER.
     */
    protected void readIntentExtras() {
        commentId = getIntent().getStringExtra("paraCmtId");
        if (!TextUtils.isEmpty(commentId)) {
            initialCommentId = commentId;
        }
        topNoteId = getIntent().getStringExtra("topNoteId");
        noteId = getIntent().getLongExtra("noteId", -1L);
        noteUuid = getIntent().getStringExtra("note_uuid");
        fromType = getIntent().getIntExtra("is_from", FROM_MESSAGE_CENTER);
        fromReadPage = fromType == FROM_READ_PAGE;
    }

    protected void initAnimations() {
        // Loaded with the application context. A single likeAnimation instance is reused for every
        // like icon on the screen, including the header icon and all rows.
        inAnimation = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.n);

        likeAnimation = AnimationUtils.loadAnimation(
                ReaderApplication.getApplicationImp(), R.anim.af);
    }

    /**
     * Entry point for the first load, for a tap on the failed view, and for a return from request
     * 4098. It always shows the loading view first, so a missing id ends in the failed view
     * (message 108), never a blank screen.
     */
    protected void loadData() {
        // Message 106 is handled on the handler and shows the loading view while hiding the
        // content and the failed view.
        getHandler().sendEmptyMessage(106);// 显示加载框
        Map<String, String> statParams = new HashMap<String, String>();
        statParams.put("origin", fromType + "");
        RDM.stat("event_Z49", statParams, ReaderApplication.getApplicationImp());
        if (TextUtils.isEmpty(commentId)) {
            Logger.e(ParaCommentReplyActivityOld.class.getSimpleName(), "fillData: commentId is null or empty");
            getHandler().sendEmptyMessage(108);
            return;
        }
        loadComments();
    }

    // 第一次进入评论回复界面加载数据入口
    protected void loadComments() {
        // The first load always anchors on the id from the intent; direction 0 means "no gap to
        // fill".
        requestDetail(initialCommentId, modeFirstPage, 0);
    }

    /**
     * Queues a detail request for cmtId and routes its outcome through handler messages. A
     * response with code 0 is parsed, resets the reply target to the note's author, shows the
     * content (109), and then posts 11 with cmtId and loadMode for onDataLoaded. A code of -1
     * shows the deleted state (107). Any other code, a JSON error or a connection error shows the
     * network error (108). The two branches differ only in the boolean passed to the task.
     */
    protected void requestDetail(final String cmtId, final int loadMode, final int direction) {
        // Stored before the commentId check, so a call that returns early still changes the mode
        // that refreshReplyList reads.
        this.loadMode = loadMode;
        if (TextUtils.isEmpty(commentId)) {
            return;
        }
        GetParaCommentDetailTask task;
        if (fromType == FROM_GOD_CENTER_IDEA_TAB || fromType == FROM_GOD_CENTER || fromType == FROM_MESSAGE_CENTER) {
            task = new GetParaCommentDetailTask(cmtId, topNoteId, true, loadMode, new ReaderJSONNetTaskListener() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task, String jsonResult, long reqTime) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        // The default of 1 makes a response without a "code" key count as a
                        // failure and go to message 108.
                        int isSuccess = jsonObject.optInt("code", 1);
                        if (isSuccess == 0) {
                            // After each successful load, new input replies to the note itself
                            // again: replyTargetId becomes the note id and the nickname fields are
                            // those of the note's author.
                            replyingToReply = false;
                            parseDetail(jsonObject, loadMode, direction);

                            if (noteDetail != null) {
                                replyTargetId = noteDetail.getNoteId();
                                replyToNickname = noteDetail.getUserNickname();
                                replyToAuthor = noteDetail.isUserAuthor();
                                // Authors are addressed by their author id and other users by
                                // their uid. Both arms are cast to Object so that String.valueOf
                                // receives the chosen value unchanged.
                                replyToUserId = String.valueOf(replyToAuthor ? (Object) noteDetail.getUserAuthorId() : (Object) Long.valueOf(noteDetail.getUserUid()));
                            }
                            // 109 is posted before 11, so the content layout is visible before
                            // onDataLoaded binds it and scrolls to the anchor.
                            getHandler().sendEmptyMessage(109);
                            // The requested id travels in obj so that onDataLoaded can find the
                            // matching row; arg1 carries the mode.
                            Message msg = getHandler().obtainMessage(11);
                            msg.obj = cmtId;
                            msg.arg1 = loadMode;
                            msg.sendToTarget();
                        } else if (isSuccess == -1) {
                            getHandler().sendEmptyMessage(107);
                        } else {
                            getHandler().sendEmptyMessage(108);
                        }
                    } catch (JSONException e) {
                        getHandler().sendEmptyMessage(108);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                    getHandler().sendEmptyMessage(108);
                }
            });
        } else {
            task = new GetParaCommentDetailTask(cmtId, topNoteId, false, loadMode, new ReaderJSONNetTaskListener() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task, String jsonResult, long reqTime) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        int isSuccess = jsonObject.optInt("code", 1);
                        if (isSuccess == 0) {
                            replyingToReply = false;
                            parseDetail(jsonObject, loadMode, direction);

                            if (noteDetail != null) {
                                replyTargetId = noteDetail.getNoteId();
                                replyToNickname = noteDetail.getUserNickname();
                                replyToAuthor = noteDetail.isUserAuthor();
                                replyToUserId = String.valueOf(replyToAuthor ? (Object) noteDetail.getUserAuthorId() : (Object) Long.valueOf(noteDetail.getUserUid()));
                            }
                            getHandler().sendEmptyMessage(109);
                            Message msg = getHandler().obtainMessage(11);
                            msg.obj = cmtId;
                            msg.arg1 = loadMode;
                            msg.sendToTarget();
                        } else if (isSuccess == -1) {
                            getHandler().sendEmptyMessage(107);
                        } else {
                            getHandler().sendEmptyMessage(108);
                        }
                    } catch (JSONException e) {
                        getHandler().sendEmptyMessage(108);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                    getHandler().sendEmptyMessage(108);
                }
            });
        }
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Runs on the handler after a successful load. It binds the header buttons, the header views
     * and the list, then shows or hides the input. A private note gets no input box. For a first
     * page or a refresh it also scrolls to the row whose id was requested.
     */
    protected void onDataLoaded(int loadMode, Object result) {
        // 初始化收藏按钮
        bindCollectButton();
        // 初始化“更多”按钮
        bindMoreButton();
        refreshAll();
        if (noteDetail != null && noteDetail.isNotePrivate()) {// 仅自己可见
            hideReplyInput();
        } else {// 展示输入框
            showReplyInput(false);
        }
        // anchorPos is an index into replyItems and is passed directly to setSelectionFromTop. For
        // example, with items [earlier-row, A, B] and B requested, the loop leaves anchorPos at 2.
        // If the same id appears twice, the last match wins.
        int anchorPos = -1;
        if (loadMode == modeFirstPage || loadMode == modeRefresh) {
            if (result instanceof String) {
                String replyId = (String) result;
                if (null != replyItems && replyItems.size() > 0) {
                    for (int i = 0, size = replyItems.size(); i < size; i++) {
                        String itemPid = replyItems.get(i).getParaCmtId();
                        if (replyId.equals(itemPid)) {
                            anchorPos = i;
                        }
                    }
                    // On a first page whose list lacks the requested reply, the list is positioned
                    // at 1. A refresh that does not find the id does not scroll at all.
                    if (loadMode == modeFirstPage && anchorPos == -1) {
                        anchorPos = 1;//当前锚定的那个回复没出现在接口返回列表中，anchorPos至少从1开始算起
                    }
                }
                // The range is checked against the list view's adapter count, not against
                // replyItems.
                if (anchorPos >= 0 && anchorPos < replyListView.getAdapter().getCount()) {
                    final int pos = anchorPos;

                    // Delayed by 100 ms so that the list has laid out the newly notified data
                    // before it is positioned 100 px below the top.
                    replyListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            replyListView.setSelectionFromTop(pos, 100);
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * Rebuilds noteDetail from a successful response and merges the page's replies into replyItems
     * according to loadMode. When the page has no replies, replyItems is left untouched, and the
     * new noteDetail is not given a reply list. When direction is anything other than 0 or 2 under
     * modeLoadPrev, the page is dropped. The method also refreshes the image limit and the ban
     * state.
     */
    protected void parseDetail(JSONObject data, int loadMode, int direction) {
        if (null == data) return;
        nextCursor = data.optString("nextCursor");
        noteDetail = new CommentDetail();
        // "cmr" equal to 1 marks the viewer as a manager, which showMoreMenu reads through
        // isManager(). "permissions" is the authority bit set tested through
        // FansAuthorityMenuHandle.hasAuthority.
        int cmr = data.optInt("cmr");
        noteDetail.setIsManager(cmr == 1);
        noteDetail.setAuthority(data.optLong("permissions"));
        noteDetail.setIsShowChapter(data.optInt("isShowChapter"));
        // Kept in fields as well as in noteDetail, because addReplyItem reads the raw next-page
        // flag after later loads.
        hasNextPageFlag = data.optInt("isHaveNext");
        hasPrevPageFlag = data.optInt("isHavePre");
        noteDetail.setIsHaveNext(hasNextPageFlag);
        noteDetail.setIsHavePre(hasPrevPageFlag);
        noteDetail.setTotalReply(data.optInt("totalReply"));
        JSONObject noteInfoObject = data.optJSONObject("noteInfo");
        if (null != noteInfoObject) {
            CommentDetail.NoteInfo noteInfo = new CommentDetail.NoteInfo();
            JSONObject noteObject = noteInfoObject.optJSONObject("note");
            CommentDetail.NoteBrief noteBrief = parseNote(noteObject);
            if (null != noteBrief) {
                noteInfo.setNote(noteBrief);
                // Every successful load re-queries the book's author. The answer arrives
                // asynchronously and goes into noteAuthor.
                loadBookAuthor(String.valueOf(noteBrief.getBookId()));
            }
            JSONObject userObject = noteInfoObject.optJSONObject("user");
            CommentDetail.User user = parseUser(userObject);
            if (null != user)
                noteInfo.setUser(user);
            noteDetail.setNoteInfo(noteInfo);
        }
        JSONArray replyObject = data.optJSONArray("replyList");
        if (null != replyObject && replyObject.length() > 0) {
            List<CommentDetail.ReplyItem> tempItemList = new ArrayList<CommentDetail.ReplyItem>();
            for (int i = 0; i < replyObject.length(); i++) {
                JSONObject item = replyObject.optJSONObject(i);
                CommentDetail.ReplyItem replyItem = new CommentDetail.ReplyItem();
                replyItem.setParaCmtId(item.optString("paraCmtId"));
                replyItem.setIsVisitor(item.optInt("isVisitor") == 1);
                replyItem.setAgreeCount(item.optInt("agree"));
                replyItem.setAgreeStr(item.optString("agreeStr"));
                replyItem.setCreateTime(item.optLong("createTime"));
                replyItem.setCreateTimeStr(item.optString("createTimeStr"));
                replyItem.setIsAgree(item.optInt("isAgree"));
                replyItem.setNoteLevel(item.optInt("noteLevel"));
                replyItem.setOriginalContent(item.optString("originalContent"));
                // Every parsed reply is a real row (status 0); only the merge steps below create
                // placeholder rows.
                replyItem.setStatus(0);
                replyItem.setIndex(item.optInt("index"));
                replyItem.setOriginalPicInfos(PicInfo.parseArr(item.optJSONArray("originalImages")));
                //原评论作者
                JSONObject itemUserObject = item.optJSONObject("originalUser");
                CommentDetail.User itemUser = parseUser(itemUserObject);
                if (null != itemUser)
                    replyItem.setOriginalUser(itemUser);
                replyItem.setReplyCount(item.optInt("replyCount"));
                replyItem.setReplyCountStr(item.optString("replyCountStr"));
                replyItem.setReplyOriginalContent(item.optString("replyOriginalContent"));
                replyItem.setReplyOriginalPicInfos(PicInfo.parseArr(item.optJSONArray("replyOriginalImages")));
                //用户回复的原评论
                JSONObject replyOriginalUserObject = item.optJSONObject("replyOriginalUser");
                CommentDetail.User replyOriginalUser = parseUser(replyOriginalUserObject);
                if (replyOriginalUser != null)
                    replyItem.setReplyOriginalUser(replyOriginalUser);
                //用户回复的想法
                JSONObject replyRepliedOriginalUserObject = item.optJSONObject("replyRepliedOriginalUser");
                CommentDetail.User replyRepliedOriginalUser = parseUser(replyRepliedOriginalUserObject);
                if (replyRepliedOriginalUser != null) {
                    replyItem.setReplyRepliedOriginalUser(replyRepliedOriginalUser);
                }
                tempItemList.add(replyItem);
            }
            if (tempItemList.size() > 0) {
                // A fresh first page or refresh replaces the whole list. When older replies exist,
                // an empty status-1 row is put at index 0, which getView renders as "查看更早的回复".
                if (loadMode == modeFirstPage || loadMode == modeRefresh) {// 加载最新一页
                    replyItems.clear();
                    if (noteDetail.getIsHavePre()) {// 有上一页数据
                        CommentDetail.ReplyItem prevItem = new CommentDetail.ReplyItem();
                        prevItem.setStatus(1);
                        tempItemList.add(0, prevItem);
                    }
                    replyItems = tempItemList;
                } else if (loadMode == modeLoadPrev) {
                    // Direction 0 comes from the footer's load-more on a normal last row, so the
                    // page is appended. Direction 2 comes from tapping a status-2 gap row.
                    if (direction == 0) {
                        replyItems.addAll(tempItemList);
                    } else if (direction == 2) {
                        //如果有"查看中间的回复"节点，新数据需要插在它的位置，先找到该节点
                        int index = 0;
                        // If no gap row exists, index stays 0 and the id that follows index 0 is
                        // used.
                        for (int i = 0; i < replyItems.size(); i++) {
                            CommentDetail.ReplyItem item = replyItems.get(i);
                            if (item.getStatus() == 2) {
                                index = i;
                                break;
                            }
                        }
                        //新数据可能与之前数据有部分重复，需要去掉重复部分
                        String curReplyId = replyItems.get(index + 1).getParaCmtId();
                        boolean hasFound = false;
                        for (int i = 0; i < tempItemList.size(); i++) {
                            CommentDetail.ReplyItem item = tempItemList.get(i);
                            if (curReplyId.equals(item.getParaCmtId())) {//在新的数据中找到了
                                hasFound = true;
                                break;
                            }
                        }
                        if (hasFound) {//新数据中有当前界面的数据，去掉重复部分，只插入新数据
                            List<CommentDetail.ReplyItem> tempList = new ArrayList<CommentDetail.ReplyItem>();
                            for (int i = 0; i < index; i++) {
                                tempList.add(replyItems.get(i));
                            }
                            tempList.addAll(tempItemList);
                            replyItems = tempList;
                        } else {//新数据中没有当前界面数据，直接插入
                            replyItems.addAll(index, tempItemList);
                        }
                    }
                } else if (loadMode == modeLoadNext) {
                    // Removes the status-1 row at index 0 that triggered this load, puts the older
                    // page in front, and re-adds the row if still older replies exist. Example:
                    // [P, A, B] with page [Y, Z] and isHavePre 0 becomes [Y, Z, A, B]. No
                    // duplicate check is done in this mode.
                    replyItems.remove(0);
                    replyItems.addAll(0, tempItemList);
                    if (noteDetail.getIsHavePre()) {//有上一页数据
                        CommentDetail.ReplyItem prevItem = new CommentDetail.ReplyItem();
                        prevItem.setStatus(1);
                        replyItems.add(0, prevItem);
                    }
                }
                noteDetail.setReplyDetailList(replyItems);
            }
        }

        // Created once, from the book id of the first parsed response, and refreshed on every
        // parse. updateReplyHint hands it to the input box, and onDestroy unregisters it.
        if (imageLimitHandler == null) {
            imageLimitHandler = new ImageLimitHandler(noteDetail.getNoteBid() + "");
        }
        imageLimitHandler.refreshImageLimit();

        // The ban state changes only when the response carries "blackUser"; without it, the
        // previous values stay.
        JSONObject blackUser = data.optJSONObject("blackUser");
        if (blackUser != null) {
            isBlackUser = blackUser.optBoolean("isBlack", false);
            blackExpireTime = blackUser.optLong("expireTime");
        }
    }

    /**
     * Maps the "note" object field by field. Missing keys become 0, "" or false through the opt*
     * defaults, and a null object returns null so that the note info has no note.
     */
    protected CommentDetail.NoteBrief parseNote(JSONObject note_item) {
        if (null == note_item)
            return null;
        CommentDetail.NoteBrief noteBrief = new CommentDetail.NoteBrief();
        noteBrief.setAgree(note_item.optInt("agree"));
        noteBrief.setAgreeStr(note_item.optString("agreeStr"));
        noteBrief.setBid(note_item.optLong("bid"));
        noteBrief.setBookName(note_item.optString("bookName"));
        noteBrief.setBookType(note_item.optInt("bookType"));
        noteBrief.setCid(note_item.optLong("cid"));
        noteBrief.setCreateTime(note_item.optLong("createTime"));
        noteBrief.setCreateTimeStr(note_item.optString("createTimeStr"));
        noteBrief.setEndOffset(note_item.optInt("endOffset"));
        noteBrief.setId(note_item.optString("id"));
        noteBrief.setIsAgree(note_item.optInt("isAgree"));
        noteBrief.setLineContent(note_item.optString("lineContent"));
        noteBrief.setLineId(note_item.optString("lineId"));
        noteBrief.setNoteContent(note_item.optString("noteContent"));
        noteBrief.setParagraphOffset(note_item.optInt("paragraphOffset"));
        noteBrief.setPub(note_item.optInt("pub"));
        noteBrief.setReplyCount(note_item.optInt("replyCount"));
        noteBrief.setReplyCountStr(note_item.optString("replyCountStr"));
        noteBrief.setStartOffset(note_item.optInt("startOffset"));
        noteBrief.setStartUuid(note_item.optLong("startUuid"));
        noteBrief.setUid(note_item.optLong("uid"));
        noteBrief.setUuid(note_item.optLong("uuid"));
        noteBrief.setUuidName(note_item.optString("uuidName"));
        noteBrief.setIsVisitor(note_item.optInt("isVisitor") == 1);
        noteBrief.setPicInfos(PicInfo.parseArr(note_item.optJSONArray("images")));
        return noteBrief;
    }

    /**
     * Maps a user object the same way. A null object returns null and callers then skip the
     * setter, so a row may have no original or replied user.
     */
    protected CommentDetail.User parseUser(JSONObject user_item) {
        if (null == user_item)
            return null;
        CommentDetail.User user = new CommentDetail.User();
        user.setActivelevel(user_item.optInt("activelevel"));
        user.setActivename(user_item.optString("activename"));
        user.setAdmin(user_item.optInt("admin"));
        user.setCenterAuthorId(user_item.optString("centerAuthorId"));
        user.setFanslevel(user_item.optInt("fanslevel"));
        user.setFansname(user_item.optString("fansname"));
        user.setIcon(user_item.optString("icon"));
        user.setIsauthor(user_item.optInt("isauthor"));
        user.setNickname(user_item.optString("nickname"));
        user.setUid(user_item.optLong("uid"));
        user.setIsBanned(user_item.optInt("isBanned"));
        return user;
    }

    // 刷新list
    protected void refreshReplyList() {
        // The adapter keeps its own copy, so changes to replyItems appear only after this call.
        // The footer state is chosen in priority order: private note, empty list, no next page,
        // and otherwise "load more", except on the first page, which keeps the state set in
        // initViews. noteDetail must already be non-null here.
        if (replyItems != null) {
            adapter.setItems(replyItems);

            adapter.notifyDataSetChanged();
            if (noteDetail.isNotePrivate()) {
                replyListView.showPrivateState();
            } else if (replyItems.size() == 0) {
                replyListView.showEmptyState();
            } else {
                if (!noteDetail.getIsHaveNext()) {
                    replyListView.showNoMoreState();
                } else {
                    if (loadMode != modeFirstPage)
                        replyListView.showLoadMoreState();
                }
            }
        }
    }

    // 刷新所有
    protected void refreshAll() {
        // Runs after a load and after an edit (message 202). It does nothing until a detail has
        // been parsed.
        if (noteDetail == null) {
            return;
        }

        // 刷新评论和回复
        bindDetailViews();
        // 刷新列表
        refreshReplyList();
    }

    /**
     * Fills the list header from noteDetail: author avatar and name with their badges, like or
     * private state, time, content, quoted line, book, reply count and the first note picture. It
     * also installs the header's click listeners. The badge order follows showMarkStates: admin,
     * active level, fans level. The author badge, when present, hides the other three.
     */
    protected void bindDetailViews() {
        if (noteDetail != null) {
            boolean isAdmin = noteDetail.isUserAdmin();
            boolean isAuthor = noteDetail.isUserAuthor();
            // A fans level of 0 still shows the fans badge (>= 0), while the active badge needs a
            // level above 0. Example: not admin, active level 2, fans level 0: the active badge
            // gets the 6 dp left margin as the first one shown, and the fans badge gets 4 dp.
            boolean[] showMarkStates = new boolean[]{
                    isAdmin,
                    noteDetail.getUserActivelevel() > 0,
                    noteDetail.getUserFanslevel() >= 0};
            View[] marks = new View[]{adminMarkView, actLevelMarkView, fansLevelMarkView};
            bindAvatar(avatarView, noteDetail.getUserIcon(), userClickCallback);
            authorNameView.setText(noteDetail.getUserNickname());
            authorNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noteDetail.isUserAuthor()) {
                        userClickCallback.onUserClick(String.valueOf(noteDetail.getUserAuthorId()), true);
                    } else {
                        userClickCallback.onUserClick(String.valueOf(noteDetail.getUserUid()), false);
                    }
                    EventTrackAgent.onClick(v);
                }
            });
            if (isAuthor) {// 作者标记优先级第一
                authorMarkView.setVisibility(View.VISIBLE);
                authorMarkView.setImageResource(R.drawable.b6y);
                for (int i = 0; i < marks.length; i++) {
                    marks[i].setVisibility(View.GONE);
                }
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) authorMarkView.getLayoutParams();
                lp.setMargins(YWCommonUtil.dpToPx(6f), lp.topMargin, lp.rightMargin, lp.bottomMargin);
                authorMarkView.setLayoutParams(lp);
            } else {
                int showedCount = 0;
                for (int i = 0; i < 3 && i < marks.length; i++) {
                    if (showMarkStates[i] && showedCount < 4) {
                        marks[i].setVisibility(View.VISIBLE);
                        if (marks[i] == actLevelMarkView) {
                            actLevelMarkView.setImageResource(Utility.getActiveLevelIcon(noteDetail.getUserActivelevel()));
                        } else if (marks[i] == fansLevelMarkView) {
                            fansLevelMarkView.setImageResource(Utility.getFansLevelIcon(noteDetail.getUserFanslevel()));
                        }
                        if (showedCount == 0) {
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) marks[i].getLayoutParams();
                            lp.setMargins(YWCommonUtil.dpToPx(6f), lp.topMargin, lp.rightMargin, lp.bottomMargin);
                            marks[i].setLayoutParams(lp);
                        } else {
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) marks[i].getLayoutParams();
                            lp.setMargins(YWCommonUtil.dpToPx(4f), lp.topMargin, lp.rightMargin, lp.bottomMargin);
                            marks[i].setLayoutParams(lp);
                        }
                        showedCount++;
                    } else {
                        marks[i].setVisibility(View.GONE);
                    }
                }
                authorMarkView.setVisibility(View.GONE);
            }

            // 点赞 || 仅自己可见
            if (noteDetail.isNotePrivate()) {
                privateNoteLayout.setVisibility(View.VISIBLE);
                agreeLayout.setVisibility(View.GONE);
            } else {
                privateNoteLayout.setVisibility(View.GONE);
                agreeLayout.setVisibility(View.VISIBLE);
                // A count of 0 shows empty text instead of "0"; the icon and the selected state
                // follow the agreed flag.
                agreeCountView.setText(noteDetail.getNoteAgreeCount() > 0 ? CountFormatter.format((long) noteDetail.getNoteAgreeCount()) : "");
                agreeCountView.setSelected(noteDetail.isNoteAgreed());
                agreeIcon.setImageResource(noteDetail.isNoteAgreed() ? R.drawable.b9c : R.drawable.b9b);
            }
            timeView.setText(Utility.formatTime(noteDetail.getNoteCreateTime()));
            contentView.setOnTouchListener(ReplyUtil.createTouchListener());
            if (TextUtils.isEmpty(noteDetail.getNoteCommentContent())) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(EmotionParser.parse(ReaderApplication.getApplicationImp(), noteDetail.getNoteCommentContent(), contentView.getTextSize()));
            }

            originalContentView.setOnTouchListener(ReplyUtil.createTouchListener());
            originalContentView.setText("     " + noteDetail.getNoteLineContent());
            bookNameView.setText(noteDetail.getNoteBookName());
            chapterNameView.setText(noteDetail.getNoteChapterName());
            YWImageLoader.loadImage(bookIconView, Utility.getCoverUrl(noteDetail.getNoteBid()), YWImageOptionUtil.getInstance().bookStoreCoverConfig());
            allReplyView.setVisibility(noteDetail.isNotePrivate() ? View.GONE : View.VISIBLE);
            // When the total is 0 only the title is set, so the subtitle keeps whatever text it
            // had before.
            if (noteDetail.getTotalReply() > 0) {
                allReplyTitleView.setText("全部回复");
                allReplySubtitleView.setText("" + noteDetail.getTotalReply());
                totalReplyCount = noteDetail.getTotalReply();
            } else {
                allReplyTitleView.setText("全部回复");
                totalReplyCount = 0;
            }
            // Posts message 100; the handler then decides between the "already liked" animation
            // and a like request.
            agreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHandler().sendEmptyMessage(100);
                    EventTrackAgent.onClick(v);
                }
            });
            originalContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When opened from the reading page, closing this screen returns to the
                    // reader. Otherwise the reader is opened at the note's position, after a login
                    // if needed.
                    if (fromReadPage) {
                        finish();
                    } else if (!LoginManager.isLoggedIn()) {
                        LoginCallback callback = new LoginCallback() {
                            @Override
                            public void onLoginResult(int type) {
                                if (type == 1) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            openNoteDetail();
                                        }
                                    });
                                }
                            }
                        };
                        setLoginNextTask(callback);
                        startLogin();
                    } else {
                        openNoteDetail();
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
        // Only the first picture of the note is shown, and tapping it opens a preview. Without
        // pictures the image view is hidden.
        CommentDetail.NoteBrief noteInfo = noteDetail.getNote();
        boolean isHasPicInfoVisiable = false;
        List<PicInfo> picList;
        if (noteInfo != null && (picList = noteInfo.getPicInfos()) != null && picList.size() > 0) {
            isHasPicInfoVisiable = true;
            PicInfo info = picList.get(0);
            loadingImage.loadUrl(info.url);
            loadingImage.setActivity(this);
            loadingImage.setTipsRT(info.getStateTxt());
            loadingImage.enablePreview(this);
        }
        if (isHasPicInfoVisiable) {
            loadingImage.setVisibility(View.VISIBLE);
        } else {
            loadingImage.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the reader at the note's book id and chapter id, the latter cast to int, and at its
     * start offset.
     */
    protected void openNoteDetail() {
        if (noteDetail != null) {
            int book_type = noteDetail.getNoteBookType();
            int isShowChapter = noteDetail.getIsShowChapter();
            if (book_type == 2) {
                isShowChapter = 0;
            }
            RDM.stat("event_Z658", null, ReaderApplication.getApplicationImp());
            JumpActivityUtil.openReaderPage(ParaCommentReplyActivityOld.this, String.valueOf(noteDetail.getNoteBid()),
                    (int) noteDetail.getNoteCid(), noteDetail.getNoteStartOffSet(), null);
        }
    }

    /* 收藏按钮*/
    protected void bindCollectButton() {
        // The share snapshot is built at tap time from the current noteDetail. The share type is 2
        // when the note has comment text and 1 otherwise. noteAuthor is filled asynchronously by
        // loadBookAuthor, so a very early tap can carry no author.
        if (noteDetail == null) {
            return;
        }
        headerCollectIcon.setVisibility(View.VISIBLE);
        headerCollectIcon.setImageResource(R.drawable.bb9);
        headerCollectIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RDM.stat("event_Z46", null, ReaderApplication.getApplicationImp());
                Note noteData = new Note();
                noteData.setBookName(noteDetail.getNoteBookName());
                noteData.setBookId(noteDetail.getNoteBid());
                noteData.setQuote(noteDetail.getNoteLineContent());
                noteData.setComment(noteDetail.getNoteCommentContent());
                noteData.setPublishTime(noteDetail.getNoteCreateTime());
                noteData.setAuthor(noteAuthor);
                noteData.setUserNickname(noteDetail.getUserNickname());
                noteData.setAvatarUrl(noteDetail.getUserIcon());
                noteData.setSource(noteDetail.getNoteChapterName());
                int type = noteData.getComment().length() > 0 ? 2 : 1;
                new ShareStyleSelectDialog(ParaCommentReplyActivityOld.this, noteData, type, null).show();
                EventTrackAgent.onClick(v);
            }
        });
    }

    /* 更多按钮 */
    protected void bindMoreButton() {
        // Looks the icon up again, then gates the "more" menu behind login. Position -1 makes
        // showMoreMenu target the note itself rather than a reply.
        headerRightIcon = (ImageView) findViewById(R.id.profile_header_right_image);
        headerRightIcon.setVisibility(View.VISIBLE);
        headerRightIcon.setImageResource(R.drawable.yq);
        headerRightIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RDM.stat("event_Z47", null, ReaderApplication.getApplicationImp());
                if (!LoginManager.isLoggedIn()) {
                    setLoginNextTask(new LoginCallback() {
                        @Override
                        public void onLoginResult(int type) {
                            if (type == 1) {
                                showMoreMenu(-1);
                            }
                        }
                    });
                    startLogin();
                } else {
                    showMoreMenu(-1);
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    // 初始化基本views
    protected void initViews() {
        ((TextView) rootLayout.findViewById(R.id.profile_header_title)).setText("想法");
        // Looks up the views and wires the input box, the list footer, load-more, the adapter and
        // pull-to-refresh. initHeaderView runs before setAdapter.
        contentLayout = (RelativeLayout) findViewById(R.id.ll_content);
        loadingView = findViewById(R.id.loading_layout);
        failedView = (EmptyView) findViewById(R.id.loading_failed_layout);
        // This tap-to-retry action reruns loadData. showDeletedState removes it, and nothing in
        // this screen installs it again.
        failedView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadData();
                EventTrackAgent.onClick(v);
            }
        });
        headerCollectIcon = (ImageView) findViewById(R.id.profile_header_right_collect);
        headerRightIcon = (ImageView) findViewById(R.id.profile_header_right_image);
        replyListView = (SwipeMenuListView) findViewById(R.id.lv_para_comment_and_reply);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.rl_para_comment_and_reply);
        replyMaskLayout = (LinearLayout) findViewById(R.id.ll_mask);
        replyMaskLayout.setVisibility(View.INVISIBLE);
        replyView = (ReplyViewWrapper) findViewById(R.id.rv_reply);
        replyView.setDialogPageId("ideapage");
        replyView.setParentLayout(rootLayout);
        replyView.setMask(replyMaskLayout);
        replyView.setOnEditTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RDM.stat("event_Z45", null, ReaderApplication.getApplicationImp());
                EventTrackAgent.onClick(v);
            }
        });
        replyView.setAct(this);
        // isActive gates each attempt to use the input. When not logged in it starts the login,
        // resets the input and refuses. It also refuses when comments are blocked or the user is
        // banned, and Utility.checkBannedAndToast shows a toast in that case.
        replyView.setReplyActionListener(new ReplyViewWrapper.ReplyActionListener() {
            @Override
            public boolean isActive() {
                if (!LoginManager.isLoggedIn()) {
                    startLogin();
                    showReplyInput(false);
                    return false;
                }
                if (Utility.isCommentBlocked(ParaCommentReplyActivityOld.this))
                    return false;
                if (Utility.checkBannedAndToast(isBlackUser, blackExpireTime))
                    return false;

                return true;
            }

            @Override
            public void onReply(CharSequence content, List<ImageItem> images) {
                if (isSending)
                    return;
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(replyView.getWindowToken(), 0);
                final List<ImageItem> photoPaths = new ArrayList<>();
                if (null != images) {
                    photoPaths.addAll(images);
                }
                final String[] textArray = new String[2];
                textArray[0] = content.toString();
                final Message message = getHandler().obtainMessage();
                message.what = 102;
                message.obj = textArray;
                if (photoPaths.size() > 0) {
                    UploadCommentPicTask task = new UploadCommentPicTask(photoPaths, replyTargetId, new UploadCommentPicTask.UploadImgCallback() {
                        @Override
                        public void onSuccess(String picInfo) {
                            // The message is forwarded only when the JSON array built from the
                            // image list has the same length as the list; every other outcome of
                            // the upload posts 104, a generic error toast.
                            if (new JSONArray(photoPaths).length() == photoPaths.size()) {
                                textArray[1] = picInfo;
                                getHandler().sendMessage(message);
                            } else {
                                getHandler().sendEmptyMessage(104);
                            }
                        }

                        @Override
                        public void onFailed(Exception e) {
                            getHandler().sendEmptyMessage(104);
                        }
                    });
                    ReaderTaskHandler.getInstance().addTask(task);
                } else {
                    getHandler().sendMessage(message);
                }
            }
        });
        // 返回
        ((ImageView) findViewById(R.id.profile_header_left_back)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
                EventTrackAgent.onClick(v);
            }
        });
        initHeaderView();
        footer = new ParaCommentFooter(this);
        replyListView.setXListFooter(footer);
        replyListView.setPullLoadEnable(true);
        replyListView.setPullRefreshEnable(true);
        replyListView.showLoadMoreState();
        // Load-more continues from the last row. Its id is the cursor and its status is the
        // direction, so a normal last row (status 0) appends under modeLoadPrev. When the list is
        // empty, nothing is requested.
        replyListView.setXListViewListener(new XListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (replyItems.size() > 0) {//加载下一页评论
                    int count = replyItems.size();
                    CommentDetail.ReplyItem lastItem = replyItems.get(count - 1);
                    if (null != lastItem) {
                        String lastPid = lastItem.getParaCmtId();
                        requestDetail(lastPid, ParaCommentReplyActivityOld.this.modeLoadPrev, lastItem.getStatus());
                    }
                }
            }
        });
        // List view adapter
        adapter = new ReplyAdapter();
        replyListView.setAdapter(adapter);
        // pull down to refresh
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always returns to the id from the intent and replaces the list.
                requestDetail(initialCommentId, modeRefresh, 0);
            }
        });
    }

    // List view header
    protected void initHeaderView() {
        // Inflated against replyListView for its layout params, but not attached until
        // addHeaderView.
        headerView = (LinearLayout) LayoutInflater.from(this).inflate(getHeaderLayoutId(), replyListView, false);
        avatarView = (UserCircleImageView) headerView.findViewById(R.id.iv_para_comment_author_avatar);
        authorNameView = (TextView) headerView.findViewById(R.id.tv_para_comment_author_name);
        LinearLayout userMarkContainer = (LinearLayout) headerView.findViewById(R.id.ll_user_mark);
        authorMarkView = (ImageView) userMarkContainer.findViewById(R.id.iv_author_mark);
        actLevelMarkView = (ImageView) userMarkContainer.findViewById(R.id.iv_act_level_mark);
        fansLevelMarkView = (ImageView) userMarkContainer.findViewById(R.id.iv_fans_level_mark);
        adminMarkView = (ImageView) userMarkContainer.findViewById(R.id.iv_admin_mark);
        // These three like views are looked up in the activity layout, not in the inflated header.
        agreeLayout = (LinearLayout) findViewById(R.id.ll_agree);
        agreeCountView = (TextView) findViewById(R.id.tv_agree_count);
        agreeIcon = (ImageView) findViewById(R.id.iv_agree_icon);
        contentView = (TextView) headerView.findViewById(R.id.tv_para_comment_content);
        timeView = (TextView) headerView.findViewById(R.id.tvReplyTime);
        privateNoteLayout = (LinearLayout) headerView.findViewById(R.id.ll_private_note);
        originalContentView = (TextView) headerView.findViewById(R.id.tv_para_comment_original_content);
        bookIconView = (QRImageView) headerView.findViewById(R.id.iv_para_comment_book_icon);
        bookNameView = (TextView) headerView.findViewById(R.id.tv_para_comment_book_name);
        chapterNameView = (TextView) headerView.findViewById(R.id.tv_para_comment_author);
        allReplyView = headerView.findViewById(R.id.tv_para_comment_all_reply);
        allReplyTitleView = (TextView) headerView.findViewById(R.id.tv_para_comment_all_reply_title);
        allReplySubtitleView = (TextView) headerView.findViewById(R.id.tv_para_comment_all_reply_subtitle);
        originalContentLayout = (LinearLayout) headerView.findViewById(R.id.ll_para_comment_original_content);
        bookLayout = (RelativeLayout) headerView.findViewById(R.id.rl_comment_book_layout);
        // Added before setAdapter is called in initViews; older Android versions require list
        // headers to be added before the adapter is set.
        replyListView.addHeaderView(headerView, null, true);
        loadingImage = (LoadStateImageView) headerView.findViewById(R.id.paragraph_loading_pic);
        setHeaderBackgrounds();
    }

    private void setHeaderBackgrounds() {
        headerView.findViewById(R.id.xx_para_comment_quote_container).setBackground(createCardBackground());
        bookLayout.setBackground(createCardBackground());
    }

    /**
     * Builds a new drawable on each call, so the quote card and the book card do not share
     * drawable state. The shape has 8 dp corners and a gray fill at 40% alpha.
     */
    private GradientDrawable createCardBackground() {
        return new ColorDrawableUtils.ShapeDrawableBuilder()
                    .setCornerRadius(YWCommonUtil.dpToPx(8.0f))
                    .setSolidColor(ColorDrawableUtils.applyAlpha(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray100), 0.4f))
                    .build();
    }

    /**
     * Makes the input box visible, clears it and refreshes its hint. With autoPopup the soft
     * keyboard is requested after 300 ms. After 500 ms the list scrolls by replyBottomY minus the
     * box's top Y: for a row ending at 1400 px and a box at 1100 px it scrolls by 300 px, so that
     * row ends up just above the input.
     */
    protected void showReplyInput(boolean autoPopup) {
        if (null == replyView) {
            return;
        }
        replyView.setVisibility(View.VISIBLE);
        replyView.setText("");
        updateReplyHint();
        if (autoPopup) {
            replyView.getInputFocus();
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(getCurrentFocus(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] outLocation = new int[2];
                    replyView.getLocationInWindow(outLocation);//获取对于窗口的坐标
                    int replyY = outLocation[1];//Y坐标
                    int dis = replyBottomY - replyY;
                    replyListView.smoothScrollBy(dis, 300);
                }
            }, 500);
        }
    }

    /**
     * The hint names the person being replied to, for example "回复Alice：". While replyToNickname is
     * null the existing hint stays. The image limit handler may still be null before the first
     * parse.
     */
    protected void updateReplyHint() {
        if (Build.VERSION.SDK_INT >= 21) {
            replyView.setParentLayout(rootLayout);
        }
        if (replyToNickname != null) {
            replyView.setText("");
            replyView.setHint("回复" + replyToNickname + "：");
        }
        replyView.setImageLimitHandler(imageLimitHandler);
    }

    /**
     * Sends the reply to replyTargetId, with bid -1 when no detail is loaded. On code 0 it
     * rebuilds the reply from "noteReply" and posts 103, which adds the row. Another code posts 12
     * with the server's "msg" as a toast. A JSON error posts 104 and a connection error 105. Both
     * callbacks clear isSending.
     */
    protected void sendReply(final String content, final String imgs) {
        synchronized (lock) {
            Logger.i(ParaCommentReplyActivityOld.class.getSimpleName(), "sendReplyOnMainThread: replyTo: id = " + replyTargetId + ", name = " + replyToNickname + ", content = " + content);
            isSending = true;
            long bid = -1;
            if (noteDetail != null) {
                bid = noteDetail.getNoteBid();
            }
            ParaCommentSecondPageReplyTask task = new ParaCommentSecondPageReplyTask(replyTargetId, content,
                    new ReaderJSONNetTaskListener() {
                        @Override
                        public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String jsonResult, long reqTime) {
                            isSending = false;
                            try {
                                JSONObject jsonObject = new JSONObject(jsonResult);
                                int code = jsonObject.optInt("code");
                                String errMessage = jsonObject.optString("msg");
                                if (code == 0) {
                                    hasEdited = true;
                                    JSONObject item = jsonObject.optJSONObject("noteReply");
                                    if (item != null) {
                                        CommentDetail.ReplyItem replyItem = new CommentDetail.ReplyItem();
                                        replyItem.setParaCmtId(item.optString("paraCmtId"));
                                        replyItem.setAgreed(item.optInt("agree"));
                                        replyItem.setIsVisitor(item.optInt("isVisiter") == 1);
                                        replyItem.setAgreeStr(item.optString("agreeStr"));
                                        replyItem.setCreateTime(item.optLong("createTime"));
                                        replyItem.setCreateTimeStr(item.optString("createTimeStr"));
                                        replyItem.setIsAgree(item.optInt("isAgree"));
                                        replyItem.setNoteLevel(item.optInt("noteLevel"));
                                        replyItem.setOriginalContent(item.optString("originalContent"));
                                        replyItem.setOriginalPicInfos(PicInfo.parseArr(item.optJSONArray("originalImages")));
                                        replyItem.setStatus(0);
                                        JSONObject op = item.optJSONObject("originalUser");
                                        CommentDetail.User originUser = parseUser(op);
                                        if (originUser != null) {
                                            replyItem.setOriginalUser(originUser);
                                        }
                                        replyItem.setReplyCount(item.optInt("replyCount"));
                                        replyItem.setReplyCountStr(item.optString("replyCountStr"));
                                        replyItem.setReplyOriginalContent(item.optString("replyOriginalContent"));
                                        replyItem.setReplyOriginalPicInfos(PicInfo.parseArr(item.optJSONArray("replyOriginalImages")));
                                        op = item.optJSONObject("replyOriginalUser");
                                        CommentDetail.User replyOriginalUser = parseUser(op);
                                        if (replyOriginalUser != null) {
                                            replyItem.setReplyOriginalUser(replyOriginalUser);
                                        }
                                        op = item.optJSONObject("replyRepliedOriginalUser");
                                        CommentDetail.User replyRepliedUser = parseUser(op);
                                        if (replyRepliedUser != null) {
                                            replyItem.setReplyRepliedOriginalUser(replyRepliedUser);
                                        }
                                        // Counted only when the server returned the reply object;
                                        // a success without "noteReply" sets hasEdited but adds no
                                        // row.
                                        newReplyCount++;
                                        Message message = getHandler().obtainMessage();
                                        message.what = 103;
                                        message.obj = replyItem;
                                        getHandler().sendMessage(message);
                                    }
                                } else {
                                    Message message = getHandler().obtainMessage();
                                    message.what = 12;
                                    message.obj = errMessage;
                                    getHandler().sendMessage(message);
                                }
                            } catch (JSONException e) {
                                getHandler().sendEmptyMessage(104);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                            isSending = false;
                            getHandler().sendEmptyMessage(105);
                            e.printStackTrace();
                        }
                    });
            task.setBid(bid);
            task.setImgs(imgs);
            ReaderTaskHandler.getInstance().addTask(task);
        }
    }

    // 添加一个回复
    protected void addReplyItem(CommentDetail.ReplyItem replyItem) {
        // The new reply is appended after the loaded rows. If more pages exist after them
        // (hasNextPageFlag 1), a status-2 gap row is put in front of it. Example: [A, B] with more
        // pages becomes [A, B, gap, New], and tapping the gap loads the replies in between.
        List<CommentDetail.ReplyItem> itemList = new ArrayList<CommentDetail.ReplyItem>();
        if (hasNextPageFlag == 1) {
            CommentDetail.ReplyItem nextNode = new CommentDetail.ReplyItem();
            nextNode.setStatus(2);
            itemList.add(nextNode);
        }
        itemList.add(replyItem);
        replyItems.addAll(itemList);
        refreshReplyList();
        totalReplyCount++;
        allReplyTitleView.setText("全部回复");
        allReplySubtitleView.setText("" + totalReplyCount);
        EventManager.getInstance().notifyChanged();
    }

    // 移除一个回复
    protected void removeReplyItem(CommentDetail.ReplyItem replyItem) {
        // Removes the first equal item and lowers the counter. At zero or below, the subtitle is
        // cleared instead of showing a number.
        replyItems.remove(replyItem);
        refreshReplyList();
        totalReplyCount--;
        if (totalReplyCount > 0) {
            allReplyTitleView.setText("全部回复");
            allReplySubtitleView.setText("" + totalReplyCount);
        } else {
            allReplyTitleView.setText("全部回复");
            allReplySubtitleView.setText("");
        }
    }

    protected void hideReplyInput() {
        // Hides the keyboard only when the box was visible, then removes the box from the layout.
        if (replyView != null && replyView.getVisibility() == View.VISIBLE) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(replyView.getWindowToken(), 0);
            replyView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the avatar as a circle. The click listener always looks at noteDetail's author, and
     * does nothing unless the note's visitor flag is set. Rows pass a null listener, so only the
     * header avatar gets this listener.
     */
    protected void bindAvatar(ImageView imageView, String url, final ReplyTextHelper.UserClickListener listener) {
        YWImageLoader.loadImage(imageView, url, YWImageOptionUtil.getInstance().userIconCircleConfig());
        if (listener != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (noteDetail != null && noteDetail.getNoteIsVisitor()) {
                        if (noteDetail.isUserAuthor()) {
                            listener.onUserClick(String.valueOf(noteDetail.getUserAuthorId()), true);
                        } else {
                            listener.onUserClick(String.valueOf(noteDetail.getUserUid()), false);
                        }
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        }
    }

    /**
     * Every message runs on the handler's thread. Each case breaks and then falls through to the
     * super implementation. In 203 and 204, arg1 of -1 refers to the note's author; any other
     * value is an index into replyItems.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 11: {// 数据加载成功
                refreshLayout.setRefreshing(false);
                onDataLoaded(msg.arg1, msg.obj);
                break;
            }
            case 12: {
                ReaderToast.makeText(this, (String) msg.obj, 0).show();
                break;
            }
            case 100: {// 给想法点赞
                // An already-liked note only plays the animation with an "already liked" toast;
                // otherwise an optimistic like is sent. After a login the same check runs on the
                // handler.
                if (LoginManager.isLoggedIn()) {
                    if (noteDetail.isNoteAgreed()) {
                        playLikeAnimation(agreeIcon);
                    } else {
                        likeComment(noteDetail.getNoteId(), noteDetail, agreeCountView, agreeIcon, agreeLayout, headerView);
                    }
                } else {
                    LoginCallback callback = new LoginCallback() {
                        @Override
                        public void onLoginResult(int type) {
                            if (type == 1) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (noteDetail.isNoteAgreed()) {
                                            playLikeAnimation(agreeIcon);
                                        } else {
                                            likeComment(noteDetail.getNoteId(), noteDetail, agreeCountView, agreeIcon, agreeLayout, headerView);
                                        }
                                    }
                                });
                            }
                        }
                    };
                    setLoginNextTask(callback);
                    startLogin();
                }
                break;
            }
            case 500009: {// 收起键盘后延迟关闭
                // Posted by finish() 200 ms after hiding the keyboard. It calls the super
                // implementation directly so that the override does not delay again.
                super.finish();
                break;
            }
            case 102: {// 发送回复
                String[] contents = (String[]) msg.obj;
                // After a send the input is reset to the current target's hint. Empty text only
                // shows a toast.
                if (contents != null && !TextUtils.isEmpty(contents[0])) {
                    sendReply(contents[0], contents[1]);
                    showReplyInput(false);
                    break;
                }
                ReaderToast.makeText(this, "回复内容不能为空", 0).show();
                break;
            }
            case 103: {// 回复成功
                CommentDetail.ReplyItem replyItem = (CommentDetail.ReplyItem) msg.obj;
                // The result is set as soon as the reply succeeds, so the caller learns about it
                // even if the screen closes another way. The reply count passed back is the
                // running total for this visit.
                resultBundle = new Bundle();
                resultBundle.putString("operation_top_note_id", topNoteId);
                resultBundle.putInt("operation_comment_reply_count", newReplyCount);
                resultBundle.putSerializable("operation_comment_reply_item", replyItem);
                Intent intent = new Intent();
                intent.putExtra("operation_comment_action", "operation_comment_action_edit_reply");
                intent.putExtras(resultBundle);
                setResult(RESULT_OK, intent);

                ReaderToast.makeText(this, "回复成功", 0).show();
                if (replyItem != null) {
                    addReplyItem(replyItem);
                    updateReplyHint();
                }
                break;
            }
            case 104: {
                ReaderToast.makeText(this, "出错啦，请稍后重试", 0).show();
                break;
            }
            case 105: {
                ReaderToast.makeText(this, "网络异常，请稍后重试", 0).show();
                break;
            }
            case 106: {// 显示加载框
                showLoading();
                break;
            }
            case 107: {// 想法已删除
                refreshLayout.setRefreshing(false);
                showDeletedState();
                break;
            }
            case 108: {// 加载失败
                refreshLayout.setRefreshing(false);
                showNetworkError();
                break;
            }
            case 109: {// 显示内容
                showContent();
                break;
            }
            case 200: {
                finish();
                break;
            }
            case 201: {// 移除回复
                CommentDetail.ReplyItem replyItem1 = (CommentDetail.ReplyItem) msg.obj;
                if (replyItem1 != null) {
                    removeReplyItem(replyItem1);
                }
                break;
            }
            case 202: {// 编辑成功
                hasEdited = true;
                ReaderToast.makeText(this, "编辑成功", 0).show();
                refreshAll();
                break;
            }
            case 203: {// 禁言
                if (msg.arg1 == -1) {
                    CommentDetail.User user = noteDetail.getUser();
                    if (user != null) {
                        user.setIsBanned(1);
                    }
                } else {
                    CommentDetail.ReplyItem replyItem1 = replyItems.get(msg.arg1);
                    if (replyItem1 != null) {
                        replyItem1.getOriginalUser().setIsBanned(1);
                    }
                }
                break;
            }
            case 204: {// 解禁
                if (msg.arg1 == -1) {
                    CommentDetail.User user = noteDetail.getUser();
                    if (user != null) {
                        user.setIsBanned(0);
                    }
                } else {
                    CommentDetail.ReplyItem replyItem1 = replyItems.get(msg.arg1);
                    if (replyItem1 != null) {
                        replyItem1.getOriginalUser().setIsBanned(0);
                    }
                }
                break;
            }
            default:
                break;
        }
        return super.handleMessageImp(msg);
    }
    //***** 更多菜单  *****//

    protected void showMoreMenu(final int position) {
        // The menu is reused and cleared on each call. position is -1 for the note itself, or an
        // index into replyItems. A private note offers only edit (61) and delete (5). Public
        // content always starts with reply (62). The other entries depend on isManager, on the
        // visitor flag of the target and on the authority bits. Example: a manager, a flagged
        // target and authority with bits 5 and 60 gives reply, delete, report, then the ban entry.
        if (moreMenu == null) {
            moreMenu = new LinearBaseMenu(this);
        }
        moreMenu.clearItems();
        if (noteDetail == null) {
            return;
        }

        // The comment config timestamp is recorded whenever a menu is built for a loaded note.
        AppConfigTimestamp.Comment.record(this);
        long authority = noteDetail.getAuthority();

        if (noteDetail.isNotePrivate()) {
            moreMenu.addItem(61, FansAuthorityConstant.authorities.get(61).labels[0], null);
            moreMenu.addItem(5, FansAuthorityConstant.authorities.get(5).labels[0], null);
        } else {
            boolean isAdmin = noteDetail.isManager();
            boolean isHost = true;
            if (position == -1) {
                isHost = noteDetail.isNoteVisitor();
            } else if (position < replyItems.size()) {
                isHost = replyItems.get(position).isVisitor();
            }
            // 屏蔽权限以接口为准
            if (isAdmin) {
                if (isHost) {
                    moreMenu.addItem(62, FansAuthorityConstant.authorities.get(62).labels[0], null);
                    if (FansAuthorityMenuHandle.hasAuthority(authority, 5)) {
                        moreMenu.addItem(5, FansAuthorityConstant.authorities.get(5).labels[0], null);
                    } else {
                        moreMenu.addItem(60, FansAuthorityConstant.authorities.get(60).labels[0], null);
                    }
                    if (FansAuthorityMenuHandle.hasAuthority(authority, 5) && FansAuthorityMenuHandle.hasAuthority(authority, 60)) {
                        moreMenu.addItem(60, FansAuthorityConstant.authorities.get(60).labels[0], null);
                    }
                    int isBanned = 0;
                    if (position == -1) {
                        if (noteDetail.isUserBanned()) {
                            isBanned = 1;
                        }
                    } else {
                        CommentDetail.ReplyItem replyItem = replyItems.get(position);
                        if (replyItem != null) {
                            if (replyItem.isOriginalUserBanned()) {
                                isBanned = 1;
                            }
                        }
                    }
                    // The Bundle passed in is where the ban entry keeps its state; menu item 4
                    // reads it back through getAuthorityStatus.
                    FansAuthorityMenuHandle.addBanMenuItem(moreMenu, authority, isBanned, new Bundle());
                } else {
                    moreMenu.addItem(62, FansAuthorityConstant.authorities.get(62).labels[0], null);
                    moreMenu.addItem(5, FansAuthorityConstant.authorities.get(5).labels[0], null);
                }
            } else {
                if (isHost) {
                    moreMenu.addItem(62, FansAuthorityConstant.authorities.get(62).labels[0], null);
                    moreMenu.addItem(60, FansAuthorityConstant.authorities.get(60).labels[0], null);
                } else {
                    moreMenu.addItem(62, FansAuthorityConstant.authorities.get(62).labels[0], null);
                    moreMenu.addItem(5, FansAuthorityConstant.authorities.get(5).labels[0], null);
                }
            }
        }
        moreMenu.setOnLinearMenuListener(new LinearBaseMenu.OnLinearMenuListener() {
            @Override
            public boolean onMenuItemClick(int itemId, Bundle data) {
                switch (itemId) {
                    case 62: {// 回复
                        return prepareReply(position);
                    }
                    case 59: {// 分享
                        showNoteShareDialog(position);
                        return true;
                    }
                    case 61: {// 编辑
                        // Notes with a negative paragraph offset can only be edited from the
                        // reading page, so only an explanation dialog is shown. Other notes open
                        // the edit board, and only when the menu targets the note itself.
                        if (noteDetail.getNoteParagraphOffset() < 0) {
                            new AlertDialog.Builder(ParaCommentReplyActivityOld.this)
                                    .setIcon(R.drawable.am)
                                    .setTitle("请在阅读页重新编辑")
                                    .setMessage("因功能升级，旧版本中创建的笔记、高亮内容暂不支持在当前页面编辑")
                                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            EventTrackAgent.trackDialogButtonClick(dialog, which);
                                        }
                                    }).create().show();
                        } else {
                            if (position == -1) {
                                showReplyBoard();
                            }
                        }

                        return true;
                    }
                    case 5: {// 删除
                        if (position == -1) {
                            showDeleteDialog(noteDetail.getNoteId(), position);
                        } else {
                            showDeleteDialog(replyItems.get(position).getParaCmtId(), position);
                        }
                        return true;
                    }
                    case 60: {// 举报
                        reportTarget(position);
                        return true;
                    }
                    case 4: {// 禁言
                        long uid;
                        if (position == -1) {
                            uid = noteDetail.getUserUid();
                        } else {
                            uid = replyItems.get(position).getOriginalUserUid();
                        }
                        // A false status opens the duration menu for a new ban; a true status
                        // sends banUser(false), which lifts the ban without a duration.
                        if (!FansAuthorityMenuHandle.getAuthorityStatus(data)) {
                            showBanMenu(uid, position);
                        } else {
                            banUser(!FansAuthorityMenuHandle.getAuthorityStatus(data), uid, position);
                        }
                        return true;
                    }
                    default:
                        return false;
                }
            }
        });
        moreMenu.show();
    }

    /**
     * 准备回复一条评论
     */
    private boolean prepareReply(int position) {
        // Sets the reply target fields to the note (-1) or to the reply at position, then opens
        // the input with the keyboard. A blocked or banned user gets no input, but the menu click
        // is still reported as handled.
        if (position == -1) {
            replyTargetId = noteDetail.getNoteId();
            replyToNickname = noteDetail.getUserNickname();
            replyToAuthor = noteDetail.isUserAuthor();
            replyToUserId = String.valueOf(replyToAuthor ? (Object) noteDetail.getUserAuthorId() : (Object) Long.valueOf(noteDetail.getUserUid()));
            replyingToReply = false;
        } else {
            CommentDetail.ReplyItem replyItem = replyItems.get(position);
            if (replyItem != null) {
                replyTargetId = replyItem.getParaCmtId();
                if (replyItem.isOriginalUserAuthor()) {
                    replyToNickname = replyItem.getOriginalUserNickname();
                    replyToUserId = String.valueOf(replyItem.getOriginalUserAuthorId());
                    replyToAuthor = true;
                } else {
                    replyToNickname = replyItem.getOriginalUserNickname();
                    replyToUserId = String.valueOf(replyItem.getOriginalUserUid());
                    replyToAuthor = false;
                }
                replyingToReply = true;
            }
        }
        if (Utility.isCommentBlocked(ParaCommentReplyActivityOld.this)) {
            return true;
        } else if (Utility.checkBannedAndToast(isBlackUser, blackExpireTime)) {
            return true;
        }

        showReplyInput(true);
        replyView.performClick();
        return true;
    }

    protected void reportTarget(int position) {
        // The note is reported with type 190 and a reply with type 1190, both against the note's
        // book id.
        long bid = noteDetail.getNoteBid();
        if (position == -1) {
            openBookstoreLink(noteDetail.getNoteId(), bid, 190);
        } else {
            openBookstoreLink(replyItems.get(position).getParaCmtId(), bid, 1190);
        }
    }

    protected void showNoteShareDialog(int position) {
        // Shares the reply at position, so position must be a valid reply index and never -1.
        CommentDetail.ReplyItem replyItem = replyItems.get(position);
        Note info = new Note();
        info.setBookName(noteDetail.getNoteBookName());
        info.setAuthor(noteAuthor);
        info.setBookId(noteDetail.getNoteBid());
        info.setUserNickname(replyItem.getOriginalUserNickname());
        info.setAvatarUrl(replyItem.getOriginalUserIcon());
        info.setComment(replyItem.getOriginalContent());
        info.setPublishTime(replyItem.getCreateTime());
        new ShareStyleSelectDialog(this, info, 0, null).show();
    }

    protected void showReplyBoard() {
        // Opens the edit board prefilled with the quoted line and the current text. On send, the
        // anonymous choice is taken from any PrivateToolsBundle in the returned items, and pub is
        // sent as 1 when not anonymous. On code 0 the local note is updated and 202 re-binds the
        // views. Other codes show the server message (12).
        if (null == noteDetail)
            return;
        if (Utility.isCommentBlocked(ParaCommentReplyActivityOld.this)) {
            return;
        } else if (Utility.checkBannedAndToast(isBlackUser, blackExpireTime)) {
            return;
        }

        CommonReplyDialog.Builder builder = new CommonReplyDialog.Builder();
        builder.setLineText(noteDetail.getNoteLineContent());
        builder.setContent(noteDetail.getNoteCommentContent());
        builder.setToolBundles(new ArrayList<BaseExtToolsBundle>());
        builder.setSendListener(new ReplySendListener() {
            @Override
            public boolean onSend(final String text, List<BaseExtToolsBundle> items) {
                // A one-element array so the anonymous choice can be written from inside the
                // consumer's inner class.
                final boolean[] anonymous = {false};
                Iterators.forEach(items, new Iterators.Consumer<BaseExtToolsBundle>() {

                    @Override
                    public boolean accept(BaseExtToolsBundle item, int position) {
                        if (item instanceof PrivateToolsBundle) {
                            anonymous[0] = ((PrivateToolsBundle) item).isSelected();
                        }
                        return false;
                    }
                });
                NoteUpdateTask task = new NoteUpdateTask(noteDetail.getNoteId(), text, !anonymous[0] ? 1 : 0,
                        noteDetail.getNoteParagraphOffset(), new ReaderJSONNetTaskListener() {
                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String response, long reqTime) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code", 1);
                            String errMessage = jsonObject.optString("msg");
                            if (code == 0) {
                                // update ui
                                noteDetail.getNote().setNoteContent(text);
                                noteDetail.getNote().setPub(anonymous[0] ? 0 : 1);
                                getHandler().sendEmptyMessage(202);
                            } else {
                                Message message = getHandler().obtainMessage();
                                message.what = 12;
                                message.obj = errMessage;
                                getHandler().sendMessage(message);
                            }
                        } catch (JSONException e) {
                            getHandler().sendEmptyMessage(104);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                        getHandler().sendEmptyMessage(105);
                        e.printStackTrace();
                    }
                });
                ReaderTaskHandler.getInstance().addTask(task);
                return true;
            }

            @Override
            public void onCancel() {
            }
        });
        CommonReplyDialog dialog = builder.build(this);
        dialog.setStatistical(new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("pdid", "ideapage");
            }
        });
        dialog.show();
    }

    protected void banUser(final boolean state, final long userId, final int position) {
        setBanState(state, userId, position, -1);
    }

    /**
     * Sends a ban (state true) or an unban for the user in this book, with days as the ban length;
     * banUser passes -1. On code 0 it posts a toast and then 203 or 204 with position, so the
     * matching user object can be marked. All other outcomes post 104 or 105.
     */
    protected void setBanState(final boolean state, final long userId, final int position, int days) {
        CommentDetailSetBanCommentTask task = new CommentDetailSetBanCommentTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String response, long reqTime) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        if (state) {
                            Message message = getHandler().obtainMessage();
                            message.what = 12;
                            message.obj = "已禁言";
                            getHandler().sendMessage(message);

                            Message message1 = Message.obtain();
                            message1.what = 203;
                            message1.arg1 = position;
                            getHandler().sendMessage(message1);
                        } else {
                            Message message = getHandler().obtainMessage();
                            message.what = 12;
                            message.obj = "已解禁";
                            getHandler().sendMessage(message);

                            Message message1 = Message.obtain();
                            message1.what = 204;
                            message1.arg1 = position;
                            getHandler().sendMessage(message1);
                        }
                    } else {
                        getHandler().sendEmptyMessage(104);
                    }
                } catch (Exception e) {
                    getHandler().sendEmptyMessage(104);
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                getHandler().sendEmptyMessage(105);
                e.printStackTrace();
            }
        }, String.valueOf(userId), noteDetail.getNoteBid(), state, days);
        task.setCtype(String.valueOf(0));
        ReaderTaskHandler.getInstance().addTask(task);
    }

    protected void showBanMenu(final long userId, final int position) {
        LinearBaseMenu dialog = new LinearBaseMenu(this);
        // The item ids 110 to 113 are mapped by createBanListener to ban lengths of 3, 7, 15 and
        // 30 days.
        dialog.addItem(110, "禁言3天", null);
        dialog.addItem(111, "禁言7天", null);
        dialog.addItem(112, "禁言15天", null);
        dialog.addItem(113, "禁言30天", null);
        dialog.setOnLinearMenuListener(createBanListener(userId, position));
        dialog.show();
    }

    /**
     * Every choice returns false, and ids outside 110 to 113 send nothing.
     */
    protected LinearBaseMenu.OnLinearMenuListener createBanListener(final long userId, final int position) {
        return new LinearBaseMenu.OnLinearMenuListener() {
            @Override
            public boolean onMenuItemClick(int itemId, Bundle data) {
                switch (itemId) {
                    case 110:
                        setBanState(true, userId, position, 3);
                        break;
                    case 111:
                        setBanState(true, userId, position, 7);
                        break;
                    case 112:
                        setBanState(true, userId, position, 15);
                        break;
                    case 113:
                        setBanState(true, userId, position, 30);
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
    }

    protected void showDeleteDialog(final String id, int position) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.am).setTitle(R.string.gp)
                .setMessage("删除本想法吗？")
                .setPositiveButton(R.string.fc, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventTrackAgent.trackDialogButtonClick(dialog, which);
                    }
                }).setNegativeButton(R.string.aw, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventTrackAgent.trackDialogButtonClick(dialog, which);
            }
        }).create().show();
    }

    protected void openBookstoreLink(String id, long bid, int typeId) {
        // Hands the content id and the book id to BookstoreLinkHandler. typeId chooses the kind of
        // target.
        new BookstoreLinkHandler(this, id).open(String.valueOf(bid), typeId);
    }

    // 回复一条回复
    protected void replyToReplyItem(CommentDetail.ReplyItem replyItem) {
        // Same targeting as prepareReply for a row, used by a row's comment button. The input is
        // only opened when the user is neither blocked nor banned, but replyView.performClick runs
        // in every case, including for a null item.
        if (replyItem != null) {
            replyTargetId = replyItem.getParaCmtId();
            if (replyItem.isOriginalUserAuthor()) {
                replyToNickname = replyItem.getOriginalUserNickname();
                replyToUserId = String.valueOf(replyItem.getOriginalUserAuthorId());
                replyToAuthor = true;
            } else {
                replyToNickname = replyItem.getOriginalUserNickname();
                replyToUserId = String.valueOf(replyItem.getOriginalUserUid());
                replyToAuthor = false;
            }
            replyingToReply = true;
            if (Utility.isCommentBlocked(ParaCommentReplyActivityOld.this)) {
                return;
            } else if (Utility.checkBannedAndToast(isBlackUser, blackExpireTime)) {
                return;
            }

            showReplyInput(true);
        }
        replyView.performClick();
    }

    protected void playLikeAnimation(ImageView imageView){
        // Used when the target is already liked. It shows a toast and replays the shared
        // animation. The icon is not clickable during the animation, so repeated taps cannot
        // stack.
        ReaderToast.makeText(ReaderApplication.getApplicationImp(), "已赞过", 0).show();
        if (null != imageView) {
            imageView.startAnimation(likeAnimation);
            final ImageView tempImageView = imageView;
            likeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    tempImageView.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tempImageView.setClickable(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    // 给评论点赞
    protected void likeComment(String targetId, ParaCommentItem item, TextView countView, ImageView imageView, View layout, View headerView) {
        // Updates the UI optimistically first: agreed set, count plus one, filled icon, popup.
        // Then it sends the like. Code 0 only marks hasEdited. Code 1 calls revertLikeState, and
        // any other code, bad JSON or a connection error calls onLikeFailed. Example: a count of 5
        // shows 6 at once and falls back to 5 on failure. The item can be the note detail or a
        // reply row, since both are passed as ParaCommentItem.
        RDM.stat("event_Z48", null, ReaderApplication.getApplicationImp());
        synchronized (lock) {
            // Returns before any UI change when there is no id to like.
            if (null == targetId || TextUtils.isEmpty(targetId)) {
                return;
            }

            if (countView != null) {
                item.setAgreed(1);
                item.addAgreeCount();
                countView.setText(item.getAgreeCount() > 0 ? CountFormatter.format(item.getAgreeCount()) : "");
            }
            if (imageView != null) {
                imageView.setImageResource(R.drawable.b9c);
                countView.setSelected(true);
                AgreePopupWindow.show(this, headerView, layout);
            }
            if (countView != null) {
                countView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.ar));
            }
            final ParaCommentItem itemTemp = item;
            final TextView countTemp = countView;
            final ImageView imageTemp = imageView;
            ReaderTaskHandler.getInstance().addTask(new ParaCommentPraiseTask(targetId, new ReaderJSONNetTaskListener() {
                @Override
                public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String jsonResult, long reqTime) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            hasEdited = true;
                        } else if (code == 1) {
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    revertLikeState(itemTemp, countTemp);
                                }
                            });
                        } else {
                            getHandler().sendEmptyMessage(104);
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    onLikeFailed(itemTemp, countTemp, imageTemp);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onLikeFailed(itemTemp, countTemp, imageTemp);
                            }
                        });
                    }
                }

                @Override
                public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onLikeFailed(itemTemp, countTemp, imageTemp);
                        }
                    });
                }
            }));
        }
    }

    /**
     * Fetches the book's author name into noteAuthor, which the share dialogs read. A failed
     * request leaves the previous value.
     */
    protected void loadBookAuthor(String bid) {
        QueryBookIntroTask loadBookIntroTask = new QueryBookIntroTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String jsonResult, long reqTime) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    noteAuthor = jsonObject.optString("author");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {

            }
        }, bid);
        ReaderTaskHandler.getInstance().addTask(loadBookIntroTask);
    }

    /**
     * Rolls the optimistic like back: the unliked icon, the deselected count and one count
     * removed. The count is lowered only while it is above 0, so it cannot go negative.
     */
    protected void onLikeFailed(ParaCommentItem item, TextView countView, ImageView imageView) {
        synchronized (lock) {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "点赞失败", 0).show();
            if (countView != null) {
                if (item.getAgreeCount() > 0) {// 防止错误
                    item.setAgreed(2);
                    item.reduceAgreeCount();
                    countView.setText(item.getAgreeCount() > 0 ? "" + CountFormatter.format(item.getAgreeCount()) : "");
                }
            }
            if (null != imageView) {
                imageView.setImageResource(R.drawable.b9b);
            }
            if(null!=countView){
                countView.setSelected(false);
            }
        }
    }

    /**
     * Used when the server reports the like already existed. The count is lowered only while it is
     * above 1: a count shown as 1 after an optimistic 0 to 1 stays 1. The icon stays filled.
     */
    protected void revertLikeState(ParaCommentItem item, TextView countView) {
        synchronized (lock) {
            ReaderToast.makeText(ReaderApplication.getApplicationImp(), "已赞过", 0).show();
            if (countView != null) {
                if (item.getAgreeCount() > 1) {// 防止错误
                    item.setAgreed(2);
                    item.reduceAgreeCount();
                    countView.setText(item.getAgreeCount() > 0 ? "" + CountFormatter.format(item.getAgreeCount()) : "");
                }
            }
            if (null != countView) {
                countView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.aq));
            }
        }
    }

    // 显示加载框
    protected void showLoading() {
        // showLoading, showDeletedState, showNetworkError and showContent each leave exactly one
        // of the loading view, failed view and content layout visible.
        failedView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    // 想法删除标志界面
    protected void showDeletedState() {
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
        failedView.setViewType(0);
        // Removes the retry action installed in initViews; showNetworkError does not reinstall it.
        failedView.setOnClickListener(null);
        failedView.setContentText("想法被删除或不存在");
        failedView.setIconResource(R.drawable.b38);
    }

    // 网络错误页面
    protected void showNetworkError() {
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
    }

    // 显示内容
    protected void showContent() {
        failedView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Releases the input box and unregisters the image limit handler; each is guarded because
     * either may not exist yet.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(replyView!=null){
            replyView.release();
        }
        if (imageLimitHandler != null) {
            imageLimitHandler.unregister();
        }
    }

    /**
     * When a view has focus, the keyboard is hidden and the real finish waits 200 ms through
     * message 500009. Otherwise the activity finishes at once.
     */
    @Override
    public void finish() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            getHandler().sendEmptyMessageDelayed(500009, 200);
        } else {
            super.finish();
        }

    }

    /**
     * The hardware back key goes through onBackPressed so that the edit result is set before
     * finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The returned action stays "operation_comment_action_edit" even after a reply, because
     * resultBundle does not contain that key. The reply data added by message 103 travels along
     * when resultBundle exists.
     */
    @Override
    public void onBackPressed() {
        // 评论或回复是否有修改
        if (hasEdited) {
            Intent intent = new Intent();
            intent.putExtra("operation_comment_action", "operation_comment_action_edit");
            intent.putExtra("operation_comment_id", getIntent().getStringExtra("paraCmtId"));
            if (null != resultBundle) {
                intent.putExtras(resultBundle);
            }
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result OK for request 4098 reloads everything from the first page.
        if (requestCode == 4098 && resultCode == RESULT_OK) {
            loadData();
        }
    }

    /*
        每条评论或者回复上的用户标记
        作者标记优先，存在时隐藏其余标记
        否则依次尝试显示：管理员标记、活跃标记、粉丝标记
     */
    protected void bindUserMarks(LinearLayout layout, CommentDetail.User user) {
        // The mark layout is inflated into the container only once, while it is empty, so recycled
        // rows reuse it. The first visible mark in the order active, fans, admin gets a 6 dp left
        // margin. Example: admin with fans level 0 gives the fans mark 6 dp; the admin mark keeps
        // its existing margin.
        if (layout.getChildCount() == 0) {
            LayoutInflater.from(layout.getContext()).inflate(R.layout.layout_common_reply_card_user_mark, layout, true);
        }
        boolean hasActLevelView = false;
        boolean hasFansLevelView = false;
        boolean hasAdminView = false;
        boolean hasAuthorView = false;
        if (user.getActivelevel() > 0) {
            hasActLevelView = true;
        }
        if (user.getFanslevel() >= 0) {
            hasFansLevelView = true;
        }
        if (user.getAdmin() > 0) {
            hasAdminView = true;
        }
        if (user.getIsauthor() != 0) {
            hasAuthorView = true;
        }

        boolean[] showMarkStates = new boolean[]{
                hasAdminView, hasActLevelView, hasFansLevelView};
        ImageView authorMark = (ImageView) ViewFinder.find(layout, R.id.iv_author_mark);
        ImageView adminMark = (ImageView) ViewFinder.find(layout, R.id.iv_admin_mark);
        ImageView actLevelMark = (ImageView) ViewFinder.find(layout, R.id.iv_act_level_mark);
        ImageView fansLevelMark = (ImageView) ViewFinder.find(layout, R.id.iv_fans_level_mark);
        View[] marks = new View[]{adminMark, actLevelMark, fansLevelMark};
        View[] markUseSeqences = new View[]{actLevelMark, fansLevelMark, adminMark};

        if (hasAuthorView) {
            authorMark.setVisibility(View.VISIBLE);
            authorMark.setImageResource(R.drawable.b6y);
            for (int i = 0; i < marks.length; i++) {
                marks[i].setVisibility(View.GONE);
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) authorMark.getLayoutParams();
            lp.setMargins(YWCommonUtil.dpToPx(6f), lp.topMargin, lp.rightMargin, lp.bottomMargin);
            authorMark.setLayoutParams(lp);
        } else {
            int showedCount = 0;
            for (int i = 0; i < 3 && i < marks.length; i++) {
                if (showMarkStates[i] && showedCount < 4) {
                    marks[i].setVisibility(View.VISIBLE);
                    if (marks[i] == actLevelMark) {
                        actLevelMark.setImageResource(Utility.getActiveLevelIcon(user.getActivelevel()));
                    } else if (marks[i] == fansLevelMark) {
                        fansLevelMark.setImageResource(Utility.getFansLevelIcon(user.getFanslevel()));
                    }
                    showedCount++;
                } else {
                    marks[i].setVisibility(View.GONE);
                }
            }
            if (showedCount > 0)//左移
            {
                for (int i = 0; i < 3; i++) {
                    View view = markUseSeqences[i];
                    if (view.getVisibility() == View.VISIBLE) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                        lp.setMargins(YWCommonUtil.dpToPx(6f), lp.topMargin, lp.rightMargin, lp.bottomMargin);
                        view.setLayoutParams(lp);
                        break;
                    }
                }
            }
            authorMark.setVisibility(View.GONE);
        }
    }

    /**
     * 长按popupmenu
     */
    private void showPopupMenu(final View v, final int position) {
        // Highlights the long-pressed row and shows a quick menu with only a report action;
        // sharing is hidden. Dismissing the menu restores the row background, and nothing is shown
        // while the activity is finishing.
        v.setBackgroundResource(R.color.m9);

        PopupWindowWithArrow quickMenuPopup = new PopupWindowWithArrow(this, true);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_quick_menu_paragraph_comment, null, false);
        LinearLayout shareLayout = (LinearLayout) contentView.findViewById(R.id.ll_share);
        LinearLayout reportLayout = (LinearLayout) contentView.findViewById(R.id.ll_report);
        shareLayout.setVisibility(View.GONE);
        reportLayout.setOnClickListener(new ReportClickListener(this, quickMenuPopup, position));

        quickMenuPopup.setContent(contentView);
        quickMenuPopup.setFocusable(false);
        quickMenuPopup.setOnDismissListener(() -> v.setBackgroundResource(R.color.mq));
        if (!isFinishing()) {
            quickMenuPopup.show(v, 40, 0);
        }
    }

    /**
     * Closes the quick menu before reporting the reply at position.
     */
    final void onPopupReport(PopupWindowWithArrow quickMenuPopup, int position, View v) {
        quickMenuPopup.dismiss();
        reportTarget(position);
    }

    /**
     * Returning null skips the statistics binding on each row's like button; a subclass can supply
     * one.
     */
    protected IStatistical getPageStatistics() {
        return null;
    }

    /**
     * The layout inflated as the list header; its ids must match those looked up in
     * initHeaderView.
     */
    protected int getHeaderLayoutId() {
        return R.layout.header_para_comment;
    }

    /**
     * Renders replyItems rows: real replies and the placeholder rows that load earlier pages
     * (status 1) or a gap (status 2). The item id is simply the position.
     */
    public class ReplyAdapter extends BaseAdapter {
        protected List<CommentDetail.ReplyItem> replyList = new ArrayList<CommentDetail.ReplyItem>();

        protected ReplyAdapter() {

        }

        /**
         * Copies the list, so later changes to the source list do not reach the adapter until
         * setItems is called again.
         */
        public void setItems(List<CommentDetail.ReplyItem> list) {
            replyList.clear();
            replyList.addAll(list);
        }

        public int getCount() {
            if (replyList == null) {
                return 0;
            } else {
                return replyList.size();
            }
        }

        public Object getItem(int position) {
            if (replyList == null || replyList.size() == 0) {
                return null;
            } else {
                return replyList.get(position);
            }
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through ReplyViewHolder, so every branch must reset each view it
         * touches. Placeholder rows show only the "check" bar. Real rows bind the user, the
         * badges, the like state, the reply button and the content according to noteLevel. Each
         * row gets a long-press popup and a click that either pages or starts a reply. The picture
         * at the end of the method decides the final visibility of the reply image for every row.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView;
            final ReplyViewHolder holder;
            if (convertView == null) {
                rowView = LayoutInflater.from(ParaCommentReplyActivityOld.this).inflate(R.layout.para_comment_reply_item_layout, parent, false);
                holder = new ReplyViewHolder(rowView);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (ReplyViewHolder) convertView.getTag();
            }
            // A missing or out-of-range item returns the row as it is, without binding it.
            if (position >= replyList.size() || null == replyList.get(position)) {
                Logger.e(ParaCommentReplyActivityOld.class.getSimpleName(), "getView: position >= replyDetailList.size() || replyDetailList.get(position) == null");
                return rowView;
            }
            final CommentDetail.ReplyItem replyItem = replyList.get(position);
            replyItem.getParaCmtId();
            final int status = replyItem.getStatus();
            if (status == 1 || status == 2) {
                holder.checkEarlyLayout.setVisibility(View.VISIBLE);
                holder.replyContainer.setVisibility(View.GONE);
            } else {
                holder.checkEarlyLayout.setVisibility(View.GONE);
                holder.replyContainer.setVisibility(View.VISIBLE);
                final CommentDetail.User originalUser = replyItem.getOriginalUser();
                final CommentDetail.User originalReplyUser = replyItem.getReplyOriginalUser();//回复
                final CommentDetail.User originalReplyReplyUser = replyItem.getReplyRepliedOriginalUser();
                int noteLevel = replyItem.getNoteLevel();

                holder.avatarMaskView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Avatar taps open a profile only when the reply's visitor flag is set;
                        // authors are identified by their author id, other users by their uid.
                        if (originalUser != null && replyItem.isVisitor()) {
                            if (originalUser.getIsauthor() == 1) {
                                userClickCallback.onUserClick(String.valueOf(originalUser.getCenterAuthorId()), true);
                            } else {
                                userClickCallback.onUserClick(String.valueOf(originalUser.getUid()), false);
                            }
                        }
                        EventTrackAgent.onClick(v);
                    }
                });

                originalUser.getAdmin();
                originalUser.getIsauthor();
                originalUser.getActivelevel();
                originalUser.getFanslevel();
                // The same badge rules as the header: the author badge alone, otherwise admin,
                // active and fans badges, where each one is shown only when its rule holds.
                bindUserMarks(holder.medalContainer, originalUser);
                // 加载用户头像icon
                bindAvatar(holder.avatarView, originalUser.getIcon(), null);
                // 原评论作者

                holder.usernameView.setText(originalUser.getNickname());

                if (originalUser.getIsauthor() > 0) {
                    holder.usernameView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            userClickCallback.onUserClick(String.valueOf(originalUser.getCenterAuthorId()), true);
                            EventTrackAgent.onClick(v);
                        }
                    });
                } else {
                    holder.usernameView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            userClickCallback.onUserClick(String.valueOf(originalUser.getUid()), false);
                            EventTrackAgent.onClick(v);
                        }
                    });
                }

                holder.indexTimeView.setText(Utility.formatTime(replyItem.getCreateTime()));
                // Reflects the state stored on the item, so an optimistic like done earlier
                // survives when the row is rebound.
                holder.agreeIcon.setImageResource(replyItem.isAgreed() ? R.drawable.b9c : R.drawable.b9b);
                final ImageView agreeIcon = holder.agreeIcon;
                holder.agreeCountView.setText(replyItem.getAgreeCount() > 0 ? CountFormatter.format(replyItem.getAgreeCount()) : "");
                final TextView agreeCountText = holder.agreeCountView;
                final View agreeLayoutView = holder.agreeLayout;
                final View rootView = rowView;
                holder.agreeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LoginManager.isLoggedIn()) {
                            if (replyItem.isAgreed()) {
                                playLikeAnimation(agreeIcon);
                            } else {
                                likeComment(replyItem.getParaCmtId(), replyItem, agreeCountText, agreeIcon, agreeLayoutView, rootView);
                            }
                        } else {
                            LoginCallback callback = new LoginCallback() {
                                @Override
                                public void onLoginResult(int type) {
                                    if (type == 1) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (replyItem.isAgreed()) {
                                                    playLikeAnimation(agreeIcon);
                                                } else {
                                                    likeComment(replyItem.getParaCmtId(), replyItem, agreeCountText, agreeIcon, agreeLayoutView, rootView);
                                                }
                                            }
                                        });
                                    }
                                }
                            };
                            setLoginNextTask(callback);
                            startLogin();
                        }
                        EventTrackAgent.onClick(v);
                    }
                });

                if (getPageStatistics() != null) {
                    StatisticsBinder.bind(holder.agreeLayout, getPageStatistics());
                }

                // A logged-in tap starts a reply to this row.
                holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LoginManager.isLoggedIn()) {
                            replyToReplyItem(replyItem);
                        } else {
                            LoginCallback callback = new LoginCallback() {
                                @Override
                                public void onLoginResult(int type) {
                                    if (type == 1) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                            }
                                        });
                                    }
                                }
                            };
                            setLoginNextTask(callback);
                            startLogin();
                        }
                        EventTrackAgent.onClick(v);
                    }
                });
                holder.replyContentView.setOnTouchListener(ReplyUtil.createTouchListener());
                holder.replyExpandView.setOnTouchListener(ReplyUtil.createTouchListener());
                // noteLevel 1 shows the text only. Levels 2 and 3 prefix an @ to the replied user
                // and show the replied content in the expandable view: level 2 names one user,
                // level 3 names both users. Level 4 shows a fixed "content deleted" text. Any
                // other level leaves the views as the recycled row had them.
                if (noteLevel == 1) {
                    holder.replyContentView.setText(EmotionParser.parse(ReaderApplication.getApplicationImp(), replyItem.getOriginalContent(), holder.replyContentView.getTextSize()));
                    holder.replyExpandView.setVisibility(View.GONE);
                    holder.replyLoadingImage.setVisibility(View.GONE);
                    PicInfo pic = replyItem.getFirstOriginalPic();
                    if (pic != null) {
                        holder.replyLoadingImage.setVisibility(View.VISIBLE);
                        holder.replyLoadingImage.loadUrl(pic.url);
                        holder.replyLoadingImage.setTipsRT(pic.getStateTxt());
                        holder.replyLoadingImage.setActivity(ParaCommentReplyActivityOld.this);
                    }
                } else if (noteLevel == 2) {
                    // 需要显示原评论的内容
                    ReplyUtil.UserNode myUser = new ReplyUtil.UserNode();
                    myUser.username = originalReplyUser.getNickname();
                    myUser.isAuthor = originalReplyUser.getIsauthor() == 1;
                    if (myUser.isAuthor) {
                        myUser.uid = originalReplyUser.getCenterAuthorId();
                    } else {
                        myUser.uid = String.valueOf(originalReplyUser.getUid());
                    }
                    CharSequence content = ReplyUtil.buildAtReplyText(ParaCommentReplyActivityOld.this,
                            false, replyItem.getOriginalContent(), myUser, holder.replyContentView.getTextSize());
                    holder.replyContentView.setText(content);
                    holder.replyLoadingImage.setVisibility(View.GONE);
                    PicInfo pic = replyItem.getFirstOriginalPic();
                    if (pic != null) {
                        holder.replyLoadingImage.setVisibility(View.VISIBLE);
                        holder.replyLoadingImage.loadUrl(pic.url);
                        holder.replyLoadingImage.setTipsRT(pic.getStateTxt());
                        holder.replyLoadingImage.setActivity(ParaCommentReplyActivityOld.this);
                    }
                    holder.replyExpandView.setVisibility(View.VISIBLE);
                    PicInfo firstPic = replyItem.getFirstReplyOriginalPic();
                    CharSequence expandContent = ReplyUtil.buildReplyText(
                            ParaCommentReplyActivityOld.this,
                            replyItem.getReplyOriginalContent(), myUser, null,
                            holder.replyContentView.getTextSize());
                    // A picture in the replied content is shown as a mark appended to the text,
                    // not as an image.
                    if (firstPic != null) {
                        expandContent = ReplyTextHelper.appendPicMark(
                                expandContent, holder.replyExpandView.getContentTextSize());
                    }
                    holder.replyExpandView.setContentText(expandContent);
                } else if (noteLevel == 3) {

                    ReplyUtil.UserNode user1 = new ReplyUtil.UserNode();
                    user1.username = originalReplyUser.getNickname();
                    user1.isAuthor = originalReplyUser.getIsauthor() == 1;
                    if (user1.isAuthor) {
                        user1.uid = originalReplyUser.getCenterAuthorId();
                    } else {
                        user1.uid = String.valueOf(originalReplyUser.getUid());
                    }
                    CharSequence replyContent = ReplyUtil.buildAtReplyText(ParaCommentReplyActivityOld.this, false,
                            replyItem.getOriginalContent(), user1, holder.replyContentView.getTextSize());
                    holder.replyContentView.setText(replyContent);
                    holder.replyExpandView.setVisibility(View.VISIBLE);

                    holder.replyLoadingImage.setVisibility(View.GONE);
                    PicInfo firstPic = replyItem.getFirstOriginalPic();
                    if (firstPic != null) {
                        holder.replyLoadingImage.setVisibility(View.VISIBLE);
                        holder.replyLoadingImage.loadUrl(firstPic.url);
                        holder.replyLoadingImage.setTipsRT(firstPic.getStateTxt());
                        holder.replyLoadingImage.setActivity(ParaCommentReplyActivityOld.this);
                    }

                    ReplyUtil.UserNode user2 = new ReplyUtil.UserNode();
                    user2.username = originalReplyReplyUser.getNickname();
                    user2.isAuthor = originalReplyReplyUser.getIsauthor() == 1;
                    if (user2.isAuthor) {
                        user2.uid = originalReplyReplyUser.getCenterAuthorId();
                    } else {
                        user2.uid = String.valueOf(originalReplyReplyUser.getUid());
                    }
                    CharSequence expandContent = ReplyUtil.buildReplyText(ParaCommentReplyActivityOld.this,
                            replyItem.getReplyOriginalContent(), user1, user2, holder.replyContentView.getTextSize());
                    PicInfo pic = replyItem.getFirstReplyOriginalPic();
                    if (pic != null) {
                        expandContent = ReplyTextHelper.appendPicMark(expandContent, holder.replyExpandView.getContentTextSize());
                    }
                    holder.replyExpandView.setContentText(expandContent);
                } else if (noteLevel == 4) {
                    holder.replyContentView.setText(EmotionParser.parse(ReaderApplication.getApplicationImp(), replyItem.getOriginalContent(), holder.replyContentView.getTextSize()));
                    holder.replyExpandView.setVisibility(View.VISIBLE);
                    holder.replyExpandView.setContentText("很抱歉，内容不存在或已删除");
                }
            }

            if (status == 1) {
                holder.checkEarlyView.setText("查看更早的回复");
            } else if (status == 2) {
                holder.checkEarlyView.setText("查看中间的回复");
            }
            final TextView loadingView = holder.checkEarlyView;
            // The position captured here is the adapter index, which matches the replyItems index
            // after refreshReplyList has run.
            rowView.setOnLongClickListener((v) -> {
                showPopupMenu(v, position);
                return true;
            });
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // After a successful login, the same action runs as for a logged-in tap.
                    if (!LoginManager.isLoggedIn()) {
                        setLoginNextTask(new LoginCallback() {
                            @Override
                            public void onLoginResult(int type) {
                                if (type == 1) {
                                    loadMoreReplies(status, loadingView, position, v, replyItem);
                                }
                            }
                        });
                        startLogin();
                    } else {
                        loadMoreReplies(status, loadingView, position, v, replyItem);
                    }
                    EventTrackAgent.onClick(v);
                }
            });
            // Runs for every row, including placeholders: the first original picture is shown with
            // preview and statistics, and without pictures the view is hidden, overriding the
            // per-level settings above.
            LoadStateImageView loadingImage = holder.replyLoadingImage;
            List<PicInfo> pics = replyItem.getOriginalPicInfos();
            if (pics != null && pics.size() > 0) {
                PicInfo info = pics.get(0);
                loadingImage.loadUrl(info.url);
                loadingImage.setActivity(ParaCommentReplyActivityOld.this);
                loadingImage.setTipsRT(info.getStateTxt());
                loadingImage.enablePreview(ParaCommentReplyActivityOld.this);
                StatisticsBinder.bind(loadingImage, dataSet -> dataSet.put("dt", "text"));
                loadingImage.setVisibility(View.VISIBLE);
            } else {
                loadingImage.setVisibility(View.GONE);
            }
            return rowView;
        }

        /**
         * Status 1 requests the page before the first real row (index 1, after the placeholder)
         * with modeLoadNext. Status 2 requests from the row just before the gap with modeLoadPrev
         * and direction 2. Example: in [P, A, B, M, X], tapping M at 3 requests from B. A normal
         * row records its bottom Y for the scroll in showReplyInput and starts a reply to it.
         */
        protected void loadMoreReplies(int status, final TextView loadingView,
                                       int position, final View v, CommentDetail.ReplyItem replyItem) {
            if (status == 1) {
                // Shows "加载中..." at once; the rebind after the load replaces this text.
                loadingView.setText("加载中...");
                if (null != replyItems && replyItems.size() > 1) {
                    CommentDetail.ReplyItem lastItem = replyItems.get(1);
                    if (null != lastItem) {
                        String lastPid = lastItem.getParaCmtId();
                        requestDetail(lastPid, modeLoadNext, replyItem.getStatus());
                    }
                }
            } else if (status == 2) {
                loadingView.setText("加载中...");
                if (null != replyItems) {
                    int count = position;
                    count--;
                    // A gap row at index 0 has no row before it, so the tap does nothing.
                    if (count < 0 || count >= replyItems.size()) {
                        return;
                    }
                    CommentDetail.ReplyItem currentItem = replyItems.get(count);
                    if (null != currentItem) {
                        String currentPid = currentItem.getParaCmtId();
                        requestDetail(currentPid, modeLoadPrev, replyItem.getStatus());
                    }
                }
            } else {
                final int[] location = new int[2];
                v.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
                replyBottomY = location[1] + v.getHeight();//回复框底部Y坐标
                prepareReply(position);
            }
        }

        /**
         * Holds one row's views, stored in the row's tag so that a recycled row skips the lookups.
         */
        public class ReplyViewHolder {
            protected UserCircleImageView avatarView;
            protected ImageView avatarMaskView;
            protected TextView usernameView;
            protected TextView replyContentView;
            protected CollapseExpandTextView replyExpandView;//展开内容
            protected TextView indexTimeView;
            protected LinearLayout commentLayout;
            protected ImageView commentIcon;
            protected LinearLayout agreeLayout;
            protected ImageView agreeIcon;

            protected TextView agreeCountView;
            protected LinearLayout medalContainer;// 标记存放容器

            protected LinearLayout replyContainer;
            protected RelativeLayout checkEarlyLayout;//查看更多
            protected TextView checkEarlyView;//查看更多文字
            private LoadStateImageView replyLoadingImage;//回复评论图片

            public ReplyViewHolder(View convertView) {
                avatarView = (UserCircleImageView) convertView.findViewById(R.id.avatar_img);
                avatarMaskView = (ImageView) convertView.findViewById(R.id.avatar_img_mask);
                usernameView = (TextView) convertView.findViewById(R.id.reply_comment_username);
                replyContentView = (TextView) convertView.findViewById(R.id.tv_reply_content);
                replyExpandView = (CollapseExpandTextView) convertView.findViewById(R.id.tv_reply_reply_content);
                indexTimeView = (TextView) convertView.findViewById(R.id.tv_reply_index_and_time);
                commentLayout = (LinearLayout) convertView.findViewById(R.id.ll_comment_layout);
                commentIcon = (ImageView) convertView.findViewById(R.id.iv_comment);
                agreeLayout = (LinearLayout) convertView.findViewById(R.id.ll_agree_layout);
                agreeIcon = (ImageView) convertView.findViewById(R.id.iv_agree);
                agreeCountView = (TextView) convertView.findViewById(R.id.tv_agree_count);
                medalContainer = (LinearLayout) convertView.findViewById(R.id.reply_comment_usermedal_container);
                replyContainer = (LinearLayout) convertView.findViewById(R.id.ll_para_comment_reply);
                checkEarlyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_check_early_reply);
                checkEarlyView = (TextView) convertView.findViewById(R.id.tv_check_early_reply);
                replyLoadingImage = (LoadStateImageView) convertView.findViewById(R.id.paragraph_loading_pic);
            }
        }
    }
}

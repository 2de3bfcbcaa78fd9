/*
 * Base for PK cards that set a red side against a blue side. parseData fills the shared vote model
 * from card JSON. attachView then draws the titles, either the vote bar or the result badge, up to
 * three comments and the discussion action from that model, while subclasses supply book
 * rendering, the PK type and a validity check. A vote goes through voteWithLogin, which may run a
 * login first, and then requestVote; on success it raises the local ticket count, saves the state
 * and opens the reply dialog. A reply appears at once as a placeholder keyed by a timestamp
 * signal, and is swapped for the server item or removed when the reply task answers. Network
 * callbacks reach the UI only through postToUi, and changes to the comment list are followed by
 * refresh.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.readertask.PkVoteTask;
import com.qq.reader.common.readertask.protocol.AddPKReplyTask;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.NetWorkUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.secondpage.item.pk.PKCommentItem;
import com.qq.reader.module.bookstore.secondpage.item.pk.PkBookInfo;
import com.qq.reader.module.bookstore.secondpage.item.pk.PkBookItem;
import com.qq.reader.module.bookstore.secondpage.item.pk.PkVote;
import com.qq.reader.module.bookstore.secondpage.view.PKCommentView;
import com.qq.reader.module.bookstore.secondpage.view.PkProgressView;
import com.qq.reader.module.bookstore.secondpage.view.ReplyGenericDialog;
import com.qq.reader.view.BaseDialog;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单书pk和多书pk卡片基类
 */
public abstract class PkBaseCard extends SecondPageBaseCard {

    /**
     * Card state shared by parsing, binding, voting, replying and re-saving. leftBook is the red
     * side and rightBook the blue side, and their id fields hold ticket counts read from
     * ticketCnt, not identifiers.
     */
    PkVote vote = new PkVote();
    /**
     * Fixed comment slots: bindComments fills at most these three views, so a longer comment list
     * shows only its first three items.
     */
    protected int[] commentViewIds = new int[]{R.id.pk_comment1, R.id.pk_comment2, R.id.pk_comment3};


    public PkBaseCard(NativeBasePage nativePage, String cardRootId) {
        super(nativePage, cardRootId);
    }

    /**
     * 服务器回帖成功后，替换本地预留位置的评论项
     */
    private void replaceLocalReply(JSONObject result) {
        List<PKCommentItem> replyList = vote.comments;
        // With no comments there is no placeholder to replace, so the server reply is dropped
        // without a refresh.
        if (replyList == null || replyList.isEmpty()) return;
        // The server response carries back the signal sent with the reply; it is put into the new
        // item through setContent, the same way addLocalComment tags the placeholder, so the two
        // can be matched.
        String signal = result.optString("signal");
        JSONObject jsonObject = result.optJSONObject("reply");
        PKCommentItem pkCommentItem = new PKCommentItem();
        pkCommentItem.parseData(jsonObject);
        pkCommentItem.setContent(signal);
        int count = replyList.size();
        // 找到预留位置，进行替换
        for (int i = 0; i < count; i++) {
            String replySignal = replyList.get(i).content;
            if (!TextUtils.isEmpty(replySignal) && replySignal.equals(signal)) {
                replyList.set(i, pkCommentItem);
                refresh();
                break;
            }
        }
    }

    /**
     * 回复失败时删除预留位置的评论项
     */
    private void removeLocalReply(String reSignal) {
        List<PKCommentItem> replyList = vote.comments;
        // On a null or empty list the method returns before the count is decremented.
        if (replyList == null || replyList.isEmpty()) return;
        int count = replyList.size();
        for (int i = 0; i < count; i++) {
            String replySignal = replyList.get(i).content;
            if (!TextUtils.isEmpty(replySignal) && replySignal.equals(reSignal)) {
                replyList.remove(i);
                break;
            }
        }
        // Takes back the increment made in addLocalComment, so the number in the 加入讨论 label drops
        // again; refresh redraws the comments and the label.
        vote.voteCount--;
        refresh();
    }

    /**
     * 绑定评论列表区
     */
    private void bindComments(View view, PkVote pkCardItem, long rootId) {
        LinearLayout commentLl = (LinearLayout) ViewHolder.findCachedView(view, R.id.pk_card_comments);
        List<PKCommentItem> comments = pkCardItem.comments;
        // A null list from parseReplyList and an empty list are treated the same way: the whole
        // comment area is hidden.
        if (comments == null || comments.size() == 0) {
            commentLl.setVisibility(View.GONE);
        } else {
            commentLl.setVisibility(View.VISIBLE);
            int size = pkCardItem.comments.size();

            // Loops over the slots, not over the comments, so a slot with no matching comment is
            // hidden rather than left showing old content from an earlier bind.
            for (int i = 0; i < commentViewIds.length; i++) {

                // Each slot has its own try, so a failure in one comment view does not stop the
                // remaining slots from binding.
                try {
                    PKCommentView commentView = (PKCommentView) ViewHolder.findCachedView(view, commentViewIds[i]);
                    // A slot is shown only when a comment exists for it and bindComment accepts
                    // it; rootId is the bind sequence from attachView.
                    boolean bindRes = (i < size)
                            && commentView.bindComment(this, pkCardItem.comments.get(i), pkCardItem.title, i, rootId);

                    commentView.setVisibility(bindRes ? View.VISIBLE : View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Status 1 (from isCur) means the PK is running: the vote bar is shown and wired to voting.
     * Any other status hides the bar and shows the result badge, placed toward the side with more
     * tickets.
     */
    private void bindVoteResult(View view) {
        final PkProgressView pkProgressView = (PkProgressView) ViewHolder.findCachedView(view, R.id.pk_card_pb_view);

        ImageView ivPkResult = (ImageView) ViewHolder.findCachedView(view, R.id.pk_result);
        if (vote.status == 1) {
            pkProgressView.setVisibility(View.VISIBLE);

            pkProgressView.setVote(vote, false);
            pkProgressView.setIPKListener(new PkProgressView.IPKListener() {


                @Override
                public void onRedClick(View v) {
                    // vote.title holds the pkId, so an empty pkId disables voting. Side 1 is red,
                    // and the click stat at position 0 pairs with the vote-button exposure at
                    // position 0 in statVoteExposure.
                    if (!TextUtils.isEmpty(vote.title)) {
                        voteWithLogin(vote.title, view, 1);
                        statItemClick("jump", null, 0);
                    }
                }

                @Override
                public void onBlueClick(View v) {

                    // Side 2 is blue, reported at click position 1.
                    if (!TextUtils.isEmpty(vote.title)) {
                        voteWithLogin(vote.title, view, 2);
                        statItemClick("jump", null, 1);
                    }
                }
            });

            ivPkResult.setVisibility(View.GONE);
        } else {
            pkProgressView.setVisibility(View.GONE);
            ivPkResult.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lt = (RelativeLayout.LayoutParams) ivPkResult.getLayoutParams();

            int leftId = vote.leftBook.id;
            int rightId = vote.rightBook.id;
            // Ticket counts decide where the badge goes. For example, red 120 against blue 80 puts
            // it at the parent's left edge with an 86dp left margin; 80 against 120 puts it at the
            // right edge; equal counts center it.
            if (leftId > rightId) {
                // 显示在左边
                lt.leftMargin = YWCommonUtil.dpToPx(86f);
                // The same layout params are reused across binds, so the two opposing rules are
                // cleared explicitly; a leftover ALIGN rule from an earlier bind would otherwise
                // pull the badge the wrong way.
                lt.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                lt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                lt.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            } else if (leftId < rightId) {
                // 显示在右边
                lt.rightMargin = YWCommonUtil.dpToPx(86f);
                lt.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                lt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                lt.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            } else {
                lt.leftMargin = YWCommonUtil.dpToPx(0f);
                // 显示在中间
                lt.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                lt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                lt.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
        }
    }

    /**
     * Inserts a placeholder at index 0 so it fills the first comment slot. content holds the
     * signal used later to find it, and replyText holds the text the user typed.
     */
    private void addLocalComment(String content, String signal, int side) {
        // 构建一个本地评论项
        PKCommentItem item = new PKCommentItem();
        item.setContent(signal);
        item.publishTimeText = "刚刚";
        item.replyText = content;
        item.pkSide = side;
        item.user = new UserNode();
        // Without a logged-in user the placeholder keeps an empty UserNode.
        LoginUser user = getLoginUser();
        if (user != null) { // 设置用户信息
            item.user.username = user.getNickname();
            item.user.uid = user.getUid();
            item.user.usericon = user.getAvatarUrl();
            item.user.monthVipLevel = user.getVipLevel(ReaderApplication.getApplicationImp());
        }
        List<PKCommentItem> list = vote.comments;
        // A card parsed without comments has a null list, so one is created and stored on vote for
        // later lookups.
        if (list == null) {
            list = new ArrayList<>();
            vote.comments = list;
        }
        list.add(0, item);
        // The count shown in the 加入讨论 label is raised before the server answers; removeLocalReply
        // takes it back on failure.
        ++vote.voteCount;
        refresh();
    }

    private List<PKCommentItem> parseReplyList(JSONArray replyJsonArray) {
        // Returns null, not an empty list, for a missing or empty array.
        if (replyJsonArray == null || replyJsonArray.length() <= 0) return null;
        List<PKCommentItem> replyList = new ArrayList<PKCommentItem>();
        int count = replyJsonArray.length();
        for (int i = 0; i < count; i++) {
            JSONObject replyJson = replyJsonArray.optJSONObject(i);
            // Entries that are not objects are skipped, so the result can be shorter than the
            // array.
            if (replyJson == null) continue;
            PKCommentItem pkCommentItem = new PKCommentItem();
            pkCommentItem.parseData(replyJson);
            replyList.add(pkCommentItem);
        }
        return replyList;
    }

    private PkBookInfo parseBookInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        PkBookInfo pkBookInfo = null;
        try {

            pkBookInfo = new PkBookInfo();
            // Fields are mapped as read: ticketCnt becomes id, des becomes name and title becomes
            // cover. optInt and optString give 0 or an empty string when a key is absent.
            int id = jsonObject.optInt("ticketCnt");
            String name = jsonObject.optString("des");
            String cover = jsonObject.optString("title");
            pkBookInfo.id = id;
            pkBookInfo.name = name;
            pkBookInfo.cover = cover;
            // Unlike the opt calls above, getJSONArray throws when books is missing or not an
            // array. This method then returns null, and parseData rejects the card.
            JSONArray books = jsonObject.getJSONArray("books");
            if (books != null && books.length() > 0) {
                for (int k = 0; k < books.length(); k++) {
                    PkBookItem pkBookItem = new PkBookItem();
                    JSONObject jsonBooks = books.getJSONObject(k);
                    if (jsonBooks != null) {
                        pkBookItem.bookId = jsonBooks.optString("id");
                        pkBookItem.bookName = jsonBooks.optString("title");
                        pkBookInfo.books.add(pkBookItem);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return pkBookInfo;
    }

    /**
     * 点击右侧参加讨论。
     */
    @Override
    protected void openMoreUrl() {

    }

    private void sendReply(String content, int side) {
        // The signal is the current time in milliseconds as a string. It tags the placeholder and
        // is sent with the reply, so the response can be matched back to it.
        final String signal = String.valueOf(Calendar.getInstance().getTimeInMillis());
        // vote.title carries the pkId, and side is the side whose successful vote opened the reply
        // dialog.
        final AddPKReplyTask replyTask = new AddPKReplyTask(vote.title, 0, "", "", "", content, signal, 11, side);
        replyTask.registerNetTaskListener(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, final Exception exception) {
                // Every outcome goes through postToUi, so changes to the list and the toasts run
                // on the activity's UI thread.
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        onReplyFailed(signal);
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String data, long extData) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Code 0 swaps the placeholder for the server item and -100 asks for a new
                    // login. Any other code, or a body that is not JSON, removes the placeholder.
                    int code = jsonObject.optInt("code");
                    switch (code) {
                        case 0:
                            postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    onReplySuccess(jsonObject);
                                }
                            });
                            break;
                        case -100:
                            postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    onLoginExpired(signal);
                                }
                            });
                            break;
                        default:
                            postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    onReplyFailed(signal);
                                }
                            });
                            break;
                    }
                } catch (JSONException e) {
                    postToUi(new Runnable() {
                        @Override
                        public void run() {
                            onReplyFailed(signal);
                        }
                    });
                }

            }
        });
        // 先立即加入一个预留位置评论项，收到回帖成功后再替换成服务器数据
        addLocalComment(content, signal, side);
        // The placeholder is added before the task is queued, so a response handled later on the
        // UI thread finds it to replace or remove.
        ReaderTaskHandler.getInstance().addTask(replyTask);
    }


    final void onReplySuccess(JSONObject jsonObject) {
        // The server item replaces the placeholder in the same list slot, so the comment keeps its
        // position.
        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "回复成功", Toast.LENGTH_SHORT).show();
        replaceLocalReply(jsonObject);
    }

    final void onLoginExpired(String signal) {
        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "登录态失效，请重新登录", Toast.LENGTH_SHORT).show();
        Bundle bundle = new Bundle();
        bundle.putInt("function_type", 3);
        // The bundle is handed to the event listener's doFunction before the placeholder is
        // removed; if getEvnetListener returned null this call would throw.
        getEvnetListener().doFunction(bundle);
        removeLocalReply(signal);
    }

    final void onReplyFailed(String signal) {
        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "回复失败", Toast.LENGTH_SHORT).show();
        // Shared by connection errors, unknown codes and unparsable responses.
        removeLocalReply(signal);
    }

    final void postToUi(Runnable runbale) {
        // If the listener or its activity is gone, the runnable is dropped. The placeholder for
        // that reply then stays until the card is parsed again.
        if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null)
            getEvnetListener().getFromActivity().runOnUiThread(runbale);
    }

    final void showReplyDialog(final int side) {
        // Needs a live activity from the event listener. It is opened after a successful vote,
        // with the side that was voted for.
        ReplyGenericDialog dialog = new ReplyGenericDialog(getEvnetListener().getFromActivity());
        Context ctx = ReaderApplication.getApplicationImp();
        dialog.setTitleText(ctx.getString(R.string.secondpage_card_pkreply_title));
        dialog.setSubtitleText(ctx.getString(R.string.secondpage_card_pkreply_subtitle));
        dialog.setHintText(ctx.getString(R.string.secondpage_card_pkreply_hint));
        // Input is capped at 500 characters, and the over-limit toast text comes from resources.
        dialog.setMaxLength(500);
        dialog.setOverLimitToast(ctx.getString(R.string.secondpage_card_pkreply_maxhint));
        dialog.setReplyListener(new ReplyGenericDialog.OnReplyListener() {
            @Override
            public void onReply(BaseDialog dialog, String content) {
                if (dialog == null) return;
                // Empty input and a missing network each show a toast and keep the dialog open;
                // the dialog closes only after a send.
                if (TextUtils.isEmpty(content)) {
                    ReaderToast.makeTextWithMessage(dialog.getContext(), "内容为空", Toast.LENGTH_SHORT).show();

                } else if (!NetWorkUtil.isNetworkAvailable(dialog.getContext())) {

                    ReaderToast.makeTextWithMessage(dialog.getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();

                } else {
                    sendReply(content, side);
                    dialog.cancel();
                }
            }

            @Override
            public void onCancel(BaseDialog dialog) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public void statExposure(String key, int side, int position, String rootId) {
        // Here side selects the kind of stat, not the PK side: 0 is the vote buttons with no key,
        // 1 is book ids, 2 is comment ids and 3 is a jump with a key. Other values record nothing,
        // and rootId is not used.
        if (side == 0) {
            statItemExposure("jump", null, position);
        } else if (side == 1) {
            statItemExposure("bid", key, position);
        } else if (side == 2) {
            statItemExposure("comment_id", key, position);
        } else if (side == 3) {
            statItemExposure("jump", key, position);
        }
    }

    protected void requestVote(final String pkId, final View rootView, final int side) {
        // Checked before the task is built, so nothing is queued while offline.
        if (!NetWorkUtil.isNetworkAvailable(ReaderApplication.getApplicationImp())) {
            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available), Toast.LENGTH_SHORT).show();
            return;
        }
        // side is 1 for red and 2 for blue, matching onRedClick and onBlueClick.
        PkVoteTask task = new PkVoteTask(pkId, side, new ReaderJSONNetTaskListener() {

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, final Exception e) {
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String response, long extData) {
                try {

                    JSONObject jsonRoot = new JSONObject(response);
                    int code = jsonRoot.optInt("code");
                    switch (code) {
                        case 0:
                            postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    // 进行界面刷新变化
                                    if (side == 1) {
                                        PkProgressView pkProgressView = (PkProgressView) ViewHolder.findCachedView(rootView, R.id.pk_card_pb_view);
                                        // isReverse is false only when calcRedProgress returns 100
                                        // for the counts before the vote. The vote then adds one
                                        // to red's ticket count, kept in id, and voteId records
                                        // red as "1".
                                        int currentRedProgerss = pkProgressView.calcRedProgress(vote.leftBook, vote.rightBook);
                                        boolean isReverse = currentRedProgerss != 100;
                                        vote.voteId = "1";
                                        vote.leftBook.id++;
                                        pkProgressView.setVotesCounts(vote.leftBook, vote.rightBook, isReverse);
                                    } else if (side == 2) {
                                        PkProgressView pkProgressView = (PkProgressView) ViewHolder.findCachedView(rootView, R.id.pk_card_pb_view);
                                        int currentBlueProgress = pkProgressView.calcBlueProgress(vote.leftBook, vote.rightBook);
                                        // Same steps for blue: the reverse flag comes from the
                                        // blue progress before the vote, voteId becomes "2" and
                                        // blue's ticket count goes up by one.
                                        boolean isReverse = currentBlueProgress != 100;
                                        vote.voteId = "2";
                                        vote.rightBook.id++;
                                        pkProgressView.setVotesCounts(vote.leftBook, vote.rightBook, isReverse);
                                    }
                                    try {
                                        // Saving the changed state may throw; the error is only
                                        // logged, so the reply dialog still opens.
                                        doReSave();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // 打开回复对话框
                                    showReplyDialog(side);
                                }
                            });
                            break;

                        case -102:
                            // 已经投票支持蓝方
                            postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    // -102 means the server already holds a vote for blue. The
                                    // local voteId is aligned and the bar restyled, ticket counts
                                    // are left unchanged and no reply dialog opens.
                                    vote.voteId = "2";
                                    PkProgressView pkProgressView = (PkProgressView) ViewHolder.findCachedView(rootView, R.id.pk_card_pb_view);
                                    pkProgressView.setPkViewStatus(vote);
                                    try {
                                        doReSave();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.pk_supported_blue), Toast.LENGTH_SHORT).show();

                                }
                            });
                            break;
                        case -101:
                            // 已经投票支持红方
                            postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    // -101 is the red counterpart: voteId becomes "1" and the
                                    // counts stay as they are.
                                    vote.voteId = "1";
                                    PkProgressView pkProgressView = (PkProgressView) ViewHolder.findCachedView(rootView, R.id.pk_card_pb_view);
                                    pkProgressView.setPkViewStatus(vote);
                                    try {
                                        doReSave();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.pk_supported_red), Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        default:
                            // 其他情况的，只弹出toast不刷新界面
                            postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    // Unknown codes change neither the vote model nor the view.
                                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available), Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                    }
                } catch (JSONException e) {
                    // 其他情况的，只弹出toast不刷新界面
                    postToUi(new Runnable() {
                        @Override
                        public void run() {
                            ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });

        // The listener was given to the task's constructor, so the task can be queued directly.
        ReaderTaskHandler.getInstance().addTask(task);

    }

    protected void jumpToUrl(String url) {
        // A null or empty url is ignored; any other url is opened from the listener's activity.
        if (!TextUtils.isEmpty(url)) {
            JumpActivityUtil.jumpByUrl(getEvnetListener().getFromActivity(),
                    url,
                    null,
                    null,
                    null);
        }
    }


    @Override
    protected void analysisStatData(JSONObject cardJsonObj) {
        if (cardJsonObj != null) {
            // Stats for this card are keyed by the pkId. A null object leaves mCardStatInfo
            // unchanged.
            mCardStatInfo = new CardStatInfo(cardJsonObj.optString("pkId"));
        }
    }

    @Override
    public void attachView() {

        // 记录本次绑定的时间戳
        sequence = System.currentTimeMillis();

        // Assumes parseData succeeded, since both books are dereferenced below without null
        // checks; parseData returns false whenever either side is null.
        View view = getCardRootView();
        // 卡片头部区域
        CardTitle cardTitle = (CardTitle) ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        // startTime and endTime hold the JSON title and pushDes values, as parseData maps them.
        cardTitle.setCardTitle(0, vote.startTime, vote.endTime, null);

        TextView redTitle = (TextView) ViewHolder.findCachedView(view, R.id.pk_red_title);
        redTitle.setText(vote.leftBook.cover);

        TextView blueTitle = (TextView) ViewHolder.findCachedView(view, R.id.pk_blue_title);
        blueTitle.setText(vote.rightBook.cover);

        TextView redSubTitle = (TextView) ViewHolder.findCachedView(view, R.id.pk_red_sub_title);
        // name comes from optString, so a missing des gives an empty string here rather than null.
        redSubTitle.setText(vote.leftBook.name.trim());

        TextView blueSubTitle = (TextView) ViewHolder.findCachedView(view, R.id.pk_blue_sub_title);
        blueSubTitle.setText(vote.rightBook.name.trim());

        // The same sequence value goes to bindComments as rootId and to the exposure stats as a
        // string, so one bind shares a single id.
        bindVoteResult(view);
        renderBooks(view, vote.leftBook, vote.rightBook);

        bindComments(view, vote, sequence);

        statColumnExposure();

        statVoteExposure(vote, sequence + "");

        StringBuilder text = new StringBuilder("加入讨论");

        // voteCount holds the reply count. For example, 12 gives "加入讨论(12)", and zero or less
        // shows the plain label.
        if (vote.voteCount > 0) text.append(String.format("(%d)", vote.voteCount));

        moreType = 1;

        bindRightAction(text.toString());

    }

    /**
     * Draws each side's books; called on every attachView, after the vote area is bound.
     */
    protected abstract void renderBooks(View rootView, PkBookInfo leftBookInfo, PkBookInfo rightBookInfo);

    /**
     * Must return "single" or "muti" for statVoteExposure to report book exposures; any other
     * value reports none.
     */
    protected abstract String getPkType();

    /**
     * 校验红蓝双方的书籍数据是否可展示
     */
    protected abstract boolean validateBooks(PkBookInfo left, PkBookInfo right);

    public void voteWithLogin(String pkId, View rootView, int side) {
        // A logged-in user votes at once. Otherwise the vote is stored as the task to run after
        // login and goes ahead only when the login result is 1.
        if (LoginManager.isLogin()) {
            requestVote(pkId, rootView, side);
        } else {
            ILoginNextTask task = new ILoginNextTask() {
                @Override
                public void onNextStep(int result) {
                    if (result == 1) {
                        requestVote(pkId, rootView, side);
                    }
                }
            };

            Activity act = getEvnetListener().getFromActivity();
            // When the activity is not a ReaderBaseActivity, no login starts and the vote is
            // dropped.
            if (act instanceof ReaderBaseActivity) {
                ((ReaderBaseActivity) act).setLoginNextTask(task);
                ((ReaderBaseActivity) act).startLogin();
            }
        }
    }

    protected void statVoteExposure(PkVote vote, String sequenceId) {
        // Any failure, such as an empty books list on a single PK, ends the exposure stats
        // silently.
        try {
            PkBookInfo leftBook = vote.leftBook;
            PkBookInfo rightBook = vote.rightBook;

            // single reports only the first book of each side, at positions 0 and 1. muti reports
            // red books from position 0 and blue books from position 3; for example, two blue
            // books land at 3 and 4.
            if ("single".equals(getPkType())) {
                statExposure(leftBook.books.get(0).bookId, 1, 0, sequenceId);
                statExposure(rightBook.books.get(0).bookId, 1, 1, sequenceId);
            } else if ("muti".equals(getPkType())) {
                for (int i = 0; i < leftBook.books.size(); i++) {
                    statExposure(leftBook.books.get(i).bookId, 1, i, sequenceId);
                }

                for (int j = 0; j < rightBook.books.size(); j++) {
                    statExposure(rightBook.books.get(j).bookId, 1, j + 3, sequenceId);
                }
            }

            // Only a running PK reports the two vote buttons, at positions 0 and 1, matching the
            // click stats in bindVoteResult.
            if (vote.status == 1) {
                statExposure("", 0, 0, sequenceId);
                statExposure("", 0, 1, sequenceId);
            }

        } catch (Exception e) {

        }
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Returns true only when both sides parse and validateBooks accepts them; a null object or
        // a missing side gives false.
        if (null != jsonObject) {

            // Keys are mapped as read: isVote to voteId, pkId to title, title to startTime,
            // pushDes to endTime and isCur to status.
            vote.voteId = jsonObject.optString("isVote");
            vote.title = jsonObject.optString("pkId");
            vote.startTime = jsonObject.optString("title");
            vote.endTime = jsonObject.optString("pushDes");
            vote.status = jsonObject.optInt("isCur");

            JSONObject redJsonObject = jsonObject.optJSONObject("red");
            JSONObject blueJsonObject = jsonObject.optJSONObject("blue");
            JSONObject commentsJsonObject = jsonObject.optJSONObject("comment");

            vote.leftBook = parseBookInfo(redJsonObject);
            vote.rightBook = parseBookInfo(blueJsonObject);

            // vote is reused across parses, so without a comment object voteCount and comments
            // keep their earlier values.
            if (commentsJsonObject != null) {
                vote.voteCount = commentsJsonObject.optInt("replyCnt");
                vote.comments = parseReplyList(commentsJsonObject.optJSONArray("replyList"));
            }

            if (vote.leftBook != null && vote.rightBook != null) {
                return validateBooks(vote.leftBook, vote.rightBook);
            }

        }
        return false;
    }

    @Override
    public boolean reSaveDataBuild(JSONObject object) throws JSONException {
        try {
            // 依次保存投票状态以及红蓝双方票数
            object.putOpt("isVote", vote.voteId);

            // Ticket counts are written back only into red and blue objects that already exist;
            // missing ones are not created.
            JSONObject redJsonObject = object.optJSONObject("red");
            if (redJsonObject != null) {
                if (null != vote && vote.leftBook != null)
                    redJsonObject.putOpt("ticketCnt", vote.leftBook.id);
            }
            JSONObject blueJsonObject = object.optJSONObject("blue");
            if (blueJsonObject != null) {
                if (null != vote && vote.rightBook != null)
                    blueJsonObject.putOpt("ticketCnt", vote.rightBook.id);
            }
        } catch (Exception e) {
            // ignore
        }

        // Any exception is swallowed, and the method always reports true.
        return true;
    }

    @Override
    public void refresh() {
        super.refresh();
        // attachView needs the root view, so a refresh before the view exists only runs the base
        // refresh.
        if (getCardRootView() != null) {
            attachView();
        }
    }
}

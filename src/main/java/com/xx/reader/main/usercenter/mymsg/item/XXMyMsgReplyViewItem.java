/*
 * Renders one entry of the user's message center, either a reply or a like, and handles taps on
 * it. The host list calls bindItem, which looks up the row's views, fills them from the response
 * through initData, attaches click listeners and fetches activity-scoped view models. The click
 * handlers then branch off. A row tap opens the post or paragraph-comment detail. The reply view
 * opens a reply dialog, and the like button toggles support. The more button offers delete or
 * block, both sent through the operate view model. The view references, the activity and the
 * unpacked response parts set during binding are shared by every handler, so handlers only work
 * after bindItem has run.
 */
package com.xx.reader.main.usercenter.mymsg.item;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.replyboard.CommonReplyDialog;
import com.qq.reader.module.replyboard.ReplySendListener;
import com.qq.reader.module.replyboard.tools.BaseExtToolsBundle;
import com.qq.reader.pageframe.BaseCommonViewBindItem;
import com.qq.reader.pageframe.CommonViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.MainBridge;
import com.xx.reader.R;
import com.xx.reader.base.Book;
import com.xx.reader.base.User;
import com.xx.reader.bookcomment.helper.CommentSupportHelper;
import com.xx.reader.main.usercenter.mymsg.MsgOperationBottomDialog;
import com.xx.reader.main.usercenter.mymsg.entity.XXMsgCenterInteractResponse;
import com.xx.reader.main.usercenter.mymsg.viewmodel.XXBaseMyMsgViewModel;
import com.xx.reader.main.usercenter.mymsg.viewmodel.XXMyMsgLikeViewModel;
import com.xx.reader.main.usercenter.mymsg.viewmodel.XXMyMsgOperateViewModel;
import com.xx.reader.main.usercenter.mymsg.viewmodel.XXMyMsgReplyViewModel;
import com.xx.reader.paracomment.reply.entity.ParaTransferInfo;
import com.xx.reader.ugc.UgcService;
import com.xx.reader.utils.XXResponseBody;
import com.ixlefen.baseutil.YWResUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * List item bound to one XXMsgCenterInteractResponse. Its rendering and actions depend on msgType
 * and on the response's own type, which the code maps to a post (1), a post comment (3) or a
 * paragraph comment (anything else).
 */
public class XXMyMsgReplyViewItem extends BaseCommonViewBindItem<XXMsgCenterInteractResponse> {
    private View rootView;
    private TextView userNameView;
    private TextView contentView;
    private TextView timeView;
    private TextView sourceView;
    private TextView bookNameView;
    private TextView replyButton;
    private ImageView avatarView;
    private ImageView likeButton;
    private ImageView moreActionView;
    private View replyView;
    private ImageView likeIconView;
    private View dividerView;
    /**
     * Fixed at construction and applied to the divider view on every bind.
     */
    private boolean showDivider = false;

    private FragmentActivity activity;
    private Book book;
    private XXMsgCenterInteractResponse.ChapterInfo chapter;
    private User commenter;
    private XXMyMsgOperateViewModel operateViewModel;
    /**
     * Activity-scoped view model whose count LiveData receives the adapter position of a deleted
     * row. The reply or like variant is chosen by msgType in bindItem.
     */
    private XXBaseMyMsgViewModel replyViewModel;
    private XXMsgCenterInteractResponse.ReplyInfo replyInfo;
    private XXMsgCenterInteractResponse.CommentInfo commentInfo;
    /**
     * 1 renders the entry as a reply, with the reply text shown and "回复" wording. Any other value
     * renders it as a like, with the like icon shown and "点赞"/"赞了" wording.
     */
    private int msgType = 1;


    public XXMyMsgReplyViewItem(XXMsgCenterInteractResponse response, int msgType, boolean showDivider) {
        super(response);
        this.msgType = msgType;
        this.showDivider = showDivider;
    }

    /**
     * Asks the server to stop notifying about this message and toasts the outcome. It does
     * nothing, apart from a warning log, if bindItem has not yet set operateViewModel.
     */
    private void blockMsg(int subType, String entityId, String repliedEntityId) {
        if (operateViewModel == null) {
            Logger.w("XXMyMsgReplyViewItem", "blockMsg failed.");
            return;
        }

        // The result is observed with the activity as lifecycle owner, so the callback stops once
        // the activity is destroyed. A null body is ignored without any toast.
        operateViewModel.blockUser(1, subType, entityId, repliedEntityId).observe(activity, new Observer<XXResponseBody<Object>>() {
            @Override
            public void onChanged(XXResponseBody<Object> body) {
                if (body == null) {
                    return;
                }

                if (body.getCode() == 0) {
                    // Code 0 means success. The toast wording picks "回复" or "点赞" from msgType, and
                    // any other code shows the server's message.
                    ReaderToast.makeTextWithMessage(activity, "已关闭本条" + (msgType == 1 ? "回复" : "点赞") + "提示", Toast.LENGTH_LONG).show();
                } else {
                    ReaderToast.makeTextWithMessage(activity, body.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Deletes this message on the server. On success it reports the row's adapter position so the
     * list can remove it. It needs both the operate view model and bound data.
     */
    private void deleteMsg() {
        if (operateViewModel == null || itemData == null) {
            return;
        }
        operateViewModel.postMessageAction(itemData.getMessageId()).observe(activity, new Observer<XXResponseBody<Object>>() {
            @Override
            public void onChanged(XXResponseBody<Object> body) {
                if (body == null) {
                    return;
                }

                if (body.getCode() == 0) {
                    ReaderToast.makeTextWithMessage(activity, "删除成功", Toast.LENGTH_LONG).show();
                    // The position is read when the response arrives, not when delete was tapped.
                    // If the holder reference has been cleared, -1 is posted instead.
                    if (replyViewModel.getCountLiveData() != null) {
                        replyViewModel.getCountLiveData().postValue(viewHolderRef.get() != null ? viewHolderRef.get().getBindingAdapterPosition() : -1);
                    }
                } else {
                    ReaderToast.makeTextWithMessage(activity, body.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Copies the response's book, chapter, commenter, reply and comment parts into fields, which
     * later click handlers also read, and then fills the views. It has to run after the views are
     * looked up in bindItem.
     */
    private void initData() {
        if (itemData == null) {
            Logger.w("XXMyMsgReplyViewItem", "initData failed.");
            return;
        }

        book = itemData.getBookInfo();
        chapter = itemData.getChapterInfo();
        commenter = itemData.getCommenter();
        replyInfo = itemData.getReplyContent();
        commentInfo = itemData.getCommentInfo();

        // contentTxt stays empty when the needed book or chapter is null. For example, a type 2
        // message with a book but no chapter keeps contentTxt as "" while contentSource becomes
        // "段评".
        String contentTxt = "";
        String contentSource = "帖子";
        if (itemData.getType() == 1) {
            if (book != null) {
                contentTxt = String.format("《%s》的帖子", book.getName());
            }
        } else if (itemData.getType() == 3) {
            if (book != null) {
                contentTxt = String.format("《%s》的帖子", book.getName());
            }
            contentSource = "帖子评论";
        } else {
            if (chapter != null && book != null) {
                contentTxt = String.format("《%s》的段评 %s", book.getName(), chapter.getName());
            }
            contentSource = "段评";
        }

        // Without a commenter the name view keeps whatever text it had, and only the avatar is
        // reset to the default icon.
        if (commenter != null) {
            userNameView.setText(commenter.getName());
            YWImageLoader.displayImageWithConfig(avatarView, commenter.getAvatar(), YWImageOptionUtil.getInstance().userIconCircleConfig());
        } else {
            avatarView.setImageResource(R.drawable.skin_user_center_default_user_icon);
        }

        String timeStr = Utility.formatTime(itemData.getCreateTime());
        StringBuilder strBuilder = new StringBuilder(timeStr);
        // A reply message without replyInfo falls through to the like layout, so its text reads as
        // a like.
        if (msgType == 1 && replyInfo != null) {
            contentView.setText(replyInfo.replyContent);
            contentView.setVisibility(View.VISIBLE);
            likeIconView.setVisibility(View.GONE);
            strBuilder.append("回复了你的").append(contentSource);
            updateLikeIcon(replyInfo.selfLike);
        } else {
            contentView.setVisibility(View.GONE);
            strBuilder.append("赞了你的").append(contentSource);
            likeIconView.setVisibility(View.VISIBLE);
        }
        // Both the like button and the reply entry are hidden after either branch, so their
        // listeners set in bindItem only fire if something else makes them visible.
        likeButton.setVisibility(View.GONE);
        replyView.setVisibility(View.GONE);

        SpannableString span = new SpannableString(strBuilder.toString());
        int timeColor = YWResUtil.getColor(activity, R.color.neutral_content_medium_p48);
        // Only the time prefix is coloured. For example, if timeStr is 5 characters long,
        // characters 0 to 4 get the muted colour and the appended "回复了你的帖子" keeps the view's
        // default colour.
        span.setSpan(new ForegroundColorSpan(timeColor), 0, timeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeView.setText(span);
        if (commentInfo != null) {
            sourceView.setText(commentInfo.content);
        } else {
            sourceView.setText("");
        }
        if (book != null) {
            bookNameView.setText(contentTxt);
        } else {
            bookNameView.setText("");
        }
    }

    /**
     * Opens the screen behind this message. It needs both itemData and a book, and it navigates
     * only when commentInfo is present; otherwise the tap does nothing.
     */
    private void jumpToDetail() {
        if (itemData == null || book == null) {
            Logger.w("XXMyMsgReplyViewItem", "jumpToDetail failed.");
            return;
        }
        String cbid = String.valueOf(book.getCbid());
        String ccid = "";
        String curUgcId = "";
        String replyId = "";
        if (chapter != null) {
            ccid = String.valueOf(chapter.getCcid());
        }

        if (commentInfo != null) {
            curUgcId = commentInfo.ugcId;
            if (replyInfo == null) {
                replyId = "";
            } else {
                replyId = replyInfo.replyId;
            }
            Logger.d("XXMyMsgReplyViewItem", "jumpToDetail commentInfo.ugcId " + curUgcId + " replyId " + replyId);

            // Types 1 and 3 go to the UGC post screens. Every other type goes to the
            // paragraph-comment screen.
            if (itemData.getType() == 1 || itemData.getType() == 3) {
                if (msgType == 1) {
                    if (itemData.getType() == 1) {
                        UgcService.INSTANCE.openPostDetail(activity, cbid, curUgcId, replyId, false);
                    } else if (itemData.getType() == 3) {
                        // For post comments the comment's ugcId is passed in both id positions.
                        // Only reply messages pass a replyId; like messages pass null.
                        UgcService.INSTANCE.openPostReplyDetail(activity, cbid, curUgcId, curUgcId, replyId);
                    }
                } else {
                    if (itemData.getType() == 1) {
                        UgcService.INSTANCE.openPostDetail(activity, cbid, curUgcId, null, false);
                    } else if (itemData.getType() == 3) {
                        UgcService.INSTANCE.openPostReplyDetail(activity, cbid, curUgcId, curUgcId, null);
                    }
                }
            } else {
                // tmpUgcId starts from rootUgcId and rootUgcId from ugcId. When rootUgcId is empty
                // or "0", the comment is opened by its own ugcId and the anchor root is cleared.
                // Example: rootUgcId "0" and ugcId "55" give ugcId "55" with an empty anchor.
                // Otherwise, rootUgcId "12" and ugcId "55" give ugcId "12" with anchor "55".
                XXMsgCenterInteractResponse.CommentInfo cmmInfo = commentInfo;
                String tmpUgcId = cmmInfo.rootUgcId;
                String rootUgcId = cmmInfo.ugcId;
                if (TextUtils.isEmpty(tmpUgcId) || tmpUgcId.equals("0")) {
                    tmpUgcId = commentInfo.ugcId;
                    rootUgcId = "";
                }
                ParaTransferInfo paraInfo = new ParaTransferInfo();
                paraInfo.setCbid(cbid);
                paraInfo.setCcid(ccid);
                paraInfo.setUgcId(tmpUgcId);
                if (chapter != null) {
                    // Paragraph offset is only set when chapter info exists. Otherwise
                    // ParaTransferInfo keeps its own default.
                    paraInfo.setParagraphOffset(String.valueOf(chapter.paragraphOffset));
                }
                // Reply messages anchor on the reply id and its time. Like messages anchor on the
                // comment, using the id chosen above and the comment's time.
                if (msgType == 1) {
                    paraInfo.setAnchorUgcId(replyId);
                    if (replyInfo != null) {
                        paraInfo.setAnchorTime(replyInfo.createTime);
                    }
                } else {
                    paraInfo.setAnchorUgcId(rootUgcId);
                    paraInfo.setAnchorTime(commentInfo.createTime);
                }

                MainBridge.jumpToParaComment(activity, paraInfo);
            }
        }
    }

    /**
     * Only swaps the drawable. The like state is not stored here, so replyInfo.selfLike keeps its
     * value from binding.
     */
    private void updateLikeIcon(boolean isSupport) {
        if (isSupport) {
            likeButton.setImageResource(R.drawable.praise_on_icon);
        } else {
            likeButton.setImageResource(R.drawable.praise_off_icon);
        }
    }

    /**
     * Builds a reply dialog that quotes the reply text and caps input at 500 characters. Nothing
     * opens without bound data and replyInfo.
     */
    private void showReplyDialog() {
        if (itemData == null || replyInfo == null) {
            return;
        }
        CommonReplyDialog replyDialog = new CommonReplyDialog.Builder()
                .setHint3("分享你的想法...")
                .setPrefix("回复")
                .setReviewSource("")
                .setLineText(replyInfo.replyContent)
                .setToolBundles(new ArrayList<>())
                .setSendListener(new ReplySendListener() {
                    @Override
                    public boolean onSend(String text, List<BaseExtToolsBundle> toolBundles) {
                        // Returning false rejects an empty text or a missing book, so nothing is
                        // sent.
                        if (TextUtils.isEmpty(text) || itemData == null || book == null) {
                            return false;
                        }
                        // Posts and post comments (types 1 and 3) map to reply type 1. Paragraph
                        // comments map to 0.
                        int type = itemData.getType() == 1 || itemData.getType() == 3 ? 1 : 0;
                        operateViewModel.sendReply(type, commenter.getName(), text, String.valueOf(book.getCbid()), replyInfo.replyId).observe(activity, new Observer<XXResponseBody<Object>>() {
                            @Override
                            public void onChanged(XXResponseBody<Object> body) {
                                if (body == null) {
                                    return;
                                }

                                if (body.getCode() == 0) {
                                    ReaderToast.makeTextWithMessage(activity, "回复成功", Toast.LENGTH_LONG).show();
                                } else {
                                    ReaderToast.makeTextWithMessage(activity, body.getMsg(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        // true is returned once the request is issued. Success or failure arrives
                        // later as a toast from the observer.
                        return true;
                    }

                    @Override
                    public void onCancel() {

                    }
                }).setMaxLength(500L)
                .build(activity);
        replyDialog.show();
    }

    /**
     * Toggles support on the reply through CommentSupportHelper and animates the like button
     * inside rootView. Both views and replyInfo must be set.
     */
    public void onLikeClick() {
        if (likeButton == null || rootView == null || replyInfo == null) {
            return;
        }
        CommentSupportHelper.AnimTouchView mSupportIcon = new CommentSupportHelper.AnimTouchView(likeButton, rootView);
        String bookId = String.valueOf(book.getCbid());
        String ugcId = replyInfo.replyId;
        // The starting state comes from replyInfo.selfLike as read at bind time, with a count of
        // 0, since this row shows no like count.
        CommentSupportHelper.Entity helperEntity = new CommentSupportHelper.Entity(new CommentSupportHelper.SupportState(replyInfo.selfLike, 0), mSupportIcon, bookId, ugcId);

        // The activity must be a ReaderBaseActivity, or this cast throws ClassCastException.
        new CommentSupportHelper().clickSupport((ReaderBaseActivity) activity, helperEntity, new Function1<CommentSupportHelper.SupportState, Unit>() {
            @Override
            public Unit invoke(CommentSupportHelper.SupportState supportState) {
                if (supportState != null) {
                    // The helper reports the resulting state, and only the icon is refreshed from
                    // it.
                    updateLikeIcon(supportState.getSupported());
                }
                return null;
            }
        });
    }

    /**
     * Opens the bottom sheet that offers delete or stop-reminding for this message. Each choice is
     * recorded for click tracking even when it then returns early.
     */
    public void showMoreDialog() {
        String btnText = "不再提示本条" + (msgType == 1 ? "评论" : "点赞");
        MsgOperationBottomDialog dialog = new MsgOperationBottomDialog(activity, btnText);
        dialog.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行删除操作
                deleteMsg();
                EventTrackAgent.onClick(v);
            }
        });
        dialog.setOnDoNotRemindClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //执行不再提示
                if (itemData == null) {
                    EventTrackAgent.onClick(v);
                    return;
                }
                String entityId = itemData.getMessageId();
                int subType = itemData.getType();
                // The response's type is passed as the sub type, and the comment's ugcId as the
                // replied entity. When commentInfo is missing, an empty string is sent in its
                // place.
                blockMsg(subType, entityId, commentInfo != null ? commentInfo.ugcId : "");
                EventTrackAgent.onClick(v);
            }
        });
        dialog.show();
    }

    /**
     * Called by the list for each bind. It refreshes every view reference and field, so repeated
     * binds of a reused holder overwrite the state of the last bind. It always returns true.
     */
    @Override
    public boolean bindItem(@NonNull final CommonViewHolder commonViewHolder, @NonNull final FragmentActivity fragmentActivity) throws Exception {
        activity = fragmentActivity;
        rootView = commonViewHolder.itemView;
        userNameView = commonViewHolder.getView(R.id.my_msg_reply_user_name);
        contentView = commonViewHolder.getView(R.id.my_msg_reply_content);
        timeView = commonViewHolder.getView(R.id.my_msg_reply_time);
        sourceView = commonViewHolder.getView(R.id.my_msg_reply_source);
        bookNameView = commonViewHolder.getView(R.id.my_msg_reply_bookname);
        replyButton = commonViewHolder.getView(R.id.my_msg_reply_btn);
        avatarView = commonViewHolder.getView(R.id.my_msg_reply_user_avatar);
        likeButton = commonViewHolder.getView(R.id.my_msg_like_btn);
        moreActionView = commonViewHolder.getView(R.id.my_msg_reply_more_action);
        replyView = commonViewHolder.getView(R.id.my_msg_reply_view);
        likeIconView = commonViewHolder.getView(R.id.my_msg_reply_like_icon);
        dividerView = commonViewHolder.getView(R.id.my_msg_divider);
        if (showDivider) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
        sourceView.setBackgroundResource(R.drawable.shape_round_solid_r8_neutral_surface_medium);
        // initData runs before the view models are fetched because it only touches views. The
        // handlers that need operateViewModel run on later clicks, after it has been assigned
        // below.
        initData();

        commonViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToDetail();
                EventTrackAgent.onClick(v);
            }
        });
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyDialog();
                EventTrackAgent.onClick(v);
            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClick();
                EventTrackAgent.onClick(v);
            }
        });
        moreActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
                EventTrackAgent.onClick(v);
            }
        });

        // ViewModelProvider with the activity returns one instance per activity, so every row
        // shares the same operate view model and reply or like view model.
        operateViewModel = new ViewModelProvider(fragmentActivity).get(XXMyMsgOperateViewModel.class);
        if (msgType == 1) {
            replyViewModel = new ViewModelProvider(fragmentActivity).get(XXMyMsgReplyViewModel.class);
        } else {
            replyViewModel = new ViewModelProvider(fragmentActivity).get(XXMyMsgLikeViewModel.class);
        }

        // Tags the row, more and reply views with their button names for click statistics.
        StatisticsBinder.bindStatistical(rootView, new AppStaticButtonStat("notice"));
        StatisticsBinder.bindStatistical(moreActionView, new AppStaticButtonStat("more"));
        StatisticsBinder.bindStatistical(replyView, new AppStaticButtonStat("reply"));
        return true;
    }

    @Override
    public int getLayoutId() {
        // Layout inflated for this item. Every id looked up in bindItem must exist in it.
        return R.layout.xx_layout_my_msg_reply_viewitem;
    }
}

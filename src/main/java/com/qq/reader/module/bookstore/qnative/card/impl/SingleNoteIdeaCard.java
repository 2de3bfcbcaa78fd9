/*
 * Shows one note or idea comment card. parseData turns the card JSON into a SingleNoteIdeaEntity
 * with Gson, takes the card id from the entity and preprocesses both content strings. attachView
 * later binds that entity to the remark list item layout: author, privacy state, chapter, time,
 * reply text, quoted original and counts. parseData must run first; if entity is still null,
 * attachView fills fixed default texts instead. Line limits from setLineLimits take effect on the
 * next attachView.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.model.SingleNoteIdeaEntity;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerAllCommentPage;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.LoadStateImageView;
import com.qq.reader.widget.UserCircleImageView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import org.json.JSONObject;

public class SingleNoteIdeaCard extends BaseCard {

    /**
     * Null until parseData has run, which is what selects the default-text branch in attachView.
     */
    private SingleNoteIdeaEntity entity;
    private int replyMaxLines = 5;//回复的最大行数
    private int originalMaxLines = 2;//被回复文字的最大行数

    public SingleNoteIdeaCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_remarklistitem;
    }

    @Override
    public void attachView() {

        View rootView = getCardRootView();
        UserCircleImageView ivAuthorAvatar = ViewHolder.get(rootView, R.id.iv_note_author_avatar);
        TextView tvAuthorName = ViewHolder.get(rootView, R.id.tv_note_author_name);

        LinearLayout llPrivate = ViewHolder.get(rootView, R.id.ll_note_private);
        TextView tvCreateTime = ViewHolder.get(rootView, R.id.tv_note_create_time);
        TextView tvReplyContent = ViewHolder.get(rootView, R.id.tv_note_reply_content);
        TextView tvOriginalContent = ViewHolder.get(rootView, R.id.tv_note_original_content);
        TextView tvChapterName = ViewHolder.get(rootView, R.id.tv_note_chapter_name);
        LinearLayout llReplyAndLike = ViewHolder.get(rootView, R.id.ll_reply_and_like);
        TextView tvReplyNum = ViewHolder.get(rootView, R.id.tv_note_reply_num);
        TextView tvLikeNum = ViewHolder.get(rootView, R.id.tv_note_like_num);
        LoadStateImageView pic = ViewHolder.get(rootView, R.id.paragraph_loading_pic);


        if (entity != null) {
            YWImageLoader.loadImage(ivAuthorAvatar, entity.getIcon(), YWImageOptionUtil.getInstance().defaultAvatarCachedConfig());
            tvAuthorName.setText(entity.getNick());
            // A non-public note shows the private marker. The next statement reads this visibility
            // back, so the private marker and the reply/like row are never both visible.
            llPrivate.setVisibility(!entity.isPub() ? View.VISIBLE : View.GONE);
            tvChapterName.setText(entity.getBookChapterName());
            llReplyAndLike.setVisibility(llPrivate.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            tvCreateTime.setText(entity.getCreateTime());

            ImageView ivAvatarText = ViewHolder.get(rootView, R.id.avatar_text);

            // The author badge needs both the entity flag and the all-comment page as the bound
            // page; on any other page it stays hidden.
            if (entity.isShowAuthorTag() && getBindPage() instanceof NativeServerAllCommentPage) {
                ivAvatarText.setVisibility(View.VISIBLE);
                ivAvatarText.setImageResource(R.drawable.bookclub_comment_user_tag_author);
            } else {
                ivAvatarText.setVisibility(View.GONE);
            }

            // Each node stays null when its uid is empty, and the null is passed on as is to the
            // ReplyUtil text builders.
            ReplyUtil.UserNode replyUserNode = null, originUserNode = null;
            if (entity != null && !TextUtils.isEmpty(entity.getRepedUid())) {
                // The replied user: nick, uid and whether that user is an author.
                replyUserNode = new ReplyUtil.UserNode(entity.getReplyedNick(), entity.getRepedUid(), entity.isReplyedAuthor());
            }
            if (entity != null && !TextUtils.isEmpty(entity.getReplyedReplayedUin())) {
                originUserNode = new ReplyUtil.UserNode(entity.getReplyedReplayNick(), entity.getReplyedReplayedUin(), entity.isReplyedReplayAuthor());
            }

            String replyCmtContent = entity.getReplyContent();
            // A null or empty reply hides the reply view entirely, so no max lines, text or touch
            // listener is set on it in that case.
            if (replyCmtContent != null && !TextUtils.isEmpty(replyCmtContent)) {
                tvReplyContent.setMaxLines(replyMaxLines);
                tvReplyContent.setText(ReplyUtil.buildAtReplyText(getEvnetListener().getFromActivity(), false, replyCmtContent, replyUserNode, tvReplyContent.getTextSize()));
                tvReplyContent.setVisibility(View.VISIBLE);
                tvReplyContent.setOnTouchListener(ReplyUtil.createTouchListener());
            } else {
                tvReplyContent.setVisibility(View.GONE);
            }

            tvOriginalContent.setMaxLines(originalMaxLines);
            CharSequence charSequence;
            // For a deleted original the raw text is used, with no reply-user decoration and no
            // touch listener. Otherwise ReplyUtil combines the content with the reply and origin
            // user nodes.
            if (entity.isDelOriginal()) {
                charSequence = entity.getOriginalContent();
            } else {
                charSequence = ReplyUtil.buildReplyText(
                        getEvnetListener().getFromActivity(), entity.getOriginalContent(), replyUserNode,
                        originUserNode, tvOriginalContent.getTextSize());
                tvOriginalContent.setOnTouchListener(ReplyUtil.createTouchListener());
            }
            // If the chosen text is null or empty, a fixed message is shown in its place.
            tvOriginalContent.setText(TextUtils.isEmpty(charSequence) ? "很抱歉，内容不存在或已删除" : charSequence);

            // Both counts go through StringFormatUtil.formatCount and get a fixed prefix label.
            tvReplyNum.setText("回复" + StringFormatUtil.formatCount(entity.getReplyCount()));
            tvLikeNum.setText("赞" + StringFormatUtil.formatCount(entity.getAgree()));
        } else {
            tvCreateTime.setText("1天前");
            tvReplyContent.setText("默认回复内容");
            tvOriginalContent.setText("默认原文内容");
            tvReplyNum.setText("回复0");
            tvLikeNum.setText("赞0");
            pic.setVisibility(View.GONE);
        }
        // The click handler only reports the click to EventTrackAgent and does nothing else.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // The JSONObject is serialized back to a string so that Gson can map its fields onto the
        // entity class.
        entity = new Gson().fromJson(jsonObject.toString(), SingleNoteIdeaEntity.class);
        // The card id is replaced with the paragraph comment id from the data.
        setCardId(entity.getParaCmtId());
        // Both contents are preprocessed once here, so attachView only ever sees the processed
        // strings.
        entity.setOriginalContent(ReplyUtil.preprocessContent(entity.getOriginalContent()));
        entity.setReplyContent(ReplyUtil.preprocessContent(entity.getReplyContent()));
        // Reports success whenever no exception is thrown. Gson or parsing failures propagate
        // through the throws clause.
        return true;
    }

    /**
     * Values are stored as given, with no range check, and are applied on the next attachView
     * call.
     */
    public void setLineLimits(int replyMaxLines, int originalMaxLines) {
        this.replyMaxLines = replyMaxLines;
        this.originalMaxLines = originalMaxLines;
    }


}

/*
 * Card that shows one paragraph comment and its replies at a chapter's end, built on the common
 * reply card. It decides when the second reply row shows, raises the collapse line count for hot
 * or highlighted notes, and tags content as best or hot. It also opens a share dialog for the
 * comment or for a single reply. Each action reads the card's current item, and sharing goes ahead
 * only when that item is a ChapterEndParaCommentItem, which the paragraph card model creates.
 */
package com.qq.reader.module.sns.chaptercomment.paragraphtab.card;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.framework.note.note.ReadShareContent;
import com.qq.reader.module.bookstore.qnative.item.NewCommentItem;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.reply.card.NewCommonReplyCard;
import com.qq.reader.module.sns.reply.util.ReplyUtil;
import com.qq.reader.view.ChapterCommentShareStyleSelectDialog;
import com.xx.reader.R;
import com.qq.reader.view.CollapseExpandTextView;

import java.util.List;

public class ChapterEndParagraphCommentCard extends NewCommonReplyCard {
    /** Whether the card was made while the page steps on to its next replies (the page's isNextReplyStep). */
    private boolean nextReplyStep;

    public ChapterEndParagraphCommentCard(NativeBasePage bindPage, String name, int cardViewType) {
        super(bindPage, name, cardViewType);
    }

    public void setNextReplyStep(boolean nextReplyStep) {
        this.nextReplyStep = nextReplyStep;
    }

    /**
     * Shows the second reply row only when there are at least two replies and one of the first two
     * is by an author. For example, two replies with the first by an author shows reply 2, while a
     * single reply or two non-author replies hides the row. The shown row gets click, touch and
     * long-click handling from this card, and text built from the reply's user and, if there is
     * one, the replied-to user.
     */
    @Override
    protected void hideSecondReply(List<NewCommentItem.ReplyItem> hotReplys) {
        TextView view = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_reply_2);
        if (hotReplys == null || hotReplys.size() <= 1 || !hasAuthorReply(hotReplys)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        NewCommentItem.ReplyItem replyItem = hotReplys.get(1);
        view.setOnClickListener(this);
        view.setOnTouchListener(ReplyUtil.createTouchListener());
        UserNode replyedUser = replyItem.getReplyedUser();
        UserNode replyUser = replyItem.getUser();
        view.setText(buildReplyText(replyItem, view.getTextSize(), ReplyUtil.toUserNode(replyUser), ReplyUtil.toUserNode(replyedUser)));
        view.setOnLongClickListener(this);
    }

    /**
     * Returns 100 in place of the base class's line count for a hot or highlighted note. A missing
     * item or any other note falls back to the base value.
     */
    @Override
    protected int getCollapseJudgeLines() {
        NewCommentItem item = getCurrentItem();
        if (item == null) {
            return super.getCollapseJudgeLines();
        }
        if (item.isHotNote || item.isHighlighted()) {
            return 100;
        }
        return super.getCollapseJudgeLines();
    }

    /**
     * Checks at most the first two replies and counts a reply as an author's when its user's
     * isauthor is positive. A null user is skipped, and an empty or null list gives false.
     */
    private boolean hasAuthorReply(List<NewCommentItem.ReplyItem> hotReplys) {
        if (hotReplys == null || hotReplys.size() == 0) {
            return false;
        }
        for (int index = 0; index < 2; ++index) {
            if (index >= hotReplys.size()) {
                break;
            }
            NewCommentItem.ReplyItem replyItem = hotReplys.get(index);
            UserNode user = replyItem.getUser();
            if (user != null && user.isauthor > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes -1, which the bounds check in handleReplyAction rejects, so this call opens no
     * editor.
     */
    @Override
    protected void onReplyAllClick() {
        handleReplyAction(-1);
    }

    /**
     * Forwards the tapped row index; handleReplyAction drops out-of-range indexes.
     */
    @Override
    protected void onReplyClick(int index) {
        handleReplyAction(index);
    }

    /**
     * Fills the share content from the comment itself, including the quoted source text. It reads
     * the item's user without a null check; the paragraph card model always assigns one. The
     * dialog opens on the listener's activity with style argument 1.
     */
    @Override
    protected void shareComment() {
        NewCommentItem item = getCurrentItem();
        if (!(item instanceof ChapterEndParaCommentItem)) {
            return;
        }
        ChapterEndParaCommentItem commentItem = (ChapterEndParaCommentItem) item;

        ReadShareContent shareContent = new ReadShareContent();
        shareContent.setBookName(commentItem.bookName);
        shareContent.setBookId(commentItem.bid);
        shareContent.setUserNickname(commentItem.user.username);
        shareContent.setAvatarUrl(commentItem.user.usericon);
        shareContent.setComment(commentItem.content);
        shareContent.setQuote(commentItem.originText);
        shareContent.setPublishTime(commentItem.createTime);

        ChapterCommentShareStyleSelectDialog shareDialog = new ChapterCommentShareStyleSelectDialog(getEvnetListener().getFromActivity(), shareContent, 1);
        shareDialog.showDialog();
    }

    /**
     * Shares one reply by its position in the reply list, and an out-of-range position does
     * nothing. Unlike a comment share, no quote is set, and nickname and avatar stay unset when
     * the reply has no user.
     */
    @Override
    protected void shareReply(int position) {
        NewCommentItem item = getCurrentItem();
        if (!(item instanceof ChapterEndParaCommentItem)) {
            return;
        }
        ChapterEndParaCommentItem commentItem = (ChapterEndParaCommentItem) item;

        List<NewCommentItem.ReplyItem> hotReply = commentItem.getReplyList();
        if (position >= 0 && position < hotReply.size()) {
            NewCommentItem.ReplyItem replyItem = hotReply.get(position);
            ReadShareContent shareContent = new ReadShareContent();
            shareContent.setBookName(commentItem.bookName);
            shareContent.setBookId(commentItem.bid);
            UserNode node = replyItem.getUser();
            if (node != null) {
                shareContent.setUserNickname(node.username);
                shareContent.setAvatarUrl(node.usericon);
            }
            shareContent.setComment(replyItem.getContent());
            shareContent.setPublishTime(replyItem.getCreateTime());

            ChapterCommentShareStyleSelectDialog shareDialog = new ChapterCommentShareStyleSelectDialog(getEvnetListener().getFromActivity(), shareContent, 1);
            shareDialog.showDialog();
        }
    }

    /**
     * Decorates the text with best and hot tags sized to the content view's text size, counting
     * isBestNote as best only when it equals 1. With no current item or no content view, the plain
     * text is returned.
     */
    @Override
    protected CharSequence wrapContent(String content) {
        NewCommentItem item = getCurrentItem();
        CollapseExpandTextView contentView = (CollapseExpandTextView) ViewHolder.findCachedView(getCardRootView(), R.id.original_content_tv);
        if (item != null && contentView != null) {
            return Utility.getNoteContentWithTag(item.isBestNote == 1, item.isHotNote, getEvnetListener().getFromActivity(), content, contentView.getContentTextSize());
        }
        return content;
    }

    /**
     * Updates the blocked flag only on the current comment's author, not on reply users, and only
     * when its uid equals the given id: 1 for blocked, 0 otherwise. The uid must be non-null,
     * since equals is called on it.
     */
    public void updateUserBlack(String blackedUserId, boolean isBlack) {
        NewCommentItem currentItem = getCurrentItem();

        if (currentItem != null && currentItem.getUser() != null) {
            UserNode userNode = currentItem.getUser();
            if (userNode.uid.equals(blackedUserId)) {
                userNode.black = isBlack?1:0;
            }
        }
    }

    /**
     * Shared by both reply handlers. It does nothing without a current item, without a reply list,
     * or when the index is outside 0..size-1.
     */
    private void handleReplyAction(int index){
        NewCommentItem item = getCurrentItem();
        if (item == null) {
            return;
        }
        List<NewCommentItem.ReplyItem> replys = item.getReplyList();
        if (replys == null || index < 0 || index >= replys.size()) {
            return;
        }
        // A tapped reply row opens the reply editor for that reply.
        openSubReplyEditor(index);
    }
}

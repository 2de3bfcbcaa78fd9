/*
 * Builds the styled text shown for comments and replies. User names become clickable or merely
 * colored spans, authors can get an image tag, and book titles in 《》 marks become clickable spans
 * that open a book search, all joined by the "回复" reply wording. The builders append pieces to a
 * SpannableStringBuilder, and the ones taking an Activity end by passing the result to
 * EmoUtils.parseEmotion. Colors come from ClickSpanTextState objects made fresh by the get...State
 * factories. createTouchListener supplies the touch handling that turns taps into span clicks; the
 * remaining helpers map item UserNodes, strip HTML, check the logged-in user and queue note
 * deletions.
 */
package com.qq.reader.module.sns.reply.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.readertask.protocol.NoteDeleteTask;
import com.qq.reader.common.readertask.protocol.NoteReplyDeleteTask;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginConfig;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.bookstore.qnative.item.CommentAndReplyItem;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.utils.UinUtil;
import com.qq.reader.view.CommonClickableSpan;
import com.qq.reader.view.HotNoteImageSpan;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.Constant;
import com.qq.reader.view.CollapseExpandTextView;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.task.ReaderTaskHandler;

public class ReplyUtil {

    /**
     * makeUserSpan calls this with the node's uid and isAuthor, not a nickname, whatever the
     * parameter names say.
     */
    public interface OnNameSpanClickListener {
        void onNameClick(String nick, boolean isQDUser);
    }

    /**
     * Receives the text between the 《 and 》 marks, without the marks.
     */
    public interface OnBookSpanClickListener {
        void onBookClick(String bookName);
    }

    /**
     * Display data for one participant: the name shown, the id passed to click listeners, and
     * whether the author tag may apply.
     */
    public static class UserNode {
        public String username;
        public String uid;
        public boolean isAuthor;

        /**
         * -10010 is the unset marker, which isVisibleAuthorTag treats as visible; toUserNode
         * replaces it only for authors who carry a real tag value.
         */
        public int authorTag = -10010;
        public UserNode(String nickName, String uin, boolean isAuthor) {
            this.username = nickName;
            this.uid = uin;
            this.isAuthor = isAuthor;
        }

        /**
         * Leaves the strings null, isAuthor false and authorTag at -10010.
         */
        public UserNode() {

        }
    }

    /**
     * Returns an empty SpannableString when node is null or has no name, so callers can append the
     * result without checks; otherwise the whole name becomes one clickable span. A click shows
     * the pressed style, passes uid and isAuthor to the listener, clears the pressed style 100 ms
     * later, and reports the click to EventTrackAgent.
     */
    public static SpannableString makeUserSpan(final UserNode node, ClickSpanTextState clickSpanTextState,
                                               final OnNameSpanClickListener listener) {
        if (node != null && !TextUtils.isEmpty(node.username)) {
            final SpannableString sbString = new SpannableString(node.username);
            CommonClickableSpan spanClickable = new CommonClickableSpan(clickSpanTextState) {

                @Override
                public void onClick(final View widget) {
                    // The pressed flag and a redraw are both needed for the pressed color to
                    // appear; the delayed runnable undoes both.
                    setPressed(true);
                    widget.postInvalidate();
                    if (listener != null) {
                        listener.onNameClick(node.uid, node.isAuthor);
                    }
                    widget.postDelayed(new Runnable() {
                        public void run() {
                            setPressed(false);
                            widget.postInvalidate();
                        }
                    }, 100);
                    EventTrackAgent.trackViewClickDirect(widget);
                }
            };
            // Spans start unpressed so they first draw in the normal color.
            spanClickable.setPressed(false);

            sbString.setSpan(spanClickable, 0, node.username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sbString;
        } else {
            return new SpannableString("");
        }
    }

    /**
     * Example: an unset tag (-10010) shows, 1 shows, and 0 or any other value hides.
     */
    public static boolean isVisibleAuthorTag(int showAuthorTag) {
        // -10010 means no tag value was set
        if (showAuthorTag == -10010) {
            return true;
        }
        return showAuthorTag == 1;
    }

    /**
     * Plain text with no span; buildReplyQuote prepends it when isAtReply is true, before any
     * padding text.
     */
    public static SpannableString createSpacerSpan() {
        return new SpannableString("1  ");
    }

    /**
     * The same plain text as createSpacerSpan; buildAtReplyText and buildReplyQuote prepend it
     * when isBelowAuthor is true.
     */
    public static SpannableString createPaddingSpan() {
        return new SpannableString("1  ");
    }

    /**
     * The image span covers both characters of the two-character text, so the drawable is drawn in
     * their place; the builders put a space before it.
     */
    public static SpannableString createAuthorTagSpan() {
        final SpannableString tag = new SpannableString(":1");
        final HotNoteImageSpan authorTag = new HotNoteImageSpan(ReaderApplication.getApplicationImp(), com.xx.reader.R.drawable.bookclub_comment_user_tag_author);
        tag.setSpan(authorTag, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return tag;
    }

    /**
     * Colors the whole text with one foreground span and adds no click behavior; builders use it
     * for names without a uid and for the simple reply layouts.
     */
    private static SpannableString colorText(CharSequence text, int color) {
        final SpannableString out = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        out.setSpan(colorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return out;
    }

    /**
     * Marks each 《...》 pair in title, up to 100 pairs, with a clickable span that covers both
     * marks; the listener receives the text between them. After each pair, the search for the next
     * 《 resumes past the closing mark. The scan stops at the first 《 that has no later 》. Example:
     * "读《A》和《B》" gets spans over indexes 1-3 and 5-7 named "A" and "B", while "《A《B》" gets a
     * single span named "A《B".
     */
    public static SpannableString buildBookTitleSpan(String title, ClickSpanTextState state, final OnBookSpanClickListener listener) {
        final SpannableString spanString = new SpannableString(title);

        int start = TextUtils.indexOf(spanString, "《");
        if (start >= 0) {
            // end is searched from start, so a 》 that comes before the 《 is ignored.
            int end = TextUtils.indexOf(spanString, "》", start);
            int count = 0;
            // The count limit caps the loop at 100 spans.
            while ((start >= 0 && end >= 0) && (count < 100)) {

                final String bookName = spanString.subSequence(start + 1, end).toString();
                CommonClickableSpan spanClickable = new CommonClickableSpan(state) {

                    @Override
                    public void onClick(final View widget) {
                        setPressed(true);
                        widget.postInvalidate();
                        if (listener != null) {
                            listener.onBookClick(bookName);
                        }
                        widget.postDelayed(new Runnable() {
                            public void run() {
                                setPressed(false);
                                widget.postInvalidate();
                            }
                        }, 100);
                        EventTrackAgent.trackViewClickDirect(widget);
                    }
                };
                spanClickable.setPressed(false);
                // end + 1 makes the span include the closing mark.
                spanString.setSpan(spanClickable, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Searching from end + 1 skips the marks already inside this span.
                start = TextUtils.indexOf(spanString, "《", end + 1);
                if (start < 0) {
                    return spanString;
                }
                end = TextUtils.indexOf(spanString, "》", start);
                count++;
            }
        }
        return spanString;
    }

    /**
     * Same aim as buildBookTitleSpan, but with explicit colors, and the search for the next 《
     * resumes right after the previous opening mark, so nested marks can give overlapping spans.
     * Example: "《A《B》" gets a span over 0-4 named "A《B" and a second span over 2-4 named "B". A 《
     * with no later 》 leaves next at -1 and ends the loop, and at most 100 iterations run.
     */
    private static CharSequence buildBookSpans(CharSequence title, int color, int pressedColor, int bgColor, int bgpressedColor, boolean hasUnderLine, final OnBookSpanClickListener listener) {
        final SpannableString spanString = new SpannableString(title);

        int start = 0;
        int count = 0;
        while ((start > -1) && (count < 100)) {
            int next = -1;
            int front = TextUtils.indexOf(spanString, '《', start);
            if (front >= 0) {
                // Cleared before the try, so an exception inside it leaves start at -1 and ends
                // the loop with the spans added so far.
                start = -1;
                try {
                    int end = TextUtils.indexOf(spanString, '》', front);
                    if (end > 0) {
                        // the next search starts right after the current opening mark
                        next = front + 1;
                        final String bookName = spanString.subSequence(next, end).toString();
                        CommonClickableSpan spanClickable = new CommonClickableSpan(color, pressedColor, bgColor, bgpressedColor, hasUnderLine) {

                            @Override
                            public void onClick(final View widget) {
                                setPressed(true);
                                widget.postInvalidate();
                                if (listener != null) {
                                    listener.onBookClick(bookName);
                                }
                                widget.postDelayed(new Runnable() {
                                    public void run() {
                                        setPressed(false);
                                        widget.postInvalidate();
                                    }
                                }, 100);
                                EventTrackAgent.trackViewClickDirect(widget);
                            }
                        };
                        spanClickable.setPressed(false);
                        spanString.setSpan(spanClickable, front, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    start = next;
                } catch (Exception e) {

                }
            } else {
                // No 《 remains, so front is -1 and the loop ends.
                start = front;
            }
            ++count;
        }
        return spanString;
    }

    /**
     * Produces "name回复repliedName: quote", with both names in the normal color of name_state (its
     * only color used) and book spans in the quote. An empty quote yields "" even when the names
     * are given.
     */
    public static CharSequence buildReplyPairText(String name, String repliedName, ClickSpanTextState name_state,
                                                  String quoteText, ClickSpanTextState text_state,
                                                  final OnBookSpanClickListener listener) {
        if (TextUtils.isEmpty(quoteText)) {
            return "";

        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(colorText(name, name_state.getNormalColor()));
            builder.append("回复").append(colorText(repliedName, name_state.getNormalColor()));
            builder.append(": ");

            builder.append(ReplyUtil.buildBookSpans(quoteText, text_state.getNormalColor(), text_state.getPressedColor(),
                    text_state.getBgColor(), text_state.getBgPressedColor(), text_state.isUnderline(), listener));
            return builder;
        }
    }

    /**
     * Produces "name: quote"; an empty quote gives "".
     */
    public static CharSequence buildDirectReplyText(String name, ClickSpanTextState name_state, String quoteText,
                                                    ClickSpanTextState text_state, final OnBookSpanClickListener listener) {
        if (TextUtils.isEmpty(quoteText)) {
            return "";

        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(colorText(name, name_state.getNormalColor())).append(": ");

            builder.append(ReplyUtil.buildBookSpans(quoteText, text_state.getNormalColor(), text_state.getPressedColor(),
                    text_state.getBgColor(), text_state.getBgPressedColor(), text_state.isUnderline(), listener));
            return builder;
        }
    }

    /**
     * Produces "回复name: comment"; an empty comment gives "".
     */
    public static CharSequence buildReplyToText(String name, ClickSpanTextState name_state, String comment,
                                                ClickSpanTextState text_state, final OnBookSpanClickListener listener) {
        if (TextUtils.isEmpty(comment)) {
            return "";

        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("回复").append(colorText(name, name_state.getNormalColor())).append(": ");

            builder.append(ReplyUtil.buildBookSpans(comment, text_state.getNormalColor(), text_state.getPressedColor(),
                    text_state.getBgColor(), text_state.getBgPressedColor(), text_state.isUnderline(), listener));
            return builder;
        }
    }

    /**
     * Adds only the book-title spans; empty text gives "".
     */
    public static CharSequence buildSimpleText(String text, ClickSpanTextState text_state,
                                               final OnBookSpanClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            return "";

        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            builder.append(ReplyUtil.buildBookSpans(text, text_state.getNormalColor(), text_state.getPressedColor(),
                    text_state.getBgColor(), text_state.getBgPressedColor(), text_state.isUnderline(), listener));
            return builder;
        }
    }

    /**
     * Layout: the from name and its optional author tag, then "回复", the to name and its tag, then
     * ": " and the comment. Names with a uid become clickable spans in the gray state, and names
     * without one are only colored. The comment is appended as is, without book spans, and the
     * whole text goes through EmoUtils.parseEmotion.
     */
    public static CharSequence buildReplyText(final Activity activity, String comment, final UserNode from, final UserNode to, float textSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (from != null) {
            if (!TextUtils.isEmpty(from.uid)) {
                SpannableString fromText = ReplyUtil.makeUserSpan(from, ReplyUtil.getGrayState(), new OnNameSpanClickListener() {

                    @Override
                    public void onNameClick(String nick, boolean isQDUser) {
                        if (TextUtils.isEmpty(nick)) {
                            return;
                        }
                        if (isQDUser) {
                            JumpActivityUtil.goUserHomePage(activity, nick, null, null, null);
                            return;
                        }
                    }
                });
                builder.append(fromText);
            } else {
                builder.append(colorText(from.username, ReplyUtil.getGrayState().getNormalColor()));
            }
        }
        // The tag needs both the author flag and a visible tag value as judged by
        // isVisibleAuthorTag.
        if (null != from && from.isAuthor && ReplyUtil.isVisibleAuthorTag(from.authorTag)) {
            builder.append(" ");
            builder.append(ReplyUtil.createAuthorTagSpan());
        }

        if (to != null) {
            // "回复" is added whenever to is non-null, even when its name is empty, unlike in
            // buildReplyTextFull.
            builder.append("回复");
            if (!TextUtils.isEmpty(to.uid)) {
                SpannableString toText = ReplyUtil.makeUserSpan(to, ReplyUtil.getGrayState(), new OnNameSpanClickListener() {

                    @Override
                    public void onNameClick(String nick, boolean isQDUser) {
                        if (TextUtils.isEmpty(nick)) {
                            return;
                        }
                        if (isQDUser) {
                            JumpActivityUtil.goUserHomePage(activity, nick, null, null, null);
                            return;
                        }
                    }
                });
                builder.append(toText);
            } else {
                builder.append(colorText(to.username, ReplyUtil.getGrayState().getNormalColor()));
            }
        }
        if (null != to && to.isAuthor && ReplyUtil.isVisibleAuthorTag(to.authorTag)) {
            builder.append(" ");
            builder.append(ReplyUtil.createAuthorTagSpan());
        }
        // ": " follows only when some name text was added; with both users null, the comment
        // stands alone.
        if (builder.length() > 0) {
            builder.append(": ");
        }
        builder.append(comment);
        return EmoUtils.parseEmotion(activity, builder, textSize, 0);
    }

    /**
     * Calls buildReplyTextFull without the "原文：" prefix.
     */
    public static CharSequence buildReplyTextNoSource(final Activity activity, String comment, final UserNode from, final UserNode to,
                                                      float textSize) {
        return buildReplyTextFull(activity, comment, from, to, textSize, false);
    }

    /**
     * Like buildReplyText, but it uses the gray pressed state, draws no author tags, and runs the
     * comment through buildBookTitleSpan so that 《》 titles open a book search. The to part is
     * skipped when to has no name. When no name text was added and hasSource is true, "原文：" comes
     * before the comment instead of ": ".
     */
    public static CharSequence buildReplyTextFull(final Activity activity, String comment, final UserNode from, final UserNode to,
                                                  float textSize, boolean hasSource) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (from != null) {
            if (!TextUtils.isEmpty(from.uid)) {
                SpannableString fromText = ReplyUtil.makeUserSpan(from, ReplyUtil.getGrayPressedState(), new OnNameSpanClickListener() {

                    @Override
                    public void onNameClick(String nick, boolean isQDUser) {
                        if (TextUtils.isEmpty(nick)) {
                            return;
                        }
                        if (isQDUser) {
                            JumpActivityUtil.goUserHomePage(activity, nick, null, null, null);
                            return;
                        }
                    }
                });
                builder.append(fromText);
            } else {
                builder.append(colorText(from.username, ReplyUtil.getGrayPressedState().getNormalColor()));
            }
        }

        if (to != null && !TextUtils.isEmpty(to.username)) {
            builder.append("回复");
            if (!TextUtils.isEmpty(to.uid)) {
                SpannableString toText = ReplyUtil.makeUserSpan(to, ReplyUtil.getGrayPressedState(), new OnNameSpanClickListener() {

                    @Override
                    public void onNameClick(String nick, boolean isQDUser) {
                        if (TextUtils.isEmpty(nick)) {
                            return;
                        }
                        if (isQDUser) {
                            JumpActivityUtil.goUserHomePage(activity, nick, null, null, null);

                            return;
                        }
                    }
                });
                builder.append(toText);
            } else {
                builder.append(colorText(to.username, ReplyUtil.getGrayPressedState().getNormalColor()));
            }
        }
        // With names present, ": " separates them from the comment; with none, the comment has no
        // separator, or the "原文：" prefix when hasSource is true.
        if (builder.length() > 0) {
            builder.append(": ");
        } else {
            if (hasSource) {
                builder.append("原文：");
            }
        }

        // A book click opens the book search for the name inside the marks.
        SpannableString quoteTag = ReplyUtil.buildBookTitleSpan(comment, ReplyUtil.getLinkState(), new OnBookSpanClickListener() {

            @Override
            public void onBookClick(String bookName) {
                JumpActivityUtil.goBookSearch(activity, bookName);
            }
        });
        builder.append(quoteTag);
        return EmoUtils.parseEmotion(activity, builder, textSize, 0);
    }

    /**
     * Builds optional padding text, then "回复@" followed by the to user's name and ": ", then the
     * comment with clickable book titles, and passes the result to EmoUtils.parseEmotion. A null
     * toUser leaves only the padding and the comment.
     */
    public static CharSequence buildAtReplyText(final Activity activity, boolean isBelowAuthor, String comment,
                                                final UserNode toUser, float textSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (isBelowAuthor) {
            builder.append(ReplyUtil.createPaddingSpan());
        }

        if (toUser != null) {
            SpannableString fix = new SpannableString("回复@");
            // The range 0 to 3 covers all three characters of the prefix.
            fix.setSpan(new ForegroundColorSpan(ReaderApplication.getApplicationImp().getResources().
                    getColor(R.color.common_color_gray400)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(fix);

            if (!TextUtils.isEmpty(toUser.uid)) {
                SpannableString toText = ReplyUtil.makeUserSpan(toUser, ReplyUtil.getGrayPressedState(), new OnNameSpanClickListener() {

                    @Override
                    public void onNameClick(String nick, boolean isQDUser) {
                        if (TextUtils.isEmpty(nick)) {
                            return;
                        }
                        if (isQDUser) {
                            JumpActivityUtil.goUserHomePage(activity, nick, null, null, null);

                            return;
                        }
                    }
                });
                builder.append(toText);
            } else {
                builder.append(colorText(toUser.username, ReplyUtil.getGrayPressedState().getNormalColor()));
            }
            builder.append(": ");
        }

        SpannableString bookTitle = ReplyUtil.buildBookTitleSpan(comment, ReplyUtil.getLinkState(), new OnBookSpanClickListener() {

            @Override
            public void onBookClick(String bookName) {
                JumpActivityUtil.goBookSearch(activity, bookName);
            }
        });
        builder.append(bookTitle);

        return EmoUtils.parseEmotion(activity, builder, textSize, 0);
    }

    /**
     * Like buildAtReplyText, except that the prefix is "回复" without @ and in the default color,
     * and isAtReply adds spacer text before any padding text; the two flags can both add text.
     */
    public static CharSequence buildReplyQuote(final Activity activity, boolean isAtReply, boolean isBelowAuthor, String comment, final UserNode toUser, float textSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (isAtReply) {
            builder.append(ReplyUtil.createSpacerSpan());
        }

        if (isBelowAuthor) {
            builder.append(ReplyUtil.createPaddingSpan());
        }

        if (toUser != null) {
            builder.append("回复");
            if (!TextUtils.isEmpty(toUser.uid)) {
                SpannableString toText = ReplyUtil.makeUserSpan(toUser, ReplyUtil.getGrayPressedState(), new OnNameSpanClickListener() {

                    @Override
                    public void onNameClick(String nick, boolean isQDUser) {
                        if (TextUtils.isEmpty(nick)) {
                            return;
                        }
                        if (isQDUser) {
                            JumpActivityUtil.goUserHomePage(activity, nick, null, null, null);

                            return;
                        }
                    }
                });
                builder.append(toText);
            } else {
                builder.append(colorText(toUser.username, ReplyUtil.getGrayPressedState().getNormalColor()));
            }
            builder.append(": ");
        }

        SpannableString quoteTag = ReplyUtil.buildBookTitleSpan(comment, ReplyUtil.getLinkState(), new OnBookSpanClickListener() {

            @Override
            public void onBookClick(String bookName) {
                JumpActivityUtil.goBookSearch(activity, bookName);
            }
        });
        builder.append(quoteTag);

        return EmoUtils.parseEmotion(activity, builder, textSize, 0);
    }

    /**
     * Maps an item UserNode to this class's UserNode, and null maps to null. Authors (isauthor ==
     * 1) use authorId as uid and get isAuthor true, so clicks on their names open the home page;
     * everyone else keeps uid with isAuthor false. Example: an author with showAuthorTag 0 gets
     * authorTag 0, so no tag is drawn, while a non-author keeps -10010.
     */
    public static UserNode toUserNode(final com.qq.reader.module.bookstore.qnative.item.UserNode node) {
        if (node != null) {
            UserNode toNode = null;
            if (node.isauthor == 1) {
                toNode = new UserNode(node.username, node.authorId, true);
                if (node.showAuthorTag != -10010) {
                    toNode.authorTag = node.showAuthorTag;
                }
            } else {
                toNode = new UserNode(node.username, node.uid, false);
            }
            return toNode;
        }
        return null;
    }

    /**
     * replyType 1 gives "回复repliedNick: content", and any other type gives the content alone.
     * Names use the gray400 state and titles the blue state; a null item or empty content gives
     * "".
     */
    public static CharSequence buildCommentContent(CommentAndReplyItem item, final OnBookSpanClickListener bookClickListener) {
        if (item != null && !TextUtils.isEmpty(item.content)) {
            return item.replyType == 1 ? ReplyUtil.buildReplyToText(item.repliedNick, ReplyUtil.getGray400State(), item.content,
                    ReplyUtil.getBlueState(), bookClickListener)
                    : ReplyUtil.buildSimpleText(item.content, ReplyUtil.getBlueState(), bookClickListener);
        }
        return "";
    }

    /**
     * A non-empty replied nickname gives "sender回复replied: content", otherwise "sender: content",
     * with the sender name taken from getContentUserNode().
     */
    public static CharSequence buildReplyContent(ReplyItem item, final OnBookSpanClickListener bookClickListener) {
        if (item != null && !TextUtils.isEmpty(item.getContent())) {
            return !TextUtils.isEmpty(item.getRepliedNickName()) ? ReplyUtil
                    .buildReplyPairText(item.getContentUserNode().username, item.getRepliedNickName(),
                            ReplyUtil.getGray400State(), item.getContent(), ReplyUtil.getBlueState(),
                            bookClickListener) : ReplyUtil
                    .buildDirectReplyText(item.getContentUserNode().username,
                            ReplyUtil.getGray400State(), item.getContent(), ReplyUtil
                                    .getBlueState(), bookClickListener);
        }
        return "";
    }

    /**
     * Prepares comment text for an HTML parse: raw newlines become <br/>, so that they stay line
     * breaks instead of collapsing into spaces. Null stays null.
     */
    public static String preprocessContent(String s) {
        if (!TextUtils.isEmpty(s)) {
            s = s.replace("\n", "<br/>");
        }
        return s;
    }

    /**
     * Turns HTML into plain text after converting raw newlines to <br/> so they survive the parse.
     * On the device flagged by isHwMt7Device, every <br/>, including those already in s, becomes
     * "\n\r" before the parse. Any exception returns s as changed so far, or "" when s is null;
     * for example, a null s on that device fails in replace and yields "".
     */
    public static String stripHtml(String s) {
        try {
            if (!TextUtils.isEmpty(s)) {
                s = s.replace("\n", "<br/>");
            }
            if (com.qq.reader.common.define.Constant.isHwMt7Device) {
                s = s.replace("<br/>", "\n\r");
            }
            return Html.fromHtml(s).toString();
        } catch (Exception e) {
            return s == null ? "" : s;
        }
    }

    /**
     * Each state factory builds a new object and reads resource colors on every call; all six pass
     * 0 for both background colors and turn underline off.
     */
    public static ClickSpanTextState getLinkState() {
        return new ClickSpanTextState(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_blue500),
                0xFF93C6F9, 0, 0, false);
    }

    public static ClickSpanTextState getBlueState() {
        return new ClickSpanTextState(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_blue500),
                0x803399FF, 0, 0, false);
    }

    public static ClickSpanTextState getCommentNameState() {
        return new ClickSpanTextState(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.reader.R.color.topic_comment_name_blue_color),
                ReaderApplication.getApplicationImp().getResources().getColor(com.xx.reader.R.color.topic_comment_name_blue_pressed_color), 0, 0, false);
    }

    /**
     * The pressed color is 0; its callers in this class read only the normal color, through
     * colorText.
     */
    public static ClickSpanTextState getGray400State() {
        return new ClickSpanTextState(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray400),
                0, 0, 0, false);
    }

    public static ClickSpanTextState getGrayState() {
        return new ClickSpanTextState(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray400),
                0xFFC6AC9F, 0, 0, false);
    }

    /**
     * The normal and pressed text colors are the same resource color.
     */
    public static ClickSpanTextState getGrayPressedState() {
        return new ClickSpanTextState(ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray400),
                ReaderApplication.getApplicationImp().getResources().getColor(R.color.common_color_gray400), 0, 0, false);
    }

    /**
     * Color set for a clickable or colored span: text colors for normal and pressed, background
     * colors for both, and an underline flag, fixed at construction.
     */
    public static class ClickSpanTextState {
        private int normalColor;
        private int pressedColor;
        private int bgColor;
        private int bgPressedColor;
        private boolean underline;


        public ClickSpanTextState(int normal, int pressed, int bgColor, int bgPressedColor, boolean underline) {
            this.normalColor = normal;
            this.pressedColor = pressed;
            this.bgColor = bgColor;
            this.bgPressedColor = bgPressedColor;
            this.underline = underline;
        }

        public int getNormalColor() {
            return normalColor;
        }

        public int getPressedColor() {
            return pressedColor;
        }

        public int getBgColor() {
            return bgColor;
        }

        public int getBgPressedColor() {
            return bgPressedColor;
        }

        public boolean isUnderline() {
            return underline;
        }
    }

    /**
     * Returns a new listener that fires the ClickableSpan under a tap, on a TextView or on the
     * content TextView inside a CollapseExpandTextView. A DOWN over a span returns true, so later
     * events of the gesture reach this listener, and the UP over a span calls onClick. Touches off
     * spans and all other actions return false. Unlike ReplyTouchListener, it has no long-press
     * timing.
     */
    public static View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {

                    TextView widget = null;
                    CharSequence text = null;
                    // Only these two view kinds are handled; any other view leaves the touch
                    // unconsumed.
                    if (v instanceof TextView) {
                        text = ((TextView) v).getText();
                        widget = (TextView) v;

                    } else if (v instanceof CollapseExpandTextView) {
                        TextView tmp = ((CollapseExpandTextView) v).getContentTextView();
                        text = tmp.getText();
                        widget = tmp;

                    } else {
                        return false;
                    }
                    if (widget == null || text == null) {
                        return false;
                    }

                    Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);

                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_UP
                            || action == MotionEvent.ACTION_DOWN) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        // Move into layout coordinates by dropping padding and adding scroll.
                        x -= widget.getTotalPaddingLeft();
                        y -= widget.getTotalPaddingTop();

                        x += widget.getScrollX();
                        y += widget.getScrollY();

                        Layout layout = widget.getLayout();
                        int line = layout.getLineForVertical(y);
                        int off = layout.getOffsetForHorizontal(line, x);

                        // These are the spans whose range contains the offset; the first one gets
                        // the click.
                        ClickableSpan[] link = spannable.getSpans(off, off,
                                ClickableSpan.class);

                        if (link.length != 0) {
                            if (action == MotionEvent.ACTION_UP) {
                                link[0].onClick(widget);
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                } catch (NullPointerException npe) {
                    // A null layout, as before the view is laid out, ends here and leaves the
                    // touch unconsumed.
                    npe.printStackTrace();
                    Logger.e("ReplyUtil", npe.getMessage());
                }
                return false;
            }
        };
    }

    /**
     * True only when a user is logged in and toUin, after UinUtil.decode, equals the login uin.
     */
    public static boolean isSelf(String toUin) {
        if (!LoginManager.isLogin()) {
            return false;
        }
        final String userUin = LoginConfig.getLoginUin();
        String other = UinUtil.decode(toUin);
        return userUin.equals(other);
    }

    /**
     * NOTE_DEL_TYPE picks the task: 1 builds a NoteDeleteTask and 2 a NoteReplyDeleteTask, both
     * from BID, UGC_ID and the given listener. A value of 0 or a missing key logs an error, and
     * any other value queues nothing.
     */
    public static void startDeleteTask(Bundle bundle, ReaderJSONNetTaskListener listener) {
        int unionType = bundle.getInt("NOTE_DEL_TYPE", 0);
        String bid = bundle.getString("BID");
        String ugcId = bundle.getString("UGC_ID");

        ReaderProtocolJSONTask deleteTask = null;
        if (unionType == 0) {
            Logger.e("ReplyUtil", "obtainDelNetTask unionType error!");

        } else if (unionType == 1) {
            deleteTask = new NoteDeleteTask(bid, ugcId, listener);

        } else if (unionType == 2) {
            deleteTask = new NoteReplyDeleteTask(bid, ugcId, listener);
        }

        if (deleteTask != null) {
            // The task is handed to the ReaderTaskHandler instance to run.
            ReaderTaskHandler.getInstance().addTask(deleteTask);
        }
    }
}

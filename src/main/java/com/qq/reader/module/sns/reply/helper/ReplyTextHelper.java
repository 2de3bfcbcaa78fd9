package com.qq.reader.module.sns.reply.helper;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

/**
 * Text of comments and replies as the comment models keep it for display.
 */
public class ReplyTextHelper {

    /**
     * The reply text the server sent, as the models keep it: a missing text is "". Pictures are
     * not part of it (the cards add their marks from the original content).
     */
    public static String formatReplyContent(String content) {
        return content == null ? "" : content;
    }

    /** A tap on a user's name or avatar in a comment page (isAuthor: the id is an author id). */
    public interface UserClickListener {
        void onUserClick(String userId, boolean isAuthor);
    }

    /** A tap on a quoted idea, by the idea's uuid. */
    public interface ContentClickListener {
        void onContentClick(String noteUuid);
    }

    /** The text with the picture mark "[图片]" after it, in the given text size (px), for a quote that carries a picture. */
    public static CharSequence appendPicMark(CharSequence content, float textSize) {
        SpannableString mark = new SpannableString("[图片]");
        if (textSize > 0) {
            mark.setSpan(new AbsoluteSizeSpan((int) textSize), 0, mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return new SpannableStringBuilder(content == null ? "" : content).append(mark);
    }
}

package com.qq.reader.module.topiccomment.util;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.qq.reader.module.bookstore.qnative.view.CommentPicsView;

import java.util.List;

/**
 * Turns a comment's rich content (HTML: topic links as {@code <a href="url">name</a>}, inline
 * pictures as {@code <img src="url">}) into text whose topic links call back on a tap; the inline
 * pictures are taken out of the text and handed back in the list.
 */
public class TopicCommentParser {

    /** Called when a topic link of the text is tapped: the link's text and its target. */
    public interface OnTopicSpanClickListener {
        void onTopicClick(String text, String url);
    }

    private TopicCommentParser() {
    }

    /**
     * The content as styled text. Each link becomes a span that calls the listener; each picture
     * with an address is added to imgUrls (when given) and left out of the text.
     */
    public static CharSequence parseTopics(String content, final OnTopicSpanClickListener listener,
                                           List<CommentPicsView.ImgUrlBean> imgUrls) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        Spanned spanned = Html.fromHtml(content.replace("\n", "<br>"));
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        for (ImageSpan image : builder.getSpans(0, builder.length(), ImageSpan.class)) {
            int start = builder.getSpanStart(image);
            int end = builder.getSpanEnd(image);
            builder.removeSpan(image);
            String src = image.getSource();
            if (!TextUtils.isEmpty(src) && imgUrls != null) {
                imgUrls.add(new CommentPicsView.ImgUrlBean(0, 0, 0, 0, src));
            }
            builder.delete(start, end);
        }
        for (final URLSpan link : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(link);
            int end = builder.getSpanEnd(link);
            final String text = builder.subSequence(start, end).toString();
            builder.removeSpan(link);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) {
                        listener.onTopicClick(text, link.getURL());
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}

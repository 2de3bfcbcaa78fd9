package com.qq.reader.module.topiccomment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of topic tags under a book club comment (bookclub_comment_bottom_card); the comment's
 * bottom card keeps it hidden.
 */
public class TopicCommentTagGroupView extends LinearLayout {

    public TopicCommentTagGroupView(Context context) {
        super(context);
    }

    public TopicCommentTagGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Shows a topic as a "#name#" tag. When tapped, it opens the topic's detail page through the
 * listener's activity and records the click.
 */
package com.qq.reader.module.topiccomment.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.topiccomment.bean.TopicCommentBean;
import com.qq.reader.module.topiccomment.util.TopicCommentUtil;
import com.qq.reader.statistics.EventTrackAgent;

/**
 * The topic tag under a comment: "#name#"; a tap opens the topic's detail page.
 */
public class TopicCommentTagView extends AppCompatTextView {

    public TopicCommentTagView(Context context) {
        super(context);
    }

    public TopicCommentTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicCommentTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the topic; false (nothing bound) for no topic, a hidden one or one without a name.
     */
    public boolean bindTopic(final IEventListener listener, final TopicCommentBean topic) {
        // The click listener is cleared, so a view that was bound before stops opening the earlier
        // topic.
        if (topic == null || !topic.isVisible() || topic.getName() == null || topic.getName().length() == 0) {
            setOnClickListener(null);
            return false;
        }
        setText(TopicCommentUtil.wrapWithHash(topic.getName()));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener or no activity, no page opens, but the click is still tracked.
                Activity activity = listener == null ? null : listener.getFromActivity();
                if (activity != null) {
                    try {
                        URLCenter.excuteURL(activity, TopicCommentUtil.buildTopicUrl(String.valueOf(topic.getTopicId()), 2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventTrackAgent.onClick(v);
            }
        });
        return true;
    }
}

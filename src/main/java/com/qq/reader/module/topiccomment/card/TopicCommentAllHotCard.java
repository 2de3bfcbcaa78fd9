/*
 * Title row for a topic's hot comments. Its topic id, title and type come only from setters, and
 * tapping the row opens the hot-comments list for that topic.
 */
package com.qq.reader.module.topiccomment.card;

import android.view.View;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import org.json.JSONObject;

public class TopicCommentAllHotCard extends BaseCommentCard {
    private String topicTitle;
    private long topicId;

    /**
     * Starts as the card type passed to the constructor, but setType may replace it. The value at
     * tap time is the one used.
     */
    private int type;


    public TopicCommentAllHotCard(NativeBasePage bindPage, String cardId, int cardType) {
        super(bindPage, cardId, cardType);
        type = cardType;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public void setTopicTitle(String title) {
        this.topicTitle = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_hot_title_card;
    }

    @Override
    public void attachView() {
        // The listener reads topicId, topicTitle and type when tapped, so setters called after
        // attachView still take effect. An unset topicId is sent as "0".
        getCardRootView().setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                JumpActivityUtil.goTopicHotComments(getEvnetListener().getFromActivity(), String.valueOf(topicId), topicTitle, type, null);
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // No JSON is read and success is reported unconditionally.
        return true;
    }
}

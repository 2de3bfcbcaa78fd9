/*
 * Fixed header card for the topic intro list. It inflates topic_comment_intro_head_layout, binds
 * nothing in attachView, and accepts any JSON by returning true from parseData.
 */
package com.qq.reader.module.topiccomment.card;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class TopicCommentIntroHeadCard extends BaseCard {

    public TopicCommentIntroHeadCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public void attachView() {

    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_comment_intro_head_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return true;
    }
}

/*
 * Title row on the topic details page showing a title and a count in parentheses. Both values come
 * only from setTitle and setCount, not from JSON.
 */
package com.qq.reader.module.topiccomment.card;

import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * 话题详情页的 评论标题
 */
public class TopicCommentDetailsTitleCard extends BaseCommentCard {

    private String title;
    /**
     * Defaults to 0, shown as "(0)" when never set.
     */
    private int count;

    public TopicCommentDetailsTitleCard(NativeBasePage bindPage, String cardId, int cardType) {
        super(bindPage, cardId, cardType);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_details_title_item_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // Ignores the JSON and reports success.
        return true;
    }

    @Override
    public void attachView() {
        // Fields are read at bind time, so setTitle and setCount must run before the view
        // attaches.
        TextView tvTitleName = ViewHolder.findCachedView(getCardRootView(), R.id.topic_details_title_name);
        TextView tvTitleNum = ViewHolder.findCachedView(getCardRootView(), R.id.topic_details_title_num);
        tvTitleName.setText(title);
        // For example, a count of 15 shows "(15)".
        tvTitleNum.setText("(" + count + ")");
    }
}

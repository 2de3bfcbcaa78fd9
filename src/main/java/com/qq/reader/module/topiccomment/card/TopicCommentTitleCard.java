/*
 * Shows a plain section heading in a topic list. The text comes only from setTitle and is never
 * read from JSON, since parseData accepts any input, so setTitle must run before attachView. The
 * root view of the layout is cast directly to a TextView.
 */
package com.qq.reader.module.topiccomment.card;

import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class TopicCommentTitleCard extends BaseCard {

    private String title;

    public TopicCommentTitleCard(NativeBasePage bindPage, String position) {
        super(bindPage, position);
    }

    @Override
    public void attachView() {
        TextView textView = (TextView) getCardRootView();
        textView.setText(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.topic_title_item_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return true;
    }
}

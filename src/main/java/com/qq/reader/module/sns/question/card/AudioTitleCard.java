/*
 * A card showing a title and an introduction read from its JSON. parseData stores the two strings,
 * and attachView writes them into the cached TextViews of the card layout.
 */
package com.qq.reader.module.sns.question.card;

import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class AudioTitleCard extends BaseCard {

    private String title;
    private String content;

    public AudioTitleCard(NativeBasePage bindPage, String cardRootName) {
        super(bindPage, cardRootName);

    }

    @Override
    public void attachView() {
        ((TextView) ViewHolder.findCachedView(getCardRootView(), R.id.cardtitle_title)).setText(title);
        ((TextView) ViewHolder.findCachedView(getCardRootView(), R.id.cardtitle_introduction)).setText(content);
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        // optString gives an empty string for a missing key, so a card without title or content
        // still parses and always reports success.
        title = jsonObject.optString("title");
        content = jsonObject.optString("content");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_question_titlecard;
    }
}

/*
 * A title card whose root view is a CardTitle. parseData keeps the title and content strings, and
 * attachView passes them to setCardTitle.
 */
package com.qq.reader.module.sns.question.card;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.CardTitle;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

@Deprecated
public class AudioTitleCard4Detail extends BaseCard {

    private String title;
    private String content;

    public AudioTitleCard4Detail(NativeBasePage bindPage, String cardRootName) {
        super(bindPage, cardRootName);

    }

    @Override
    public void attachView() {
        // The cast needs the layout root to be a CardTitle; any other root type throws
        // ClassCastException when the card attaches.
        CardTitle cardTitle = (CardTitle) getCardRootView();
        cardTitle.setCardTitle(37, title, content, "");
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        title = jsonObject.optString("title");
        content = jsonObject.optString("content");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_question_titlecard4detail;
    }
}

/*
 * An empty-state card that shows the text and drawable given to its constructor in an EmptyView.
 * It reads nothing from JSON, and its data state is preset to 1001 at construction.
 */
package com.qq.reader.module.sns.question.card;

import androidx.annotation.DrawableRes;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseEmptyCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.view.EmptyView;
import com.xx.reader.R;

import org.json.JSONObject;

public class EmptyCardOfAuthorQA extends BaseEmptyCard {

    /**
     * Both values are final and fixed at construction, so every attach shows the same text and
     * icon.
     */
    private final String emptyText;
    @DrawableRes
    private final int iconRes;

    public EmptyCardOfAuthorQA(NativeBasePage bindPage, String cardRootName, String emptyText, @DrawableRes int iconRes) {
        super(bindPage, cardRootName);
        this.emptyText = emptyText;
        this.iconRes = iconRes;
        mDataState = 1001;
    }

    @Override
    public void attachView() {
        EmptyView emptyView = (EmptyView) ViewHolder.findCachedView(getCardRootView(), R.id.empty_questions);
        emptyView.setContentText(emptyText);
        emptyView.setIconResource(iconRes);
        emptyView.setViewType(0);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.audio_answer_clubempyt_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return true;
    }
}

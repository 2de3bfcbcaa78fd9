/*
 * Card that shows a paragraph's quoted source text in a text view and exposes it through
 * getOriginText. The view's text is set only when originText is non-empty.
 */
package com.qq.reader.module.sns.chaptercomment.paragraphtab.card;

import android.text.TextUtils;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class ParagraphCommentOriginalCard extends BaseCard {

    private int viewType;
    private String originText;
    public ParagraphCommentOriginalCard(NativeBasePage bindPage, String name,int cardViewType) {
        super(bindPage, name);
        this.viewType = cardViewType;
    }

    @Override
    public void attachView() {
        // A null or empty originText leaves the text view as the layout provides it.
        TextView textView = (TextView) ViewHolder.findCachedView(this.getCardRootView(), R.id.tv_origin_text);
        if (!TextUtils.isEmpty(originText)) {
            textView.setText(originText);
        }
    }

    public String getOriginText() {
        return originText;
    }

    /**
     * Returns false for any input and reads nothing from the JSON.
     */
    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return false;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_praragraphcomment_original;
    }
}

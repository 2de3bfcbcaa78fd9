/*
 * Serves as the closing piece of the wind-vane group. It accepts any data, shows the end-of-stream
 * layout, and sets only a 12 margin on the left, right and bottom.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

/**
 * @description:风向标圆角底部卡片
 */
public class FeedWindVaneRoundBottomCard extends FeedWindVaneBaseCard {

    public FeedWindVaneRoundBottomCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, "FeedWindVaneRoundBottomCard");
    }


    @Override
    public boolean isNeedCustomCardDecoration() {
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.margin(12, 0, 12, 12);
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        // Always succeeds without reading the JSON, so this card is never rejected by its data,
        // even if the object is null.
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_info_stream_end;
    }
}

/*
 * Serves as a base wind-vane card whose defaults draw nothing: attachView is empty, the layout id
 * is 0, and parseData returns false. Subclasses override these and share the inherited tagSource
 * field.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

import org.json.JSONObject;

/**
 * @description:风向标系列卡片父类
 */
public class FeedWindVaneBaseCard extends BaseCard {
    protected String tagSource;

    public FeedWindVaneBaseCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    public void attachView() {

    }

    @Override
    public int getResLayoutId() {
        return 0;
    }

    @Override
    protected boolean parseData(JSONObject object) throws Exception {
        return false;
    }
}

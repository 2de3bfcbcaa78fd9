package com.qq.reader.module.bookstore.qnative.card;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;

/**
 * @Description: 无数据的card基类
 **/
public abstract class BaseEmptyCard extends BaseCard {
    /**
     * Only forwards to BaseCard and adds no data handling.
     */
    public BaseEmptyCard(NativeBasePage nativeBasePage, String event_code_key) {
        super(nativeBasePage, event_code_key);
    }
}

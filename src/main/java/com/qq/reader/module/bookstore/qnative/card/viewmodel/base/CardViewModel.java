/*
 * Contract for card view models that fill themselves from a JSON object.
 */
package com.qq.reader.module.bookstore.qnative.card.viewmodel.base;

import org.json.JSONObject;

/**
 * 解析json接口数据
 */
public interface CardViewModel {
    
    void bindData(JSONObject jsonObject);
}

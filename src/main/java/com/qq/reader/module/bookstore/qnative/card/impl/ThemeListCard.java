/*
 * Card that inflates the theme list layout and accepts any JSON without reading it; because
 * attachView binds nothing, the card shows only what its layout defines.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class ThemeListCard extends BaseCard {
  public ThemeListCard(NativeBasePage nativeBasePage, String type) {
    super(nativeBasePage, type);
  }

  @Override
  public int getResLayoutId() {
    return R.layout.theme_list_ui;
  }

  @Override
  protected boolean parseData(JSONObject jsonObject) throws Exception {
    return true;
  }

  @Override
  public void attachView() {

  }
}

/*
 * Card that reads a gift amount in parseData and shows it in a formatted success title in
 * attachView, so attachView before parseData would show 0.
 */
package com.qq.reader.module.rookie.view;

import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class RookieGeneCommitCard extends BaseCard {

  /**
   * Defaults to 0, and stays 0 when the JSON lacks giftMoney.
   */
  private int giftMoney;

  public RookieGeneCommitCard(NativeBasePage nativeBasePage, String s) {
    super(nativeBasePage, s);
  }

  @Override
  public void attachView() {
    TextView textView = (TextView) ViewHolder.findCachedView(getCardRootView(),
        R.id.rookie_gene_commit_title);
    // The activity from the event listener supplies the string resource and formats giftMoney into
    // it.
    textView.setText(getEvnetListener().getFromActivity()
        .getString(R.string.rookie_gene_commit_success, giftMoney));
  }

  @Override
  protected boolean parseData(JSONObject jsonObject) throws Exception {
    giftMoney = jsonObject.optInt("giftMoney");
    return true;
  }

  @Override
  public int getResLayoutId() {
    return R.layout.rookiegenecommitcard;
  }
}

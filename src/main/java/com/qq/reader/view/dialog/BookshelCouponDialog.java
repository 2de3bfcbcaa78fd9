/*
 * Horizontal list dialog identified by the fixed page id coupon_on_bookshelf.
 */
package com.qq.reader.view.dialog;

public class BookshelCouponDialog extends HorizontalListDialog {
  @Override
  public String getPdId() {
    return "coupon_on_bookshelf";
  }
}

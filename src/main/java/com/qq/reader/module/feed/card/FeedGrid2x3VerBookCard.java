/*
 * Grid card variant whose items are FreeItem objects parsed from "bookList", with the display
 * count taken from the two id arrays: 2 lines times 3 books gives 6.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.xx.reader.R;

import org.json.JSONObject;

public class FeedGrid2x3VerBookCard extends FeedCommonBaseCard
{
  private int[] lineIds = new int[2];
  private int[] bookIds = new int[3];

  @Override
  protected Item createItem(int index, JSONObject itemJson)
  {
    FreeItem item = new FreeItem();
    item.parseData(itemJson);
    return item;
  }

  @Override
  protected int getDisplayCount()
  {
    // 2 × 3 = 6 items are displayed.
    return this.lineIds.length * this.bookIds.length;
  }

  @Override
  public int getResLayoutId()
  {
    return R.layout.qr_card_layout_feed_grid_2x3_ver_book;
  }

  @Override
  protected String getListName()
  {
    return "bookList";
  }

  protected FeedGrid2x3VerBookCard()
  {
    super(null, null, 0, 0);
  }
}

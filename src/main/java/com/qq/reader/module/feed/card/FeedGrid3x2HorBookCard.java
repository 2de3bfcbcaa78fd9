/*
 * Grid card of BookItem entries parsed from "bookList", laid out as three rows of two, so 3 × 2
 * gives 6 displayed items. It also switches off the base class's last-random option and overrides
 * refresh with an empty body, so refreshing this card does nothing.
 */
package com.qq.reader.module.feed.card;

import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class FeedGrid3x2HorBookCard extends FeedCommonBaseCard
{
  /**
   * Three row ids; together with the two per-row slot ids they give the display count of 6.
   */
  private int[] lineIds = { R.id.layout_hor_2_book_line_1, R.id.layout_hor_2_book_line_2, R.id.layout_hor_2_book_line_3 };
  private int[] bookIds = { R.id.layout_book_1, R.id.layout_book_2 };

  public FeedGrid3x2HorBookCard(NativeBasePage bindPage, String cardId)
  {
    super(bindPage, cardId, 9, 1);
  }

  @Override
  protected Item createItem(int index, JSONObject itemJson)
  {
    BookItem item = new BookItem();
    item.parseData(itemJson);
    return item;
  }

  @Override
  protected int getDisplayCount()
  {
    return this.lineIds.length * this.bookIds.length;
  }

  @Override
  protected String getListName()
  {
    return "bookList";
  }

  @Override
  public int getResLayoutId()
  {
    return R.layout.qr_card_layout_feed_grid_3x2_hor_book;
  }

  @Override
  protected boolean isLastRandomEnabled()
  {
    // Returning false switches the base card's last-random behaviour off for this grid.
    return false;
  }

  @Override
  public void refresh()
  {
  }
}

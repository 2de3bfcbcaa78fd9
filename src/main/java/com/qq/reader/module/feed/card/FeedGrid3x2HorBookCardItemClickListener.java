/*
 * Click handler for one BookItem of the 3x2 grid card: it records a click stat with the book id
 * and position, opens the item's detail page from the card's activity, and tracks the tap; item
 * and card must be set before use.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.statistics.EventTrackAgent;

class FeedGrid3x2HorBookCardItemClickListener
  implements View.OnClickListener
{
  BookItem item;
  int position;
  FeedGrid3x2HorBookCard card;

  @Override
  public void onClick(View view)
  {
    // Recorded before openDetail, so the click is counted even if opening the page fails.
    this.card.statItemClick("bid", String.valueOf(this.item.getBookId()), this.position);
    try
    {
      this.item.openDetail(this.card.getEvnetListener().getFromActivity());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    EventTrackAgent.onClick(view);
  }
}

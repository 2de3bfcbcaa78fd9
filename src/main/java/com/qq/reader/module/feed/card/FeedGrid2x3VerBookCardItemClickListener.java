/*
 * Click handler for one FreeItem of the 2x3 grid card: it records a click stat with the book id
 * and position, opens the item's detail page from the card's activity, and tracks the tap; all
 * three fields must be set before it is attached.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.item.FreeItem;
import com.qq.reader.statistics.EventTrackAgent;

class FeedGrid2x3VerBookCardItemClickListener
  implements View.OnClickListener
{
  FreeItem item;
  int position;
  FeedGrid2x3VerBookCard card;

  @Override
  public void onClick(View view)
  {
    // Recorded before the jump, so the click counts even when the jump throws.
    this.card.statItemClick("bid", String.valueOf(this.item.getBookId()), this.position);
    try
    {
      this.item.jumpToDetail(this.card.getEvnetListener().getFromActivity());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    EventTrackAgent.onClick(view);
  }
}

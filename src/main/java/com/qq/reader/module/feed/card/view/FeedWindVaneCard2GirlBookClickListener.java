/*
 * Handles a click on one WindVaneBookItem held directly, not looked up by index: the item runs its
 * click with the card's event listener, then the click is tracked.
 */
package com.qq.reader.module.feed.card.view;

import android.view.View;

import com.qq.reader.module.bookstore.qnative.item.WindVaneBookItem;
import com.qq.reader.statistics.EventTrackAgent;

class FeedWindVaneCard2GirlBookClickListener
  implements View.OnClickListener
{
  WindVaneBookItem item;
  FeedWindVaneCard2Girl card;

  public FeedWindVaneCard2GirlBookClickListener(FeedWindVaneCard2Girl card, WindVaneBookItem item)
  {
    this.card = card;
    this.item = item;
  }
  
  @Override
  public void onClick(View view)
  {
    item.handleClick(card.getEvnetListener());
    EventTrackAgent.onClick(view);
  }
}

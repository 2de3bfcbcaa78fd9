/*
 * Click handler for the first book slot of a FeedWindVaneCard2Girl card.
 */
package com.qq.reader.module.feed.card.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class FeedWindVaneCard2GirlFirstBookClickListener
  implements View.OnClickListener
{
  FeedWindVaneCard2Girl card;

  public FeedWindVaneCard2GirlFirstBookClickListener(FeedWindVaneCard2Girl card)
  {
    this.card = card;
  }
  
  @Override
  public void onClick(View view)
  {
    // Reads index 0 when clicked, so createItem must already have stored an item there.
    card.bookItems.get(0).handleClick(card.getEvnetListener());
    EventTrackAgent.onClick(view);
  }
}

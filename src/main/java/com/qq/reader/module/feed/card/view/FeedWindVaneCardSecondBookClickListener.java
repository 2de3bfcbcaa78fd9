/*
 * Click handler for the second book slot of a FeedWindVaneCard.
 */
package com.qq.reader.module.feed.card.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class FeedWindVaneCardSecondBookClickListener
  implements View.OnClickListener
{
  FeedWindVaneCard card;

  public FeedWindVaneCardSecondBookClickListener(FeedWindVaneCard card)
  {
    this.card = card;
  }
  
  @Override
  public void onClick(View view)
  {
    // Reads index 1 when clicked, so createItem must already have filled that slot.
    card.bookItems.get(1).handleClick(card.getEvnetListener());
    EventTrackAgent.onClick(view);
  }
}

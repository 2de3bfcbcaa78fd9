/*
 * Click handler for the fifth book slot of a FeedWindVaneCard.
 */
package com.qq.reader.module.feed.card.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class FeedWindVaneCardFifthBookClickListener
  implements View.OnClickListener
{
  FeedWindVaneCard card;

  public FeedWindVaneCardFifthBookClickListener(FeedWindVaneCard card)
  {
    this.card = card;
  }
  
  @Override
  public void onClick(View view)
  {
    // Reads index 4 when clicked, so createItem must already have filled that slot.
    card.bookItems.get(4).handleClick(card.getEvnetListener());
    EventTrackAgent.onClick(view);
  }
}

/*
 * Click handler for the fourth book slot of a FeedWindVaneCard.
 */
package com.qq.reader.module.feed.card.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class FeedWindVaneCardFourthBookClickListener
  implements View.OnClickListener
{
  FeedWindVaneCard card;

  public FeedWindVaneCardFourthBookClickListener(FeedWindVaneCard card)
  {
    this.card = card;
  }
  
  @Override
  public void onClick(View view)
  {
    // Reads index 3 when clicked, so createItem must already have filled that slot.
    card.bookItems.get(3).handleClick(card.getEvnetListener());
    EventTrackAgent.onClick(view);
  }
}

/*
 * Click handler for the third book slot of a FeedWindVaneCard.
 */
package com.qq.reader.module.feed.card.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class FeedWindVaneCardThirdBookClickListener
  implements View.OnClickListener
{
  FeedWindVaneCard card;

  public FeedWindVaneCardThirdBookClickListener(FeedWindVaneCard card)
  {
    this.card = card;
  }
  
  @Override
  public void onClick(View view)
  {
    // Reads index 2 when clicked, so createItem must already have filled that slot.
    card.bookItems.get(2).handleClick(card.getEvnetListener());
    EventTrackAgent.onClick(view);
  }
}

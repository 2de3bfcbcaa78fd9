/*
 * Click handler for the first book slot of a FeedWindVaneCard.
 */
package com.qq.reader.module.feed.card.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class FeedWindVaneCardFirstBookClickListener
  implements View.OnClickListener
{
  FeedWindVaneCard card;

  public FeedWindVaneCardFirstBookClickListener(FeedWindVaneCard card)
  {
    this.card = card;
  }
  
  @Override
  public void onClick(View view)
  {
    // Reads index 0 when clicked; bookItems stays null until createItem first runs.
    card.bookItems.get(0).handleClick(card.getEvnetListener());
    EventTrackAgent.onClick(view);
  }
}

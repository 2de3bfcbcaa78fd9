/*
 * When the login step reports code 1, this task adds the unlogin question refresh action to its
 * bundle and passes the bundle to the card's event listener, if there is one. Both fields must be
 * assigned before onNextStep runs.
 */
package com.qq.reader.module.feed.card;

import android.os.Bundle;

import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.component.logger.Logger;

class FeedRecommendGuessLikeCard$11$1$1
  implements ILoginNextTask
{
  Bundle bundle;
  FeedRecommendGuessLikeCard card;

  @Override
  public void onNextStep(int returnCode)
  {
    if (returnCode == 1)
    {
      this.bundle.putString("KEY_ACTION", "action_feed_unlogin_question_refresh");
      if (this.card.getEvnetListener() != null) {
        this.card.getEvnetListener().doFunction(this.bundle);
      }
      Logger.d("FeedRecommendGuessLikeCard", "ILoginNextTask.TYPE_SUCCESS");
    }
  }
}

/*
 * Handles taps on a chapter reply's praise control. Logged-in users praise at once. Others are
 * sent to login with a follow-up task that praises only if login reports state 1. Each tap is
 * recorded with RDM and EventTrackAgent.
 */
package com.qq.reader.module.sns.reply.card;

import android.view.View;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

class ChapterReplyCard$1 implements View.OnClickListener
{
  ChapterReplyCard card;

  ChapterReplyCard$1(ChapterReplyCard card)
  {
    this.card = card;
  }

  @Override
  public void onClick(View view)
  {
    RDM.stat("event_B367", null, ReaderApplication.getApplicationImp());
    if (!card.isLogin())
    {
      if (card.getEvnetListener() != null)
      {
        // Login starts only when an event listener and its source activity both exist; otherwise a
        // logged-out tap praises nothing.
        ReaderBaseActivity fromActivity = (ReaderBaseActivity)card.getEvnetListener().getFromActivity();
        if (fromActivity != null)
        {
          fromActivity.setLoginNextTask(new ILoginNextTask()
          {
            @Override
            public void onNextStep(int state)
            {
              if (state == 1) {
                ChapterReplyCard$1.this.card.onPraiseClicked();
              }
            }
          });
          fromActivity.startLogin();
        }
      }
    }
    else {
      card.onPraiseClicked();
    }
    EventTrackAgent.onClick(view);
  }
}

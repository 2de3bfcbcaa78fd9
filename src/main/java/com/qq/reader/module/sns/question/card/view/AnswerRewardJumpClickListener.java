/*
 * Opens the dialog's jumpUrl in the given activity. Any exception is printed and swallowed, so the
 * click is still tracked afterwards.
 */
package com.qq.reader.module.sns.question.card.view;

import android.app.Activity;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.EventTrackAgent;

class AnswerRewardJumpClickListener
  implements View.OnClickListener
{
  AnswerRewardDialog dialog;
  Activity activity;
  
  @Override
  public void onClick(View view)
  {
    try
    {
      URLCenter.excuteURL(activity, dialog.rewardData.jumpUrl, null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    EventTrackAgent.onClick(view);
  }
}

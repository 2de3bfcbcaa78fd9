/*
 * Opens a given url in the activity, then reports event_z499 with no parameters and records the
 * click. Both fields must be set before a click.
 */
package com.qq.reader.module.sns.question.card.view;

import android.app.Activity;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

class AnswerRewardLinkClickListener
  implements View.OnClickListener
{
  Activity activity;
  String url;
  
  @Override
  public void onClick(View view)
  {
    try
    {
      URLCenter.excuteURL(activity, url, null);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Runs even when opening the URL threw, because that exception was caught above.
    RDM.stat("event_z499", null, ReaderApplication.getApplicationImp());
    EventTrackAgent.onClick(view);
  }
}

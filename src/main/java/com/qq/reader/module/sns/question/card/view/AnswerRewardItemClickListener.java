/*
 * Handles a tap on one reward option. It sends that option's reward through the dialog, dismisses
 * the dialog, reports a stat event and records the click. The dialog, handler and index fields
 * must be set before any click.
 */
package com.qq.reader.module.sns.question.card.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;
import com.tencent.util.WeakReferenceHandler;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

class AnswerRewardItemClickListener
  implements View.OnClickListener
{
  AnswerRewardDialog dialog;
  WeakReferenceHandler handler;
  int index;
  
  @Override
  public void onClick(View view)
  {
    dialog.sendAnswerReward(handler, index);
    // Dismissing after the send is still fine when login is pending, because the deferred task
    // already holds the message.
    dialog.dismiss();
    HashMap<String, String> params = new HashMap<>();
    // Reads the same list entry as the send, so a reward value of 5 is reported as origin "5".
    params.put("origin", String.valueOf(dialog.rewardData.rewardList.get(index).rewardValue));
    RDM.stat("event_z500", params, ReaderApplication.getApplicationImp());
    EventTrackAgent.onClick(view);
  }
}

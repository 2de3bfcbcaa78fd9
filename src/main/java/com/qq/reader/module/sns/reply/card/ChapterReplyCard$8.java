/*
 * Handles taps on a reply author's avatar or name. When the user node has isManito above 0 and a
 * non-empty authorId, it logs a stat with origin 6 and opens that author's home page. Otherwise it
 * only logs a different stat with origin 3.
 */
package com.qq.reader.module.sns.reply.card;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

class ChapterReplyCard$8
  implements View.OnClickListener
{
  ChapterReplyCard card;

  ChapterReplyCard$8(ChapterReplyCard card)
  {
    this.card = card;
  }

  @Override
  public void onClick(View view)
  {
    UserNode userNode = card.commentItem.user;
    if ((userNode != null) && (userNode.isManito > 0) && (!TextUtils.isEmpty(userNode.authorId)))
    {
      HashMap<String, String> statMap = new HashMap<String, String>();
      statMap.put("origin", "6");
      String bossid = "event_D139";
      RDM.stat(bossid, statMap, ReaderApplication.getApplicationImp());
      // This branch requires the card's event listener to be set; the activity it returns goes
      // straight to the jump.
      Activity fromActivity = card.getEvnetListener().getFromActivity();
      UserNode replyUser = card.commentItem.user;
      JumpActivityUtil.goAuthorHomePage(fromActivity, replyUser.authorId, replyUser.username, replyUser.usericon, null);
    }
    else
    {
      HashMap<String, String> statMap = new HashMap<String, String>();
      statMap.put("origin", "3");
      String bossid = "event_C286";
      RDM.stat(bossid, statMap, ReaderApplication.getApplicationImp());
    }
    EventTrackAgent.onClick(view);
  }
}

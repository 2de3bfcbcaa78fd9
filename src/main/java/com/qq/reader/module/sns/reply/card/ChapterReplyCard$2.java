/*
 * Turns a tap on a chapter reply card into a reply action. It checks login, blocks replies whose
 * id contains "client_fake", then fills a NativeAction bundle with the reply's ids, author
 * details, card type, status and on-screen position. The bundle runs through the card's event
 * listener. The replied-to text and author are packed into a ReplyItem built from JSON. Every path
 * ends by reporting the click to EventTrackAgent.
 */
package com.qq.reader.module.sns.reply.card;

import android.os.Bundle;
import android.view.View;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONObject;

class ChapterReplyCard$2
  implements View.OnClickListener
{
  ChapterReplyCard card;

  ChapterReplyCard$2(ChapterReplyCard replyCard)
  {
    card = replyCard;
  }

  @Override
  public void onClick(View view)
  {
    RDM.stat("event_B363", null, ReaderApplication.getApplicationImp());

    NativeAction nativeAction = new NativeAction(null);
    Bundle bundle = nativeAction.getExtras();
    // Logged-out users only get the login screen; no follow-up task is set, so the reply screen
    // does not open after login.
    if (!card.isLogin())
    {
      if (card.getEvnetListener() != null)
      {
        ReaderBaseActivity fromActivity = (ReaderBaseActivity)card.getEvnetListener().getFromActivity();
        if (fromActivity != null) {
          fromActivity.startLogin();
        }
      }
      EventTrackAgent.onClick(view);
      return;
    }
    // Such ids get a toast saying the reply is still being sent, and no action runs.
    if (card.commentItem.replyId.contains("client_fake"))
    {
      ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp().getApplicationContext(), "正在发送回复，请稍后再试", 0).show();
      EventTrackAgent.onClick(view);
      return;
    }
    bundle.putInt("function_type", 5);
    bundle.putInt("REPLY_STATUS", card.getReplyStatus());
    bundle.putInt("CTYPE", card.getCardType());
    bundle.putString("REPLY_ID", card.commentItem.replyId);
    bundle.putString("REPLY_USER_NAME", card.commentItem.user.username);
    bundle.putString("REPLY_UID", card.commentItem.user.uid);
    bundle.putInt("REPLY_USER_BLACK", card.commentItem.user.black);
    bundle.putString("BID", String.valueOf(card.commentItem.bookId));
    bundle.putString("COMMENT_ID", card.commentItem.commentId);
    bundle.putString("PARA_TYPE_COMMENT_UID", card.commentUid);
    bundle.putInt("REPLY_TYPE", 1);
    int[] location = new int[2];
    if (card.getCardRootView() != null)
    {
      card.getCardRootView().getLocationInWindow(location);
      // This is the card's bottom edge in window coordinates: a card whose top is at y 400 with
      // height 120 gives 520. The key is left unset when the card has no root view.
      bundle.putInt("PARA_TYPE_REPLY_CARD_POSITION", location[1] + card.getCardRootView().getHeight());
    }
    ReplyItem replyItem = new ReplyItem();
    try
    {
      JSONObject replyJson = new JSONObject();
      replyJson.put("repliednick", card.commentItem.repliedNick);
      replyJson.put("content", card.commentItem.content);
      JSONObject userJson = new JSONObject();
      userJson.put("uid", card.commentItem.user.uid);
      userJson.put("nickname", card.commentItem.user.username);
      replyJson.put("user", userJson);
      replyItem.parseData(replyJson);
    }
    catch (Exception e) {
      Logger.e(card.cardName, e.getMessage());
    }
    bundle.putParcelable("REPLY_ORIGIN_REPLY", replyItem);
    nativeAction.execute(card.getEvnetListener());
    EventTrackAgent.onClick(view);
  }
}

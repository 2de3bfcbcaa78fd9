/*
 * Turns a PK comment response into cards. For a "replylist" card it adds an optional title card,
 * then reply cards from createReplyCard, and records the loaded count and the floor range used for
 * paging. A "hotreplylist" card is shown only on the first page. buildRequestUrl pages by floor
 * index. applyJson stores pkStatus and skips the parent's parsing when it is 2, and copyDataFrom
 * carries pkStatus over. onReplyResult shows a user's new reply at once by inserting a locally
 * built reply after the card tagged "REPLY_TITLE".
 */
package com.qq.reader.module.sns.reply.page;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ReplyChapterHotTitleCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.reply.card.CommonReplyCard;
import com.qq.reader.module.sns.reply.card.ReplyCommonTitleCard;
import com.qq.reader.module.sns.reply.fragment.NativeFragmentOfPKComment;
import com.xx.reader.appconfig.Debug;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeServerPageOfPKComment extends NativeServerPageOfComment {
  public final String replyListType2;
  
  /**
   * Read from the response's "pkStatus" (0 when absent). The value 2 makes applyJson skip the
   * parent's parsing, so no cards come from that response.
   */
  public int pkStatus;
  
  public NativeServerPageOfPKComment(Bundle bundle) {
    super(bundle);
    replyListType2 = "hotreplylist";
  }
  
  /**
   * Builds a reply JSON from the bundle's REPLY_* keys so a just-posted reply can be shown as a
   * card. "replyid" gets the fake id, while the id being replied to goes in "replyreplyid". A
   * JSONException is only logged, and the partly filled object is still returned.
   */
  private JSONObject buildFakeReplyJson(Bundle bundle) {
    long l = Calendar.getInstance().getTimeInMillis();
    String fakeReplyId = bundle.getString("REPLY_FAKE_REPLYID");
    String commentId = bundle.getString("COMMENT_ID");
    String replyUid = bundle.getString("REPLY_UID");
    String replyUserName = bundle.getString("REPLY_USER_NAME");
    String content = bundle.getString("REPLY_CONTENT");
    String replyId = bundle.getString("REPLY_ID");
    int i = bundle.getInt("REPLY_TYPE");
    String bid = bundle.getString("BID");
    JSONObject replyJson = new JSONObject();
    JSONObject userJson = new JSONObject();
    try {
      // "createTimeStamp" and "createtime" both hold the current time in milliseconds, taken from
      // two separate clock reads.
      replyJson.put("createTimeStamp", l);
      replyJson.put("commentid", commentId);
      replyJson.put("lastreplytime", 0);
      replyJson.put("createtime", System.currentTimeMillis());
      replyJson.put("disagree", 0);
      replyJson.put("replyuid", replyUid);
      replyJson.put("replynickname", replyUserName);
      replyJson.put("content", content);
      replyJson.put("replyid", fakeReplyId);
      replyJson.put("replyreplyid", replyId);
      replyJson.put("replytype", i);
      replyJson.put("status", 6);
      replyJson.put("agreestatus", -1);
      replyJson.put("bid", bid);
      // When no user is logged in, "user" stays an empty object.
      if (LoginManager.isLogin()) {
        LoginUser loginUser = LoginManager.getLoginUser();
        userJson.put("uid", loginUser.getUid());
        userJson.put("nickname", loginUser.getNickname());
        userJson.put("icon", loginUser.getAvatarUrl());
        userJson.put("fanslevel", -1);
        userJson.put("activelevel", -1);
        userJson.put("userlevel", -1);
        userJson.put("isauthor", 0);
      } 
      replyJson.put("user", userJson);
      replyJson.put("agree", 0);
      replyJson.put("top", 0);
    } catch (JSONException jsonException) {
      Logger.w(this.pageName, jsonException.getMessage());
    } 
    return replyJson;
  }
  
  @Override
  protected void parseExtra(JSONObject cardJson, JSONObject dataJson) {
    try {
      String type = cardJson.getString("type");
      type = type.toLowerCase();
      boolean isReplyList = "replylist".equals(type);
      if (isReplyList) {
        // The array is looked up with the type as sent, not the lower-cased copy, so the key's
        // case must match the response.
        JSONArray jsonArray = dataJson.optJSONArray(cardJson.getString("type"));
        // The title is added only on the first page. Its right text "REPLY_TITLE" is the anchor
        // onReplyResult inserts after.
        if (cardJson.optString("title", null) != null && 
          !isLoadMorePage()) {
          ReplyCommonTitleCard replyCommonTitleCard = new ReplyCommonTitleCard((NativeServerPage)this, "ReplyCommonTitleCard", this.cType);
          replyCommonTitleCard.fillData(cardJson);
          replyCommonTitleCard.setEventListener(getEventListener());
          replyCommonTitleCard.setRightText("REPLY_TITLE");
          this.cards.add(replyCommonTitleCard);
          this.cardMap.put(replyCommonTitleCard.getCardId(), replyCommonTitleCard);
        } 
        if (jsonArray != null) {
          List<BaseCard> list = (List)new ArrayList<BaseCommentCard>();
          for (int i = 0; i < jsonArray.length(); i++) {
            BaseCommentCard baseCommentCard = createReplyCard(jsonArray.optJSONObject(i));
            if (baseCommentCard != null)
              list.add(baseCommentCard); 
          } 
          // Counts only cards whose fillData succeeded, since createReplyCard returns null
          // otherwise.
          this.loadedCount = this.pageLoadedCount = list.size();
          this.cards.addAll(list);
          if (list.size() > 0) {
            // The layout type serves as the floor here. maxFloor is never below the requested
            // floorIndex, and minFloor is the last card's floor.
            this.maxFloor = Math.max(this.floorIndex, ((BaseCommentCard)list.get(0)).getLayoutType());
            this.minFloor = ((BaseCommentCard)list.get(list.size() - 1)).getLayoutType();
          } 
        } 
      } else if (!isLoadMorePage() && "hotreplylist".equals(type) && this.floorIndex == 2147473647) {
        JSONArray jsonArray = dataJson.optJSONArray(cardJson.getString("type"));
        if (cardJson.optString("title", null) != null) {
          BaseCard replyChapterHotTitleCard = new ReplyChapterHotTitleCard((NativeServerPage)this, "ReplyChapterHotTitleCard", this.cType, true);
          replyChapterHotTitleCard.fillData(cardJson);
          replyChapterHotTitleCard.setEventListener(getEventListener());
          this.cards.add(replyChapterHotTitleCard);
        } 
        if (jsonArray != null) {
          List<BaseCard> list = (List)new ArrayList<BaseCommentCard>();
          for (int i = 0; i < jsonArray.length(); i++) {
            BaseCommentCard baseCommentCard = createReplyCard(jsonArray.optJSONObject(i));
            if (baseCommentCard != null)
              list.add(baseCommentCard); 
          } 
          this.cards.addAll(list);
        } 
      } 
    } catch (JSONException jsonException) {
      jsonException.printStackTrace();
    } 
  }
  
  @Override
  public String buildRequestUrl(Bundle bundle) {
    NativeAction nativeAction = new NativeAction(bundle);
    // With an empty bundle the path becomes "replistByIndex?index=2147473647&next=-20&ctype=11".
    int index = bundle.getInt("floor_index", 2147473647);
    int next = bundle.getInt("floor_next", -20);
    int ctype = bundle.getInt("CTYPE", 11);
    String path = "nativepage/comment/replistByIndex?index=" + index + "&next=" + next + "&ctype=" + ctype;
    return nativeAction.buildUrl(OldServerUrl.BASE_URL, path);
  }
  
  @Override
  public void applyJson(JSONObject json) {
    this.pkStatus = json.optInt("pkStatus", 0);
    if (this.pkStatus != 2)
      super.applyJson(json); 
  }
  
  @Override
  public void copyDataFrom(NativeServerPage page, boolean z) {
    super.copyDataFrom(page, z);
    // Casts the source page, so copying from a page of another class throws ClassCastException.
    this.pkStatus = ((NativeServerPageOfPKComment)page).pkStatus;
  }
  
  @Override
  public void onReplyResult(Bundle bundle) {
    insertReplyAfter("REPLY_TITLE", buildFakeReplyJson(bundle));
  }
  
  @Override
  public Class getFragmentClass() {
    return (Class)NativeFragmentOfPKComment.class;
  }
  
  @Override
  @Nullable
  protected BaseCommentCard createReplyCard(JSONObject json) {
    // A card that fails fillData yields null, and parseExtra drops it. Each kept card gets this
    // page's commentUid and event listener.
    CommonReplyCard commonReplyCard = new CommonReplyCard((NativeServerPage)this, "BOOK_PK_REPLY", getCtype());
    if (commonReplyCard.fillData(json)) {
      commonReplyCard.setEventListener(getEventListener());
      commonReplyCard.commentUid = this.commentUid;
      if (Debug.testBuild)
        Logger.e(this.pageName, CommonReplyCard.class.getSimpleName() + "index : " + commonReplyCard.getLayoutType()); 
      return (BaseCommentCard)commonReplyCard;
    } 
    return null;
  }
}

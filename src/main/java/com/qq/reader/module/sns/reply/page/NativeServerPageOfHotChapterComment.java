package com.qq.reader.module.sns.reply.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.sns.reply.card.NewChapterCommentCard;
import com.qq.reader.module.sns.reply.fragment.NativeFragmentOfHotChapterComment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeServerPageOfHotChapterComment extends NativeServerPageOfChapterEnd {
  public NativeServerPageOfHotChapterComment(Bundle bundle) {
    super(bundle);
  }
  
  @Override
  protected void parseExtra(JSONObject cardJson, JSONObject dataJson) {
    String type;
    int i;
    try {
      type = cardJson.getString("type");
      // Only a card of type "hotreplylist" (any case) is parsed; other card types add nothing
      // and leave the paging cursor as the list set it.
      if ("hotreplylist".equals(type.toLowerCase())) {
        // Cursors are cleared first so a list whose last card is not a NewChapterCommentCard
        // does not reuse the previous list's reply id and type. -1 is the value
        // buildRequestUrl treats as "no unionType".
        this.lastCommentId = null;
        this.lastReplyType = -1;
        JSONArray jsonArray = dataJson.optJSONArray(type);
        if (jsonArray != null) {
          List<BaseCommentCard> list = new ArrayList<BaseCommentCard>();
          for (i = 0; i < jsonArray.length(); i++) {
            BaseCommentCard baseCommentCard = createReplyCard(jsonArray.optJSONObject(i));
            if (baseCommentCard != null)
              list.add(baseCommentCard); 
          } 
          // Counts only entries createReplyCard accepted; null results are not counted.
          this.loadedCount = this.pageLoadedCount = list.size();
          if (list.size() > 0) {
            this.maxFloor = Math.max(this.floorIndex, list.get(0).getLayoutType());
            this.minFloor = list.get(list.size() - 1).getLayoutType();
          } 
          if (this.loadedCount > 0) {
            // The paging cursor comes from the last card only if it is a NewChapterCommentCard,
            // the reply card createReplyCard makes.
            BaseCommentCard baseCommentCard = list.get(this.loadedCount - 1);
            if (baseCommentCard instanceof NewChapterCommentCard) {
              NewChapterCommentCard newChapterCommentCard = (NewChapterCommentCard)baseCommentCard;
              this.lastCommentId = newChapterCommentCard.getRightText();
              this.lastReplyType = newChapterCommentCard.getCurrentItem().unionType;
            } 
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
    // With an empty bundle this builds
    // index=2147473647&next=-20&ctype=0&chapterUuid=0&authortalk=1.
    int i = bundle.getInt("floor_index", 2147473647);
    int j = bundle.getInt("floor_next", -20);
    int k = bundle.getInt("CTYPE");
    String lastReplyId = bundle.getString("last_reply_id", null);
    int m = bundle.getInt("last_reply_type", -1);
    boolean bool = bundle.getBoolean("LOCAL_STORE_KEY_IS_SHOW_QA");
    long chapterUuid = bundle.getLong("URL_BUILD_PERE_CHAPTER_UUID");
    // authortalk is the inverse of the QA flag: absent or false gives 1, true gives 0.
    int authorTalk = !bool ? 1 : 0;
    String url = "chapterParaComment/queryHotIndex?index=" + i + "&next=" + j + "&ctype=" + k + "&chapterUuid=" + chapterUuid + "&authortalk=" + authorTalk;
    // replyid and unionType are appended only when set, so the default -1 type leaves the
    // parameter out.
    if (!TextUtils.isEmpty(lastReplyId))
      url = url + "&replyid=" + lastReplyId; 
    if (m >= 0)
      url = url + "&unionType=" + m; 
    return nativeAction.buildUrl(OldServerUrl.BASE_URL, url);
  }
  
  @Override
  public Class getFragmentClass() {
    return (Class)NativeFragmentOfHotChapterComment.class;
  }
}

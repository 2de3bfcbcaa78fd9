/*
 * Turns one reply object from a differently shaped response into a ReplyPost, using other key
 * names (replyid, createtime, shortTime, user) than the list parser. Visitor is always false, and
 * agreed means isAgree equals 1. The reply target is always a new, non-null PostUser filled only
 * with nickname and uid, even when those keys are absent. A quote is created only when the nested
 * reply object has non-empty content, and it shares that same reply-target instance as its author.
 */
package com.qq.reader.module.post.secondpage.card.reply;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.module.post.secondpage.PostUser;
import com.qq.reader.module.post.secondpage.ReplyPost;

import org.json.JSONObject;

public class ReplyNewModelParser implements PostSecondReplyModel.ReplyModelParser {

    /**
     * Same mapping as the list parser's user parsing: null only for a missing object, admin when
     * the value is positive, author and banned only at exactly 1.
     */
    @Nullable
    private PostUser parseUser(JSONObject object) {
        if(object == null){
            return null;
        }
        PostUser user = new PostUser();
        user.setActivelevel(object.optInt("activelevel"));
        user.setActivename(object.optString("activename"));
        user.setAdmin(object.optInt("admin") > 0);
        user.setAuthorId(object.optString("centerAuthorId"));
        user.setFanslevel(object.optInt("fanslevel"));
        user.setFansname(object.optString("fansname"));
        user.setIcon(object.optString("icon"));
        user.setAuthor(object.optInt("isauthor") == 1);
        user.setNickname(object.optString("nickname"));
        user.setUid(object.optString("uid"));
        user.setBanned(object.optInt("isBanned") == 1);
        return user;
    }


    @Override
    public ReplyPost parse(JSONObject data) {
        ReplyPost replyPost = new ReplyPost();
        replyPost.setReplyId(data.optString("replyid"));
        replyPost.setAgreeCount(data.optInt("agree"));
        replyPost.setTime(data.optLong("createtime"));
        replyPost.setTimeText(data.optString("shortTime"));
        // 1 means agreed; a missing key reads as 0 and gives false.
        replyPost.setAgreed(data.optInt("isAgree") == 1);
        replyPost.setNoteLevel(data.optInt("noteLevel"));
        replyPost.setContent(data.optString("content"));
        replyPost.setStatus(0);
        replyPost.setFloorIndex(data.optInt("index")); //楼层
        PostUser user = parseUser(data.optJSONObject("user"));
        if (user != null) {
            replyPost.setAuthor(user);//用户的信息
        }
        replyPost.setVisitor(false);
        //被回复者
        PostUser replyUser = new PostUser();
        replyUser.setNickname(data.optString("replynickname"));
        replyUser.setUid(data.optString("replyuid"));
        replyPost.setReplyTo(replyUser);
        replyPost.setReplyCount(data.optInt("replyCount"));

        //引用的内容
        JSONObject replyJSONObj = data.optJSONObject("reply");
        // Null when there is no nested reply object, and TextUtils.isEmpty treats null as empty,
        // so replyJSONObj is non-null inside the block.
        String refContent = replyJSONObj != null ? replyJSONObj.optString("content") : null;
        if (!TextUtils.isEmpty(refContent)) {
            ReplyPost.QuoteReplyPost quoteReplyPost = new ReplyPost.QuoteReplyPost();
            quoteReplyPost.setContent(refContent);
            // The quote's author is the same object as the reply's replyTo.
            quoteReplyPost.setAuthor(replyUser);
            //被引用的对象
            PostUser quoteUser = new PostUser();
            quoteUser.setNickname(replyJSONObj.optString("repliednick"));
            // The quoted user's uid is read from the nested object's replyuid, not from the
            // top-level key of the same name.
            quoteUser.setUid(replyJSONObj.optString("replyuid"));
            quoteReplyPost.setReplyTo(quoteUser);

            replyPost.setQuote(quoteReplyPost);
        }

        return replyPost;
    }
}

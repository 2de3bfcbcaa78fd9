/*
 * Turns one reply object from a list-style response into a ReplyPost. Every field is read with opt
 * calls, so absent keys give 0, an empty string or false instead of throwing. The quote is created
 * only when replyOriginalContent is non-empty, and its author is the same PostUser instance as the
 * reply's replyTo.
 */
package com.qq.reader.module.post.secondpage.card.reply;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.module.post.secondpage.PostUser;
import com.qq.reader.module.post.secondpage.ReplyPost;

import org.json.JSONObject;

public class ReplyListModelParser implements PostSecondReplyModel.ReplyModelParser {

    /**
     * Returns null only for a missing object; absent keys inside it fall back to opt defaults.
     */
    @Nullable
    private PostUser parseUser(JSONObject object) {
        if(object == null){
            return null;
        }
        PostUser user = new PostUser();
        user.setActivelevel(object.optInt("activelevel"));
        user.setActivename(object.optString("activename"));
        // Any positive admin value counts as admin, while isauthor and isBanned must equal exactly
        // 1.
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
        replyPost.setReplyId(data.optString("paraCmtId"));
        replyPost.setVisitor(data.optInt("isVisitor") == 1);
        replyPost.setAgreeCount(data.optInt("agree"));
        replyPost.setAgreeStr(data.optString("agreeStr"));//agreeStr点赞数，
        replyPost.setTime(data.optLong("createTime"));
        replyPost.setTimeText(data.optString("createTimeStr"));
        // With -1 as the default, agreed is true only when isAgree is present and equals 0, e.g. 0
        // gives true, while 1 or a missing key gives false.
        replyPost.setAgreed(data.optInt("isAgree", -1) == 0);
        replyPost.setNoteLevel(data.optInt("noteLevel"));

        replyPost.setContent(data.optString("originalContent")); //次评论主体
        replyPost.setStatus(0);
        replyPost.setFloorIndex(data.optInt("index")); //楼层
        PostUser user = parseUser(data.optJSONObject("originalUser"));
        // When originalUser is absent, the author is left unset instead of being set to null.
        if (user != null) {
            replyPost.setAuthor(user); //所属用户信息
        }
        replyPost.setReplyCount(data.optInt("replyCount"));//次评论的回复数
        //被回复者
        PostUser replyUser = parseUser(data.optJSONObject("replyOriginalUser"));
        // May be null when replyOriginalUser is absent.
        replyPost.setReplyTo(replyUser);

        //引用的内容
        String refContent = data.optString("replyOriginalContent");
        // optString returns an empty string for a missing key, so this check covers both a missing
        // and an empty quote.
        if (!TextUtils.isEmpty(refContent)) {
            ReplyPost.QuoteReplyPost quoteReplyPost = new ReplyPost.QuoteReplyPost();
            quoteReplyPost.setContent(refContent);
            quoteReplyPost.setAuthor(replyUser);
            // The quote's own target comes from a separate user object and may be null.
            quoteReplyPost.setReplyTo(parseUser(data.optJSONObject("replyRepliedOriginalUser")));

            replyPost.setQuote(quoteReplyPost);
        }

        return replyPost;
    }
}

/*
 * Turns one note object from the paragraph comment JSON into a ChapterEndParaCommentItem for the
 * chapter-end card. The base item's own parsing runs first, and the fields set afterwards from
 * this format's keys take precedence. A fresh author node and the reply list are built from the
 * same object. The book name, quoted text and login permission come from extra keys that the more
 * card puts into each note before passing it on.
 */
package com.qq.reader.module.sns.chaptercomment.paragraphtab.card;

import com.qq.reader.module.bookstore.qnative.item.NewCommentItem;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.sns.chaptercomment.vm.ChapterCommentCardViewModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterEndParagraphCommentCardModel extends ChapterCommentCardViewModel {
    @Override
    public NewCommentItem createCommentItem(JSONObject jsonObject) {
        ChapterEndParaCommentItem item = new ChapterEndParaCommentItem();
        item.parseData(jsonObject);
        // A new author node is always assigned, replacing any user the base parsing may have set.
        UserNode userNode = new UserNode();
        item.user = userNode;
        userNode.uid = jsonObject.optString("uin");
        userNode.usericon = jsonObject.optString("icon");
        userNode.username = jsonObject.optString("nick");
        userNode.isauthor = jsonObject.optInt("isManito");
        // A positive authorId marks an author account: the id is kept as a string and isManito
        // ends as 1. With no authorId or a zero one, isManito is 0.
        long authorId = jsonObject.optLong("authorId");
        if (authorId > 0) {
            userNode.authorId = String.valueOf(authorId);
            userNode.isManito = 1;
        }
        userNode.isManito = authorId > 0 ? 1 : 0;
        userNode.istopuser = jsonObject.optInt("isManager");
        userNode.fanslevel = jsonObject.optInt("fansLevel");
        userNode.fanslevelname = jsonObject.optString("fansLevelName");
        userNode.monthVipLevel = jsonObject.optInt("usermonth");
        userNode.black = jsonObject.optInt("isLocked");
        item.content = jsonObject.optString("replyContent");
        item.agreeState = jsonObject.optInt("isAgree") == 0 ? 1 : 0;
        item.agreeCount = jsonObject.optInt("agree");
        item.createTime = jsonObject.optLong("createTime");
        item.replyedAuthor = jsonObject.optBoolean("replyedAuthor");
        item.replyReplayedAuthor = jsonObject.optBoolean("replyReplayedAuthor");
        item.replayedUin = jsonObject.optString("replayedUin");
        item.replyedReplayedUin = jsonObject.optString("replyedReplayedUin");
        // The same paraCmtId becomes the comment id, the paragraph comment id, the note id below,
        // and each reply's comment id.
        item.commentId = jsonObject.optString("paraCmtId");
        item.commentType = 1;
        item.paraCmtId = jsonObject.optString("paraCmtId");
        item.topNoteId = jsonObject.optString("topNoteId");
        item.isBestNote = jsonObject.optInt("isBestNote");
        // Only an isHotNote of exactly 1 counts as hot; a missing value means not hot.
        item.isHotNote = jsonObject.optInt("isHotNote", 0) == 1;
        item.replyCount = jsonObject.optInt("replyCount");
        item.noteId = item.commentId;
        item.bid = jsonObject.optLong("bid");
        // These keys are filled by the more card before parsing; missing values give an empty
        // string or 0.
        item.originText = jsonObject.optString("JSON_KEY_ORIGIN_TEXT", "");
        item.bookName = jsonObject.optString("JSON_KEY_BOOK_NAME", "");
        item.loginUserPermission = jsonObject.optInt("JSON_KEY_LOGIN_USER_PERMISSION", 0);
        // Replies are appended in server order to the item's reply list. Index 0 is therefore the
        // first reply the card shows and checks for an author.
        JSONArray replyArray = jsonObject.optJSONArray("replyList");
        if (replyArray != null && replyArray.length() > 0) {
            List<NewCommentItem.ReplyItem> replyList = item.getReplyList();
            for (int i = 0; i < replyArray.length(); i++) {
                JSONObject replyObject = replyArray.optJSONObject(i);
                NewCommentItem.ReplyItem replyItem = new NewCommentItem.ReplyItem();
                replyItem.setContent(replyObject.optString("replyContent"));
                replyItem.setReplyId(replyObject.optString("paraCmtId"));
                // Read with optLong, so a missing or non-numeric value becomes 0.
                replyItem.setReplyedUin(replyObject.optLong("replayedUin"));
                replyItem.setCommentId(item.commentId);
                UserNode replyUser = new UserNode();
                replyUser.username = replyObject.optString("userName");
                replyUser.uid = String.valueOf(replyObject.optLong("uin"));
                replyUser.isauthor = replyObject.optInt("isManito");
                replyUser.usericon = replyObject.optString("userIcon");
                long replyAuthorId = replyObject.optLong("authorId");
                if (replyAuthorId > 0) {
                    replyUser.authorId = String.valueOf(replyAuthorId);
                    replyUser.isManito = 1;
                }
                replyItem.setUser(replyUser);
                // A reply to another reply (positive replayedUin) gets a second user node and
                // reply type 2. Replies to the comment itself keep the default type and have no
                // replied user.
                if (replyObject.optLong("replayedUin", 0L) > 0) {
                    UserNode replyedUser = new UserNode();
                    replyedUser.username = replyObject.optString("replayedUserName");
                    replyedUser.uid = String.valueOf(replyObject.optLong("replayedUin"));
                    replyedUser.isauthor = replyObject.optInt("replayedIsManito");
                    long replyedAuthorId = replyObject.optLong("replayedAuthroId");
                    if (replyedAuthorId > 0) {
                        replyedUser.authorId = String.valueOf(replyedAuthorId);
                        replyedUser.isManito = 1;
                    }
                    replyItem.setReplyType(2);
                    replyItem.setReplyedUser(replyedUser);
                }
                replyList.add(replyItem);
            }
        }
        return item;
    }

}

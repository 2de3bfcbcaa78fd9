/*
 * Builds the card list for the chapter-end paragraph comment tab. buildRequestUrl stores the
 * parent book id, chapter id and chapter uuid from the bundle and forms the request URL. applyJson
 * then rebuilds the cards from the response: for each paragraph it adds an original-paragraph
 * card, one reply card per entry in its notelist, and a "more" card when hasNext is positive. A
 * reply the user posts is first inserted locally by onReplyResult under a fake id.
 * applyReplyResult later either swaps in the server id or drops that reply, while deleteReply and
 * removeReply keep counts and paragraph cards in step when replies go away.
 */
package com.qq.reader.module.sns.chaptercomment.paragraphtab.page;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.item.NewCommentItem;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.chaptercomment.paragraphtab.NativeFragmentOfChapterEndParaComment;
import com.qq.reader.module.sns.chaptercomment.paragraphtab.card.ChapterEndParagraphCommentCard;
import com.qq.reader.module.sns.chaptercomment.paragraphtab.card.ChapterEndParagraphCommentCardModel;
import com.qq.reader.module.sns.chaptercomment.paragraphtab.card.ParagraphCommentMoreCard;
import com.qq.reader.module.sns.chaptercomment.paragraphtab.card.ParagraphCommentOriginalCard;
import com.qq.reader.module.sns.reply.card.NewCommonReplyCard;
import com.qq.reader.module.sns.reply.page.NativeServerPageOfComment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeServerPageOfParagraphTab extends NativeServerPageOfComment {
    /**
     * Passed to every reply card built by addReplyCard and createReplyCard; it starts false and no
     * method here changes it.
     */
    private boolean isNextReplyStep = false;
    /**
     * Read from PARA_TYPE_BOOK_TITLE, then written into each reply's JSON as JSON_KEY_BOOK_NAME
     * and handed to every "more" card.
     */
    private String bookTitle;
    /**
     * The three parent ids are set by buildRequestUrl, go into each "more" card so it can load
     * further replies, and are carried across pages by copyDataFrom.
     */
    protected long parentBookId;
    protected long parentChapterId;
    protected long parentChapterUuid;

    /**
     * Updated only when a response has a blackUser object, so a response without one keeps the
     * previous values.
     */
    public boolean isBlack = false;
    public long blackExpireTime;
    public NativeServerPageOfParagraphTab(Bundle bundle) {
        super(bundle);
        // cType is inherited and is later given to every ChapterEndParagraphCommentCard.
        cType = bundle.getInt("CTYPE");
        bookTitle = bundle.getString("PARA_TYPE_BOOK_TITLE");
    }

    /**
     * Copies author flags and levels from the server reply JSON onto a locally created reply;
     * showAuthorTag falls back to -10010 when the key is absent, and the user node fields are set
     * only if the reply has a user.
     */
    private void fillReplyAuthor(NewCommentItem.ReplyItem replyItem, JSONObject object) {
        replyItem.setIsAuthor(object.optInt("isAuthor",0));
        replyItem.setShowAuthorTag(object.optInt("showAuthorTag", -10010));
        UserNode userNode = replyItem.getUser();
        if (userNode != null){
            userNode.isauthor = replyItem.isAuthor() ? 1 : 0;
            userNode.showAuthorTag = replyItem.getShowAuthorTag();
            userNode.fanslevel = object.optInt("fansLevel");
            userNode.activitylevel = object.optInt("activeLevel");
        }
    }

    /**
     * Resolves a reply that onReplyResult inserted with a fake id: "signal" in the JSON must equal
     * that fake id. On success the reply takes paraCmtId as its real id and gets author data; on
     * failure it is removed and the comment's replyCount drops by one.
     */
    public void applyReplyResult(boolean success, JSONObject jSONObject) {
        String fakeId = jSONObject.optString("signal");
        String replyID = jSONObject.optString("paraCmtId");
        String recommendRepluIt = jSONObject.optString("REPLY_ID");
        cardLoop:
        for (BaseCard card2 : cards) {
            if (card2 instanceof NewCommonReplyCard) {
                NewCommonReplyCard card = (NewCommonReplyCard) card2;
                NewCommentItem item = card.getCurrentItem();
                if (item != null) {
                    // An empty REPLY_ID searches every reply card; a non-empty one skips cards
                    // whose comment id differs.
                    if (!TextUtils.isEmpty(recommendRepluIt) && !recommendRepluIt.equals(item.commentId)) {
                        // 需要过滤回复内容的回复不是这条回复，直接跳到第二个card，不做过滤。
                        continue;
                    }
                    List<NewCommentItem.ReplyItem> replyItems = item.getReplyList();
                    for (NewCommentItem.ReplyItem replyItem : replyItems) {
                        if (fakeId.equals(replyItem.getFakeReplyId())) {
                            if (success) {
                                replyItem.setReplyId(replyID);
                                replyItem.setFakeReplyId("");
                                fillReplyAuthor(replyItem, jSONObject);
                            } else {
                                replyItems.remove(replyItem);
                                item.replyCount--;
                            }
                            // Leaving both loops straight after the match means only the first
                            // matching reply is changed, and the loop never goes on over a list it
                            // has just changed.
                            break cardLoop;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds one paragraph reply card from a notelist entry and appends it, so it lands after that
     * paragraph's original card and any earlier replies.
     */
    protected void addReplyCard(JSONObject replyData, JSONObject pageData) {
        ChapterEndParagraphCommentCard replyCard = new ChapterEndParagraphCommentCard(
            this, "PARA_REPLY", cType);
        replyCard.setEventListener(getEventListener());
        ChapterEndParagraphCommentCardModel cardModel = new ChapterEndParagraphCommentCardModel();
        replyCard.bindViewModel(cardModel);
        replyCard.fillData(replyData);
        replyCard.setNextReplyStep(isNextReplyStep);
        cards.add(replyCard);
    }

    private void reset() {
    }

    @Nullable
    protected BaseCommentCard createTopCard(JSONObject data) {
        return null;
    }

    /**
     * Also stores the three parent ids as a side effect; missing keys give 0. With bid 100, uuid 5
     * and cid 3 the result is SERVER_URL + "paraComment/getChapterOver/note?bid=100&uuid=5&cid=3".
     */
    @Override
    public String buildRequestUrl(Bundle bundle) {
        parentChapterId = bundle.getInt("URL_BUILD_PERE_CHAPTER_ID", 0);
        parentBookId = bundle.getLong("URL_BUILD_PERE_BOOK_ID", 0);
        parentChapterUuid = bundle.getLong("URL_BUILD_PERE_CHAPTER_UUID", 0);
        StringBuilder sb = new StringBuilder();
        sb.append(OldServerUrl.SERVER_URL);
        sb.append("paraComment/getChapterOver/note?bid=");
        sb.append(parentBookId);
        sb.append("&uuid=");
        sb.append(parentChapterUuid);
        sb.append("&cid=");
        sb.append(parentChapterId);
        return sb.toString();
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        // Every load starts from an empty list, so cards from an earlier response never stay
        // alongside the new ones.
        this.cards.clear();
        reset();
        // expireTime arrives in seconds and is stored in milliseconds, e.g. 600 becomes 600000.
        setExpireTime(jSONObject.optLong("expireTime") * 1000);

        int permission = jSONObject.optInt("permissions", 0);
        JSONArray jSONArray = jSONObject.optJSONArray("data");
        // With no data the page stays empty and blackUser is not read at all.
        if (jSONArray == null || jSONArray.length() == 0) {
            return;
        }
        int dataLength = jSONArray.length();
        for (int i = 0;i < dataLength;i++) {
            JSONObject data = jSONArray.optJSONObject(i);
            int paragraphIndex = data.optInt("paragraph");
            ParagraphCommentOriginalCard card = new ParagraphCommentOriginalCard(this, "", paragraphIndex);
            card.setEventListener(getEventListener());
            card.fillData(data);
            cards.add(card);
            JSONArray replyCommentArr = data.optJSONArray("notelist");
            if (replyCommentArr == null || replyCommentArr.length() == 0) {
                continue;
            }
            // loadedCount grows by the reply count of each paragraph, e.g. two paragraphs with 3
            // and 2 notes add 5.
            loadedCount += replyCommentArr.length();
            for (int j = 0; j < replyCommentArr.length(); j++) {
                JSONObject replyComment = replyCommentArr.optJSONObject(j);
                try {
                    // Each reply's JSON is enriched with the paragraph text, the book title and
                    // the user's permission so its card can show and act on them; a failed put is
                    // only printed and the reply card is still added.
                    replyComment.put("JSON_KEY_ORIGIN_TEXT", card.getOriginText());
                    replyComment.put("JSON_KEY_BOOK_NAME", bookTitle);
                    replyComment.put("JSON_KEY_LOGIN_USER_PERMISSION", permission);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
                addReplyCard(replyComment, jSONObject);
            }
            int hasNext = data.optInt("hasNext");
            // The "more" card follows the last reply of its paragraph and receives the same
            // original text, title and permission as the replies.
            if (hasNext > 0) {
                ParagraphCommentMoreCard mCard = new ParagraphCommentMoreCard(this, "", parentBookId, parentChapterId, parentChapterUuid);
                mCard.setOriginalInfo(card.getOriginText(), bookTitle, permission);
                mCard.setEventListener(getEventListener());
                mCard.fillData(data);
                cards.add(mCard);
            }
        }

        // blackUser sets the block flag and its expiry, which copyDataFrom passes on to later
        // pages.
        JSONObject blackUser = jSONObject.optJSONObject("blackUser");
        if(blackUser != null){
            isBlack = blackUser.optBoolean("isBlack",false);
            blackExpireTime = blackUser.optLong("expireTime");
        }
    }

    @Override
    public void copyDataFrom(NativeServerPage nativeServerPage, boolean z) {
        super.copyDataFrom(nativeServerPage, z);
        // Fields are copied only when z is true and the source page is of this type; otherwise
        // only the superclass copy happens.
        if (z && (nativeServerPage instanceof NativeServerPageOfParagraphTab)) {
            NativeServerPageOfParagraphTab page = (NativeServerPageOfParagraphTab) nativeServerPage;
            this.parentBookId = page.parentBookId;
            this.parentChapterId = page.parentChapterId;
            this.parentChapterUuid = page.parentChapterUuid;
            this.bookTitle = page.bookTitle;
            this.isBlack = page.isBlack;
            this.blackExpireTime = page.blackExpireTime;
        }
    }

    @Override
    public void onReplyResult(Bundle bundle) {
        String replyContent = bundle.getString("REPLY_CONTENT");
        String commentId = bundle.getString("REPLY_ID", "");
        String fakeId = bundle.getString("REPLY_FAKE_REPLYID");
        String imageUrls = bundle.getString("REPLY_CONTENT_IMGS", "");
        UserNode userNode = new UserNode();
        if (LoginManager.isLogin()) {
            LoginUser loginInfo = LoginManager.getLoginUser();
            userNode.uid = loginInfo.getUid();
            userNode.usericon = loginInfo.getAvatarUrl();
            userNode.username = loginInfo.getNickname();
        }
        for (int i = 0; i < cards.size(); i++) {
            BaseCard card2 = cards.get(i);
            if (card2 instanceof NewCommonReplyCard) {
                NewCommonReplyCard card = (NewCommonReplyCard) card2;
                String commentId2 = card.getCommentId();
                if (commentId.equals(commentId2)) {
                    NewCommentItem.ReplyItem replyItem = new NewCommentItem.ReplyItem();
                    replyItem.setFakeReplyId(fakeId);
                    replyItem.setContent(replyContent);
                    replyItem.setUser(userNode);
                    card.addReply(replyItem);
                    return;
                }
            }
        }
    }

    @Override
    public int removeReply(String jid) {
        // After the superclass returns a position, the paragraph card just before it is dropped
        // when the card now at that position is another paragraph card or the position equals the
        // list size. For example, with [P0, R, P1] and the superclass returning 1 after taking R
        // out, the list is [P0, P1], P1 sits at 1, so P0 at 0 is removed, leaving [P1].
        int position = super.removeReply(jid);
        boolean isLastItem;
        if (position == cards.size()) {
            isLastItem = false;
        } else if (position >= 0 && position < cards.size()) {
            BaseCard card = cards.get(position);
            isLastItem = !(card instanceof ParagraphCommentOriginalCard);
        } else {
            isLastItem = true;
        }
        if (!isLastItem && (position - 1) >= 0 && (position - 1) < cards.size()) {
            //移除段落
            BaseCard card = cards.get(position - 1);
            if (card instanceof ParagraphCommentOriginalCard) {
                cards.remove(position - 1);
            }
        }
        // The returned position is not adjusted for a paragraph card removed before it.
        return position;
    }

    /** A reply the page inserts (insertReplyAt, insertReplyAfter) is a paragraph reply card, as addReplyCard makes it. */
    @Override
    @Nullable
    protected BaseCommentCard createReplyCard(JSONObject replyData) {
        ChapterEndParagraphCommentCard replyCard = new ChapterEndParagraphCommentCard(this, "PARA_REPLY", cType);
        replyCard.setEventListener(getEventListener());
        replyCard.bindViewModel(new ChapterEndParagraphCommentCardModel());
        // Unlike addReplyCard, a card whose data fails to fill is discarded and null is returned.
        if (!replyCard.fillData(replyData)) {
            return null;
        }
        replyCard.setNextReplyStep(isNextReplyStep);
        return replyCard;
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfChapterEndParaComment.class;
    }

    /**
     * Adds delta to the replyCount of each card it reaches whose comment matches (an empty
     * commentId matches every card), then removes the reply whose id equals replyId. The count
     * changes before the search, so a matching card without that reply still gets the delta and
     * the loop moves on; it stops after the first removal.
     */
    public void deleteReply(String commentId, String replyId, int delta) {
        cardLoop:
        for (BaseCard card : cards) {
            if (!(card instanceof NewCommonReplyCard)) {
                continue;
            }
            NewCommonReplyCard replyCard = (NewCommonReplyCard) card;
            NewCommentItem commentItem = replyCard.getCurrentItem();
            if (commentItem == null){
                continue;
            }
            if (!TextUtils.isEmpty(commentId) && !commentId.equals(commentItem.commentId)) {
                continue;
            }
            commentItem.replyCount += delta;
            List<NewCommentItem.ReplyItem> replies = commentItem.getReplyList();
            for (NewCommentItem.ReplyItem reply : replies){
                if (replyId.equals(reply.getReplyId())){
                    replies.remove(reply);
                    break cardLoop;
                }
            }
        }
    }
}

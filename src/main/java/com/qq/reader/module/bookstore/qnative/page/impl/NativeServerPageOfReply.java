/*
 * Turns the server's reply-list JSON for one comment into cards. buildRequestUrl asks for a window
 * of floors from the bundle's floor_index and floor_next. On a first load, applyJson puts the
 * comment and its picture cards ahead of everything the superclass adds. parseExtra handles
 * "replylist" and "hotreplylist" entries, adding title cards and CommonReplyCards and recording
 * loadedCount, maxFloor and minFloor. onReplyResult puts a locally built reply under the
 * "REPLY_TITLE" card. copyDataFrom carries replyAuthorId over to a page that replaces this one.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubCommentDetailImageCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubTopicCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ReplyChapterHotTitleCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentOfReply;
import com.qq.reader.module.sns.reply.card.CommonReplyCard;
import com.qq.reader.module.sns.reply.card.ReplyCommonTitleCard;
import com.qq.reader.module.sns.reply.page.NativeServerPageOfComment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The replies of one book club comment, the page "bookclubreply" that the club's comment cards open
 * (URL_BUILD_PERE_BOOK_ID, COMMENT_ID, CTYPE, PARA_TYPE_COMMENT_UID). On its first load it shows
 * the comment (BookClubTopicCard) with each of its pictures as a BookClubCommentDetailImageCard,
 * then, as the other comment pages, its hot replies and its replies (CommonReplyCard of a book
 * comment), paged by floor. Shown in NativePageFragmentOfReply.
 */
public class NativeServerPageOfReply extends NativeServerPageOfComment {

    /** The comment's author (its user's uid): the owner menu checks the login against it. */
    public String replyAuthorId;

    public NativeServerPageOfReply(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        NativeAction action = new NativeAction(bundle);
        // With no floor_index or floor_next in the bundle, the request uses 2147473647 and -20.
        // For bid 5, comment "c1" and CTYPE 0, the path becomes
        // "nativepage/comment/replistByIndex?bid=5&commentid=c1&index=2147473647&next=-20&ctype=0".
        // parseExtra compares floorIndex with the same 2147473647.
        int index = bundle.getInt("floor_index", 2147473647);
        int next = bundle.getInt("floor_next", -20);
        String url = "nativepage/comment/replistByIndex?bid=" + bundle.getLong("URL_BUILD_PERE_BOOK_ID")
                + "&commentid=" + bundle.getString("COMMENT_ID") + "&index=" + index + "&next=" + next
                + "&ctype=" + bundle.getInt("CTYPE");
        return action.buildUrl(OldServerUrl.BASE_URL, url);
    }

    @Override
    public void applyJson(JSONObject json) {
        JSONObject comment = json.optJSONObject("comment");
        // A next-page load skips this step, so the comment is not repeated when its cards are
        // appended. Running it before super.applyJson places the comment above the hot replies and
        // replies.
        if (comment != null && !isLoadMorePage()) {
            addCommentCards(comment);
        }
        super.applyJson(json);
        // Read only after super.applyJson has run, so it takes whatever authorUid holds once the
        // page's JSON was applied.
        replyAuthorId = authorUid;
    }

    /** The comment's card, its pictures taken out into one image card each. */
    private void addCommentCards(JSONObject comment) {
        JSONArray imgUrls = comment.optJSONArray("imgurls");
        try {
            // Copies the comment by re-parsing its text, so removing "imgurls" leaves the page's
            // own JSON untouched. The topic card gets the comment without pictures, and the
            // pictures become separate image cards below.
            JSONObject text = new JSONObject(comment.toString());
            text.remove("imgurls");
            BookClubTopicCard commentCard = new BookClubTopicCard(this, "comment", 0, cType) {
                @Override
                protected View.OnClickListener createClickListener() {
                    // Already on the comment's replies: a tap opens nothing more.
                    return v -> {
                    };
                }

                @Override
                protected boolean isReplyEnabled() {
                    return false;
                }
            };
            // The card is added only when fillData accepts the data. It goes into cards but not
            // into cardMap.
            if (commentCard.fillData(text)) {
                commentCard.setEventListener(getEventListener());
                cards.add(commentCard);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A comment with no "imgurls" array gets only the topic card.
        if (imgUrls == null) {
            return;
        }
        ArrayList<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < imgUrls.length(); i++) {
            JSONObject img = imgUrls.optJSONObject(i);
            // Entries that are not objects are skipped, so card indexes follow items, not the JSON
            // array. For example, [obj, "x", obj] gives comment_img_0 and comment_img_1.
            if (img == null) {
                continue;
            }
            ImageItem item = new ImageItem(img.optString("url"), img.optInt("width"), img.optInt("height"));
            item.imageStatus = img.optInt("status");
            items.add(item);
        }
        for (int i = 0; i < items.size(); i++) {
            // Every image card shares the same items list and gets its own position i in it.
            BookClubCommentDetailImageCard card = new BookClubCommentDetailImageCard(this, "comment_img_" + i, cType, items, i);
            card.setEventListener(getEventListener());
            cards.add(card);
        }
    }

    /** Before the pictures' preview opens: each shown picture keeps where it stands on screen. */
    public void prepareImagePreview() {
        for (BaseCard card : cards) {
            if (card instanceof BookClubCommentDetailImageCard) {
                ((BookClubCommentDetailImageCard) card).updateDisplayRect();
            }
        }
    }

    @Override
    protected void parseExtra(JSONObject cardJson, JSONObject dataJson) {
        try {
            String type = cardJson.getString("type");
            String lowerType = type.toLowerCase();
            // The type is compared in lower case but the array is looked up under the type as
            // written. So an entry typed "ReplyList" matches, and its replies are read from the
            // page JSON's "ReplyList" key.
            if ("replylist".equals(lowerType)) {
                JSONArray jsonArray = dataJson.optJSONArray(type);
                // The title's right text "REPLY_TITLE" is where a new reply goes.
                if (cardJson.optString("title", null) != null && !isLoadMorePage()) {
                    ReplyCommonTitleCard titleCard = new ReplyCommonTitleCard(this, "ReplyCommonTitleCard", this.cType, this.cards.size() >= 1);
                    titleCard.fillData(cardJson);
                    titleCard.setEventListener(getEventListener());
                    titleCard.setRightText("REPLY_TITLE");
                    this.cards.add(titleCard);
                    this.cardMap.put(titleCard.getCardId(), titleCard);
                }
                if (jsonArray != null) {
                    ArrayList<BaseCommentCard> list = createReplyCards(jsonArray);
                    // Both counts are replaced by this batch's size, not added to it.
                    this.loadedCount = this.pageLoadedCount = list.size();
                    this.cards.addAll(list);
                    if (list.size() > 0) {
                        // maxFloor is the larger of floorIndex and the first card's getLayoutType;
                        // minFloor is the last card's. For example, with floorIndex 2147473647 and
                        // cards of 120 down to 101, maxFloor is 2147473647 and minFloor is 101.
                        this.maxFloor = Math.max(this.floorIndex, list.get(0).getLayoutType());
                        this.minFloor = list.get(list.size() - 1).getLayoutType();
                    }
                }
            } else if ("hotreplylist".equals(lowerType) && !isLoadMorePage() && this.floorIndex == 2147473647) {
                JSONArray jsonArray = dataJson.optJSONArray(type);
                if (cardJson.optString("title", null) != null) {
                    ReplyChapterHotTitleCard hotTitleCard = new ReplyChapterHotTitleCard(this, "ReplyChapterHotTitleCard", this.cType, this.cards.size() >= 1);
                    hotTitleCard.fillData(cardJson);
                    hotTitleCard.setEventListener(getEventListener());
                    this.cards.add(hotTitleCard);
                }
                if (jsonArray != null) {
                    // Hot reply cards are not counted in loadedCount and do not move maxFloor or
                    // minFloor.
                    this.cards.addAll(createReplyCards(jsonArray));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ArrayList<BaseCommentCard> createReplyCards(JSONArray jsonArray) {
        ArrayList<BaseCommentCard> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // optJSONObject gives null for entries that are not objects; createReplyCard returns
            // null for those and they are dropped.
            BaseCommentCard card = createReplyCard(jsonArray.optJSONObject(i));
            if (card != null) {
                list.add(card);
            }
        }
        return list;
    }

    @Override
    @Nullable
    protected BaseCommentCard createReplyCard(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Every reply card of this page has the type "BOOK_COMMENT_REPLY". The event listener and
        // commentUid are set only on cards whose fillData succeeded.
        CommonReplyCard card = new CommonReplyCard(this, "BOOK_COMMENT_REPLY", getCtype());
        if (card.fillData(json)) {
            card.setEventListener(getEventListener());
            card.commentUid = this.commentUid;
            return card;
        }
        return null;
    }

    /** A reply just sent shows at once under the reply title, until the server's reply replaces it. */
    @Override
    public void onReplyResult(Bundle bundle) {
        // Builds a reply in the same JSON shape the server sends, from the bundle of the reply
        // just sent. It uses the fake reply id and the current time for both timestamps.
        JSONObject reply = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            reply.put("createTimeStamp", System.currentTimeMillis());
            reply.put("commentid", bundle.getString("COMMENT_ID"));
            reply.put("lastreplytime", 0);
            reply.put("createtime", System.currentTimeMillis());
            reply.put("disagree", 0);
            reply.put("replyuid", bundle.getString("REPLY_UID"));
            reply.put("replynickname", bundle.getString("REPLY_USER_NAME"));
            reply.put("content", bundle.getString("REPLY_CONTENT"));
            reply.put("replyid", bundle.getString("REPLY_FAKE_REPLYID"));
            reply.put("replyreplyid", bundle.getString("REPLY_ID"));
            reply.put("replytype", bundle.getInt("REPLY_TYPE"));
            reply.put("status", 6);
            reply.put("agreestatus", -1);
            reply.put("bid", bundle.getString("BID"));
            // When no one is logged in, "user" stays an empty object.
            if (LoginManager.isLogin()) {
                LoginUser loginUser = LoginManager.getLoginUser();
                user.put("uid", loginUser.getUid());
                user.put("nickname", loginUser.getNickname());
                user.put("icon", loginUser.getAvatarUrl());
                user.put("fanslevel", -1);
                user.put("activelevel", -1);
                user.put("userlevel", -1);
                user.put("isauthor", 0);
            }
            reply.put("user", user);
            reply.put("agree", 0);
            reply.put("top", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a JSONException, so the reply is still inserted with whatever fields
        // were put before the failure.
        insertReplyAfter("REPLY_TITLE", reply);
    }

    @Override
    public void copyDataFrom(NativeServerPage page, boolean z) {
        // Keeps this page's own replyAuthorId when the source is another kind of page or its
        // replyAuthorId is null.
        super.copyDataFrom(page, z);
        if (page instanceof NativeServerPageOfReply && ((NativeServerPageOfReply) page).replyAuthorId != null) {
            this.replyAuthorId = ((NativeServerPageOfReply) page).replyAuthorId;
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativePageFragmentOfReply.class;
    }
}

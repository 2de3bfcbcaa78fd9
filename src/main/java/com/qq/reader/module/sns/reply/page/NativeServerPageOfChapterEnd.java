/*
 * Builds the comment page shown at a chapter's end. buildRequestUrl turns the launch Bundle into a
 * query URL, and parseExtra turns each server section ("score", "hotreplylist", "replylist",
 * "authortalk", "authoridea") into cards. Paging state (cursor, hasNext, and the id and union type
 * of the last reply) is kept between loads. addMore, onPageBound and copyDataFrom carry that
 * state, the book info and the blacklist flags from one page instance to the next. A reply the
 * user has just posted shows at once: onReplyResult either inserts a new reply card after the
 * reply-list title, or appends the reply inside the matching comment card.
 */
package com.qq.reader.module.sns.reply.page;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.ServerPageCursorLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookScoreCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ReplyChapterHotTitleCard;
import com.qq.reader.module.bookstore.qnative.card.impl.WriterDynamicChapterCommentCard;
import com.qq.reader.module.bookstore.qnative.item.NewCommentItem;
import com.qq.reader.module.bookstore.qnative.item.ReplyItem;
import com.qq.reader.module.bookstore.qnative.item.UserNode;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.question.card.AuthorAskBigCard;
import com.qq.reader.module.sns.reply.card.NewChapterCommentCard;
import com.qq.reader.module.sns.reply.card.NewCommonReplyCard;
import com.qq.reader.module.sns.reply.card.ReplyCommonTitleCard;
import com.qq.reader.module.sns.reply.fragment.NativeFragmentOfChapterComment;
import com.xx.reader.appconfig.Debug;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a ServerPageCursorLoader, the page hands its cursor and hasNext to any page that merges it
 * through addMore or onPageBound.
 */
public class NativeServerPageOfChapterEnd extends NativeServerPageOfComment implements ServerPageCursorLoader {
    /**
     * Starts false and is set only by copying from a bound page in onPageBound; every reply card
     * built or updated here gets it through setAgreed.
     */
    private boolean isLocalShowQa = false;
    protected String author;
    protected String bookName;
    protected String commentTitle;
    protected String cursor;
    /**
     * 1 when the server's "hasnext" was true, otherwise 0; isNewerVersion tests this instead of
     * the base class's count rule.
     */
    protected int hasNext;
    /**
     * expireTime and isBlack are read from the "blackUser" object in applyJson and copied across
     * pages in copyDataFrom.
     */
    public long expireTime;
    public int pereChapterId;
    protected long pereChapterUuid;
    /**
     * These mirror the literals parseExtra compares the section type against, but parseExtra uses
     * the literals, not these fields.
     */
    public final String scoreType = "score";
    public final String hotReplyListType = "hotreplylist";
    public String jumpPageId = "";
    public boolean isBlack = false;
    /**
     * Id (the card's right text) and union type of the last card in the most recent "replylist"
     * section; null and -1 mean no marker.
     */
    protected String lastCommentId = null;
    protected int lastReplyType = -1;
    protected int permissions;

    public NativeServerPageOfChapterEnd(Bundle bundle) {
        super(bundle);
        // createReplyCard passes these three values to every reply card, so they must be set
        // before any parsing; buildRequestUrl reads them again from its own bundle.
        this.jumpPageId = bundle.getString("KEY_JUMP_PAGEDID");
        this.pereChapterId = bundle.getInt("URL_BUILD_PERE_CHAPTER_ID");
        this.pereChapterUuid = bundle.getLong("URL_BUILD_PERE_CHAPTER_UUID");
    }

    public String getBookName() {
        return this.bookName;
    }

    public String getCommentTitle() {
        return this.commentTitle;
    }

    /** Builds a local placeholder reply shown until the server confirms it. */
    protected JSONObject buildReplyJson(Bundle bundle) {
        // The keys mirror a reply object from the server, so createReplyCard can parse this object
        // like any other. "replyid" is the fake id from the bundle, and "replyreplyid" is the id
        // given under REPLY_ID.
        long jCurrentTimeMillis = Calendar.getInstance().getTimeInMillis();
        String string = bundle.getString("REPLY_FAKE_REPLYID");
        String string2 = bundle.getString("COMMENT_ID");
        // UNION_TYPE defaults to 2; createReplyCard treats only 1 as a paragraph reply, so the
        // default yields a chapter reply card.
        int i = bundle.getInt("UNION_TYPE", 2);
        String string3 = bundle.getString("REPLY_UID");
        String string4 = bundle.getString("REPLY_USER_NAME");
        String string5 = bundle.getString("REPLY_CONTENT");
        String string6 = bundle.getString("REPLY_ID");
        int i2 = bundle.getInt("REPLY_TYPE");
        String string7 = bundle.getString("BID");
        ReplyItem replyItem = (ReplyItem) bundle.getParcelable("REPLY_ORIGIN_REPLY");
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            jSONObject.put("createTimeStamp", jCurrentTimeMillis);
            jSONObject.put("commentid", string2);
            jSONObject.put("unionType", i);
            jSONObject.put("lastreplytime", 0);
            jSONObject.put("createtime", System.currentTimeMillis());
            jSONObject.put("disagree", 0);
            jSONObject.put("replyuid", string3);
            jSONObject.put("replynickname", string4);
            jSONObject.put("content", string5);
            jSONObject.put("replyid", string);
            jSONObject.put("replyreplyid", string6);
            jSONObject.put("replytype", i2);
            // Fixed values: status 6, no agrees or disagrees, agreestatus -1, and later top 0.
            jSONObject.put("status", 6);
            jSONObject.put("agreestatus", -1);
            jSONObject.put("bid", string7);
            // The user object is filled only for a logged-in user; when logged out, "user" is
            // still added but stays empty.
            if (LoginManager.isLogin()) {
                LoginUser loginUser = LoginManager.getLoginUser();
                jSONObject2.put("uid", loginUser.getUid());
                jSONObject2.put("nickname", loginUser.getDisplayName());
                jSONObject2.put("icon", loginUser.getAvatarUrl());
                jSONObject2.put("fanslevel", -1);
                jSONObject2.put("activelevel", -1);
                jSONObject2.put("userlevel", -1);
                jSONObject2.put("isauthor", 0);
            }
            jSONObject.put("user", jSONObject2);
            // When the bundle carries an original ReplyItem, its nickname, content and author uid
            // and name are nested under "reply".
            if (replyItem != null) {
                JSONObject jSONObject3 = new JSONObject();
                jSONObject3.put("repliednick", replyItem.getRepliedNickName());
                jSONObject3.put("content", replyItem.getContent());
                JSONObject jSONObject4 = new JSONObject();
                jSONObject4.put("uid", replyItem.getContentUserNode().uid);
                jSONObject4.put("nickname", replyItem.getContentUserNode().username);
                jSONObject3.put("user", jSONObject4);
                jSONObject.put("reply", jSONObject3);
            }
            jSONObject.put("agree", 0);
            jSONObject.put("top", 0);
        } catch (JSONException e) {
            Logger.w(this.pageName, e.getMessage());
        }
        return jSONObject;
    }

    public String getLastCommentId() {
        return this.lastCommentId;
    }

    public int getLastReplyType() {
        return this.lastReplyType;
    }

    public int getPermissions() {
        return this.permissions;
    }

    @Override
    public boolean isNewerVersion() {
        // More pages exist exactly when the last parse or merge saw the server's "hasnext" flag.
        return this.hasNext == 1;
    }

    @Override
    public void onReplyResult(Bundle bundle) {
        int i = bundle.getInt("REPLY_TYPE");
        if (i != 0) {
            if (i == 1) {
                applyReplyToCards(bundle);
                return;
            }
            return;
        }
        insertReplyAfter("REPLY_TITLE", buildReplyJson(bundle));
    }

    /**
     * Builds one UserNode from the logged-in user (empty when logged out). It then adds a reply
     * holding the fake id and content to each NewChapterCommentCard whose current item's replyId
     * equals REPLY_ID.
     */
    public void applyReplyToCards(Bundle bundle) {
        if (this.cards == null) {
            return;
        }
        Calendar.getInstance().getTimeInMillis();
        String string = bundle.getString("REPLY_FAKE_REPLYID");
        String string2 = bundle.getString("COMMENT_ID");
        int i = bundle.getInt("UNION_TYPE", 2);
        String string3 = bundle.getString("REPLY_UID");
        String string4 = bundle.getString("REPLY_USER_NAME");
        String string5 = bundle.getString("REPLY_CONTENT");
        String string6 = bundle.getString("REPLY_ID");
        String string7 = bundle.getString("BID");
        UserNode userNode = new UserNode();
        if (LoginManager.isLogin()) {
            LoginUser loginUser = LoginManager.getLoginUser();
            userNode.uid = loginUser.getUid();
            userNode.usericon = loginUser.getAvatarUrl();
            userNode.username = loginUser.getDisplayName();
        }
        for (int i2 = 0; i2 < this.cards.size(); i2++) {
            BaseCard baseCard = this.cards.get(i2);
            if (baseCard instanceof NewChapterCommentCard) {
                NewChapterCommentCard newChapterCommentCard = (NewChapterCommentCard) baseCard;
                // The whole scan stops at the first chapter comment card that has no current item,
                // so cards after it are not checked.
                if (newChapterCommentCard.getCurrentItem() == null) {
                    return;
                }
                if (newChapterCommentCard.getCurrentItem().replyId.equals(string6)) {
                    NewCommentItem.ReplyItem replyItem = new NewCommentItem.ReplyItem();
                    replyItem.setReplyId(string);
                    replyItem.setContent(string5);
                    replyItem.setUser(userNode);
                    newChapterCommentCard.addReply(replyItem);
                }
            }
        }
    }

    /**
     * For each NewChapterCommentCard, this re-applies isLocalShowQa and adds the reply JSON where
     * the current item's replyId equals str. As in applyReplyToCards, the scan ends at the first
     * card with no current item.
     */
    public void updateReplyCards(String str, JSONObject jSONObject) {
        for (int i = 0; i < this.cards.size(); i++) {
            BaseCard baseCard = this.cards.get(i);
            if (baseCard instanceof NewChapterCommentCard) {
                NewCommonReplyCard newCommonReplyCard = (NewChapterCommentCard) baseCard;
                if (newCommonReplyCard.getCurrentItem() == null) {
                    return;
                }
                newCommonReplyCard.setAgreed(this.isLocalShowQa);
                if (newCommonReplyCard.getCurrentItem().replyId.equals(str)) {
                    newCommonReplyCard.addReplyFromJson(jSONObject);
                }
            }
        }
    }

    @Override
    public boolean addMore(IAddMoreAble iAddMoreAble) {
        // After the base merge, this takes the loaded page's cursor and hasNext, so the next
        // request continues from where that page ended. Book name, author and title are copied
        // only from a chapter-end page.
        boolean zAddMore = super.addMore(iAddMoreAble);
        if (iAddMoreAble instanceof ServerPageCursorLoader) {
            this.cursor = ((ServerPageCursorLoader) iAddMoreAble).getCursor();
            this.hasNext = ((ServerPageCursorLoader) iAddMoreAble).getHasNext();
        }
        if (iAddMoreAble instanceof NativeServerPageOfChapterEnd) {
            this.bookName = ((NativeServerPageOfChapterEnd) iAddMoreAble).bookName;
            this.author = ((NativeServerPageOfChapterEnd) iAddMoreAble).author;
            this.commentTitle = ((NativeServerPageOfChapterEnd) iAddMoreAble).commentTitle;
        }
        return zAddMore;
    }

    private void resetState() {
    }

    @Override
    public int getHasNext() {
        return this.hasNext;
    }

    @Override
    protected void parseExtra(JSONObject jSONObject, JSONObject jSONObject2) {
        JSONArray jSONArrayOptJSONArray;
        resetState();
        try {
            this.cursor = jSONObject2.optString("nextCursor");
            this.hasNext = 0;
            if (jSONObject2.optBoolean("hasnext")) {
                this.hasNext = 1;
            }
            this.bookName = jSONObject2.optString("bookname");
            this.author = jSONObject2.optString("author");
            this.permissions = jSONObject2.optInt("permissions");
            JSONObject jSONObjectOptJSONObject = jSONObject2.optJSONObject("comment");
            if (jSONObjectOptJSONObject != null) {
                this.commentTitle = jSONObjectOptJSONObject.optString("title");
            }
            // getString throws when "type" is missing; the catch below prints the error and no
            // card is added. The type is compared in lower case, so "ReplyList" matches
            // "replylist".
            String string = jSONObject.getString("type");
            String lowerCase = string.toLowerCase();
            // When isAuthorPage is true, the score, activity, hot-reply and author-talk sections
            // are skipped; "replylist" and "authoridea" are parsed either way.
            if (!isAuthorPage() && "score".equals(lowerCase)) {
                BookScoreCard bookScoreCard = new BookScoreCard(this, "BookScoreCard", getCtype());
                bookScoreCard.fillData(jSONObject2);
                bookScoreCard.setEventListener(getEventListener());
                this.cards.add(bookScoreCard);
                return;
            }
            if (!isAuthorPage() && "activity".equals(lowerCase)) {
                return;
            }
            if (!isAuthorPage() && "hotreplylist".equals(lowerCase)) {
                // hot replies are only shown on the first page
                if (this.floorIndex != 2147473647) {
                    return;
                }
                JSONArray jSONArrayOptJSONArray2 = jSONObject2.optJSONArray(string);
                // hotreplycount, 0 when absent, is stored on the title card with setIndex. The
                // title card is added only when the section entry has a "title".
                int iOptInt = jSONObject2.optInt("hotreplycount", 0);
                String strOptString = jSONObject.optString("title", null);
                if (strOptString != null) {
                    // The last argument is true when cards already precede this one.
                    ReplyChapterHotTitleCard replyChapterHotTitleCard = new ReplyChapterHotTitleCard(this, "ReplyChapterHotTitleCard", this.cType, this.cards.size() >= 1);
                    replyChapterHotTitleCard.fillData(jSONObject);
                    replyChapterHotTitleCard.setIndex(iOptInt);
                    replyChapterHotTitleCard.setEventListener(getEventListener());
                    this.cards.add(replyChapterHotTitleCard);
                }
                // Reply JSON comes from the array named by the original-case type. Entries whose
                // card fails to fill are skipped, and each chapter comment card is marked expanded
                // before all are appended in one step.
                if (jSONArrayOptJSONArray2 != null) {
                    ArrayList arrayList = new ArrayList();
                    for (int i = 0; i < jSONArrayOptJSONArray2.length(); i++) {
                        BaseCommentCard baseCommentCardCreateReplyCard = createReplyCard(jSONArrayOptJSONArray2.optJSONObject(i));
                        if (baseCommentCardCreateReplyCard != null) {
                            if (baseCommentCardCreateReplyCard instanceof NewChapterCommentCard) {
                                ((NewChapterCommentCard) baseCommentCardCreateReplyCard).markExpanded();
                            }
                            arrayList.add(baseCommentCardCreateReplyCard);
                        }
                    }
                    this.cards.addAll(arrayList);
                    return;
                }
                return;
            }
            if ("replylist".equals(lowerCase)) {
                // Only the reply list sets the last-reply marker, so other sections leave it.
                this.lastCommentId = null;
                this.lastReplyType = -1;
                JSONArray jSONArrayOptJSONArray3 = jSONObject2.optJSONArray(string);
                if (jSONObject.optString("title", null) != null && !isAuthorPage()) {
                    ReplyCommonTitleCard replyCommonTitleCard = new ReplyCommonTitleCard(this, "ReplyCommonTitleCard", this.cType, this.cards.size() >= 1);
                    replyCommonTitleCard.fillData(jSONObject);
                    replyCommonTitleCard.setEventListener(getEventListener());
                    replyCommonTitleCard.setRightText("REPLY_TITLE");
                    this.cards.add(replyCommonTitleCard);
                    this.cardMap.put(replyCommonTitleCard.getCardId(), replyCommonTitleCard);
                }
                // An empty or missing array adds nothing and leaves the counters as they were.
                if (jSONArrayOptJSONArray3 != null && jSONArrayOptJSONArray3.length() > 0) {
                    ArrayList arrayList2 = new ArrayList();
                    for (int i2 = 0; i2 < jSONArrayOptJSONArray3.length(); i2++) {
                        BaseCommentCard baseCommentCardCreateReplyCard2 = createReplyCard(jSONArrayOptJSONArray3.optJSONObject(i2));
                        if (baseCommentCardCreateReplyCard2 != null) {
                            arrayList2.add(baseCommentCardCreateReplyCard2);
                        }
                    }
                    // Both counters are set to the number of cards actually built. isEmpty reads
                    // loadedCount, and the base copyDataFrom adds pageLoadedCount to a merged
                    // page's total.
                    int size = arrayList2.size();
                    this.pageLoadedCount = size;
                    this.loadedCount = size;
                    if (size > 0) {
                        // The last card's right text and union type become the marker for the next
                        // request. Example: 20 cards ending with id "r20" and unionType 1 give
                        // lastCommentId "r20" and lastReplyType 1.
                        BaseCommentCard baseCommentCard = (BaseCommentCard) arrayList2.get(size - 1);
                        if (baseCommentCard instanceof NewChapterCommentCard) {
                            NewChapterCommentCard newChapterCommentCard2 = (NewChapterCommentCard) baseCommentCard;
                            this.lastCommentId = newChapterCommentCard2.getRightText();
                            this.lastReplyType = newChapterCommentCard2.getCurrentItem().unionType;
                        }
                    }
                    this.cards.addAll(arrayList2);
                    if (arrayList2.size() > 0) {
                        // maxFloor is the larger of floorIndex and the first card's layout type,
                        // and minFloor is the last card's layout type.
                        this.maxFloor = Math.max(this.floorIndex, ((BaseCommentCard) arrayList2.get(0)).getLayoutType());
                        this.minFloor = ((BaseCommentCard) arrayList2.get(arrayList2.size() - 1)).getLayoutType();
                        return;
                    }
                    return;
                }
                return;
            }
            if (!isAuthorPage() && "authortalk".equals(lowerCase)) {
                AuthorAskBigCard authorAskBigCard = new AuthorAskBigCard(this, "authortalk", getCtype());
                // The question card is added, and keyed in cardMap by its type, only when fillData
                // accepts the "authortalk" object.
                if (authorAskBigCard.fillData(jSONObject2.optJSONObject(string))) {
                    authorAskBigCard.setEventListener(getEventListener());
                    this.cards.add(authorAskBigCard);
                    this.cardMap.put(authorAskBigCard.getType(), authorAskBigCard);
                    return;
                }
                return;
            }
            if ("authoridea".equals(lowerCase)) {
                // The data key is "authorIdea" in camel case, unlike the lower-cased section type;
                // a missing object adds no card.
                JSONObject jSONObjectOptJSONObject2 = jSONObject2.optJSONObject("authorIdea");
                if (jSONObjectOptJSONObject2 == null) {
                    return;
                }
                jSONArrayOptJSONArray = jSONObjectOptJSONObject2.optJSONArray("pics");
                // "1" is the layout with pictures, "2" the text-only one
                if (jSONArrayOptJSONArray != null && jSONArrayOptJSONArray.length() > 0) {
                    WriterDynamicChapterCommentCard writerDynamicChapterCommentCard = new WriterDynamicChapterCommentCard(this, "1");
                    writerDynamicChapterCommentCard.fillData(jSONObjectOptJSONObject2);
                    writerDynamicChapterCommentCard.setEventListener(getEventListener());
                    this.cards.add(writerDynamicChapterCommentCard);
                    this.cardMap.put(writerDynamicChapterCommentCard.getType(), writerDynamicChapterCommentCard);
                    return;
                }
                // Used when "pics" is missing or empty.
                WriterDynamicChapterCommentCard writerDynamicChapterCommentCard2 = new WriterDynamicChapterCommentCard(this, "2");
                writerDynamicChapterCommentCard2.fillData(jSONObjectOptJSONObject2);
                writerDynamicChapterCommentCard2.setEventListener(getEventListener());
                this.cards.add(writerDynamicChapterCommentCard2);
                this.cardMap.put(writerDynamicChapterCommentCard2.getType(), writerDynamicChapterCommentCard2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getCursor() {
        return this.cursor;
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        // Example: no floor_index, no floor_next, CTYPE 3, chapter uuid 99, the QA flag unset, and
        // no reply id or cursor. The path is then
        // "chapterParaComment/queryChapter?index=2147473647&next=20&ctype=3&chapterUuid=99&authortalk=1&sort=0",
        // joined to the server URL by NativeAction.buildUrl.
        NativeAction nativeAction = new NativeAction(bundle);
        this.jumpPageId = bundle.getString("KEY_JUMP_PAGEDID");
        this.pereChapterId = bundle.getInt("URL_BUILD_PERE_CHAPTER_ID");
        this.pereChapterUuid = bundle.getLong("URL_BUILD_PERE_CHAPTER_UUID");
        int index = bundle.getInt("floor_index", 2147473647);
        int next = bundle.getInt("floor_next", 20);
        int ctype = bundle.getInt("CTYPE");
        String lastReplyId = bundle.getString("last_reply_id", null);
        int lastReplyUnionType = bundle.getInt("last_reply_type", -1);
        // authortalk is 1 when LOCAL_STORE_KEY_IS_SHOW_QA is false or absent, and 0 when it is
        // true.
        boolean authorTalk = true ^ bundle.getBoolean("LOCAL_STORE_KEY_IS_SHOW_QA");
        StringBuilder sb = new StringBuilder();
        sb.append("chapterParaComment/queryChapter");
        sb.append("?index=" + index);
        sb.append("&next=" + next);
        sb.append("&ctype=" + ctype);
        sb.append("&chapterUuid=" + this.pereChapterUuid);
        sb.append("&authortalk=" + (authorTalk ? 1 : 0));
        // The reply id, union type and cursor are appended only when present: a non-empty string,
        // or a type of 0 or above.
        if (!TextUtils.isEmpty(lastReplyId)) {
            sb.append("&replyid=" + lastReplyId);
        }
        if (lastReplyUnionType >= 0) {
            sb.append("&unionType=" + lastReplyUnionType);
        }
        String pageCursor = bundle.getString("KEY_PAGE_CURSOR");
        if (!TextUtils.isEmpty(pageCursor)) {
            sb.append("&cursor=" + pageCursor);
        }
        sb.append("&sort=0");
        return nativeAction.buildUrl(OldServerUrl.SERVER_URL, sb.toString());
    }

    @Override
    public void onPageBound(NativeBasePage nativeBasePage) {
        // Does the same as addMore, and also takes isLocalShowQa from a bound chapter-end page.
        super.onPageBound(nativeBasePage);
        if (nativeBasePage instanceof ServerPageCursorLoader) {
            this.cursor = ((ServerPageCursorLoader) nativeBasePage).getCursor();
            this.hasNext = ((ServerPageCursorLoader) nativeBasePage).getHasNext();
        }
        if (nativeBasePage instanceof NativeServerPageOfChapterEnd) {
            this.bookName = ((NativeServerPageOfChapterEnd) nativeBasePage).bookName;
            this.author = ((NativeServerPageOfChapterEnd) nativeBasePage).author;
            this.commentTitle = ((NativeServerPageOfChapterEnd) nativeBasePage).commentTitle;
            this.isLocalShowQa = ((NativeServerPageOfChapterEnd) nativeBasePage).isLocalShowQa;
        }
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        // The base fields are applied first. Without "blackUser", isBlack and expireTime keep
        // their previous values; expireTime becomes 0 when only its key is missing.
        super.applyJson(jSONObject);
        JSONObject jSONObjectOptJSONObject = jSONObject.optJSONObject("blackUser");
        if (jSONObjectOptJSONObject != null) {
            this.isBlack = jSONObjectOptJSONObject.optBoolean("isBlack", false);
            this.expireTime = jSONObjectOptJSONObject.optLong("expireTime");
        }
    }

    @Override
    public void copyDataFrom(NativeServerPage nativeServerPage, boolean z) {
        // The marker and blacklist state are copied whether z is true or false, after the base
        // class has merged its counters.
        super.copyDataFrom(nativeServerPage, z);
        if (nativeServerPage instanceof NativeServerPageOfChapterEnd) {
            this.lastCommentId = ((NativeServerPageOfChapterEnd) nativeServerPage).getLastCommentId();
            this.lastReplyType = ((NativeServerPageOfChapterEnd) nativeServerPage).getLastReplyType();
            this.isBlack = ((NativeServerPageOfChapterEnd) nativeServerPage).isBlack;
            this.expireTime = ((NativeServerPageOfChapterEnd) nativeServerPage).expireTime;
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfChapterComment.class;
    }

    @Override
    @Nullable
    protected BaseCommentCard createReplyCard(JSONObject jSONObject) {
        // unionType 1 gives a "PARA_REPLY" card, and anything else, including a missing key, gives
        // a "CHAPTER_REPLY" card.
        String replyType = jSONObject.optInt("unionType") == 1 ? "PARA_REPLY" : "CHAPTER_REPLY";
        NewChapterCommentCard newChapterCommentCard = new NewChapterCommentCard(this, replyType, getCtype(), this.jumpPageId, String.valueOf(this.pereChapterId), String.valueOf(this.pereChapterUuid), getPermissions());
        // Returns null when fillData rejects the JSON, and every caller skips null. commentUid
        // gets the authorUid that the base applyJson read.
        if (newChapterCommentCard.fillData(jSONObject)) {
            newChapterCommentCard.setEventListener(getEventListener());
            newChapterCommentCard.commentUid = this.authorUid;
            newChapterCommentCard.setAgreed(this.isLocalShowQa);
            if (Debug.testBuild) {
                String tag = this.pageName;
                StringBuilder sb = new StringBuilder();
                sb.append(NewChapterCommentCard.class.getSimpleName());
                sb.append("index : ");
                sb.append(newChapterCommentCard.getLayoutType());
                Logger.e(tag, sb.toString());
            }
            return newChapterCommentCard;
        }
        return null;
    }

    public String getAuthor() {
        return this.author;
    }

    /** Whether this page lists an author's own replies only (no score, activity, hot or question sections). */
    protected boolean isAuthorPage() {
        // Returns false here, so every section type is parsed; a subclass can override it to skip
        // the sections listed above.
        return false;
    }
}

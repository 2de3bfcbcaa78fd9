/*
 * Base class for comment pages. It holds the comment header fields read in applyJson, the floor
 * range and counters used to page through replies, and local insertion and removal of reply cards.
 * Subclasses supply createReplyCard, which insertReplyAt and insertReplyAfter use to turn reply
 * JSON into a card, and onReplyResult. replyCount and loadedCount change only when a card is
 * really inserted or removed, and removal never takes them below zero. copyDataFrom either takes
 * all paging state from another page or, when merging a further page, widens the floor range and
 * adds that page's count.
 */
package com.qq.reader.module.sns.reply.page;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.model.bookclub.BookClubTopic;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.xx.reader.appconfig.Debug;

import java.util.Iterator;

import org.json.JSONObject;

public abstract class NativeServerPageOfComment extends NativeCommonServerPage {
    public String authorUid = "";
    protected int cType;
    /**
     * minFloor and maxFloor start at -1 and 2147473647; subclasses set them from the layout types
     * of the first and last reply cards.
     */
    public int minFloor = -1;
    public int maxFloor = 2147473647;
    /**
     * pageLoadedCount is the card count of the latest page; loadedCount is the running total that
     * isEmpty checks.
     */
    public int pageLoadedCount = 0;
    public int replyCount = 0;
    public final String replyListType = "replylist";
    public int commentRight = 0;
    public long commentPermissions;
    public int topLimit = 0;
    public String commentUid;
    public BookClubTopic topic;
    public int betterCount = 0;
    public int topFlag = 0;
    public int status = 6;
    public int blackFlag = 0;
    public int floorIndex = 1;
    public int floorNext = 20;
    public int loadedCount;
    /**
     * Used as the log tag by subclasses.
     */
    protected String pageName = getClass().getSimpleName();

    public abstract void onReplyResult(Bundle bundle);

    @Nullable
    protected abstract BaseCommentCard createReplyCard(JSONObject jSONObject);

    /**
     * The comment pages make their cards from each "cardlist" entry with the page's whole JSON
     * (parseExtra: the reply arrays stand beside the entries), not one card an entry.
     */
    @Override
    protected void parseCard(JSONObject item, JSONObject data) {
    }

    @Override
    public boolean isNewerVersion() {
        // Example: with floorNext 20, a page of 20 cards reports more to load, and a page of 7
        // does not. The absolute value lets a negative floorNext work the same way.
        return this.pageLoadedCount >= Math.abs(this.floorNext);
    }

    @Override
    public boolean isEmpty() {
        return this.loadedCount == 0;
    }

    public NativeServerPageOfComment(Bundle bundle) {
        super(bundle);
        // Only test environments throw on a missing CTYPE; elsewhere getInt gives 0.
        if (Debug.isTestEnvironment() && !bundle.containsKey("CTYPE")) {
            throw new RuntimeException("当前commentPage不含有ctype");
        }
        this.cType = bundle.getInt("CTYPE");
        this.floorIndex = bundle.getInt("floor_index", 2147473647);
        this.floorNext = bundle.getInt("floor_next", 20);
        this.topic = new BookClubTopic();
    }

    @Override
    public void applyJson(JSONObject jSONObject) {
        // Missing keys become 0 or "" through the opt getters. authorUid, blackFlag, top, better
        // and status change only when "comment" has a "user" object. The base applyJson runs last.
        this.commentRight = jSONObject.optInt("cmr");
        this.commentPermissions = jSONObject.optLong("permissions");
        this.topLimit = jSONObject.optInt("toplimit");
        this.commentUid = jSONObject.optString("commentuid");
        JSONObject jSONObjectOptJSONObject = jSONObject.optJSONObject("comment");
        if (jSONObjectOptJSONObject != null) {
            JSONObject jSONObjectOptJSONObject2 = jSONObjectOptJSONObject.optJSONObject("user");
            if (jSONObjectOptJSONObject2 != null) {
                this.authorUid = jSONObjectOptJSONObject2.optString("uid");
                this.blackFlag = jSONObjectOptJSONObject2.optInt("black");
                this.topFlag = jSONObjectOptJSONObject.optInt("top");
                this.betterCount = jSONObjectOptJSONObject.optInt("better");
                this.status = jSONObjectOptJSONObject.optInt("status");
            }
        }
        this.replyCount = jSONObject.optInt("replycount");
        super.applyJson(jSONObject);
    }

    @Override
    public void copyDataFrom(NativeServerPage nativeServerPage, boolean z) {
        // The cast throws if the other page is not a comment page. With z true, all paging and
        // header state is copied, and topic becomes the same object.
        NativeServerPageOfComment nativeServerPageOfComment = (NativeServerPageOfComment) nativeServerPage;
        if (z) {
            this.floorIndex = nativeServerPageOfComment.floorIndex;
            this.floorNext = nativeServerPageOfComment.floorNext;
            this.minFloor = nativeServerPageOfComment.minFloor;
            this.maxFloor = nativeServerPageOfComment.maxFloor;
            this.replyCount = nativeServerPageOfComment.replyCount;
            this.pageLoadedCount = nativeServerPageOfComment.pageLoadedCount;
            this.loadedCount = nativeServerPageOfComment.loadedCount;
            this.commentRight = nativeServerPageOfComment.commentRight;
            this.commentPermissions = nativeServerPageOfComment.commentPermissions;
            this.topLimit = nativeServerPageOfComment.topLimit;
            this.betterCount = nativeServerPageOfComment.betterCount;
            this.topFlag = nativeServerPageOfComment.topFlag;
            this.status = nativeServerPageOfComment.status;
            this.blackFlag = nativeServerPageOfComment.blackFlag;
            this.topic = nativeServerPageOfComment.topic;
            return;
        }
        // When merging a further page that has cards, the floor range widens, and loadedCount
        // grows by that page's count. Example: 20 loaded plus a page of 15 gives 35.
        if (nativeServerPageOfComment.getCards().size() > 0) {
            this.minFloor = Math.min(this.minFloor, nativeServerPageOfComment.minFloor);
            this.maxFloor = Math.max(this.maxFloor, nativeServerPageOfComment.maxFloor);
            this.replyCount = nativeServerPageOfComment.replyCount;
            this.pageLoadedCount = nativeServerPageOfComment.pageLoadedCount;
            this.loadedCount += this.pageLoadedCount;
        }
    }

    /**
     * The index is clamped into 0..size. Example: 30 with 10 cards inserts at 10, and -1 inserts
     * at 0. Nothing happens when createReplyCard returns null.
     */
    private void insertCard(int i, JSONObject jSONObject) {
        BaseCard baseCardCreateReplyCard = createReplyCard(jSONObject);
        if (baseCardCreateReplyCard != null) {
            int size = this.cards.size();
            if (i > size) {
                i = size;
            } else if (i < 0) {
                i = 0;
            }
            this.cards.add(i, baseCardCreateReplyCard);
            this.cardMap.put(baseCardCreateReplyCard.getCardId(), baseCardCreateReplyCard);
        }
    }

    /** Removes the first comment card with the given id and returns its former index, or -1. */
    private int removeCardIndex(String id) {
        // The returned index is the card's position before removal. Exceptions from getRightText
        // are printed and the scan moves on.
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        boolean removed = false;
        int i = -1;
        Iterator<BaseCard> it = this.cards.iterator();
        while (it.hasNext()) {
            i++;
            BaseCard next = it.next();
            try {
                if (next instanceof BaseCommentCard && id.equals(((BaseCommentCard) next).getRightText())) {
                    removed = true;
                    it.remove();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return removed ? i : -1;
    }

    public int removeReply(String id) {
        // The counters drop only when a card was really removed.
        int removedIndex = removeCardIndex(id);
        if (removedIndex != -1) {
            this.replyCount--;
            this.loadedCount--;
            if (this.replyCount < 0) {
                this.replyCount = 0;
            }
            if (this.loadedCount < 0) {
                this.loadedCount = 0;
            }
        }
        return removedIndex;
    }

    public int getCtype() {
        return this.cType;
    }

    public void insertReplyAt(int index, JSONObject jSONObject) {
        int size = this.cards.size();
        // Card counts are compared before and after, so the counters rise only when a card was
        // actually added.
        insertCard(index, jSONObject);
        if (this.cards.size() > size) {
            this.replyCount++;
            this.loadedCount++;
        }
    }

    public void insertReplyAfter(String id, JSONObject jSONObject) {
        int size = this.cards.size();
        // An unknown id gives -1 + 1 = 0, so the reply goes to the top.
        insertCard(indexOfCardById(id) + 1, jSONObject);
        if (this.cards.size() > size) {
            this.replyCount++;
            this.loadedCount++;
        }
    }

    /**
     * Only comment cards are compared, and the first match wins. id must not be null.
     */
    public int indexOfCardById(String id) {
        int size = this.cards.size();
        for (int i = 0; i < size; i++) {
            BaseCard baseCard = this.cards.get(i);
            if (baseCard instanceof BaseCommentCard) {
                if (id.equals(((BaseCommentCard) baseCard).getRightText())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The paging signal the page was made with ("nextpage", "prepage"), or null for a first load. */
    public String getLoadSignal() {
        // Returns null when the page has no arguments Bundle or the key is absent.
        return arguments == null ? null : arguments.getString("URL_BUILD_PERE_SIGNAL");
    }
}

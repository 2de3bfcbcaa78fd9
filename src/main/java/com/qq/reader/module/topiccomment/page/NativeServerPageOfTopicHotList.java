/*
 * Models the hot-comment list of a parent topic. buildRequestUrl reads the parent topic id and
 * name, the ctype and an optional cursor from the arguments. applyJson stores the paging state and
 * the response code, then appends one book-club card per hot comment. Each card is labelled with
 * the parent topic when a name is present. Paging state passes between instances through
 * onPageBound and addMore, and isNewerVersion reports whether more pages exist.
 */
package com.qq.reader.module.topiccomment.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.ServerPageCursorLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubTopicCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.topiccomment.bean.TopicCommentBean;
import com.qq.reader.module.topiccomment.card.TopicCommentBookClubCard;
import com.qq.reader.module.topiccomment.fragment.NativeFragmentOfTopicHotList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeServerPageOfTopicHotList extends NativeCommonServerPage implements ServerPageCursorLoader {

    /**
     * Paging cursor from the latest response, sent back through KEY_PAGE_CURSOR on the next
     * request.
     */
    private String cursor;
    private int hasNext;
    private long parentTopicId;
    private String parentTopicName;
    private int errorCode;

    public NativeServerPageOfTopicHotList(Bundle arguments) {
        super(arguments);
    }

    @Override
    protected void parseExtraData(JSONObject jsonData, JSONObject jsonItem) {
    }

    @Override
    public String buildRequestUrl(Bundle b) {
        String url;
        // getLong and getInt give 0 for missing keys, and the 0 is still sent. E.g. id 7, ctype 3
        // and cursor "c1" give ?topicId=7&ctype=3&cursor=c1.
        parentTopicId = b.getLong("URL_BUILD_PERE_TOPIC_ID");
        parentTopicName = b.getString("URL_BUILD_PERE_TOPIC_NAME");
        int ctype = b.getInt("topic_ctype");

        url = "?topicId=" + parentTopicId + "&ctype=" + ctype;

        String cursorStr = b.getString("KEY_PAGE_CURSOR");
        if (!TextUtils.isEmpty(cursorStr)) {
            url += "&cursor=" + cursorStr;
        }

        NativeAction act = new NativeAction(b);
        url = act.buildUrl(OldServerUrl.TopicCommentUrl.TOPIC_HOT_COMMENT_URL, url);

        return url;
    }

    @Override
    public void onPageBound(NativeBasePage pageBeBind) {
        super.onPageBound(pageBeBind);
        // Copies the parent topic and paging state from a bound page of the same class, so
        // load-more pages keep labelling cards with the same topic.
        if (pageBeBind instanceof NativeServerPageOfTopicHotList) {
            NativeServerPageOfTopicHotList detail = (NativeServerPageOfTopicHotList) pageBeBind;
            this.parentTopicId = detail.parentTopicId;
            this.parentTopicName = detail.parentTopicName;

            this.hasNext = detail.hasNext;
            this.cursor = detail.cursor;
        }
    }

    @Override
    public void copyDataFrom(NativeServerPage src, boolean onlyCopyTabDataForTabPag) {
    }

    @Override
    public void applyJson(JSONObject json) {
        super.applyJson(json);
        if (json == null) {
            return;
        }
        // Paging state is stored before the error check, so an error response still updates it.
        version = json.optInt("pagestamp");
        cursor = json.optString("cursor");
        hasNext = json.optInt("hasNext");

        errorCode = json.optInt("code");
        // On a negative code no cards are added; the value stays in errorCode.
        if (errorCode < 0) {
            return;
        }
        JSONArray topCmts = json.optJSONArray("hotcomments");
        if (topCmts != null) {
            // Unlike the detail page, every hot comment becomes a card, with no five-item cap;
            // null entries are skipped.
            for (int i = 0; i < topCmts.length(); i++) {
                JSONObject jo = topCmts.optJSONObject(i);
                if (jo != null) {
                    int ctype = jo.optInt("ctype");
                    BookClubTopicCard card = new TopicCommentBookClubCard(this, "TopicCommentBookClubCard", ctype);
                    if (!TextUtils.isEmpty(parentTopicName)) {
                        card.setTopicBean(new TopicCommentBean(parentTopicName, parentTopicId, false));
                    }
                    addCard(card, jo);
                }
            }
        }
    }

    /**
     * Appends only when fillData accepts obj. cardMap is keyed by type, so cards of one type share
     * a key and the last one wins in the map while all of them stay in cards.
     */
    protected void addCard(BaseCard card, Object obj) {
        if (card != null && card.fillData(obj)) {
            card.setEventListener(getEventListener());
            cards.add(card);
            cardMap.put(card.getType(), card);
        }
    }

    @Override
    public Class getFragmentClass() {
        return NativeFragmentOfTopicHotList.class;
    }

    /**
     * The page counts as empty until at least one book-club comment card exists.
     */
    @Override
    public boolean isEmpty() {
        if (cards != null && !cards.isEmpty()) {
            for (BaseCard card : cards) {
                if (card != null && card instanceof TopicCommentBookClubCard) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean addMore(IAddMoreAble adder) {
        // After the superclass merges the next page, its cursor and hasNext replace these, so the
        // following request continues from there.
        boolean b = super.addMore(adder);
        if (adder instanceof ServerPageCursorLoader) {
            ServerPageCursorLoader loader = (ServerPageCursorLoader) adder;
            this.cursor = loader.getCursor();
            this.hasNext = loader.getHasNext();
        }
        return b;
    }

    @Override
    public boolean isExpired() {
        return true;
    }

    @Override
    public boolean isNewerVersion() {
        // Only hasNext 1 means more pages; a missing key gives 0.
        return hasNext == 1;
    }

    @Override
    public String getCursor() {
        return cursor;
    }

    @Override
    public int getHasNext() {
        return hasNext;
    }
}

/*
 * Loads the comment square feed page by page from the server. buildUrl turns the bundle's signal,
 * cursor and page position into the request URL, and applyJson turns each "streamList" item into
 * cards chosen by its style. The response's cursor and page position are stored, and hasNextPage
 * compares them to the end markers. addMore merges a following page, dropping topic cards already
 * present. onActivityResult hands audio results back to matching cards.
 */
package com.qq.reader.module.sns.bookcomment.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.IAddMoreAble;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.BookClubTopicCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.bookcomment.activity.CommentSquareFeedStreamFragment;
import com.qq.reader.module.sns.bookcomment.card.CommentSquareCardCreator;
import com.qq.reader.module.sns.question.card.IOnCardStatusChange;
import com.qq.reader.module.sns.question.data.AudioData;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 广场页
 */
public class NativeServerPageOfCommentSquare extends NativeServerPage {

    /**
     * 跟服务器交互的标记位游标值,第一页传0
     */
    protected long cursor = 0;
    /**
     * 跟服务器交互的标记位游标值,第一页传默认值
     */
    protected String pagePosition = "0,0,0";

    public NativeServerPageOfCommentSquare(Bundle bundle) {
        super(bundle);
    }

    /**
     * Always true; the page is a continuous stream rather than a fixed page.
     */
    public boolean isStreamPage() {
        return true;
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        return buildUrl(bundle);
    }

    /**
     * With signal "abc", cursor 20 and position "3,1,0" this yields
     * BASE_URL?signal=abc&cursor=20&pageposition=3,1,0. Without a signal it yields
     * BASE_URL?cursor=20&pageposition=3,1,0. Values are appended as they are.
     */
    private String buildUrl(Bundle bundle) {
        String URL = OldServerUrl.BookCommentSquareUrl.BASE_URL;
        StringBuilder builder = new StringBuilder(URL);
        builder.append("?");
        String signal = bundle.getString("URL_BUILD_PERE_SIGNAL");
        if (!TextUtils.isEmpty(signal)) {
            builder.append("signal=");
            builder.append(signal);
        }

        // Building the URL also overwrites the paging fields from the bundle, defaulting to 0 and
        // "0,0,0" for the first page.
        cursor = bundle.getLong("KEY_PAGE_CURSOR", 0);
        pagePosition = bundle.getString("KEY_PAGE_POSTION", "0,0,0");

        // The "?" is still the last character only when no signal was appended, so this chooses
        // between "cursor=" and "&cursor=".
        if (builder.lastIndexOf("?") == (builder.length() - 1)) {
            builder.append("cursor=");
        } else {
            builder.append("&cursor=");
        }
        builder.append(cursor);

        builder.append("&pageposition=").append(pagePosition);

        return builder.toString();
    }

    @Override
    public void applyJson(JSONObject data) {
        super.applyJson(data);
        // optLong gives 0 and optString gives "" when a key is missing, so such a response leaves
        // hasNextPage returning true.
        cursor = data.optLong("cursor");
        pagePosition = data.optString("pageposition");
        try {
            // getJSONArray throws when "streamList" is absent; the outer catch logs it and no
            // cards are added. The inner try limits a bad or null item to skipping only that item.
            JSONArray jsonArray = data.getJSONArray("streamList");
            if (null != jsonArray && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject object = jsonArray.optJSONObject(i);
                        int style = object.optInt("style");
                        JSONObject dataObj = object.optJSONObject("data");
                        List<BaseCard> cards = CommentSquareCardCreator.createCards(this, style, dataObj);
                        addCards(cards);
                    } catch (Exception e) {
                        Logger.e("NativeServerPageOfCommentSquare", e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("NativeServerPageOfCommentSquare", e.getMessage());
        }
    }

    @Override
    public void copyFrom(NativeBasePage other) {
        // The paging state is copied only when the other page is of this type.
        super.copyFrom(other);
        if (other instanceof NativeServerPageOfCommentSquare) {
            NativeServerPageOfCommentSquare otherPage = (NativeServerPageOfCommentSquare) other;
            this.cursor = otherPage.cursor;
            this.pagePosition = otherPage.pagePosition;
        }
    }

    /**
     * Every card is kept in the page's cards. cardMap is keyed by type, so a later card of the same type
     * replaces the earlier one in the map.
     */
    protected void addCards(List<BaseCard> cards) {
        // Each card gets this page's event listener before it is stored.
        if (cards != null && cards.size() > 0) {
            for (BaseCard card : cards) {
                card.setEventListener(getEventListener());
                this.cards.add(card);
                cardMap.put(card.getType(), card);
            }
        }
    }

    @Override
    public void reportFinallyError(boolean result, Exception e, long timeCost) {
        super.reportFinallyError(result, e, timeCost);
        // Failures report the time cost; successes report the byte count.
        RDM.stat("event_comment_square_feed", false,
                timeCost, 0,
                null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    public void reportSuccess(boolean isReaded, long totalbytes) {
        super.reportSuccess(isReaded, totalbytes);
        RDM.stat("event_comment_square_feed", true,
                totalbytes, 0,
                null, ReaderApplication.getApplicationImp());

    }

    /**
     * Returns false for this page, so the feed has no cache flag set.
     */
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public Class getFragmentClass() {
        return CommentSquareFeedStreamFragment.class;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Handler handler) {
        super.onActivityResult(requestCode, resultCode, data, handler);
        // Only request code 1006 is handled, and only when its extras are present. The audio data,
        // possibly null, is offered in list order to each card of type "9" until one returns true.
        // The cast is outside the try, so only exceptions from the callback are caught.
        if (requestCode != 1006) {
            return;
        }
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null) return;
        AudioData audioData = bundle.getParcelable("AUDIO_DATA");
        for (BaseCard card : cards) {
            String cardTypeStr = card.getType().toLowerCase();
            if (String.valueOf(9).equalsIgnoreCase(cardTypeStr)) {
                IOnCardStatusChange cardStatusChange = (IOnCardStatusChange) card;
                try {
                    if (cardStatusChange.onCardStatusChange(audioData)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public boolean addMore(IAddMoreAble morePage) {
        // Merging here requires a page of this type and non-empty card lists on both sides; every
        // other case goes to the base class.
        if (morePage instanceof NativeServerPageOfCommentSquare) {
            NativeServerPageOfCommentSquare halfRankPage = (NativeServerPageOfCommentSquare) morePage;
            List<BaseCard> list = halfRankPage.getCards();
            if (cards != null && cards.size() > 0 &&
                    list != null && list.size() > 0) {

                List<BaseCard> cardList = new ArrayList<>();
                for (BaseCard card : cards) {
                    for (BaseCard card1 : list) {
                        // A new card counts as a duplicate only when both cards are topic cards
                        // and equals holds; cards of other types are always kept.
                        if (card instanceof BookClubTopicCard && card1 instanceof BookClubTopicCard && card.equals(card1)) {
                            cardList.add(card1);
                        }
                    }
                }

                if (!cardList.isEmpty()) {
                    list.removeAll(cardList);
                }

                // The paging state moves to the next page before the empty check, so the next
                // request advances even when every card on that page was a duplicate.
                this.cursor = halfRankPage.getCursor();
                this.pagePosition = halfRankPage.getPagePosition();

                // Returning false signals that no new cards were added.
                if (list.isEmpty()) {
                    return false;
                }
                // The remaining new cards are appended, including those of the final page.
                if (!list.isEmpty()) {
                    for (BaseCard card : list) {
                        // Rebinding attaches the card to this page before it joins the cards list
                        // and cardMap.
                        card.rebindPage(this);
                        cards.add(card);
                        cardMap.put(card.getType(), card);
                    }
                    return true;
                }
                return false;
            }
        }
        return super.addMore(morePage);
    }

    @Override
    public boolean hasNextPage() {
        // Paging ends only when both markers are set. Cursor -1 with position "0,0,0" still
        // returns true, and so does cursor 0 with "-1,-1,-1".
        if (cursor != -1 || !"-1,-1,-1".equals(pagePosition)) {
            return true;
        }
        return false;
    }

    public long getCursor() {
        return cursor;
    }

    public String getPagePosition() {
        return pagePosition;
    }
}

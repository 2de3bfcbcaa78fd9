package com.qq.reader.module.audio.page;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.audio.card.AudioHorizontal1Plus3Card;
import com.qq.reader.module.audio.card.AudioHorizontal3Card;
import com.qq.reader.module.audio.card.AudioHorizontalWithBigCover;
import com.qq.reader.module.audio.card.AudioVertical3Card;
import com.qq.reader.module.audio.card.AudioZoneBookDiscountCard;
import com.qq.reader.module.audio.card.AudioZoneEntranceCard;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.feed.subtab.audio.FeedTabAudioFragment;

import java.util.List;

import org.json.JSONObject;

/**
 * The audio zone page (page name "pn_featured_audio"), shown by FeedTabAudioFragment. Each entry of
 * its "cardlist" names its audio card by the card's class name ("type"); the card is filled from the
 * entry's "data". Cards are exposed only while the page is visible.
 */
public class NativeServerPageOfAudioZone extends NativeCommonServerPage {

    private boolean pageVisible = false;

    public NativeServerPageOfAudioZone(Bundle bundle) {
        super(bundle);
    }

    @Override
    public String buildRequestUrl(Bundle bundle) {
        return OldServerUrl.SERVER_URL + "listen/zone";
    }

    @Override
    public Class getFragmentClass() {
        return FeedTabAudioFragment.class;
    }

    /** The page's loaded JSON; null until its data has come. */
    public JSONObject getPageData() {
        return getJsonData();
    }

    @Override
    protected void parseCard(JSONObject item, JSONObject data) {
        String type = item.optString("type");
        String key = item.optString("key", type);
        int index = getCards().size();
        BaseCard card;
        if ("AudioHorizontal3Card".equals(type)) {
            card = new AudioHorizontal3Card(this, index);
        } else if ("AudioHorizontalWithBigCover".equals(type)) {
            card = new AudioHorizontalWithBigCover(this, index);
        } else if ("AudioHorizontal1Plus3Card".equals(type)) {
            card = new AudioHorizontal1Plus3Card(this, key);
        } else if ("AudioVertical3Card".equals(type)) {
            card = new AudioVertical3Card(this, key);
        } else if ("AudioZoneEntranceCard".equals(type)) {
            card = new AudioZoneEntranceCard(this, key);
        } else if ("AudioZoneBookDiscountCard".equals(type)) {
            card = new AudioZoneBookDiscountCard(this, key);
        } else {
            super.parseCard(item, data);
            return;
        }
        card.setEventListener(getEventListener());
        try {
            card.build(data);
            if (card.fillData(data)) {
                getCards().add(card);
                cardMap.put(card.getType(), card);
            }
        } catch (Exception e) {
            Logger.e("NativeServerPageOfAudioZone", type + " " + e);
        }
    }

    /** Reports the exposure of the cards from first to last (both included) while the page is visible. */
    public void exposeVisibleCards(int first, int last) {
        if (!pageVisible) {
            return;
        }
        List<BaseCard> cards = getCards();
        for (int i = Math.max(first, 0); cards != null && i < cards.size() && i <= last; i++) {
            if (cards.get(i) != null) {
                cards.get(i).cardExposure();
            }
        }
    }

    public void setPageVisible(boolean visible) {
        pageVisible = visible;
    }
}

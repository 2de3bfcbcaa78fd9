/*
 * A card holding exactly one audio book: parseData builds an AudioBookItem from the card's JSON,
 * rejects it without a positive book id, and makes it the card's only item; attachView then binds
 * that item to the row view and wires the tap. bookItem is the state the two share, so attachView
 * hides the row when parsing never succeeded.
 */
package com.qq.reader.module.audio.card;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioZoneBookVerItemView;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One audio book of the audio zone's "more" lists (a category's list, style 5, and a rank's list,
 * style 6): a row with cover, name, intro, play count and episode count; a tap opens the audio
 * book's detail.
 */
public class AudioZoneMoreBookListCard extends BaseCard {

    private AudioBookItem bookItem;

    public AudioZoneMoreBookListCard(NativeBasePage page, String style) {
        super(page, style);
    }

    @Override
    public int getResLayoutId() {
        return com.xx.reader.R.layout.audio_zone_more_book_list_card;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        AudioBookItem item = new AudioBookItem();
        item.parseData(jsonObject);
        // A row needs a book to open.
        if (item.getBookId() <= 0) {
            return false;
        }
        bookItem = item;
        // Clearing first keeps a card parsed again at one item instead of adding to the previous
        // list.
        if (getItemList() != null) {
            getItemList().clear();
        }
        addItem(item);
        return true;
    }

    @Override
    protected void attachView() {
        // The item is captured in a final local so the click opens the book bound now, even if
        // bookItem is replaced later.
        final AudioBookItem item = bookItem;
        AudioZoneBookVerItemView itemView = (AudioZoneBookVerItemView) ViewHolder.get(getCardRootView(),
                com.xx.reader.R.id.audio_more_book_item);
        // bookItem stays null when parseData returned false or never ran, for example for a book
        // id of 0.
        if (item == null) {
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        itemView.setBookInfo(item);
        itemView.setDividerVisible(true);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an event listener the tap opens nothing and sends no stat event, though
                // the click is still tracked below.
                if (getEvnetListener() != null) {
                    item.handleClick(getEvnetListener());
                    HashMap<String, String> eventParams = new HashMap<>();
                    eventParams.put("origin", item.getOrigin());
                    eventParams.put("type", mType);
                    RDM.stat("event_B312", eventParams, ReaderApplication.getApplicationImp());
                }
                EventTrackAgent.onClick(v);
            }
        });
    }
}

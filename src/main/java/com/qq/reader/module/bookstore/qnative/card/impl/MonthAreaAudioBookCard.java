/*
 * Shows a row of audiobooks in a month-area card. parseItem turns each JSON entry into an
 * AudioBookItem, bindItems picks mDispaly of them into displayItems and passes them to
 * AudioHorizontal3View, and statItemsExposure reports exposure for the picked books, so it depends
 * on bindItems having run first.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.audio.view.AudioHorizontal3View;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MonthAreaAudioBookCard extends MonthAreaBaseCard{

    @Override
    public int getResLayoutId() {
        return R.layout.audio_horizontal3_card;
    }

    protected MonthAreaAudioBookCard() {
        super(null, null);
    }

    @Override
    protected Item parseItem(JSONObject jsonObject) {
        AudioBookItem item = new AudioBookItem();
        item.parseData(jsonObject);
        item.setShowPrice(jsonObject.optString("showPrice"));
        // "num" must be a numeric string; a missing or empty value makes Long.valueOf throw
        // NumberFormatException.
        item.setNum(Long.valueOf(jsonObject.optString("num")));
        return item;
    }

    @Override
    protected void statItemsExposure() {
        // Stops at the smaller of mDispaly and the bound list, reporting each book id with its
        // slot index.
        for (int i = 0; i < mDispaly && i < displayItems.size(); i++) {
            statItemExposure("bid", String.valueOf(displayItems.get(i).getBookId()), i);
        }
    }

    @Override
    protected void bindItems() {
        // Cleared first so that a rebind replaces the picked books rather than appending to them.
        this.displayItems.clear();
        List<AudioBookItem> novels = new ArrayList<>();
        // When itemIndexes has exactly mDispaly entries they select list positions, e.g. mDispaly
        // 3 with {4, 0, 2} shows items 4, 0 and 2; otherwise the first mDispaly items are taken in
        // order. The item list must hold enough entries, or get throws IndexOutOfBoundsException.
        if(itemIndexes == null || mDispaly != this.itemIndexes.length){
             for (int i = 0; i < mDispaly; i++) {
                novels.add((AudioBookItem)this.getItemList().get(i));
                displayItems.add((AudioBookItem) this.getItemList().get(i));
            }
        }else{
            for (int i = 0; i < mDispaly; i++) {
                novels.add((AudioBookItem)this.getItemList().get(this.itemIndexes[i]));
                displayItems.add((AudioBookItem) this.getItemList().get(this.itemIndexes[i]));
            }
        }

        // With mDispaly 0 nothing is picked and the view is left untouched.
        if(novels.size() == 0) return;
        AudioHorizontal3View audioHorizontal3View = (AudioHorizontal3View) ViewHolder.get(getCardRootView(),R.id.audio_1x3_v);
        audioHorizontal3View.setVisibility(View.VISIBLE);
        if (novels.size() >= mDispaly){
            audioHorizontal3View.setBookInfo(novels, mDispaly, FeedCardCoverTagUtil.AUDIO_TAG_TYPE);
            audioHorizontal3View.setAudioOnClickListener(novels,getEvnetListener());
            audioHorizontal3View.setOnItemClickListener(new AudioHorizontal3View.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A tap forwards its slot position to onItemClicked.
                    onItemClicked(position);
                }
            });
            audioHorizontal3View.setCoverMask(true);
        }else{
            audioHorizontal3View.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getTitleViewId() {
        return R.id.title_v;
    }
}

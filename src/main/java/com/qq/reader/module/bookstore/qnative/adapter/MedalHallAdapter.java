/*
 * Rebuilds the card list from a new list, keeping only cards whose data is ready, numbering them
 * and giving each one the class name of the card kept before it. For pages from the server, it
 * also gathers one inflated view per kept card, reusing views by card id. It returns whether any
 * card registered a new view type.
 */
package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;
import android.view.View;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import java.util.List;

public class MedalHallAdapter extends NativeBookStroeAdapter {

	public MedalHallAdapter(Context context) {
		super(context);
	}

	public boolean addCards(List<BaseCard> cards) {
		// Without a page, the current cards are left as they are and false is returned.
		if(this.mPage == null){
			return false;
		}
		boolean hasNewSubType = false;
		clear();
		int index = 0;
		// The first kept card receives "'" as its predecessor name.
		String lastCardName = "'";
		for (BaseCard card : cards) {
			if (card.isDataReady()) {
				mCardList.add(card);
				if (this.viewTypeGenerator.registerType(card)) {
					hasNewSubType = true;
				}
				// Index counts only kept cards, so cards without data leave no gaps: kept cards
				// get 0, 1, 2 and so on.
				card.setIndexOnPage(index);
				card.setLastCardName(lastCardName);
				lastCardName = card.getClass().getSimpleName();
				
				index++;
				if (this.mPage.isFromServer()) {
					View cachedView = cardViewMap.get(card.getCardId());
					if (cachedView == null) {
						cachedView = card.inflateView(context, null);
						cardViewMap.put(card.getCardId(), cachedView);
					}
					cardViewCacheList.add(cachedView);
				}
			}
		}
		return hasNewSubType;
	}
}

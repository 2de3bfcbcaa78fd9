/*
 * Handles a tap on one similar-book entry: it reports the click with the item id and position,
 * opens the book's detail page and records the click event. position, card and item must all be
 * set before the listener is attached.
 */
package com.qq.reader.module.feed.card;

import android.view.View;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.item.FeedAlikeItem;
import com.qq.reader.statistics.EventTrackAgent;

class FeedAlikeItemClickListener implements View.OnClickListener {

	int position;
	FeedAlikeCard card;
	FeedAlikeItem item;

	@Override
	public void onClick(View v) {
		card.statItemClick("bid", String.valueOf(item.getItemId()), position);
		JumpActivityUtil.openBookDetail(card.getEvnetListener().getFromActivity(), String.valueOf(item.getItemId()), 
				String.valueOf(item.getStatParams()), null, null);
		EventTrackAgent.onClick(v);
	}
}

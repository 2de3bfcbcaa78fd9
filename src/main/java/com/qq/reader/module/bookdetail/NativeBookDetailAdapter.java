/*
 * Builds list rows from cards: the card at each position records its position, inflates a view
 * only when no recycled view is passed in, and binds itself to that view. A recycled view whose
 * tag already holds the same card is returned without binding again.
 */
package com.qq.reader.module.bookdetail;

import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.common.monitor.Log;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.adapter.NativeBookStroeAdapter;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.xx.reader.R;

public class NativeBookDetailAdapter extends NativeBookStroeAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseCard card = getItem(position);
		Logger.i("NativeBookDetailAdapter", "card get view before attach card is "
				+ card);
		card.setPosition(position);
		if (convertView == null) {
			convertView = card.inflateView(context, parent);
		}
		// The tag is set even when attachView throws, so a failed bind is not retried for that
		// card on this view.
		if (card != convertView.getTag(R.string.card_viewmodel_tag)) {
			try {
				card.attachView(convertView);
				Logger.i("NativeBookDetailAdapter", "notify   get   view");
			} catch (Exception e) {
				Log.error("NativeBookDetailAdapter",
						"Card attachView  ERROR:  " + card.getClass().getName()
								+ e.getMessage());
				e.printStackTrace();
			}
			convertView.setTag(R.string.card_viewmodel_tag, card);
		}
		return convertView;
	}
	
    protected NativeBookDetailAdapter(){
    	super(null);
    }

}

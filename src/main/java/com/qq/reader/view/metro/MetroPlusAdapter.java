/*
 * Extends the normal adapter with a plus cell and item long clicks. A cell whose item has the plus
 * id is drawn blank with the new-item background, and a click on it goes to the plus listener.
 * Other cells show the selection mark when their name equals selectedName, report clicks through
 * clickListener, and report long clicks on items with a positive id. Both extra listeners are
 * checked for null before use.
 */
package com.qq.reader.view.metro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.List;

public class MetroPlusAdapter extends MetroNormalAdapter {

	private OnMetroLongClickListener longClickListener;

	private OnMetroPlusClickListener plusClickListener;

	public MetroPlusAdapter(Context context, List<MetroItem> items, int columnCount,
			OnMetroClickListener clickListener) {
		super(context, items, columnCount, clickListener);
	}
	
	private Drawable getNewItemBackground() {
		return context.getResources().getDrawable(R.drawable.metro_item_new);
	}
	
	@Override
	protected void bindView(final MetroItem info,final MetroItemView metroItemView) {
		// The plus cell resets its selection and name explicitly, because a recycled cell may
		// still show another item's state.
		if (info.getId() == MetroItem.METRO_PLUS) {
			metroItemView.setSelected(false);
			metroItemView.setTextViewBackground(getNewItemBackground());
			metroItemView.setDisplayName("");
			metroItemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (plusClickListener != null) {
						plusClickListener.onPlusClick();
					}
					EventTrackAgent.onClick(v);
				}
			});
		} else {
			// getName must not be null here; a null selectedName leaves every cell unselected.
			metroItemView.setSelected(info.getName().equals(selectedName));
			metroItemView.setTextViewBackground(getItemBackground(info));
			metroItemView.setDisplayName(info.getDisplayName());
			metroItemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the base class, this handler does no range check on the tag position
					// before reading items.
					int position = (Integer) v.getTag();
					clickListener.onItemClick(items.get(position));
					EventTrackAgent.onClick(v);
				}
			});
			metroItemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					int position = (Integer) v.getTag();
					MetroItem metroItem = items.get(position);
					// Only items with a positive id trigger the listener. Returning false leaves
					// the long press unconsumed.
					if (metroItem.getId() > 0 && longClickListener != null) {
						longClickListener.onItemLongClick(metroItem);
						return true;
					}
					return false;
				}
			});
		}
	}

}

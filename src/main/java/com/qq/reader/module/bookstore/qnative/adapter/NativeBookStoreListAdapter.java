/*
 * A BaseAdapter that lists the items of one ListCardCommon. The card picks each row's layout, each
 * ListItem binds itself to its row with the highlight flag, and clicks go to the item and then to
 * click tracking. A listener must be set for rows to get a click handler.
 */
package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.item.Item;
import com.qq.reader.module.bookstore.qnative.item.ListItem;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.statistics.EventTrackAgent;

import java.util.List;

public class NativeBookStoreListAdapter extends BaseAdapter {
	Context context;
	protected ListCardCommon card;
	List<Item> items;
	protected IEventListener eventListener = null;
	protected boolean bHighlighted = false;

	public NativeBookStoreListAdapter(Context context, ListCardCommon card, boolean bHighlighted) {
		this.context = context;
		this.card = card;
		// The item list is read once here, and getCount and getItem use that list from then on.
		this.items = card.getItemList();
		this.bHighlighted = bHighlighted;
	}

	public void setEventListener(IEventListener l) {
		eventListener = l;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, and getItem then returns null.
		if (items == null)
			return 0;
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if (items == null)
			return null;
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// The card's layout for this position is used only when no recycled view is passed in.
			int layoutId = card.getItemLayoutId(position);
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(layoutId, null);
		}
		// Every item must be a ListItem, or this cast throws.
		final ListItem listItem = (ListItem) getItem(position);
		listItem.attachView(card, view, position, bHighlighted);
		if (eventListener != null) {
			// The handler captures this bind's item and position, so a recycled row gets a handler
			// for its new item on each bind.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listItem != null) {
						listItem.onItemClick(card, v, position, eventListener);
					}
					EventTrackAgent.onClick(v);
				}
			});
		}

		return view;
	}

}

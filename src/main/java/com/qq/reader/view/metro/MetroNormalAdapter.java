/*
 * Turns a flat item list into list rows of columnCount cells each. getCount gives the number of
 * rows, buildRow slices the items for one row, and bindRow fills a reused horizontal LinearLayout
 * with MetroItemView cells, inflating a cell only when that column has no child yet. Each cell's
 * tag holds its flat index, row times columnCount plus column, and the click handler uses that
 * index to look the item up in items and pass it to clickListener. Counting, slicing and getItem
 * lock on the items list itself.
 */
package com.qq.reader.view.metro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

public class MetroNormalAdapter extends BaseAdapter {

	/**
	 * Receives the MetroItem of a clicked cell; it is called without a null check.
	 */
	protected OnMetroClickListener clickListener;

	/**
	 * 元素数据源
	 */
	protected List<MetroItem> items;

	/**
	 * 当前选中的元素的名称
	 */
	protected String selectedName;

	/**
	 * 每一行几个元素
	 */
	private int columnCount;
	/**
	 * Used for inflating cells and rows and for loading item backgrounds.
	 */
	protected Context context;

	public MetroNormalAdapter(Context context, List<MetroItem> items, int columnCount,
			OnMetroClickListener clickListener) {
		this.context = context;
		this.items = items;
		this.columnCount = columnCount;
		this.clickListener = clickListener;
	}

	/**
	 * 清单中的一行元素
	 */
	private class Linear {
		/**
		 * A row keeps its row index so bindRow can turn a column into a flat position, and it
		 * holds at most columnCount items, as filled by buildRow.
		 */
		public Linear(int index) {
			rowIndex = index;
		}
		ArrayList<MetroItem> items = new ArrayList<MetroItem>();
		Linear add(MetroItem t) {
			items.add(t);
			return this;
		}
		int rowIndex;
	}

	/**
	 * Fills existing children by column first and only inflates missing ones, so a recycled row
	 * keeps its cells. Example: with columnCount 4, the cell at row 2, column 1 gets position 2 *
	 * 4 + 1 = 9.
	 */
	private View bindRow(LinearLayout newParent, final Linear row) {
		int columnDescIndex = 0;
		// A weight of 1 for every cell makes the cells share the row width equally.
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		// A null row, meaning a position past the last row, returns the layout unchanged.
		if (row != null) {
			for (MetroItem item : row.items) {
				MetroItemView metroItemView;
				View content = newParent.getChildAt(columnDescIndex);
				if (content == null) {
					metroItemView = (MetroItemView) LayoutInflater
							.from(context).inflate(R.layout.metro_item,
									newParent, false);
					metroItemView.initViews();
					metroItemView.setLayoutParams(layoutParams);
					newParent.addView(metroItemView);
				} else
					metroItemView = (MetroItemView) content;
				metroItemView.setPosition(row.rowIndex * columnCount
						+ columnDescIndex);
				bindView(item, metroItemView);
				columnDescIndex++;
			}

			// Pads a short last row with blank, unselected cells so a recycled row does not keep
			// showing old items. Example: 10 items in 4 columns leave 2 items in row 2, so columns
			// 2 and 3 are blanked.
			for (int i = columnDescIndex; i < columnCount; i++) {
				MetroItemView metroItemView;
				View content = newParent.getChildAt(i);
				if (content == null) {
					metroItemView = (MetroItemView) LayoutInflater.from(context)
							.inflate(R.layout.metro_item, newParent, false);
					metroItemView.initViews();
					metroItemView.setLayoutParams(layoutParams);
					newParent.addView(metroItemView);
				} else
					metroItemView = (MetroItemView) content;
				int position = row.rowIndex * columnCount + columnDescIndex;
				metroItemView.setPosition(position);
				// Clears the background and the selection mark before the name is emptied.
				resetView(metroItemView, position);
				metroItemView.setDisplayName("");
			}
		}
		return newParent;
	}

	/**
	 * position is a row index. The row takes items from position * columnCount onward and stops at
	 * columnCount items or at the end of the list. Example: 10 items in 4 columns, row 2 takes
	 * indices 8 and 9.
	 */
	private Linear buildRow(int position) {
		synchronized (items) {
			// Returns null for rows at or past getCount, for example when the list shrank.
			if (position >= getCount())
				return null;
			Linear row = new Linear(position);
			int columIndex = 0;
			for (int i = position * columnCount; i < items.size()
					&& columIndex < columnCount; i++) {
				row.add(items.get(i));
				columIndex++;
			}
			return row;
		}
	}

	private void resetView(final MetroItemView metroItemView,
			final int position) {
		metroItemView.setTextViewBackground(null);
		metroItemView.setSelected(false);
	}
	
	/**
	 * Hook for subclasses; the base version gives every item the same selected-state drawable.
	 */
	protected Drawable getItemBackground(final MetroItem info) {
		return context.getResources().getDrawable(R.drawable.metro_system_item_selected);
	}

	/**
	 * A new click listener is set on each bind, so a recycled cell always acts on its current tag.
	 */
	protected void bindView(final MetroItem info,final MetroItemView metroItemView) {
		metroItemView.setTextViewBackground(getItemBackground(info));
		metroItemView.setDisplayName(info.getDisplayName());
		metroItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the flat index set in bindRow; the range check below drops indices
				// that no longer fit the list.
				int position = (Integer) v.getTag();
				
				if (items != null && position >= 0 && position < items.size())
					clickListener.onItemClick(items.get(position));
				
				EventTrackAgent.onClick(v);
			}
		});
	}

	@Override
	public int getCount() {
		// Rounds up. For example, 10 items in 4 columns give 2 full rows plus 1 partial row, so 3;
		// an empty list gives 0. columnCount must not be 0 here.
		synchronized (items) {

			int myCount = items.size() / columnCount;
			if (items.size() % columnCount == 0)
				return myCount;
			return myCount + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		synchronized (items) {
			// Uses position as a flat item index and returns null when it is out of range.
			if (position < items.size() && position >= 0)
				return items.get(position);
			else
				return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView as the row container when one is given, and inflates a new one
		// otherwise.
		final LinearLayout newParent;
		if (convertView == null)
			newParent = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.category_dialog_linear, parent, false);
		else
			newParent = (LinearLayout) convertView;
		return bindRow(newParent, buildRow(position));
	}
}

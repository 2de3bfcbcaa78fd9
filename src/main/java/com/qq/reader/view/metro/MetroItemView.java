/*
 * A relative-layout cell that shows one item's name and a corner mark when selected. The cell's
 * view tag holds its flat item index, which adapter click handlers read back to find the clicked
 * item. initViews must run after inflation and before any setter, because every setter uses the
 * child views it looks up.
 */
package com.qq.reader.view.metro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;

public class MetroItemView extends HookRelativeLayout {

	/**
	 * 元素的TextView
	 */
	TextView titleView;

	/**
	 * 被选中时的小角标
	 */
	ImageView selectedIcon;

	public MetroItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Binds the name text and the selected mark from the inflated metro_item layout.
	 */
	public void initViews() {
		titleView = (TextView) findViewById(R.id.category_name);
		selectedIcon = (ImageView) findViewById(R.id.category_selected);
	}

	/**
	 * 设置元素的显示名称
	 * 
	 * @param displayName
	 *            元素的显示名称
	 */

	public void setDisplayName(String displayName) {
		titleView.setText(displayName);
	}

	public void setTextViewBackground(Drawable drawable) {
		titleView.setBackgroundDrawable(drawable);
	}
	
	public void setTextViewBackgroundRes(int resId) {
		titleView.setBackgroundResource(resId);
	}

	/**
	 * 设置该view对应的元素的序号位置
	 * 
	 * @param position
	 */
	public void setPosition(int position) {
		// Adapter click handlers read this tag back as an Integer, the index into their item list.
		this.setTag(new Integer(position));
	}

	/**
	 * 设置view的选中状态
	 * 
	 * @param selected
	 *            设置为true时，被选中；设置为false，未选中
	 */
	@Override
	public void setSelected(boolean selected) {
		// This overrides the framework selection state to show or hide only the corner mark.
		// INVISIBLE rather than GONE keeps the mark's space, so the text does not shift when
		// selection changes.
		if (selected) {
			selectedIcon.setVisibility(View.VISIBLE);
		} else {
			selectedIcon.setVisibility(View.INVISIBLE);
		}

	}

}

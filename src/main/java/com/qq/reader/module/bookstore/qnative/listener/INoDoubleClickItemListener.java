/*
 * List item click listener that passes a click on to the subclass only when more than one second
 * has passed since the last click it passed on. Every click, passed on or not, is still reported
 * to event tracking.
 */
package com.qq.reader.module.bookstore.qnative.listener;

import android.view.View;
import android.widget.AdapterView;

import com.qq.reader.statistics.EventTrackAgent;

import java.util.Calendar;

/**
 * ListView中item的双击管理的实现
 */
public abstract class INoDoubleClickItemListener implements AdapterView.OnItemClickListener{

	private long lastClickTime = 0; 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// The test is strictly greater than 1000 ms, so clicks at t and t+1000 pass on only the
		// first. A suppressed click does not move lastClickTime.
		if(currentTime - lastClickTime > 1000){ 
			lastClickTime = currentTime; 
			onNoDoubleItemClick(parent, view, position, id);
		}

		EventTrackAgent.trackAdapterItemClickWith(this, parent, view, position, id);
	}

	public abstract void onNoDoubleItemClick(AdapterView<?> parent, View view, int position,
			long id);
}

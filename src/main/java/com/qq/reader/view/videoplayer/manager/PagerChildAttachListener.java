/*
 * Forwards RecyclerView child attach and detach events to the pager listener of the owning
 * PagerLayoutManager, using its child count, last scroll delta and view positions. The
 * layoutManager field must be set before this listener is registered.
 */
package com.qq.reader.view.videoplayer.manager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

class PagerChildAttachListener implements RecyclerView.OnChildAttachStateChangeListener {

	PagerLayoutManager layoutManager;

	@Override
	public void onChildViewAttachedToWindow(@NonNull View view) {
		// Attach is reported only while exactly one child is laid out.
		if (layoutManager.pagerListener != null && layoutManager.getChildCount() == 1) {
			layoutManager.pagerListener.onPageAttached(view);
		}
	}

	@Override
	public void onChildViewDetachedFromWindow(@NonNull View view) {
		// A zero delta, as before any scroll has happened, counts as forward and reports
		// scrollToTop true.
		if (layoutManager.scrollDelta >= 0) {
			if (layoutManager.pagerListener != null) {
				layoutManager.pagerListener.onPageDetached(view, true, layoutManager.getPosition(view));
			}
		} else {
			if (layoutManager.pagerListener != null) {
				layoutManager.pagerListener.onPageDetached(view, false, layoutManager.getPosition(view));
			}
		}
	}
}

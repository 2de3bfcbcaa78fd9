/*
 * Fans out list scroll callbacks to two optional listeners so that one AbsListView can feed both.
 * Each event reaches the first listener, then the second, and any null listener is skipped.
 */
package com.qq.reader.module.bookstore.qnative.listener;

import android.widget.AbsListView;

public class ScrollListenerWrapper implements AbsListView.OnScrollListener {

	private AbsListView.OnScrollListener firstListener;

	private AbsListView.OnScrollListener secondListener;

	public ScrollListenerWrapper(final AbsListView.OnScrollListener firstListener,
			final AbsListView.OnScrollListener secondListener) {
		this.firstListener = firstListener;
		this.secondListener = secondListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// The null checks let one listener be wrapped with null as the other.
		if (firstListener != null) {
			firstListener
					.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (secondListener != null) {
			secondListener
					.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Same order as onScroll: the first listener always hears a state change before the
		// second.
		if (firstListener != null) {
			firstListener.onScrollStateChanged(view, scrollState);
		}

		if (secondListener != null) {
			secondListener.onScrollStateChanged(view, scrollState);
		}
	}

}

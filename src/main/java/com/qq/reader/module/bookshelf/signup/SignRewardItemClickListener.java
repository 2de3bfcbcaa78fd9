/*
 * Wraps a delegate listener: each click runs the delegate first and then reports the view to
 * EventTrackAgent. onClickListener must be set before any click.
 */
package com.qq.reader.module.bookshelf.signup;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class SignRewardItemClickListener implements View.OnClickListener {
	View.OnClickListener onClickListener;

	@Override
	public void onClick(View v) {
		this.onClickListener.onClick(v);
		EventTrackAgent.onClick(v);
	}
}

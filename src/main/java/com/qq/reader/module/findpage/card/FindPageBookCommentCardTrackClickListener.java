/*
 * A click listener whose only action is to report the tapped view to EventTrackAgent.
 */
package com.qq.reader.module.findpage.card;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class FindPageBookCommentCardTrackClickListener implements View.OnClickListener {
	@Override
	public void onClick(final View v) {
		EventTrackAgent.onClick(v);
	}
}

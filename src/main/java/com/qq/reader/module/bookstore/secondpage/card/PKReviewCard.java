/*
 * Shows how many PK reviews exist and opens the card's qurl when tapped; the card counts as valid
 * only when that number is positive.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

import org.json.JSONObject;

public class PKReviewCard extends SecondPageBaseCard{

	private int pkCount = 0;
	public PKReviewCard(NativeBasePage bindPage, String position) {
		super(bindPage, position);
	}

	@Override
	public void attachView() {
		TextView pkreview_nums = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.pkreview_nums);
		// The count is formatted into the secondpage_card_pkreview_nums string resource.
		pkreview_nums.setText(ReaderApplication.getApplicationImp().getString(R.string.secondpage_card_pkreview_nums, pkCount));
		getCardRootView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Errors from the statistic or the link launch are only printed, and click
				// tracking still runs.
				try {
					statItemClick("jump", null, -1);
					URLCenter.excuteURL(getEvnetListener().getFromActivity(), qurl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				EventTrackAgent.onClick(v);

			}
		});
		sequence = System.currentTimeMillis();
		statColumnExposure();
	}

	@Override
	protected boolean parseData(JSONObject jsonArray) throws Exception {
		super.parseData(jsonArray);
		pkCount = jsonArray.optInt("pkcnt");
		// A missing pkcnt reads as 0, which rejects the card.
		return pkCount > 0;
	}
	
	@Override
	public int getResLayoutId() {
		return R.layout.secondpage_pkreview_card;
	}
}

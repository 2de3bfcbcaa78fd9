/*
 * Turns the three-column card into a variant that shows every loaded tag at once and links to a
 * separate page for more. limitItems returns the model's whole tag list, so the grid is never cut
 * to showSnt. parseData clears hasMore, so the in-place expand row stays hidden. Instead, showMore
 * is worked out from the total and drives a "more" row that opens the tag-more page for this
 * class. attachView runs the parent's grid setup first, then adjusts the margin, title size and
 * spacer.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.StackTagCardModel;
import com.qq.reader.module.bookstore.qnative.card.model.StatckTagGridItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.widget.OtherGridView;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.List;

import org.json.JSONObject;

public class StackNormalTagCard extends StackNewOtherTagCard {

	/**
	 * Set in parseData. It is true when the total exceeds the loaded tag count and the class id is
	 * not the one excluded there.
	 */
	private boolean showMore;

	private boolean showSpace = false;

	public StackNormalTagCard(NativeBasePage bindPage, String type) {
		super(bindPage, type);
	}

	/**
	 * Takes effect at the next attachView, which shows or hides the spacer view.
	 */
	public void setShowSpace(boolean isShow) {
		this.showSpace = isShow;
	}

	@Override
	public void attachView() {
		super.attachView();

		final OtherGridView gvTagGrid = (OtherGridView) ViewHolder
				.findCachedView(getCardRootView(), R.id.gv_stacktag);

		// 修改下 标签和gridview 之间的间距
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) gvTagGrid
				.getLayoutParams();
		// Only the top margin changes, to 8dp. The left, right and bottom margins are kept.
		llp.setMargins(llp.leftMargin, YWCommonUtil.dpToPx(8F), llp.rightMargin,
				llp.bottomMargin);
		gvTagGrid.setLayoutParams(llp);

		// 展开布局
		final LinearLayout showMoreLayout = (LinearLayout) ViewHolder
				.findCachedView(getCardRootView(), R.id.ll_more);
		showMoreLayout.setVisibility(showMore ? View.VISIBLE : View.GONE);
		showMoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				JumpActivityUtil.goStackTagMore(
						getEvnetListener().getFromActivity(),
						pageKey, cardModel.getClassId());
				EventTrackAgent.onClick(view);
			}
		});
		TextView titleTextView = ((TextView) ViewHolder.findCachedView(
				getCardRootView(), R.id.tv_title));
		// getDimension returns pixels, which is why the size is set in pixel units.
		titleTextView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				ReaderApplication.getApplicationImp().getResources()
						.getDimension(com.xx.pay.R.dimen.text_size_class_2));

		if (showSpace) {
			ViewHolder.findCachedView(getCardRootView(), R.id.space)
					.setVisibility(View.VISIBLE);
		} else {
			ViewHolder.findCachedView(getCardRootView(), R.id.space)
					.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean parseData(JSONObject jSONObject) throws Exception {
		if (!super.parseData(jSONObject)) {
			return false;
		}
		hasMore = false;
		// Example: total 40 with 24 loaded tags sets showMore unless the class id matches the
		// excluded one. Total 24 with 24 tags does not set it.
		showMore = cardModel.getTotal() > 0
				&& cardModel.getTotal() > (allItems.size())
				&& !cardModel.getClassId().equals("100000001");
		return true;
	}

	@Override
	protected List<StatckTagGridItem> limitItems(StackTagCardModel model) {
		// Ignores showSnt and returns the model's list itself, the same list parseData stored in
		// allItems, so grid positions and allItems agree.
		return model.getTagList();
	}

	@Override
	protected int getAdapterStyle() {
		return 2;
	}

}

/*
 * Multi-tab card whose tabs each show a GroupOf5x2BookItemView of ranked books. Tab items are
 * parsed as RankItem, a BookItem that also reads a rank value and a rank name. attachView lets the
 * base class bind everything, then hides the bottom text and shows the right-hand text with its
 * icon. Together with the setBottomBarText override, this keeps the bottom bar hidden for every
 * tab.
 */
package com.qq.reader.module.feed.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookview.GroupOf5x2BookItemView;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedMultiTabGrid5x2HorBookUnitCard extends FeedMultiTabBaseCard<FeedMultiTabGrid5x2HorBookUnitCard.RankItem> {

	public FeedMultiTabGrid5x2HorBookUnitCard(NativeBasePage bindPage, int style, int subStyle) {
		super(bindPage, "FeedMultiTabGrid5x2HorBookUnitCard", style, subStyle);
	}

	@Override
	public void setBottomBarText(RelativeLayout bottomBar, TextView bottomText, String topDesc) {
		// Ignores the description, so tab changes in the base class never show the bottom bar.
		bottomBar.setVisibility(View.GONE);
	}

	public int getCoverTagType() {
		return FeedCardCoverTagUtil.TAG_TYPE_RANK;
	}

	public static class RankItem extends BookItem {
		public long rankValue;
		public String rankName;

		@Override
		public void parseData(JSONObject json) {
			super.parseData(json);
			// Missing keys default to 0 and an empty string.
			rankValue = json.optLong("rankvalue", 0);
			rankName = json.optString("rankname", "");
		}
	}

	@Override
	protected RankItem parseTabItem(int parseType, JSONObject jsonItem) {
		if (jsonItem == null) return null;
		RankItem item = new RankItem();
		item.parseData(jsonItem);
		return item;
	}

	@Override
	public void attachView() {
		// Runs after the base binding so that these visibility settings take precedence.
		super.attachView();
		final TextView tvRight = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_right_txt);
		ImageView tvRightIcon = (ImageView) ViewHolder.findCachedView(getCardRootView(), R.id.tv_right_txt_icon);
		final TextView tvBottom = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.common_tab_bottom_tv);
		if (tvBottom != null) {
			tvBottom.setVisibility(View.GONE);
		}
		if (tvRight != null) {
			tvRight.setVisibility(View.VISIBLE);
		}
		if (tvRightIcon != null) {
			tvRightIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public List<View> createTabViews() {
		List<View> tabViews = new ArrayList<>();
		for (int i = 0; i < tabModels.size(); i++) {
			GroupOf5x2BookItemView tabView = new GroupOf5x2BookItemView(getEvnetListener().getFromActivity());
			// Each view also receives its tab index and the rank cover tag type.
			tabView.setExtraInfo(cardStyle, cardSubStyle, i, getCoverTagType());
			tabViews.add(tabView);
		}
		return tabViews;
	}
}

package com.qq.reader.module.feed.card;

import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import org.json.JSONObject;

/**
 * Blank space of a given height (dp) at the bottom of a feed page, so that the last card is not
 * hidden behind the bottom bar.
 */
public class FeedBottomBlankCard extends BaseCard {

    private final int blankHeight;

    public FeedBottomBlankCard(NativeBasePage bindPage, int blankHeightDp) {
        super(bindPage, "FeedBottomBlankCard");
        this.blankHeight = blankHeightDp;
    }

    @Override
    public void attachView() {
        View emptyView = ViewHolder.findCachedView(getCardRootView(), R.id.empty_view);
        ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
        layoutParams.height = YWCommonUtil.dpToPx(blankHeight);
        emptyView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.margin(0, 0, 0, 0);
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.feed_empty_fill_margin_card;
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        // The blank carries no data: any json shows it.
        return true;
    }
}

/*
 * A spacer card that has no data of its own: parseData always reports false. attachView sets the
 * height of the layout's empty_view to emptyHeight in dp, converted to px, and applies a
 * background only when backgroundRes is non-zero. The decoration is forced to zero margins.
 */
package com.qq.reader.module.feed.card;

import android.view.View;
import android.widget.LinearLayout;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import org.json.JSONObject;

/**
 * 用于填充空白Margin的辅助Card
 *
 */
public class FeedEmptyMarginCard extends BaseCard {

    private int emptyHeight;
    private int backgroundRes;

    @Override
    public void attachView() {
        View emptyView = ViewHolder.findCachedView(getCardRootView(), R.id.empty_view);
        // The cast needs empty_view's parent to be a LinearLayout; any other layout params throw
        // ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
        layoutParams.height = YWCommonUtil.dpToPx(emptyHeight);
        emptyView.setLayoutParams(layoutParams);
        // 0 means no resource, and the view keeps the layout's background.
        if (backgroundRes != 0) emptyView.setBackgroundResource(backgroundRes);
    }

    /**
     * 强制把Margin设置为0
     */
    @Override
    public boolean isNeedCustomCardDecoration() {
        // Builds and stores a new zero-margin decoration each time it is asked; returning true
        // makes the card use it.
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
        return false;
    }

    /**
     * Leaves emptyHeight at 0, so this spacer is 0 px high.
     */
    protected FeedEmptyMarginCard() {
        super(null, null);
    }

    /** A blank card of the page, emptyHeight dp high, that keeps the layout's background. */
    public FeedEmptyMarginCard(NativeBasePage page, String type, int emptyHeight) {
        super(page, type);
        this.emptyHeight = emptyHeight;
    }

}

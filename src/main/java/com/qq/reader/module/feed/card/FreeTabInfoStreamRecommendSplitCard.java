/*
 * Shows a plain split row with an optional title in the free tab's info stream. The title comes
 * only from setTitle, not from JSON: parseData accepts any input, and the stat, view-model and
 * exposure hooks add nothing beyond the base call. Decoration gives a gray background with equal
 * side margin and padding.
 */
package com.qq.reader.module.feed.card;

import android.text.TextUtils;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.CardViewModel;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class FreeTabInfoStreamRecommendSplitCard extends BaseCard {

    private String title;

    public FreeTabInfoStreamRecommendSplitCard(NativeBasePage bindPage, String mBindDataType) {
        super(bindPage, mBindDataType);
        mDataState = 1001;
    }

    @Override
    protected void analysisStatData(JSONObject jsonData) {
        super.analysisStatData(jsonData);
    }

    @Override
    public void attachView() {
        // With a null or empty title the TextView is left as is, so a recycled view keeps whatever
        // text it had.
        if (!TextUtils.isEmpty(title)) {
            TextView tv = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.title);
            tv.setText(title);
        }

    }

    @Override
    protected boolean parseData(JSONObject jsonData) throws Exception {
        // Always succeeds, so the card is kept whatever the JSON holds.
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.tab_free_recommend_split_card_layout;
    }

    @Override
    public void bindViewModel(CardViewModel cardViewModel) {
    }

    @Override
    public void cardExposure() {
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.backgroundColor(com.xx.pay.R.color.common_color_gray0);
        builder.margin(12, 0, 12, 0);
        builder.padding(12, 0, 12, 0);
        setCardDecorationModel(builder.build());
        return true;
    }

    /**
     * Call before attachView, which is the only place the title is read.
     */
    public void setTitle(String title) {
        this.title = title;
    }
}

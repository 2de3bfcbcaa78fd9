/*
 * Shows one entrance view built from a view model that parseData fills with a count, a title and
 * an action URL. Column and jump exposure are reported on each attach.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.card.SecondPageBaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.secondpage.view.EntranceOneCardView;
import com.xx.reader.R;

import org.json.JSONObject;

public class EntranceOneCard extends SecondPageBaseCard{
    private EntranceOneCardView.ViewModel viewModel;
    public EntranceOneCard(NativeBasePage bindPage, String id) {
        super(bindPage, id);
    }
    private void reportExposure() {
        statColumnExposure();
        statItemExposure("jump",null,-1);
    }
    @Override
    public void attachView() {
        // Stamps the bind time on every attach.
        sequence = System.currentTimeMillis();
        EntranceOneCardView entranceOneCardView = (EntranceOneCardView) getCardRootView();
        entranceOneCardView.setEventListener(getEvnetListener());
        entranceOneCardView.setViewData(viewModel);
        reportExposure();
    }

    @Override
    protected boolean parseData(JSONObject json) throws Exception {
        super.parseData(json);
        // parseData always returns true; missing keys become 0 or an empty string.
        viewModel = new EntranceOneCardView.ViewModel(null,"jump");
        viewModel.setCount(json.optInt("finishCount",0));
        viewModel.setTitleText(json.optString("title",""));
        viewModel.setActionUrl(json.optString("qurl",""));
        return true;
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        // Replaces the default decoration with zero margins on all sides.
        CardDecorationModel.Builder builder = new CardDecorationModel.Builder();
        builder.margin(0,0,0,0);
        setCardDecorationModel(builder.build());
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.finish_book_classify_entrance_layout_model_view;
    }
}

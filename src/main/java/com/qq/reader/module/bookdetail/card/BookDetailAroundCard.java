/*
 * Card for the around section on the book detail page. parseData builds a BookDetailAroundBean
 * from the around object and reports whether it has content. attachView then shows or hides the
 * divider and the around view. The divider flag is set from outside through setShowDivider and
 * read only when the view is attached, so it must be set before attachView runs.
 */
package com.qq.reader.module.bookdetail.card;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookdetail.bean.BookDetailAroundBean;
import com.qq.reader.module.bookdetail.view.BookDetailAroundView;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

import org.json.JSONObject;

public class BookDetailAroundCard extends BaseCard {

    private BookDetailAroundBean aroundBean;

    private boolean showDivider;

    public BookDetailAroundCard(NativeBasePage nativeBasePage, String s) {
        super(nativeBasePage, s);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.bookdetail_around_card_layout;
    }

    @Override
    public void attachView() {
        // The divider may be absent from the layout, hence the null check.
        View divider = ViewHolder.findCachedView(getCardRootView(), R.id.detail_divider);
        if (divider != null) {
            if (showDivider) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
        BookDetailAroundView mAroundView = ViewHolder.findCachedView(getCardRootView(), R.id.bookdetail_around);
        // A bean with total 0 hides the view instead of binding empty data.
        if (aroundBean != null && aroundBean.hasContent()) {
            mAroundView.setVisibility(View.VISIBLE);
            mAroundView.setViewData(aroundBean);
        } else {
            mAroundView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        boolean hasData = false;
        JSONObject aroundObj = jsonObject.optJSONObject("around");
        if (aroundObj != null) {
            BookDetailAroundBean detailAroundBean = new BookDetailAroundBean();
            detailAroundBean.setBookId(mFromBid);
            detailAroundBean.parse(aroundObj);
            this.aroundBean = detailAroundBean;
            if (detailAroundBean != null && detailAroundBean.hasContent()) {
                hasData = true;
            }
        }
        return hasData;
    }

    public void setShowDivider(boolean show) {
        showDivider = show;
    }

}

/*
 * Card for the honor section on the book detail page. parseData builds a BookDetailHonorBean from
 * the honor object. attachView shows or hides the divider and the honor view and binds the data. A
 * tap on the view opens a dialog listing the honors. The click handler reads the bean stored by
 * the parse step at the moment of the click.
 */
package com.qq.reader.module.bookdetail.card;

import android.view.View;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookdetail.bean.BookDetailHonorBean;
import com.qq.reader.module.bookdetail.dialog.BookDetailHonorDialog;
import com.qq.reader.module.bookdetail.view.BookDetailHonorView;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;

import org.json.JSONObject;

public class BookDetailHonorCard extends BaseCard {

    private BookDetailHonorBean honorBean;

    private boolean showDivider;

    public BookDetailHonorCard(NativeBasePage nativeBasePage, String s) {
        super(nativeBasePage, s);
    }

    @Override
    public int getResLayoutId() {
        return R.layout.bookdetail_honor_card_layout;
    }

    @Override
    public void attachView() {
        View divider = ViewHolder.findCachedView(getCardRootView(), R.id.detail_divider);
        if (divider != null) {
            if (showDivider) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
        BookDetailHonorView mHonorView = ViewHolder.findCachedView(getCardRootView(), R.id.bookdetail_honor);
        if (honorBean != null && honorBean.hasContent()) {
            mHonorView.setVisibility(View.VISIBLE);
            mHonorView.setViewData(honorBean);
        } else {
            mHonorView.setVisibility(View.GONE);
        }
        // The listener is installed on each attach, even when the view is hidden. A click opens
        // the dialog only when an event listener with a source activity exists and a bean was
        // parsed. The click is passed to EventTrackAgent in every case.
        mHonorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null
                        && honorBean != null) {
                    // The dialog is built from the activity and filled with the current bean
                    // before show is called.
                    BookDetailHonorDialog dialog = new BookDetailHonorDialog(getEvnetListener().getFromActivity());
                    dialog.showHonorData(honorBean);
                    dialog.show();
                }
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        boolean hasData = false;
        JSONObject honorObj = jsonObject.optJSONObject("honor");
        if (honorObj != null) {
            BookDetailHonorBean bean = new BookDetailHonorBean();
            bean.setBookId(mFromBid);
            bean.parse(honorObj);
            this.honorBean = bean;
            if (bean != null && bean.hasContent()) {
                hasData = true;
            }
        }
        return hasData;
    }

    /**
     * Read only in attachView, so a change takes effect on the next attach.
     */
    public void setShowDivider(boolean show) {
        showDivider = show;
    }

}

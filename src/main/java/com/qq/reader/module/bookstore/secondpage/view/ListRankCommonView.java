/*
 * A relative layout for a ranking-list row built from a single-book model. It shows an icon loaded
 * from the model's text field, the subtitle as the book name, and the two texts of the model's
 * bottom component. setIconSize resizes the icon independently of binding, and binding records a
 * view-exposure event.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class ListRankCommonView extends HookRelativeLayout implements IComponentView {

    public ListRankCommonView(Context context) {
        super(context);
    }

    public ListRankCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListRankCommonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sizes are taken as given and assigned straight to the layout params, with no conversion.
     */
    public void setIconSize(int w, int h) {
        ImageView bankIcon = (ImageView) ViewHolder.findCachedView(this, R.id.bank_icon);
        ViewGroup.LayoutParams lp = bankIcon.getLayoutParams();
        // The layout is only touched when a dimension changes. Calling twice with 40×40, for
        // example, requests a layout pass once.
        if (lp.height != h || lp.width != w) {
            lp.width = w;
            lp.height = h;
            bankIcon.requestLayout();
        }
    }

    @Override
    public void setViewData(IComponentData data) {
        setViewData((SingleBookModel)data);
    }

    public void setViewData(SingleBookModel viewModel) {
        ImageView bankIcon = (ImageView) ViewHolder.findCachedView(this, R.id.bank_icon);
        TextView bookName = (TextView) ViewHolder.findCachedView(this, R.id.bookname);
        TextView bookClass = (TextView) ViewHolder.findCachedView(this, R.id.author);
        TextView bankName = (TextView) ViewHolder.findCachedView(this, R.id.concept_order);

        // The model's text field is used as the icon's image URL.
        YWImageLoader.loadImage(bankIcon, viewModel.getText(),
                YWImageOptionUtil.getInstance().defaultConfig() );
        bookName.setText(viewModel.getSubtitle());
        // The bottom component must be a SingleBookBottomModel or the cast throws. Its right text
        // fills the view with id author.
        SingleBookBottomModel bottomModel = (SingleBookBottomModel) viewModel.getBottomComponent();
        bookClass.setText(bottomModel.rightText);

        // The left text fills the view with id concept_order.
        bankName.setText(bottomModel.leftText);

        EventTrackAgent.trackViewData(this, viewModel);
    }
}

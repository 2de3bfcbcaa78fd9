/*
 * A relative layout for a collected-book row. It shows a book name with an optional leading icon
 * and a praise label whose colour follows a highlight flag. The constructors chain into the
 * three-argument one, which inflates the layout and looks up the child views once. Callers fill
 * the nested ViewModel through its setters, and binding ends with a view-exposure event, even when
 * the model is null.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

public class CollectPraiseView extends HookRelativeLayout implements IComponentView {

    private TextView bookName;
    private LinearLayout llPraise;
    private TextView praiseTxt;
    private ImageView praiseImg;
    /**
     * Compound drawables captured from the inflated layout in start, top, end, bottom order, so a
     * hidden icon can be restored on a later bind.
     */
    private Drawable[] bookNameDrawables;

    /**
     * Exposes the praise container for callers, since this view attaches no listener to it.
     */
    public LinearLayout getLlPraise() {
        return llPraise;
    }

    public CollectPraiseView(Context context) {
        this(context, null);
    }

    public CollectPraiseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectPraiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the inflated layout to this view, which is what lets initViews find the child
        // views by id.
        LayoutInflater.from(context).inflate(R.layout.localcollectcard_0_item, this, true);
        initViews();
    }

    private void initViews() {
        bookName = (TextView) ViewHolder.findCachedView(this, R.id.book_name);
        // Must be captured here, before any bind clears the drawables, or the restore branch would
        // put back empty drawables.
        bookNameDrawables = bookName.getCompoundDrawablesRelative();
        llPraise = (LinearLayout) ViewHolder.findCachedView(this, R.id.book_parise);
        praiseTxt = (TextView) ViewHolder.findCachedView(this, R.id.book_parise_txt);
        praiseImg = (ImageView) ViewHolder.findCachedView(this, R.id.book_parise_img);
    }

    @Override
    public void setViewData(IComponentData data) {
        setViewData((CollectPraiseView.ViewModel) data);
    }

    public void setViewData(ViewModel viewModel) {
        // A null model leaves every child as it was last bound and only records the exposure.
        if (viewModel == null) {
            EventTrackAgent.trackViewData(this, viewModel);
            return;
        }

        // The drawables are cleared when the icon is hidden and restored from the inflated layout
        // otherwise.
        if (!viewModel.isIconVisible()) {
            bookName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // The four array slots match the order used when the drawables were read.
            bookName.setCompoundDrawablesRelative(bookNameDrawables[0], bookNameDrawables[1],
                    bookNameDrawables[2], bookNameDrawables[3]);
        }
        //设置书名
        bookName.setText(viewModel.getBookName());
        //设置点赞
        if (!TextUtils.isEmpty(viewModel.getPraiseText())) {
            praiseTxt.setText(viewModel.getPraiseText());
        } else {
            praiseTxt.setText("");
        }
        // Both branches set a colour so a recycled view does not keep the other state's colour:
        // the white resource when highlighted, and the blue one otherwise.
        if (viewModel.isHighlighted()) {
            praiseTxt.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.textcolor_white));
        } else {
            praiseTxt.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_blue500));
        }
        EventTrackAgent.trackViewData(this, viewModel);
    }

    /**
     * A plain data holder for one row. The base model receives the id with type "bid", and both
     * flags default to false. An unconfigured model therefore hides the icon and uses the
     * non-highlighted colour.
     */
    public static class ViewModel extends BaseItemModel {
        private String bookName;
        private String praiseText;
        private boolean highlighted;
        private boolean iconVisible;

        public ViewModel(String id) {
            super(id, "bid");
        }

        public String getBookName() {
            return bookName;
        }

        public String getPraiseText() {
            return praiseText;
        }

        public boolean isHighlighted() {
            return highlighted;
        }

        public boolean isIconVisible() {
            return iconVisible;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public void setPraiseText(String praiseText) {
            this.praiseText = praiseText;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        public void setIconVisible(boolean iconVisible) {
            this.iconVisible = iconVisible;
        }

    }
}

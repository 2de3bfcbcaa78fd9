/*
 * Shows one recommended book as a horizontal item: the constructor inflates the item layout into
 * this constraint layout, and setData fills the tag, name and read-percent text from a
 * BookItemData. The two getters return views from that layout by id, so callers can reach the
 * read-percent line and the cover image.
 */
package com.qq.reader.module.readpage.readerui.layer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewFinder;
import com.qq.reader.module.readpage.business.recommend.BookItemData;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.view.QRImageView;
import com.xx.reader.R;

public class PenguinHorBookItemView extends HookConstraintLayout {
    private Context context;

    public PenguinHorBookItemView(Context context2) {
        this(context2, null);
    }

    public PenguinHorBookItemView(Context context2, AttributeSet attributeSet) {
        this(context2, attributeSet, 0);
    }

    /**
     * Inflating with attachToRoot true adds the layout's views under this view itself, and turning
     * off child clipping lets them draw past its bounds.
     */
    public PenguinHorBookItemView(Context context2, AttributeSet attributeSet, int i) {
        super(context2, attributeSet, i);
        this.context = context2;
        LayoutInflater.from(context2).inflate(R.layout.penguin_rec_item_book, this, true);
        setClipChildren(false);
    }

    /**
     * Null data leaves every view as it was. Each call looks the views up by id again and strips
     * the cover's shadow.
     */
    public void setData(BookItemData bookItemData) {
        if (bookItemData != null) {
            QRImageView qRImageView = (QRImageView) ViewFinder.findView(this, R.id.iv_book_cover);
            TextView textView = (TextView) ViewFinder.findView(this, R.id.tv_book_tag);
            TextView textView2 = (TextView) ViewFinder.findView(this, R.id.iv_book_rankTag);
            TextView textView3 = (TextView) ViewFinder.findView(this, R.id.tv_book_name_one_line);
            TextView textView4 = (TextView) ViewFinder.findView(this, R.id.tv_book_name_two_line);
            qRImageView.setShadowWidthAndHeight(0, 0);
            qRImageView.setShadowDrawable(null);
            Utility.BookTagUtils.setBookTag(textView, bookItemData.getTag());
            // The rank tag is hidden for every item and takes no space.
            textView2.setVisibility(View.GONE);
            textView4.setText(bookItemData.getName());
            // A read percent of 35 gives the text "35%读过", which goes in the one-line text view,
            // while the name goes in the two-line view.
            StringBuilder sb = new StringBuilder();
            sb.append(bookItemData.getReadPercent());
            sb.append("%读过");
            textView3.setText(sb.toString());
        }
    }

    /**
     * Returns the same view that setData writes the read-percent text into.
     */
    public TextView getTipLine() {
        return (TextView) ViewFinder.findView(this, R.id.tv_book_name_one_line);
    }

    /**
     * setData never puts an image into this view.
     */
    public ImageView getImageView() {
        return (ImageView) ViewFinder.findView(this, R.id.iv_book_cover);
    }
}

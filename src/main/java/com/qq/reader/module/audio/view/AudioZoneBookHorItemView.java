/*
 * Fills a horizontal book cell with a play count, a cover image, and an optional title plus
 * struck-through original price and discount price. setBookInfo always binds the play count and
 * cover. It then either hides the title and price views or fills them from the item.
 * getViewCoverMask exposes the cover mask view to callers.
 */
package com.qq.reader.module.audio.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class AudioZoneBookHorItemView extends HookRelativeLayout {
    private TextView playCountView;
    private ImageView coverView;
    private View maskView;

    private TextView nameView;
    private TextView priceView;
    private TextView discountView;

    public AudioZoneBookHorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_zone_book_hor_item, this, true);
        initViews();
    }

    private void initViews() {
        coverView = (ImageView) findViewById(R.id.cover_iv);
        maskView = findViewById(R.id.view_cover_mask);

        nameView = (TextView) findViewById(R.id.book_name);
        playCountView = (TextView) findViewById(R.id.play_count);
        priceView = (TextView) findViewById(R.id.book_price);
        discountView = (TextView) findViewById(R.id.book_discount);
    }

    public View getViewCoverMask() {
        return maskView;
    }

    /**
     * Unlike the title and price rows, the play count and cover are bound whatever titleDescHidden
     * is.
     */
    public void setBookInfo(AudioBookItem bookItem, boolean titleDescHidden) {
           /* 播放量数字
         */
        if (bookItem.getPlayCount() > 0) {
            // A positive count is formatted by StringFormatUtil.formatCount. Zero or a negative
            // count hides the label, so a reused cell does not keep an old count.
            playCountView.setText(StringFormatUtil.formatCount(bookItem.getPlayCount()));
            playCountView.setVisibility(VISIBLE);
        } else {
            playCountView.setVisibility(GONE);
        }
        YWImageLoader.loadImage(coverView, bookItem.getCoverUrl(),
            YWImageOptionUtil.getInstance().defaultConfig());
        if (titleDescHidden) {
            //如果标题和描述不显示
            nameView.setVisibility(GONE);
            priceView.setVisibility(GONE);
            discountView.setVisibility(GONE);
        } else {
            if (!TextUtils.isEmpty(bookItem.getBookName())) {
                nameView.setText(bookItem.getBookName());
                nameView.setVisibility(VISIBLE);
            } else {
                nameView.setVisibility(GONE);
            }
            // The row is keyed on the discount price, so the two price views are shown or hidden
            // together. A null original price would fail when the SpannableString is built.
            if (!TextUtils.isEmpty(bookItem.getDiscountPrice())) {
                String price = bookItem.getOriginalPrice();
                SpannableString spanStr = new SpannableString(price);
                // The strikethrough covers the whole original price, from 0 to price.length(). The
                // exclusive ends mean text inserted at either edge would not be struck.
                spanStr.setSpan(new StrikethroughSpan(), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceView.setText(spanStr);
                discountView.setText(bookItem.getDiscountPrice());
                priceView.setVisibility(VISIBLE);
                discountView.setVisibility(VISIBLE);
            } else {
                priceView.setVisibility(GONE);
                discountView.setVisibility(GONE);
            }
        }
    }

}

/*
 * Shows a book bundle: a cover image, a title of the form category·N本, a subtitle, and a price
 * line. The price line puts a gray, struck-through original price before the red current price.
 * Data arrives as the nested ViewData, a SingleBookModel tagged "packid" and filled through
 * chained setters. The IComponentView entry point casts its argument and delegates to the typed
 * setViewData, which fills the views and then hands the data to EventTrackAgent for tracking.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;

public class FeedBookPackView extends HookLinearLayout implements IComponentView {
    private ImageView coverView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView priceView;

    public FeedBookPackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.concept_bookpackview, this, true);
        findViews();
    }

    /**
     * For example, an original price "¥30" and a price "¥15" become "¥30 ¥15", with the first part
     * gray and struck through and the second red. Both prices must be non-null, because
     * SpannableString is built from them. The colors come from the application's resources, not
     * from this view's context.
     */
    private Spannable buildPriceText(ViewData data) {
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString originalPriceSs = new SpannableString(data.getOriginalPrice());
        // Each span covers its whole string and is exclusive at both ends, so it does not spread
        // into text appended after it.
        originalPriceSs.setSpan(new StrikethroughSpan(), 0, originalPriceSs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        originalPriceSs.setSpan(
                new ForegroundColorSpan(resources.getColor(com.xx.pay.R.color.common_color_gray400))
                , 0, originalPriceSs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(originalPriceSs);
        spannableStringBuilder.append(" ");
        SpannableString priceSs = new SpannableString(data.getPrice());
        priceSs.setSpan(
                new ForegroundColorSpan(resources.getColor(com.xx.pay.R.color.common_color_red500))
                , 0, priceSs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(priceSs);
        return spannableStringBuilder;
    }

    private void findViews() {
        coverView = (ImageView) findViewById(R.id.concept_cover_img);
        titleView = (TextView) findViewById(R.id.concept_title);
        subtitleView = (TextView) findViewById(R.id.concept_subtitle);
        priceView = (TextView) findViewById(R.id.concept_price);
    }

    @Override
    public void setViewData(IComponentData viewData) {
        // Any IComponentData that is not a ViewData makes this cast throw ClassCastException.
        setViewData((ViewData) viewData);
    }

    public void setViewData(ViewData data) {
        // The cover image URL is taken from getText() of the model.
        YWImageLoader.loadImage(coverView, data.getText(),
                YWImageOptionUtil.getInstance().defaultConfig());
        // For example, category "Fantasy" with bookNum 5 gives "Fantasy·5本". A null category is
        // concatenated as "null".
        String title = data.getCategory() + "·" + data.getBookNum() + "本";
        titleView.setText(title);
        // getSubtitle4 returns the value stored by setSubtitle2.
        subtitleView.setText(data.getSubtitle4());
        priceView.setText(buildPriceText(data));
        // Tracking runs after all views are filled, with the same data object.
        EventTrackAgent.trackViewData(this, data);
    }

    public final static class ViewData extends SingleBookModel {

        private int bookNum;

        private String subtitle6;

        private CharSequence originalPrice;

        private CharSequence price;

        private String category;


        /**
         * The pack id becomes the model's id, and the "packid" data tag labels it for tracking.
         */
        public ViewData(String packId) {
            super(packId);
            setDataTag("packid");
        }

        public int getBookNum() {
            return bookNum;
        }

        /**
         * Each setter returns this, so a ViewData can be built in a single chained expression.
         */
        public ViewData setBookNum(int bookNum) {
            this.bookNum = bookNum;
            return this;
        }

        public String getSubtitle4() {
            return subtitle6;
        }

        public ViewData setSubtitle2(String subtitle6) {
            this.subtitle6 = subtitle6;
            return this;
        }

        public CharSequence getOriginalPrice() {
            return originalPrice;
        }

        public ViewData setOriginalPrice(CharSequence originalPrice) {
            this.originalPrice = originalPrice;
            return this;
        }

        public CharSequence getPrice() {
            return price;
        }

        public ViewData setPrice(CharSequence price) {
            this.price = price;
            return this;
        }

        public String getCategory() {
            return category;
        }

        public ViewData setCategory(String category) {
            this.category = category;
            return this;
        }
    }

}

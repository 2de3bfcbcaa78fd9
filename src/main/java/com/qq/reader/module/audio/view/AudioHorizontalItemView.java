/*
 * Horizontal audio book row built from the audio_item_horizontal layout. It is fed in two ways.
 * setAudioModel reads a card view model and handles search and bookstore models. setViewData and
 * setBookInfo read an AudioBookItem and also show play count, episode count, prices and a cover
 * tag. Neither way resets views the other way sets, so when a row is reused for new data, views
 * that the new data leaves untouched keep their earlier state.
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
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.bookstore.qnative.card.viewmodel.base.AbstractCardViewModel;
import com.qq.reader.module.bookstore.search.cardViewModel.SearchSingleAudioCardViewModel;
import com.qq.reader.module.feed.subtab.audio.FeedTabAudioViewModel;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.qq.reader.view.RoundTagView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class AudioHorizontalItemView extends HookLinearLayout implements IComponentView {

    private TextView nameView;//书名
    private ImageView coverView;//封面
    private TextView introView;//简介
    private TextView tag1View;//tag1
    private TextView tag2View;//tag2
    private TextView discountView;//打折价
    private TextView priceView;//原价
    private TextView orderView;//播放数
    /**
     * topIntroView is written only for search models; bookTagView only by setBookInfo.
     */
    private TextView topIntroView, bookTagView;
    /**
     * Play-count tag, shown only when the item's play count is above zero.
     */
    private RoundTagView countTag;
    private View dividerView;//分割线

    public AudioHorizontalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_item_horizontal, this, true);
        initViews();
    }

    private void initViews() {
        coverView = (ImageView) findViewById(R.id.cover_iv);
        nameView = (TextView) findViewById(R.id.name_tv);
        countTag = findViewById(R.id.count_tv);
        introView = (TextView) findViewById(R.id.intro_tv);
        tag1View = (TextView) findViewById(R.id.tag1_tv);
        tag2View = (TextView) findViewById(R.id.tag2_tv);
        TextView tag3View = (TextView) findViewById(R.id.tag3_tv);
        discountView = (TextView) findViewById(R.id.discount_tv);
        priceView = (TextView) findViewById(R.id.price_tv);
        orderView = (TextView) findViewById(R.id.order_tv);
        dividerView = findViewById(R.id.divider_v);
        topIntroView = findViewById(R.id.top_intro_tv);
        bookTagView = findViewById(R.id.tv_book_tag);
    }

    public ImageView getCover_iv() {
        return coverView;
    }

    /**
     * false uses GONE, so the divider takes no space.
     */
    public void setDividerVisible(boolean visibility) {
        dividerView.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * 设置书的信息
     *
     * @param model
     */
    public void setAudioModel(AbstractCardViewModel model) {
        // Picks a branch by the model's concrete class. A model that matches no branch leaves
        // every view unchanged.
        if (model instanceof SearchSingleAudioCardViewModel) {
            SearchSingleAudioCardViewModel searchAudioModel = (SearchSingleAudioCardViewModel) model;
            nameView.setText(searchAudioModel.getBookModel().getTitle());
            YWImageLoader.loadImage(coverView, searchAudioModel.getBookModel().getCover(),
                    YWImageOptionUtil.getInstance().bookStoreCoverConfig());
            introView.setText(searchAudioModel.getBookModel().getIntro());
            // Newlines are removed so the count shows as one line.
            orderView.setText(searchAudioModel.getBookModel().getCountText().replace("\n", ""));
            orderView.setVisibility(VISIBLE);
            tag1View.setText(searchAudioModel.getBookModel().getTag());
            tag1View.setVisibility(VISIBLE);

            if (!TextUtils.isEmpty(searchAudioModel.getBookModel().getSubTag())) {
                // The sub-tag gets a leading middle dot: sub-tag "Drama" shows as "·Drama".
                tag2View.setText("·" + searchAudioModel.getBookModel().getSubTag());
                tag2View.setVisibility(VISIBLE);
            } else {
                tag2View.setVisibility(GONE);
            }
            // The row at index 0 hides the divider; every other index shows it.
            if (searchAudioModel.getIndex() != 0) {
                setDividerVisible(true);
            } else {
                setDividerVisible(false);
            }
            // The top intro line appears only when the search model carries top info.
            if (searchAudioModel.getTopInfo() != null) {
                topIntroView.setVisibility(VISIBLE);
                topIntroView.setText(
                        searchAudioModel.getTopInfo().getIntro());
            } else {
                topIntroView.setVisibility(GONE);
            }
        } else if (model instanceof FeedTabAudioViewModel) {
            FeedTabAudioViewModel feedAudioModel = (FeedTabAudioViewModel) model;
        } else if (model instanceof AudioBookStoreAudioViewModel) {
            // This branch leaves the divider, the top intro and the prices as they were.
            AudioBookStoreAudioViewModel audioViewModel = (AudioBookStoreAudioViewModel) model;
            nameView.setText(audioViewModel.getBookModel().getTitle());
            YWImageLoader.loadImage(coverView, audioViewModel.getBookModel().getCover(),
                    YWImageOptionUtil.getInstance().bookStoreCoverConfig());
            introView.setText(audioViewModel.getBookModel().getIntro());
            orderView.setText(audioViewModel.getBookModel().getCountText().replace("\n", ""));
            orderView.setVisibility(VISIBLE);
            tag1View.setText(audioViewModel.getBookModel().getTag());
            tag1View.setVisibility(VISIBLE);

            if (!TextUtils.isEmpty(audioViewModel.getBookModel().getSubTag())) {
                tag2View.setText("·" + audioViewModel.getBookModel().getSubTag());
                tag2View.setVisibility(VISIBLE);
            } else {
                tag2View.setVisibility(GONE);
            }
        }
    }

    /**
     * Fills the row, then sets the cover tag from the item's book tag and the given style.
     */
    public void setBookInfo(AudioBookItem bookInfoItem, int tagStyle) {
        setViewData(bookInfoItem);
        Utility.BookTagUtils.setBookTag(bookTagView, FeedCardCoverTagUtil.getCoverTag(bookInfoItem.getBookTag(), tagStyle));
    }

    @Override
    public void setViewData(IComponentData data) {
        // Any data that is not an AudioBookItem makes this cast throw ClassCastException.
        setViewData((AudioBookItem) data);
    }

    public void setViewData(AudioBookItem bookInfoItem) {
        nameView.setText(bookInfoItem.getTitle());
        introView.setText(bookInfoItem.getIntro());
        // The count tag is made visible here but never hidden, so a reused row whose new count is
        // 0 keeps the earlier count on screen.
        if (bookInfoItem.getPlayCount() > 0) {
            countTag.setTextString(StringFormatUtil.formatCount(bookInfoItem.getPlayCount()));
            countTag.setVisibility(VISIBLE);
        }
        tag1View.setText(bookInfoItem.getCategory());
        tag1View.setVisibility(VISIBLE);
        // An episode count of 120 shows as "·120集".
        tag2View.setText("·" + bookInfoItem.getChapterCount() + "集");
        tag2View.setVisibility(VISIBLE);
        YWImageLoader.loadImage(coverView, bookInfoItem.getCoverUrl(), YWImageOptionUtil.getInstance().bookStoreCoverConfig());
        // A discount price shows the original price struck through next to it. Without one, both
        // price views are removed.
        if (!TextUtils.isEmpty(bookInfoItem.getDiscountPrice())) {
            String cover_price = bookInfoItem.getOriginalPrice();
            SpannableString origPrice = new SpannableString(cover_price);
            StrikethroughSpan strikethrough = new StrikethroughSpan();
            // The span covers the whole original price, for example 0 to 4 for "9.90".
            // EXCLUSIVE_EXCLUSIVE keeps it from spreading to text later inserted at either end.
            origPrice.setSpan(strikethrough, 0, cover_price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(origPrice);
            discountView.setText(bookInfoItem.getDiscountPrice());
            priceView.setVisibility(VISIBLE);
            discountView.setVisibility(VISIBLE);
        } else {
            priceView.setVisibility(GONE);
            discountView.setVisibility(GONE);
        }
        // Passes the row and its item to EventTrackAgent once all views are filled.
        EventTrackAgent.trackViewData(this, bookInfoItem);
    }
}

/*
 * Renders one audio book as a vertical tile with a cover and mask, a play-count badge, a title, a
 * struck-through original price beside a discount price, and a cover tag. Callers bind through
 * setBookInfo, which either hides the text rows or sets the tag and delegates to setViewData.
 * setCoverLength resizes the cover and mask to one square edge. reportClick and reportExposure
 * send feed statistics built from the item's stat params, independently of binding.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.feed.util.FeedCardCoverTagUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.qq.reader.view.RoundTagView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;

public class AudioVerticalItemView extends HookConstraintLayout implements IComponentView {
    private ImageView coverView;
    private View maskView;
    private TextView nameView;
    private RoundTagView countTag;
    private TextView priceView;
    private TextView discountView;

    private TextView bookTagView;

    public AudioVerticalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.audio_item_vertical, this, true);
        initViews();
        // With clipping turned off, child views can draw outside this layout's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    private void initViews() {
        coverView = (ImageView) findViewById(R.id.cover_iv);
        maskView = findViewById(R.id.mask_v);
        nameView = (TextView) findViewById(R.id.name_tv);
        countTag = (RoundTagView) findViewById(R.id.count_tv);
        priceView = (TextView) findViewById(R.id.price_tv);
        discountView = (TextView) findViewById(R.id.discount_tv);

        bookTagView = (TextView) findViewById(R.id.tv_book_tag);
    }

    /**
     * Sends event_feed_click with fixed page keys, the current time in milliseconds under "dis",
     * and the item's stat params as a string. Nothing is sent when the item has no stat params.
     */
    public void reportClick(AudioBookItem bookItem){
        if(bookItem.getStatParams() == null)
            return;
        String statParams = bookItem.getStatParams().toString();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pn", "pn_featured_audio");
        map.put("pdid", "pn_featured_audio");
        map.put("dis", "" + System.currentTimeMillis());
        map.put("stat_params", statParams);
        RDM.stat("event_feed_click", map, ReaderApplication.getApplicationImp());
    }

    /**
     * Builds the same payload as reportClick; only the event name, event_feed_exposure, differs.
     */
    public void reportExposure(AudioBookItem bookItem){
        if(bookItem.getStatParams() == null)
            return;
        String statParams = bookItem.getStatParams().toString();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pn", "pn_featured_audio");
        map.put("pdid", "pn_featured_audio");
        map.put("dis", "" + System.currentTimeMillis());
        map.put("stat_params", statParams);
        RDM.stat("event_feed_exposure", map, ReaderApplication.getApplicationImp());
    }

    public View getCoverMask(){return maskView;}

    /**
     * When titleDescHidden is true, only the name and price rows are hidden. The cover image,
     * play-count badge and tag are not touched on that path.
     */
    public void setBookInfo(AudioBookItem bookItem, boolean titleDescHidden, int MMBookFlag) {
        if (titleDescHidden) {
            //如果标题和描述不显示
            nameView.setVisibility(GONE);
            priceView.setVisibility(GONE);
            discountView.setVisibility(GONE);
        } else {
            // The tag text is derived from the item's tag and MMBookFlag through
            // FeedCardCoverTagUtil, before the rest of the data is bound.
            Utility.BookTagUtils.setBookTag(bookTagView, FeedCardCoverTagUtil.getCoverTag(bookItem.getBookTag(), MMBookFlag));
            setViewData(bookItem) ;
        }
    }

    /**
     * A non-positive edge is ignored. Otherwise the cover and mask both become edge by edge and
     * the title width is capped at the same value; for example, 200 gives a 200x200 cover and a
     * title at most 200px wide.
     */
    public void setCoverLength(int edge) {
        if (edge > 0) {
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            // getLayoutParams returns the same object stored in layoutParams, so setting height
            // through the getter and width through the local variable changes the same params.
            coverView.getLayoutParams().height = edge;
            layoutParams.width = edge;
            layoutParams = maskView.getLayoutParams();
            maskView.getLayoutParams().height = edge;
            layoutParams.width = edge;
            nameView.setMaxWidth(edge);
        }
    }

    @Override
    public void setViewData(IComponentData data) {
        setViewData((AudioBookItem) data);
    }

    public void setViewData(AudioBookItem item) {
        YWImageLoader.loadImage(coverView, item.getCoverUrl(), YWImageOptionUtil.getInstance().defaultConfig());
        // A count of zero or less leaves the badge's current visibility unchanged.
        if (item.getPlayCount() > 0) {
            countTag.setTextString(StringFormatUtil.formatCount(item.getPlayCount()));
            countTag.setVisibility(VISIBLE);
        }
        if (!TextUtils.isEmpty(item.getBookName())) {
            nameView.setText(item.getBookName());
            nameView.setVisibility(VISIBLE);
        } else {
            nameView.setVisibility(GONE);
        }
        // The discount price decides whether the price row appears; when it is present, the
        // original price is shown struck through beside it. The original price must be non-null
        // here, because SpannableString and price.length() need a string.
        if (!TextUtils.isEmpty(item.getDiscountPrice())) {
            String price = item.getOriginalPrice();
            SpannableString spanStr = new SpannableString(price);
            spanStr.setSpan(new StrikethroughSpan(), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With a price row showing, the title is limited to one line with default spacing
            // (extra 0, multiplier 1.0). The else branch does not restore these settings, so a
            // reused view stays single-line.
            nameView.setMaxLines(1);
            nameView.setLineSpacing(0f, 1.0f);
            priceView.setText(spanStr);
            discountView.setText(item.getDiscountPrice());
            priceView.setVisibility(VISIBLE);
            discountView.setVisibility(VISIBLE);
        } else {
            priceView.setVisibility(GONE);
            discountView.setVisibility(GONE);
        }
        EventTrackAgent.trackViewData(this, item);
    }
}

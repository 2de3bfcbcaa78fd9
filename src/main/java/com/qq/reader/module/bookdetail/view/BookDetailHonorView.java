/*
 * Shows the book-detail honors card. It has a bold title bar with a visible "all honors" right
 * action, the total honor count in a custom typeface, and up to three medal icons from the bean.
 * setViewData does all the filling. The title and count view are looked up once in
 * onFinishInflate, while the three icon slots are looked up by id on each call.
 */
package com.qq.reader.module.bookdetail.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookdetail.bean.BookDetailHonorBean;
import com.qq.reader.module.bookdetail.bean.BookDetailMedalHonorBean;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.List;

/**
 * 作品荣誉
 */
public class BookDetailHonorView extends HookRelativeLayout implements IComponentView {
    /**
     * The three icon slots are filled in this order, so the array's length caps how many medals
     * are shown.
     */
    private int[] honorIds = new int[]{R.id.honor_1, R.id.honor_2, R.id.honor_3};
    private UnifyCardTitle titleCard;
    private TextView countView;

    public BookDetailHonorView(Context context) {
        super(context);
        init(context);
    }

    public BookDetailHonorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookDetailHonorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.bookdetail_honor_view_layout, this);
        setBackground(getResources().getDrawable(R.drawable.concept_card_bg_selector));
    }

    /**
     * Unlike the around card, the right text "全部荣誉" and its icon are shown here. No click listener
     * for them is attached in this class.
     */
    private void setupTitle() {
        if (titleCard == null) {
            return;
        }
        titleCard.setVisibility(View.VISIBLE);
        titleCard.setStyle(17);
        titleCard.setTitle("作品荣誉");
        setTextBold(titleCard.getTitleTextView());
        titleCard.setRightText("全部荣誉");
        titleCard.setRightIconVisibility(View.VISIBLE);
    }

    /**
     * Same fake-bold approach as setTextBold. This one is applied to the count view.
     */
    private void setBold(TextView txt) {
        Paint paint = txt.getPaint();
        if (paint != null) {
            paint.setFakeBoldText(true);
        }
    }

    private void setTextBold(TextView textView) {
        if (textView == null) {
            return;
        }
        TextPaint textPaint = textView.getPaint();
        textPaint.setFakeBoldText(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleCard = (UnifyCardTitle) ViewHolder.findCachedView(this, R.id.layout_card_title);
        countView = (TextView) ViewHolder.findCachedView(this, R.id.honor_intro_count);
        // countView is used without a null check here and in setViewData, so the layout must
        // contain honor_intro_count.
        countView.setTypeface(Utility.getTypeface("100", true));
    }

    @Override
    public void setViewData(IComponentData componentData) {
        setViewData((BookDetailHonorBean) componentData);
    }

    public void setViewData(BookDetailHonorBean data) {
        if (data == null || getContext() == null) {
            EventTrackAgent.trackViewData(this, data);
            return;
        }

        setupTitle();
        setBold(countView);
        // Concatenating with an empty string passes the total to setText as text.
        countView.setText("" + data.getTotal());

        List<BookDetailMedalHonorBean> honors = data.getMedalHonors();
        int size = honors == null ? 0 : honors.size();

        // With no medals, slot 1 shows the default icon and slots 2 and 3 are hidden. With two
        // medals, slots 1 and 2 load their icons and slot 3 is hidden. A null medal at index 0
        // also falls back to the default icon, while a null at index 1 or 2 hides that slot.
        for (int i = 0; i < honorIds.length; i++) {
            ImageView imageView = (ImageView) ViewHolder.findCachedView(this,
                    honorIds[i]);
            if (imageView != null) {

                BookDetailMedalHonorBean honorBean = null;
                if (honors != null && i < size && i < 3) {
                    honorBean = honors.get(i);
                }

                if (i == 0 && honorBean == null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.bookdetail_honor_default_icon);
                } else if (honorBean != null) {
                    imageView.setVisibility(View.VISIBLE);
                    YWImageLoader.displayImage(imageView, honorBean.getIcon());
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }

        // The bean's did is set to the card title before the bean is reported to tracking.
        data.setDid("作品荣誉");

        EventTrackAgent.trackViewData(this, data);
    }
}

/*
 * A card row that shows one funding item: the three-argument constructor inflates the layout and
 * looks up the child views once, and setViewData fills the cover, texts and progress bar from a
 * FindPageFundItem. All clickable children share one listener that opens the item's qurl through
 * URLCenter with the activity from setFromActivity, so that should be set before the user can
 * click. Each bind and each click is also reported to EventTrackAgent.
 */
package com.qq.reader.module.findpage.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.findpage.entity.FindPageFundItem;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class FundItemView extends HookConstraintLayout implements IComponentView {

    private ImageView coverView;
    private TextView titleView;
    private TextView timeView;
    private TextView coinView;
    private TextView percentView;
    private Button actionButton;
    private ProgressBar progressBar;
    private View includeView;
    /**
     * Last item bound; the click listener reads it at click time, so clicks always follow the
     * latest data.
     */
    private FindPageFundItem fundItem;
    /**
     * Null until setFromActivity is called, and then passed as null to URLCenter.
     */
    private Activity activity;

    public FundItemView(Context context) {
        // Chains to the two-argument constructor, which chains to the three-argument one where
        // inflation happens.
        this(context, null);
    }

    /**
     * Needs the layout already inflated into this view; only the three-argument constructor calls
     * it, right after inflating.
     */
    private void initView() {

        coverView = (ImageView) ViewHolder.get(this, R.id.fs_item_cover);
        titleView = (TextView) ViewHolder.get(this, R.id.fs_item_title);
        coinView = (TextView) ViewHolder.get(this, R.id.fs_item_coin_tv);
        timeView = (TextView) ViewHolder.get(this, R.id.fs_item_time_tv);
        percentView = (TextView) ViewHolder.get(this, R.id.fs_item_percent_tv);
        actionButton = (Button) ViewHolder.get(this, R.id.fs_item_btn);
        progressBar = (ProgressBar) ViewHolder.get(this, R.id.fs_item_progress);

        includeView = ViewHolder.get(this, R.id.fs_inlcude);


    }

    public void setFromActivity(Activity activity) {
        this.activity = activity;
    }

    public FundItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Null or empty text becomes "", so a reused row clears old text instead of keeping it; a null
     * view is skipped. A Button is a TextView, so the action button goes through here too.
     */
    public void setTextShow(String text, TextView textView) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        if (textView != null) {
            textView.setText(text);
        }

    }

    @Override
    public void setViewData(IComponentData data) {
        // The cast throws ClassCastException for any other IComponentData.
        setViewData((FindPageFundItem) data);
    }

    public void setViewData(FindPageFundItem fundItem) {
        // On null, tracking gets null and the row keeps its earlier content and its earlier
        // fundItem for clicks.
        if (fundItem == null) {
            EventTrackAgent.trackViewData(this, null);
            return;
        }
        this.fundItem = fundItem;
        YWImageLoader.loadImage(coverView, fundItem.getBookCover(), YWImageOptionUtil.getInstance().defaultConfig());

        String title = fundItem.getBookName();
        String process = fundItem.getProgress();
        String time = fundItem.getRemainingTime();
        String coins = fundItem.getGoal();
        String btn = fundItem.getButtonText();
        // Passed to setProgress, which clamps it to the bar's range.
        int rate = fundItem.getRadio();
        String url = fundItem.getQurl();

        setTextShow(title, titleView);
        setTextShow(time, timeView);
        setTextShow(coins, coinView);
        setTextShow(process, percentView);
        setTextShow(btn, actionButton);

        if (progressBar != null) {
            progressBar.setProgress(rate);
        }
        // Re-set on every bind, but always the same listener object, so repeated binds add
        // nothing.
        coverView.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        includeView.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        progressBar.setOnClickListener(clickListener);
        percentView.setOnClickListener(clickListener);
        EventTrackAgent.trackViewData(this, fundItem);

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any exception from opening the url is printed and swallowed, and the click is still
            // reported below.
            try {
                if (fundItem != null)
                    URLCenter.excuteURL(activity, fundItem.getQurl(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventTrackAgent.onClick(view);
        }
    };

    public FundItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true makes the layout's views children of this view, which initView needs
        // to find them.
        LayoutInflater.from(context).inflate(R.layout.find_card_fund_item_view, this, true);
        initView();
    }
}

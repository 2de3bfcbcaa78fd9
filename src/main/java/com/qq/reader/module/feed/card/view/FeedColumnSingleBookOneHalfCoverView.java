/*
 * A feed card view that shows one column entry from a style-2 model: a cover image next to a bold
 * title, a subtitle and a date. The constructors inflate the layout into this view and cache its
 * child views. bindData then copies the chosen item's texts into those views, saves the jump URL,
 * the action id and the book id picked for the cover, and starts the cover load. The click
 * listener set up at construction reads those saved fields, so a click navigates only after a
 * non-empty URL has been stored and an activity is held.
 */
package com.qq.reader.module.feed.card.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.module.feed.data.impl.CardChangeAndRefreshUIListener;
import com.qq.reader.module.feed.model.FeedOperationCommonModel;
import com.qq.reader.module.feed.model.FeedOperationModelStyle2;
import com.qq.reader.module.feed.model.FeedOperationTwoModel;
import com.qq.reader.module.feed.util.FeedOperationStatisticsUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;

/**
 * 单本书，一半封面，一半是名字，标签
 */
public class FeedColumnSingleBookOneHalfCoverView extends HookLinearLayout implements CardChangeAndRefreshUIListener {

    private TextView columnNameView;
    private TextView columnDescView;
    private ImageView columnCoverView;
    private TextView columnDateView;
    private Activity activity;
    private int modelType;
    private ArrayList<FeedOperationTwoModel> bookItems;
    private String jumpUrl;
    /**
     * Book ids as strings, one of which is chosen by the model's book id index for both the cover
     * and the click URL.
     */
    private ArrayList<String> coverIds;
    /**
     * The single id taken from coverIds at the cover index; it is appended to the jump URL as the
     * bids value on click.
     */
    private String bookIds;
    private String columnDate;
    /**
     * Position id of the bound model, passed to the click statistics.
     */
    private String statActionId;

    public FeedColumnSingleBookOneHalfCoverView(Context context) {
        super(context);
        // Passing true attaches the inflated views to this layout, so the findViewById calls in
        // initViews can find them.
        LayoutInflater.from(context).inflate(R.layout.feed_column_single_book_one_half_cover_view, this, true);
        initViews();
    }

    public FeedColumnSingleBookOneHalfCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.feed_column_single_book_one_half_cover_view, this, true);
        initViews();
    }

    private void initViews() {
        columnNameView = findViewById(R.id.column_name);
        columnDescView = findViewById(R.id.column_des);
        columnCoverView = findViewById(R.id.column_cover);
        columnDateView = findViewById(R.id.column_date);
        // Reads jumpUrl, bookIds, activity and statActionId at click time, so it always uses the
        // values from the latest bind.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(jumpUrl) && activity != null) {
                    try {
                        // The target is built as jumpUrl + "?bids=" + bookIds; for example, a URL
                        // "page" and a book id "123" give "page?bids=123".
                        URLCenter.excuteURL(activity, jumpUrl + "?" + "bids" + "=" + bookIds, null);
                    } catch (Exception e) {
                        // A failure while opening the URL is only logged, so the statistics and
                        // the pressed flash still run.
                        e.printStackTrace();
                    }
                    FeedOperationStatisticsUtil.statClick(statActionId);
                    // Shows the pressed state as click feedback and clears it 100 ms later through
                    // the view's message queue.
                    setSelected(true);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setSelected(false);
                        }
                    }, 100);

                }
                // Reported on every click, including clicks that did not navigate.
                EventTrackAgent.onClick(view);
            }
        });
    }

    @Override
    public void bindData(FeedOperationCommonModel model) {
        if (model == null) {
            return;
        }
        // uiStyle chooses the branch; only style 2 is handled, and any other style leaves the
        // views unchanged apart from the saved action id.
        modelType = model.uiStyle;
        statActionId = model.positionId;
        switch (modelType) {
            case 2:
                FeedOperationModelStyle2 modelStyle2 = (FeedOperationModelStyle2) model;
                bookItems = modelStyle2.getBookItems();
                jumpUrl = modelStyle2.getQurl();
                columnDate = modelStyle2.getDate();
                coverIds = modelStyle2.getBookIds();
                // The text item and the cover id are chosen by two separate indexes, so they can
                // point at different entries.
                int position = modelStyle2.getItemIndex();
                int coverPosition = modelStyle2.getBookIdIndex();
                // Only the upper bound is checked; with 3 items, an index of 3 skips the text
                // update.
                if (bookItems != null && position < bookItems.size()) {
                    FeedOperationTwoModel model1 = bookItems.get(position);
                    String keyword = model1.title;
                    // An empty title leaves whatever text the view already shows; the same holds
                    // for the subtitle and the date.
                    if (!TextUtils.isEmpty(keyword)) {
                        columnNameView.setText(keyword);
                        setTextBold(columnNameView);
                    }
                    String description = model1.subtitle;
                    if (!TextUtils.isEmpty(description)) {
                        columnDescView.setText(description);
                    }
                }
                if (!TextUtils.isEmpty(columnDate)) {
                    columnDateView.setText(columnDate);
                }
                if (coverIds != null && coverPosition < coverIds.size()) {
                    bookIds = coverIds.get(coverPosition);
                    // The id string is parsed to a long to build the cover URL (for example, "123"
                    // gives 123), and the image is loaded with the book store cover options.
                    YWImageLoader.loadImage(columnCoverView, UniteCover.getCoverUrl(Long.valueOf(coverIds.get(coverPosition))), YWImageOptionUtil.getInstance().bookStoreCoverConfig());
                }
                break;
            default:
        }
    }

    /**
     * Draws the text bold by setting fake bold on its paint, so no bold font is needed; a null
     * view is ignored.
     */
    public void setTextBold(TextView textView) {
        if (textView == null) {
            return;
        }
        TextPaint paint = textView.getPaint();
        paint.setFakeBoldText(true);
    }

}

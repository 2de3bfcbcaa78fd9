/*
 * Shows a card with a background image, a title and intro on the left, and three book covers on
 * the right. It takes the same OneTextThreeBooksCenterView.ViewModel as that view. It binds its
 * child views once in the constructor, and setViewData fills them and always ends by passing the
 * model to EventTrackAgent.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class OneTextLeftThreeBooksRightView extends HookRelativeLayout implements IComponentView {

    private ImageView backgroundView;
    private TextView titleView;
    private TextView introView;
    private HorThreeBooksView booksView;

    public OneTextLeftThreeBooksRightView(Context context) {
        this(context, null);
    }

    public OneTextLeftThreeBooksRightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneTextLeftThreeBooksRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.qr_one_text_left_three_books_right_view, this, true);
        bindViews();
    }

    /**
     * Cached after inflation, so setViewData needs no lookups.
     */
    private void bindViews() {
        backgroundView = ViewHolder.findCachedView(this, R.id.iv_background);
        titleView = ViewHolder.findCachedView(this, R.id.tv_title);
        introView = ViewHolder.findCachedView(this, R.id.tv_intro);
        booksView = ViewHolder.findCachedView(this, R.id.rl_books);
    }

    @Override
    public void setViewData(IComponentData viewModel) {
        // The cast throws ClassCastException for any other IComponentData type.
        setViewData((OneTextThreeBooksCenterView.ViewModel) viewModel);
    }

    public void setViewData(OneTextThreeBooksCenterView.ViewModel viewModel) {
        // A null model is only tracked; the views keep what they showed before.
        if (viewModel == null) {
            EventTrackAgent.trackViewData(this, viewModel);
            return;
        }
        // The background image is requested with no check on the URL.
        YWImageLoader.displayImageWithConfig(backgroundView, viewModel.getImageUrl(), YWImageOptionUtil.getInstance().defaultConfig());
        // An empty title or description leaves the previous text, so a reused view can keep old
        // text.
        if (!TextUtils.isEmpty(viewModel.getTitle())) {
            titleView.setText(viewModel.getTitle());
        }
        if (!TextUtils.isEmpty(viewModel.getDescription())) {
            introView.setText(viewModel.getDescription());
        }
        // Null covers leave booksView untouched; a non-null list shorter than three is hidden by
        // HorThreeBooksView itself.
        if (viewModel.getBookCovers() != null) {
            booksView.setBookCovers(viewModel.getBookCovers());
        }
        EventTrackAgent.trackViewData(this, viewModel);
    }
}

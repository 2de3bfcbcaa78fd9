/*
 * A linear layout for a single entrance card that shows a title and a formatted count, and opens
 * the model's action URL when tapped. Every constructor inflates the same layout into this view. A
 * listener must be supplied through setEventListener for a tap to navigate, because it provides
 * the activity the URL runs from. Binding casts generic data to the nested ViewModel, installs a
 * click handler and records a view-exposure event.
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.model.BaseItemModel;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.xx.reader.R;

public class EntranceOneCardView extends HookLinearLayout implements IComponentView {

    /**
     * Read when a click happens rather than at bind time, so a listener set after binding still
     * takes effect. While it is null, a tap only records the click.
     */
    private IEventListener eventListener;

    public EntranceOneCardView(Context context) {
        super(context);
        initView(context);
    }

    public EntranceOneCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EntranceOneCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context cxt) {
        // Adds the inflated children to this view, which the cached lookups in setViewData depend
        // on.
        View.inflate(cxt, R.layout.finish_book_classify_entrance_layout, this);
    }

    public void setEventListener(IEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void setViewData(IComponentData data) {
        setViewData((ViewModel) data);
    }


    public void setViewData(final ViewModel viewModel) {
        TextView tvTitle = (TextView) ViewHolder.findCachedView(this, R.id.tv_title);
        TextView tvCount = (TextView) ViewHolder.findCachedView(this, R.id.tv_count);
        tvTitle.setText(viewModel.title);
        // The count is formatted by the shared utility and wrapped in fixed prefix and suffix
        // characters. With the default count of 0 the label still appears.
        tvCount.setText("共" + StringFormatUtil.formatCount(viewModel.count) + "册");
        // Each bind replaces the previous listener, so a tap always opens the URL of the most
        // recently bound model.
        ViewHolder.findCachedView(this, R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (eventListener != null) {
                        URLCenter.excuteURL(eventListener.getFromActivity(), viewModel.actionUrl);
                    }
                } catch (Exception e) {
                    // Any exception raised while running the URL is logged and swallowed, so the
                    // click tracking below still runs.
                    Logger.e("Error", e.getMessage());
                }
                EventTrackAgent.onClick(v);
            }
        });
        EventTrackAgent.trackViewData(this, viewModel);
    }

    public static class ViewModel extends BaseItemModel {

        /**
         * The defaults give the bound views a zero count, an empty title and an empty URL when a
         * setter is never called.
         */
        private int count = 0;
        private String title = "";
        private String actionUrl = "";

        public ViewModel(String id, String type) {
            super(id, type);
        }

        public void setActionUrl(String actionUrl) {
            this.actionUrl = actionUrl;
        }

        public void setTitleText(String titleText) {
            this.title = titleText;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

}

/*
 * A list footer that switches between a hint row (progress bar plus text) and a full empty-state
 * view, driven by the integer state passed to setState. initView inflates the layout and binds the
 * inherited contentView, progressBar and hintView plus the emptyView. setState then picks one of
 * two updaters by the params' withEmptyView flag and stores the state afterwards. All texts and
 * icons come from an XListFooterParams, which loads defaults from application resources when built
 * and lets callers override the empty title and unavailable hint.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

public class GeneralXListFooter extends XListViewFooter {
    private EmptyView emptyView;
    /**
     * Read on every setState call, so it must be non-null before the first state change.
     */
    private XListFooterParams params;

    public GeneralXListFooter(Context context, XListFooterParams params) {
        super(context);
        this.params = params;
    }

    // 3: 无更多数据, 4: 加载失败, 5: 空页面, 6: 内容不可用, 其余: 加载中
    private void updateViewsForState(int state) {
        // The normal color is set first so states 5 and 6, which never touch the hint, still leave
        // it in the normal color; state 4 then overrides it with the fail color.
        hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
        if (state == 5 || state == 6) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            if (state == 5) {
                // An empty title or a zero resource keeps whatever the EmptyView showed before.
                // For example, going from state 6 to 5 with an empty emptyTitle leaves the
                // unavailableHint text on screen.
                if (!TextUtils.isEmpty(params.emptyTitle)) {
                    emptyView.setContentTitle(params.emptyTitle);
                }
                if (params.emptyImageRes != 0) {
                    emptyView.setIconResource(params.emptyImageRes);
                }
                // Only the empty-page branch asks for a new layout; the unavailable branch does
                // not.
                emptyView.requestLayout();
            } else {
                if (!TextUtils.isEmpty(params.unavailableHint)) {
                    emptyView.setContentTitle(params.unavailableHint);
                }
                if (params.removalImageRes != 0) {
                    emptyView.setIconResource(params.removalImageRes);
                }
            }
        } else if (state == 3) {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
            hintView.setText(params.noDataHint);
            hintView.setVisibility(View.VISIBLE);

        } else if (state == 4) {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            hintView.setTextColor(getResources().getColor(R.color.listview_footer_fail_color));
            hintView.setText(params.errorHint);
            hintView.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            hintView.setTextColor(getResources().getColor(R.color.listview_footer_normal_color));
            hintView.setText(params.loadingHint);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Used when withEmptyView is false. The hint row is hidden for every state, so no-data, error
     * and loading show nothing. Only state 5 shows the empty view, and only its title is updated,
     * never its icon.
     */
    private void updateEmptyState(int state) {
        contentView.setVisibility(View.GONE);

        if (state != 5) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(params.emptyTitle)) {
                emptyView.setContentTitle(params.emptyTitle);
            }
        }
    }

    @Override
    protected void initView(Context context) {
        this.context = context;
        // The layout is inflated with no parent, then attached with addView, so its root gets
        // default layout params from this footer.
        View v = LayoutInflater.from(context).inflate(R.layout.general_xlistview_footer, null);
        contentView = v.findViewById(R.id.xlistview_footer_content);
        progressBar = v.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) v.findViewById(R.id.xlistview_footer_hint_textview);
        emptyView = (EmptyView) v.findViewById(R.id.xlistview_emptyview);
        addView(v);
    }

    @Override
    public void setState(int state) {
        if (!params.withEmptyView) {
            updateEmptyState(state);
        } else {
            updateViewsForState(state);
        }
        // The state is stored only after the views are updated, so the field always holds the last
        // state that was drawn.
        this.state = state;
    }

    /**
     * The outer class reads these private fields directly. Only emptyTitle and unavailableHint
     * have setters; the other hints, both icons and withEmptyView keep the values fixed at
     * construction.
     */
    public static class XListFooterParams {
        private String emptyTitle;
        private String noDataHint;
        private String unavailableHint;
        private String errorHint;
        private String loadingHint;
        @DrawableRes
        private int emptyImageRes;
        @DrawableRes
        private int removalImageRes;
        private boolean withEmptyView;

        /**
         * @param withEmptyView 是否使用空状态view
         */
        public XListFooterParams(boolean withEmptyView) {
            this.withEmptyView = withEmptyView;


            // Uses the application context rather than a view context, so params can be built
            // before any footer view exists.
            initStrings(ReaderApplication.getApplicationImp());
        }

        private void initStrings(Context context) {
            Resources resources = context.getResources();
            emptyTitle = resources.getString(R.string.empty_page_title_content_title);
            noDataHint = resources.getString(com.xx.pay.R.string.xlistview_footer_hint_nonedata);
            unavailableHint = resources.getString(com.xx.pay.R.string.xlistview_footer_hint_unavailable);
            errorHint = resources.getString(com.xx.pay.R.string.xlistview_footer_hint_errordata);
            loadingHint = resources.getString(com.xx.pay.R.string.xlistview_header_hint_loading);
            // Stored as resource ids. A zero id makes updateViewsForState skip setIconResource.
            emptyImageRes = com.xx.pay.R.drawable.img_empty;
            removalImageRes = com.xx.pay.R.drawable.img_removal;
        }

        /**
         * Returns this for chaining, e.g. new
         * XListFooterParams(true).setEmptyTitle(t).setUnavailableHint(u). A null or empty value is
         * later ignored by the TextUtils.isEmpty guard, leaving the EmptyView title unchanged.
         */
        public XListFooterParams setEmptyTitle(String emptyTitle) {
            this.emptyTitle = emptyTitle;
            return this;
        }

        public XListFooterParams setUnavailableHint(String unavailableHint) {
            this.unavailableHint = unavailableHint;
            return this;
        }
    }
}

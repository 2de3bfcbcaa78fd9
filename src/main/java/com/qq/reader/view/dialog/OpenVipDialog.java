/*
 * Builds the body of a VIP promotion dialog: a header with title and subtitle, a savings headline,
 * and a horizontal strip of book cards followed by one footer card. initContentView looks up the
 * header views, appends a RecyclerView built in code to contentLayout and gives the reminder area
 * a rounded gray background. initExtraViews then reads the shared data object to fill the texts
 * and, when there are items, attaches the adapter. It uses the views that initContentView
 * assigned, so that method must run first. The adapter binds one card per item and a trailing
 * footer whose click opens the data's book URL.
 */
package com.qq.reader.view.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRecyclerView;
import com.qq.reader.view.dialog.model.OpenVipDialogData;
import com.qq.reader.view.votedialogfragment.CustomTypefaceSpan;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.List;

public abstract class OpenVipDialog extends OpenVipAbstractDialog {
    protected TextView titleView2;
    protected TextView subtitleView;
    protected RecyclerView recyclerView;
    protected LinearLayout remindLayout;

    protected VipBooksAdapter adapter;

    @Override
    protected void initContentView() {
        titleView2 = (TextView) findViewById(R.id.tv_header_title);
        subtitleView = (TextView) findViewById(R.id.tv_header_subtitle);
        // The list is created in code rather than inflated; turning off child and padding clipping
        // lets cards draw into the 16dp left padding set later.
        recyclerView = new HookRecyclerView(getContext());
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        contentLayout.addView(recyclerView);
        remindLayout = (LinearLayout) findViewById(R.id.ll_remind_open_vip);
        remindLayout.setBackground(new ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadius(YWCommonUtil.dpToPx(16.0F))
                .setSolidColor(getContext().getResources().getColor(com.xx.pay.R.color.common_color_gray0))
                .build());
    }

    @Override
    protected void initExtraViews() {
        List<OpenVipDialogData.Stuff> stuffs = data.getStuffs();
        titleView2.setText(data.getTitle());
        subtitleView.setText(data.getSubTitle());
        String title;

        // The ad-free check comes first, so a user flagged both ad-month and month gets the
        // ad-free headline. That headline has no currency sign, so the later indexOf returns -1
        // and the text is set without styling.
        if (data.isAdMonthUser()) {
            title = "会员全场免广告";
        } else if (data.isMonthUser()) {
            title = "书架的" + data.getStuffs().size() + "本书会员免费，可省￥" + data.getStuffSaveCount();
        } else {
            title = "书架的" + data.getStuffs().size() + "本书会员享8折，可省￥" + data.getStuffSaveCount();
        }
        // Example: for "书架的3本书会员免费，可省￥12" the sign is at index 13. It gets 16dp bold, "12" (14 to
        // end) gets the custom typeface at 18dp, and gold colour runs from 13 to the end.
        final int index = title.indexOf("￥");
        if (index > 0) {
            SpannableString span = new SpannableString(title);
            span.setSpan(new AbsoluteSizeSpan(YWCommonUtil.dpToPx(16.0F)), index, index + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), index, index + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            span.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(com.xx.pay.R.color.common_color_gold400)), index, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            span.setSpan(new CustomTypefaceSpan(Utility.getTypeface("100", true)), index + 1, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            span.setSpan(new AbsoluteSizeSpan(YWCommonUtil.dpToPx(18.0F)), index + 1, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            titleView.setText(span);
        } else {
            titleView.setText(title);
        }

        // The list is configured only when there are items; otherwise it stays without a layout
        // manager or adapter and shows nothing.
        if (stuffs != null && stuffs.size() > 0) {
            recyclerView.setPadding(YWCommonUtil.dpToPx(16.0F), 0, 0, 0);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            // Every item, footer included, gets a 16dp gap on its right, so the strip has 16dp on
            // each edge combined with the left padding.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    outRect.set(0, 0, YWCommonUtil.dpToPx(16.0F), 0);
                }
            });
            adapter = new VipBooksAdapter(activity, data);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_lost_and_remind_open_vip;
    }

    protected OpenVipDialog() {
        super(null, 0, 0, null);
    }

    /**
     * Items 0 to n-1 are book cards taken from the data's item list, and position n is a single
     * footer.
     */
    private class VipBooksAdapter extends RecyclerView.Adapter<VipBookViewHolder> {
        private Context context;
        private List<OpenVipDialogData.Stuff> stuffList;
        private final OpenVipDialogData dialogData;
        private final ColorDrawableUtils.ShapeDrawableBuilder backgroundBuilder;

        /**
         * These view type values are shared by getItemViewType, onCreateViewHolder and
         * onBindViewHolder to tell book cards from the footer.
         */
        private final int viewTypeBook = 0;
        private final int viewTypeFooter = 1;

        public VipBooksAdapter(Context context, OpenVipDialogData data) {
            this.context = context;
            stuffList = data.getStuffs();
            this.dialogData = data;

            backgroundBuilder = new ColorDrawableUtils.ShapeDrawableBuilder();
            // The tag background builder is configured once here and its build() is called on
            // every bind.
            backgroundBuilder.setCornerRadii(YWCommonUtil.dpToPx(5.0F), 0.0F, YWCommonUtil.dpToPx(6.0F), 0.0F)
                    .setSolidColor(context.getResources().getColor(com.xx.pay.R.color.common_color_gold100));
        }

        @Override
        public void onBindViewHolder(@NonNull VipBookViewHolder holder, int position) {
            if (getItemViewType(position) == viewTypeBook) {
                OpenVipDialogData.Stuff stuff = stuffList.get(position);
                // A cover is requested only for items flagged isTypeOne, using their sid converted
                // with Long.valueOf.
                if (stuff.isTypeOne()) {
                    YWImageLoader.displayImageWithConfig(holder.coverView, UniteCover.getCoverUrl(Long.valueOf(stuff.getSid())), YWImageOptionUtil.getInstance().defaultConfig());
                }
                holder.nameView.setText(stuff.getName());
                // Visibility is reset before the check because holders are recycled. Only counts
                // strictly above 10000 are shown: 25000 is formatted with a "读过" suffix, while
                // exactly 10000 hides the line.
                holder.priceView.setVisibility(View.VISIBLE);
                if (stuff.getReadingNum() > 10000L)
                    holder.priceView.setText(StringFormatUtil.formatCount(stuff.getReadingNum()) + "读过");
                else
                    holder.priceView.setVisibility(View.GONE);

                // Ad-free members see no savings tag. This branch only ever shows it, so for them
                // the layout's own visibility applies.
                if (!dialogData.isAdMonthUser()) {
                    holder.saveTagView.setText("省￥" + stuff.getSave());
                    holder.saveTagView.setBackground(backgroundBuilder.build());
                    holder.saveTagView.setVisibility(View.VISIBLE);
                }
            } else {
                // The footer opens the data's book URL and logs any failure. Click tracking runs
                // after the try, so it is recorded even when the jump throws.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            URLCenter.excuteURL(getActivity(), dialogData.getBookUrl());
                        } catch (Exception e) {
                            Logger.e("OpenVipDialog", e.getLocalizedMessage());
                        }
                        EventTrackAgent.onClick(v);
                    }
                });
            }
        }

        @NonNull
        @Override
        public VipBookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Book cards and the footer inflate different layouts. attachToRoot is false because
            // RecyclerView attaches item views itself.
            return (viewType == viewTypeBook) ?
                    new VipBookViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_item_vip_book, parent, false)) :
                    new VipBookViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_item_vip_book_footer, parent, false), false);
        }

        /**
         * A null list gives zero items, so not even the footer appears.
         */
        @Override
        public int getItemCount() {
            // One extra item for the footer
            return (stuffList == null) ? 0 : stuffList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The position equal to the list size is the footer. For example, with 3 items,
            // positions 0 to 2 are books and 3 is the footer.
            return (position == stuffList.size()) ? viewTypeFooter : viewTypeBook;
        }
    }

    /**
     * One holder type serves both layouts; the view fields are filled only when lookups run.
     */
    private static class VipBookViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView nameView;
        private TextView priceView;
        private TextView saveTagView;

        public VipBookViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_book_cover);
            nameView = itemView.findViewById(R.id.tv_book_name);
            priceView = itemView.findViewById(R.id.tv_price);
            saveTagView = itemView.findViewById(R.id.save_tag);
        }

        /**
         * When isFooter is true the lookups are skipped and every view field stays null, so only
         * itemView may be used.
         */
        public VipBookViewHolder(@NonNull View itemView, boolean isFooter) {
            super(itemView);
            if (isFooter) return;
            coverView = itemView.findViewById(R.id.iv_book_cover);
            nameView = itemView.findViewById(R.id.tv_book_name);
            priceView = itemView.findViewById(R.id.tv_price);
            saveTagView = itemView.findViewById(R.id.save_tag);
        }
    }
}

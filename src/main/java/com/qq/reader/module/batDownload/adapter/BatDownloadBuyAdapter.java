/*
 * Feeds the batch-download grid. Each cell shows one BatDownloadChapterItem: a title whose colour
 * and background follow the item's selected flag, an optional discount bubble styled by discount
 * type, an optional welfare line, and a statistics binding tagged with the title. The adapter owns
 * its own list. The constructor and setChapterItems copy entries into it, and setChapterItems also
 * calls notifyDataSetChanged so the grid redraws. Cells are recycled through a Holder kept as the
 * view tag.
 */
package com.qq.reader.module.batDownload.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qq.reader.common.utils.ColorDrawableUtils;
import com.qq.reader.module.batDownload.model.BatDownloadChapterItem;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

import java.util.ArrayList;

public class BatDownloadBuyAdapter extends BaseAdapter {

    private Context context;

    /**
     * data must be non-null. Its entries are copied, so later changes to the caller's list do not
     * reach the grid. chapterItems already exists here because field initializers run before the
     * constructor body.
     */
    public BatDownloadBuyAdapter(Context context, ArrayList<BatDownloadChapterItem> data) {
        this.context = context;
        chapterItems.addAll(data);
    }

    /**
     * A null or empty list is ignored and the grid keeps its current items, so this method cannot
     * empty the adapter.
     */
    public void setChapterItems(final ArrayList<BatDownloadChapterItem> chapterItems) {
        if (chapterItems != null && chapterItems.size() > 0) {
            this.chapterItems.clear();
            this.chapterItems.addAll(chapterItems);
            notifyDataSetChanged();
        }
    }

    private ArrayList<BatDownloadChapterItem> chapterItems = new ArrayList<>();

    @Override
    public int getCount() {
        return chapterItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Only the upper bound is checked: a position past the end gives null, while a negative
        // one throws from ArrayList.
        if (position < chapterItems.size()) {
            return chapterItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            // Inflated without a parent; the holder caches the three text views so recycled cells
            // skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.batdownload_chapter_buy_gv_item, null);
            holder = new Holder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_show_title);
            holder.discountView = (TextView) convertView.findViewById(R.id.tv_discount_bubble);
            holder.welfareView = (TextView) convertView.findViewById(R.id.tv_show_welfare);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A null entry returns the cell as it was, so a recycled cell keeps the previous item's
        // content.
        BatDownloadChapterItem chapterItem = chapterItems.get(position);
        if (chapterItem == null) {
            return convertView;
        }
        holder.titleView.setText(chapterItem.getTitle());
        // Both branches set colour and background, so a recycled cell never keeps the other state.
        // Selected gives blue text on the select drawable tinted the same blue; unselected gives
        // gray text on the unselect drawable.
        if (chapterItem.isSelected()) {
            holder.titleView.setTextColor(ReaderApplication.getApplicationImp().getResources()
                    .getColor(com.xx.pay.R.color.common_color_blue500));

            Drawable drawable = ReaderApplication.getApplicationImp().getResources()
                    .getDrawable(R.drawable.batdownload_grid_item_select);
            ColorDrawableUtils.tintDrawables(
                    ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.common_color_blue500),
                    drawable);
            holder.titleView.setBackground(drawable);
        } else {
            holder.titleView.setTextColor(ReaderApplication.getApplicationImp().getResources()
                    .getColor(com.xx.pay.R.color.common_color_gray800));
            holder.titleView.setBackground(ReaderApplication.getApplicationImp().getResources()
                    .getDrawable(R.drawable.batdownload_grid_item_unselect));
        }

        int dicountType = chapterItem.getDiscountType();
        String discountText = chapterItem.getDiscountText();
        // Type 0 hides the bubble, 1 uses the gold style, and any other value uses red with light
        // text. For those other types the bubble is shown only when there is discount text.
        if (dicountType == 0) {
            holder.discountView.setVisibility(View.GONE);
        } else if (dicountType == 1) {
            if (!TextUtils.isEmpty(discountText)) {
                holder.discountView.setVisibility(View.VISIBLE);
                holder.discountView.setText(chapterItem.getDiscountText());
                holder.discountView.setBackground(ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.bat_download_discount_style_gold_bg));
                holder.discountView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.keep_gold700));
            }
        } else {
            if (!TextUtils.isEmpty(discountText)) {
                holder.discountView.setVisibility(View.VISIBLE);
                holder.discountView.setText(chapterItem.getDiscountText());
                holder.discountView.setBackground(ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.bat_download_discount_style_red_bg));
                holder.discountView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(com.xx.pay.R.color.keep_gray0));
            }
        }

        // Reset first because cells are recycled; it is shown again only for a welfare item.
        holder.welfareView.setVisibility(View.GONE);
        if (chapterItem.isWelfare()) {
            holder.welfareView.setText("可解锁福利章节");
            holder.welfareView.setVisibility(View.VISIBLE);
        }

        // The collector reads the current item's title as "did", so the exposure report names the
        // item this cell shows now.
        StatisticsBinder.bind(convertView, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("dt", "text");
                dataSet.put("did", chapterItem.getTitle());
            }
        });

        return convertView;
    }

    private class Holder {
        public TextView titleView;
        public TextView discountView;
        public TextView welfareView;
    }
}

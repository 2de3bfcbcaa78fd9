/*
 * Adapter for a list of PayItem rows in which each holder wraps a newly built LevelItemView. The
 * listener given at construction is handed to every row view, so taps on a level card and taps on
 * a custom amount all reach one caller-supplied ICustomItemClickListener.
 */
package com.xx.pay.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xx.pay.model.LevelAmountInfo;
import com.xx.pay.model.PayItem;

import org.jetbrains.annotations.NotNull;

public class LevelRecycleViewAdapter extends BaseRecycleViewAdapter<PayItem> {
    /**
     * Set once in the constructor and shared by all row views.
     */
    private ICustomItemClickListener customClickListener;

    public LevelRecycleViewAdapter(Context context, ICustomItemClickListener clickListener) {
        super(context);
        this.customClickListener = clickListener;
    }

    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // A new view is built for each holder and viewType is ignored, so every row uses the same
        // view class.
        LevelItemView levelItemView = new LevelItemView(context);
        levelItemView.setCustomClickListener(customClickListener);
        return new BaseViewHolder(levelItemView);
    }

    /**
     * Callbacks a row view raises: one for a tap on the level card itself, and one for a tap on a
     * custom amount, which also carries the LevelAmountInfo that was tapped.
     */
    public interface ICustomItemClickListener {
        /**
         * 等级卡的点击
         * @param view 等级卡本身
         */
        void onItemClick(View view);

        /**
         * 自定义金额点击
         * @param view 点击的item view
         * @param info 点击的金额信息
         */
        void onAmountClick(View view, LevelAmountInfo info);
    }
}

/*
 * Callback pair for BaseRecyclerAdapter: one call per created row view with the parent's width,
 * and one per bind.
 */
package com.qq.reader.view.recyclerview;

import android.view.View;

public interface IBindViewHolder<T> {

    void bindView(BaseRecyclerViewHolder holder, T obj, int position);
    /**
     * 回调创建Item后的View对象
     * @param itemView 创建的ItemView
     */
    void onViewCreated(View itemView, int width);

}

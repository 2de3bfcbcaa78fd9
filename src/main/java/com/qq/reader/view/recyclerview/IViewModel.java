/*
 * Per-view-type strategy for CardRecyclerAdapter: inflate the row view once, then fill it for each
 * bound item.
 */
package com.qq.reader.view.recyclerview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

public interface IViewModel<T> {

    View createView(LayoutInflater inflater);

    public void bindView(Context context, BaseRecyclerViewHolder holder, T obj, int position, Handler handler);

}

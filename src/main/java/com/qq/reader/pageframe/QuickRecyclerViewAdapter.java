package com.qq.reader.pageframe;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.reader.zebra.BaseViewBindItem;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.pageframe.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * Adapter of a page frame: each row is a BaseViewBindItem whose layout is its view type and which
 * binds itself into a CommonViewHolder.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class QuickRecyclerViewAdapter extends BaseQuickAdapter<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>, CommonViewHolder> {
    private final Context mContext;
    private final Fragment mFragment;

    public QuickRecyclerViewAdapter(Context context, Fragment fragment) {
        super((List) null);
        mContext = context;
        mFragment = fragment;
    }

    public QuickRecyclerViewAdapter(Context context, Fragment fragment, List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> data) {
        super(data);
        mContext = context;
        mFragment = fragment;
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getViewType();
    }

    @Override
    protected int getLayoutIdOfType(int viewType) {
        return viewType;
    }

    @Override
    protected CommonViewHolder createBaseViewHolder(View view) {
        CommonViewHolder holder = new CommonViewHolder(view);
        holder.setFragment(mFragment);
        return holder;
    }

    @Override
    protected void convert(CommonViewHolder holder, BaseViewBindItem item) {
        Activity activity = mFragment != null && mFragment.getActivity() != null ? mFragment.getActivity()
                : (mContext instanceof Activity ? (Activity) mContext : null);
        if (activity == null) {
            return;
        }
        try {
            item.bindView(holder, activity);
        } catch (Exception e) {
            Logger.e("QuickRecyclerViewAdapter", "bind " + item.getClass().getName() + ": " + e);
        }
    }

    /**
     * In empty mode the list holds only its empty item (the book comment list with no comments):
     * loading more is off until the mode is left.
     */
    public void setEmptyMode(boolean emptyMode) {
        setEnableLoadMore(!emptyMode);
    }

    /** Removes the row of the item; a list that does not hold it stays as it is. */
    public void removeItem(Object item) {
        int position = mData.indexOf(item);
        if (position >= 0) {
            remove(position);
        }
    }

    /** Rebinds the row at the position. */
    public void refreshItem(int position) {
        if (position >= 0 && position < mData.size()) {
            notifyItemChanged(position);
        }
    }
}

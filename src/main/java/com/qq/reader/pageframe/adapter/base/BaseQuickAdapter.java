/*
 * Keeps the rows in mData and adds one footer row whenever load-more is fully set up, so adapter
 * position mData.size() is the footer. The footer status is 1 after loadMoreComplete or
 * setNewData, 2 while a request is out, 3 after loadMoreFail and 4 after loadMoreEnd. Binding the
 * footer at status 1, with no request out and the footer view allowing it, moves it to 2 and posts
 * onPreLoad then onLoadMoreRequested. The page must answer with loadMoreComplete, loadMoreEnd or
 * loadMoreFail; each clears mLoading and rebinds the footer.
 */
package com.qq.reader.pageframe.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.pageframe.adapter.base.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items with an optional load-more footer: when the footer
 * is bound while loading more is enabled, the RequestLoadMoreListener is asked for the next page.
 * Subclasses create and fill the item view holders.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /**
     * Footer view type. getDefItemViewType must never return this value: getItemViewType decides
     * by position, but onCreateViewHolder and onBindViewHolder decide by type.
     */
    public static final int LOADING_VIEW = 0x00000222;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();

        /** Called right before the next page is requested. */
        default void onPreLoad() {
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    /**
     * Never null, because the constructors and setNewData replace null with an empty list. The
     * constructors keep the caller's list itself, while setNewData keeps a copy.
     */
    protected List<T> mData;
    protected int mLayoutResId;
    /** The list's context, known once the first row is created. */
    protected Context mContext;
    private LoadMoreView mLoadMoreView;
    private boolean mLoadMoreEnable;
    /**
     * Set when a request is posted and cleared by each page answer and by setNewData; while set,
     * no second request is sent.
     */
    private boolean mLoading;
    /** The page has said, by loadMoreComplete, that it may have a next page; a one-page list never does. */
    private boolean mNextLoadEnable;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<>() : data;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /** Binds one item. */
    protected abstract void convert(K holder, T item);

    /** Creates the holder of an item view; the default builds a BaseViewHolder. */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    /**
     * Subclasses map a position to a type, then a type to a layout. The defaults give one type
     * laid out with mLayoutResId.
     */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutIdOfType(int viewType) {
        return mLayoutResId;
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        // Copies the list, so later changes to the caller's list do not reach the adapter. Resets
        // the footer to 1 so its next bind can ask for a page again; mNextLoadEnable is left as it
        // was.
        mData = data == null ? new ArrayList<>() : new ArrayList<>(data);
        mLoading = false;
        if (mLoadMoreView != null) {
            mLoadMoreView.setStatus(1);
        }
        notifyDataSetChanged();
    }

    public void addData(List<? extends T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = mData.size();
        mData.addAll(data);
        // The new rows take positions start to start + size − 1. For example, adding 5 rows to 10
        // gives positions 10 to 14.
        notifyItemRangeInserted(start, data.size());
    }

    public void addData(T item) {
        mData.add(item);
        notifyItemInserted(mData.size() - 1);
    }

    /** Inserts one item at the position (the end when the position is past it). */
    public void addData(int position, T item) {
        // Clamped to 0..size: on a 10-row list, position 12 inserts at 10 and position −3 inserts
        // at 0.
        int index = Math.max(0, Math.min(position, mData.size()));
        mData.add(index, item);
        notifyItemInserted(index);
    }

    /** Inserts the items at the position (the end when the position is past it). */
    public void addData(int position, java.util.Collection<? extends T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int index = Math.max(0, Math.min(position, mData.size()));
        mData.addAll(index, data);
        notifyItemRangeInserted(index, data.size());
    }

    public void remove(int position) {
        // Out-of-range positions are ignored instead of throwing.
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    public void setEnableLoadMore(boolean enable) {
        // Whether a footer shows depends on four things. Only a change in footer presence needs a
        // full refresh.
        boolean had = hasFooter();
        mLoadMoreEnable = enable;
        if (had != hasFooter()) {
            notifyDataSetChanged();
        }
    }

    public boolean isLoadMoreEnable() {
        return mLoadMoreEnable;
    }

    /**
     * The footer asks the listener once the user has scrolled the list down (the footer's setAllowLoadMore) after the
     * page's loadMoreComplete; a footer already in sight is bound again then.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mRequestLoadMoreListener = listener;
        // Registering a listener also turns loading more on.
        mLoadMoreEnable = true;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                    // Re-allows the footer only on a downward scroll, only after a
                    // loadMoreComplete, and only while the footer view refuses loading. The rebind
                    // is posted so the change is notified outside the scroll callback.
                    if (dy > 0 && mNextLoadEnable && mLoadMoreView != null && !mLoadMoreView.canLoadMore()) {
                        mLoadMoreView.setAllowLoadMore(true);
                        view.post(() -> {
                            // Checked again because the footer may be gone by the time the post
                            // runs.
                            if (hasFooter()) {
                                notifyItemChanged(mData.size());
                            }
                        });
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    private void setFooterStatus(int status) {
        // Any answer from the page ends the request that is out.
        mLoading = false;
        if (mLoadMoreView != null) {
            mLoadMoreView.setStatus(status);
            notifyItemChanged(mData.size());
        }
    }

    public void loadMoreComplete() {
        // Records that a next page may exist; the scroll listener needs this before it re-allows
        // the footer.
        mNextLoadEnable = true;
        setFooterStatus(1);
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /**
     * Ends loading more; with gone the footer's end view stays hidden.
     */
    public void loadMoreEnd(boolean gone) {
        if (mLoadMoreView != null) {
            mLoadMoreView.setLoadEndGone(gone);
        }
        setFooterStatus(4);
    }

    public void loadMoreFail() {
        setFooterStatus(3);
    }

    private boolean hasFooter() {
        // The footer needs loading enabled, a footer view, a listener and at least one row. An
        // empty list therefore never shows a footer and never asks for more.
        return mLoadMoreEnable && mLoadMoreView != null && mRequestLoadMoreListener != null && !mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        return mData.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position from mData.size() onward is the footer. With 10 rows and a footer the count
        // is 11, and position 10 gives LOADING_VIEW.
        if (position >= mData.size()) {
            return LOADING_VIEW;
        }
        return getDefItemViewType(position);
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The footer type only comes up when getItemCount included the footer, and that requires a
        // footer view.
        int layout = viewType == LOADING_VIEW ? mLoadMoreView.getLayoutResId() : getLayoutIdOfType(viewType);
        View view = inflater.inflate(layout, parent, false);
        K holder = createBaseViewHolder(view);
        holder.setAdapter(this);
        if (viewType == LOADING_VIEW) {
            view.setOnClickListener(v -> {
                // After a failure, a tap sets the footer to ready and rebinds it, so that bind can
                // send the request again if the footer view allows it.
                if (mLoadMoreView.getStatus() == 3) {
                    mLoadMoreView.setStatus(1);
                    notifyItemChanged(mData.size());
                }
            });
        } else {
            view.setOnClickListener(v -> {
                // The position is read at click time because rows move. NO_POSITION, which holds
                // while an update is pending, is ignored.
                int pos = holder.getBindingAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(this, v, pos);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        if (holder.getItemViewType() == LOADING_VIEW) {
            mLoadMoreView.updateView(holder);
            if (mLoadMoreView.getStatus() == 1 && !mLoading && mRequestLoadMoreListener != null
                    && mLoadMoreView.canLoadMore()) {
                // Set before posting, so rebinds that happen before the post runs do not send a
                // second request.
                mLoading = true;
                mLoadMoreView.setStatus(2);
                mLoadMoreView.updateView(holder);
                // The listener is captured so the posted call uses the one present at bind time.
                RequestLoadMoreListener listener = mRequestLoadMoreListener;
                // Posted, so the page's request, and any notify call it makes, runs after this
                // bind has finished.
                holder.itemView.post(() -> {
                    listener.onPreLoad();
                    listener.onLoadMoreRequested();
                });
            }
            return;
        }
        convert(holder, mData.get(position));
    }
}

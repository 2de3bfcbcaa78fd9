package com.qq.reader.pageframe;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.ixlefen.reader.zebra.BaseViewBindItem;

import org.jetbrains.annotations.NotNull;

/**
 * Items of this type receive onThemeChanged from BasePageFrameFragment after each theme switch.
 */
public abstract class BaseCommonViewBindItem<T> extends BaseViewBindItem<T, CommonViewHolder> {

    /** The holder of the latest bind, for handlers that run after binding. */
    protected WeakReference<CommonViewHolder> viewHolderRef = new WeakReference<>(null);

    /** The item each holder was last bound to. */
    private static final WeakHashMap<CommonViewHolder, BaseCommonViewBindItem<?>> BOUND_ITEMS = new WeakHashMap<>();

    public BaseCommonViewBindItem() {
    }

    public BaseCommonViewBindItem(T data) {
        super(data);
    }

    @Override
    public boolean bindView(@NonNull @NotNull CommonViewHolder holder, @NonNull @NotNull Activity activity) throws Exception {
        viewHolderRef = new WeakReference<>(holder);
        BOUND_ITEMS.put(holder, this);
        return bindItem(holder, (FragmentActivity) activity);
    }

    public abstract boolean bindItem(@NonNull CommonViewHolder holder, @NonNull FragmentActivity activity) throws Exception;

    /** The row's data, as getItemData (the name some rows read it by). */
    public T getBean() {
        return itemData;
    }

    /**
     * The row's index in its list (the adapter's data has no header rows, so it is the holder's
     * adapter position), from the holder of its latest bind; -1 while it is not bound.
     */
    public int getItemPosition() {
        CommonViewHolder holder = viewHolderRef.get();
        return holder == null || BOUND_ITEMS.get(holder) != this ? -1 : holder.getBindingAdapterPosition();
    }

    public boolean isEnabled() {
        return true;
    }

    /** Whether the row has data to show; builders leave out rows that return false. */
    public boolean isValid() {
        return true;
    }

    /**
     * 用于接收主题切换时的回调
     */
    public void onThemeChanged() {

    }
}

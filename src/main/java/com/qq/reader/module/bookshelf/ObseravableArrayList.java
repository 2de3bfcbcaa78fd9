/*
 * An ArrayList that calls one optional listener after changes made through the overridden add,
 * remove, addAll, removeAll, removeRange and clear methods. The boolean-returning methods notify
 * only when the list actually changed. The index-based add and remove, removeRange and clear
 * notify every time they complete. Methods not overridden here, such as retainAll or set, send no
 * notification.
 */
package com.qq.reader.module.bookshelf;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;

public class ObseravableArrayList<E> extends ArrayList<E> {
    public interface OnSizeChangedListener{
        void onSizeChanged();
    }

    /**
     * Only one listener is kept; null means changes go unreported.
     */
    private OnSizeChangedListener onSizeChangedListener;

    @Override
    public boolean add(E e) {
        // The listener runs after the super call, so it already sees the new size.
        boolean ret = super.add(e);
        if(ret && onSizeChangedListener != null){
            onSizeChangedListener.onSizeChanged();
        }
        return ret;
    }

    @Override
    public void add(int index, E element) {
        // An out-of-range index throws inside super.add before the listener is reached.
        super.add(index, element);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged();
        }
    }

    @Override
    public boolean addAll(@NonNull Collection c) {
        boolean ret = super.addAll(c);
        if(ret && onSizeChangedListener != null){
            onSizeChangedListener.onSizeChanged();
        }
        return ret;
    }

    @Override
    public boolean remove(@Nullable Object o) {
        boolean ret = super.remove(o);
        if(ret && onSizeChangedListener != null){
            onSizeChangedListener.onSizeChanged();
        }
        return ret;
    }

    @Override
    public E remove(int index) {
        // Removal by index always shrinks the list when it returns, so no check is made.
        E object = super.remove(index);
        if(onSizeChangedListener != null){
            onSizeChangedListener.onSizeChanged();
        }
        return object;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        // Notifies even when fromIndex equals toIndex and nothing is removed.
        super.removeRange(fromIndex, toIndex);
        if(onSizeChangedListener != null){
            onSizeChangedListener.onSizeChanged();
        }
    }

    @Override
    public void clear() {
        // Notifies even if the list was already empty.
        super.clear();
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged();
        }
    }

    @Override
    public boolean removeAll(@NonNull Collection c) {
        boolean ret = super.removeAll(c);
        if(ret && onSizeChangedListener != null){
            onSizeChangedListener.onSizeChanged();
        }
        return ret;
    }

    @Override
    public boolean addAll(int index, @NonNull Collection c) {
        boolean ret = super.addAll(index, c);
        if(ret && onSizeChangedListener != null){
            onSizeChangedListener.onSizeChanged();
        }
        return ret;
    }

    /**
     * Replaces any earlier listener rather than adding to it.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener listener){
        this.onSizeChangedListener = listener;
    }

    public void clearOnSizeChangedListener(){
        this.onSizeChangedListener = null;
    }
}

package com.qq.reader.common.utils.array;

import java.util.Collection;

/**
 * Walks a collection with its index; the consumer returns true to stop.
 */
public class Iterators {

    public interface Consumer<T> {
        /** @return true to stop the walk */
        boolean accept(T item, int index);
    }

    public static <T> void forEach(Collection<T> items, Consumer<T> consumer) {
        if (items == null || consumer == null) {
            return;
        }
        int i = 0;
        for (T item : items) {
            if (consumer.accept(item, i++)) {
                return;
            }
        }
    }

    public static <T> void forEach(T[] items, Consumer<T> consumer) {
        if (items == null || consumer == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            if (consumer.accept(items[i], i)) {
                return;
            }
        }
    }

    public static <T> void iterate(Collection<T> items, Consumer<T> consumer) {
        forEach(items, consumer);
    }

    /** Like {@link #iterate(Collection, Consumer)}; with onCopy the walk runs over a copy, so the consumer may change items. */
    public static <T> void iterate(Collection<T> items, Consumer<T> consumer, boolean onCopy) {
        if (onCopy && items != null) {
            forEach(new java.util.ArrayList<>(items), consumer);
        } else {
            forEach(items, consumer);
        }
    }
}

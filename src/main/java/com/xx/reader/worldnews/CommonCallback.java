/*
 * Single-method callback that hands back one result of type T, with no separate error path.
 */
package com.xx.reader.worldnews;

public interface CommonCallback<T> {
    void onResult(T result);
}

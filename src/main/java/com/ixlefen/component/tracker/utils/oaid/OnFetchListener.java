/*
 * Callback for an asynchronous OAID fetch, which OaidResultWaitThread invokes on the main thread
 * with the completed result.
 */
package com.ixlefen.component.tracker.utils.oaid;

import androidx.annotation.NonNull;

public interface OnFetchListener {

    /**
     * 获取完成后进行回调
     * @param fetchResult
     */
    void onFetchComplete(@NonNull OaidFetchResult fetchResult);
}

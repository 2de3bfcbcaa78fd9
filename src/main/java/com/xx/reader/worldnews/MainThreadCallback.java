/*
 * Wraps a callback so each list result is posted to the main-thread handler and handed to delegate
 * there.
 */
package com.xx.reader.worldnews;

import java.util.List;

final class MainThreadCallback implements CommonCallback<List> {
    CommonCallback delegate;

    @Override
    public void onResult(final List result) {
        WorldNewsManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onResult(result);
            }
        });
    }
}

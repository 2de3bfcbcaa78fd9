/*
 * Run on the model's handler thread by getValidWorldNewsByBook, it reads the book's entries from
 * the last 48 hours through the DAO and passes the list to any callback.
 */
package com.xx.reader.worldnews;

import java.util.List;

class QueryByBookRunnable implements Runnable {
    String bookCbid;
    WorldNewsDataModel model;
    CommonCallback callback;

    @Override
    public void run() {
        final List worldNewsCloudEntities = model.dao.queryByKey(bookCbid);
        if (worldNewsCloudEntities != null) {
            Logger.info("WorldNewsDataModel", "getValidWorldNewsByBook success, size = " + worldNewsCloudEntities.size());
        }
        if (callback != null)
            callback.onResult(worldNewsCloudEntities);
    }
}

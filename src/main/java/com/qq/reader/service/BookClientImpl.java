/*
 * Serves the book API behind the /app/bookApi route by forwarding each call to existing helpers.
 * Reader tasks are returned as Runnables, and the title, typeface and font size come from Utility
 * and Config.ReadConfig. The class has no fields, so every call stands alone.
 */
package com.qq.reader.service;

import android.content.Context;
import android.graphics.Typeface;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.api.IBookClientApi;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.readertask.protocol.QueryBookIntroTask;
import com.qq.reader.common.readertask.protocol.QueryComicInfoTask;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;

@Route(path = "/app/bookApi")
public class BookClientImpl implements IBookClientApi {

    @Override
    public void init(Context context) {

    }

    @Override
    public Runnable createReadRunnable(String id) {
        // The task is built with null as its first argument plus the given id; the caller decides
        // when and where to run it.
        return new QueryBookIntroTask(null, id);
    }

    @Override
    public String formatBookSize(long size) {
        return UniteCover.getCoverUrl(size);
    }

    @Override
    public Typeface getReadTypeface(Context context) {

        return Utility.getTypeface("88", false);
    }

    @Override
    public Runnable createDownloadRunnable(String bookId) {
        return new QueryComicInfoTask(null,bookId);
    }

    @Override
    public String getBookTitle(String bookId) {
        // Long.valueOf throws NumberFormatException when bookId is null or not a decimal number,
        // so callers must pass a numeric id.
        return Utility.getBookTitle(Long.valueOf(bookId));
    }

    @Override
    public int getReadFontSize(Context context) {
        // The setting is looked up with the application context rather than the context that was
        // passed in.
        return Config.ReadConfig.getReadFontSize(context.getApplicationContext());
    }
}

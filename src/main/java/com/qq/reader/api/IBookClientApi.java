/*
 * ARouter provider giving shared code book features: read and download Runnables built from string
 * parameters, titles, reading typeface, font size and size formatting.
 */
package com.qq.reader.api;

import android.content.Context;
import android.graphics.Typeface;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IBookClientApi extends IProvider {
    Runnable createReadRunnable(String str);

    Runnable createDownloadRunnable(String offlineParams);

    String getBookTitle(String str);

    Typeface getReadTypeface(Context context);

    int getReadFontSize(Context context);

    String formatBookSize(long value);
}

/*
 * Makes the reader's text page views, each built on the activity when one was given and on the
 * plain context otherwise.
 */
package com.qq.reader.module.readpage.readerui;

import android.app.Activity;
import android.content.Context;

/**
 * Makes the page views of the reader's page switcher.
 */
public class ReaderPageViewFactory {

    private final Context context;
    private final Activity activity;

    public ReaderPageViewFactory(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Each call makes a new view; the factory keeps none of them.
     */
    public ReaderTextPageView createPageView() {
        return new ReaderTextPageView(activity != null ? activity : context);
    }
}

package com.qq.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens a book in the older page reader. The intent carries the book in its extras ("filepath",
 * "filename", "fileauthor", "fileencode" for a local file); the reader is named by class name, as
 * the shelf does when it opens a local book.
 */
public class ReaderLauncher {

    public static final String READER_PAGE_ACTIVITY = "com.qq.reader.activity.ReaderPageActivity";

    public static void openIntent(Intent intent, Context context) {
        if (intent == null || context == null) {
            return;
        }
        intent.setClassName(context, READER_PAGE_ACTIVITY);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

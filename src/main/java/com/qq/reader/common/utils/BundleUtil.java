package com.qq.reader.common.utils;

import android.os.Bundle;
import android.os.Parcelable;

import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.qq.reader.common.db.handle.OnlineTagDbHelper;
import com.qq.reader.cservice.onlineread.OnlineTag;

/**
 * Finds the online book a reading intent's extras ask for: the OnlineTag they carry
 * ("com.xx.reader.OnlineTag"), else the stored record of the book id in "filepath", else a new tag
 * of that id. The lookup runs off the main thread; the callback gets the tag and whether it was
 * asked for from a web chapter ("com.xx.reader.OnlineTag.web.chapter"), or the error.
 */
public class BundleUtil {

    public interface BundleCallback {
        void onResult(OnlineTag onlineTag, boolean fromWebChapter);

        void onError(Exception e);
    }

    public static void fetchFromBundle(final Bundle extras, final BundleCallback callback) {
        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
            @Override
            public void run() {
                try {
                    if (extras == null) {
                        throw new IllegalArgumentException("no extras");
                    }
                    OnlineTag tag = null;
                    Parcelable p = extras.getParcelable("com.xx.reader.OnlineTag");
                    if (p instanceof OnlineTag) {
                        tag = (OnlineTag) p;
                    }
                    String bookId = extras.getString("filepath");
                    if (tag == null && bookId != null) {
                        tag = OnlineTagDbHelper.getInstance().getTag(bookId);
                    }
                    if (tag == null) {
                        if (!StringUtils.isValidBookId(bookId)) {
                            throw new IllegalArgumentException("no book id: " + bookId);
                        }
                        tag = new OnlineTag(bookId, "", System.currentTimeMillis());
                    }
                    callback.onResult(tag, extras.getBoolean("com.xx.reader.OnlineTag.web.chapter", false));
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }
}

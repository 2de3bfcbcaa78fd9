/*
 * Handles a push that lists book ids whose cached cover images should be dropped. It reads a
 * comma-separated "bookids" string and queues one background IO task. That task turns each id into
 * its cover URL and deletes the cached image file for it. The surrounding try only covers queuing
 * the task, not the later run of the loop.
 */
package com.qq.reader.common.push.pushAction;

import android.text.TextUtils;

import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.component.logger.Logger;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import org.json.JSONObject;

public class DelBookCoverAction extends MsgAction {

    @Override
    public void handleMessage(JSONObject jSONObject) {
        if (jSONObject == null) {
            return;
        }
        try {

            final String bookids = jSONObject.optString("bookids");
            // An empty or missing "bookids" queues no task at all.
            if (bookids != null && bookids.length() != 0) {
                ReaderTaskHandler.getInstance().addTask(new ReaderIOTask() {
                    @Override
                    public void run() {
                        super.run();
                        long bookId;
                        String coverUrl;
                        // With "12,abc,,0", only 12 is used. "abc" fails the digit check, the
                        // empty entry fails the length check, and 0 is skipped below.
                        for (String str : bookids.split(",")) {
                            // The length check comes first because isDigitsOnly returns true for
                            // an empty string.
                            if (str.length() != 0 && TextUtils.isDigitsOnly(str)) {
                                bookId = Long.parseLong(str);
                            } else {
                                bookId = 0;
                            }
                            if (bookId != 0) {
                                coverUrl = UniteCover.getCoverUrl(bookId);
                                // The cover URL is built from the id so that the cache entry
                                // matching that URL is the one deleted.
                                YWImageLoader.deleteCachedFile(DelBookCoverAction.this.getContext(), coverUrl);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
    }

    /**
     * Passes a null context to MsgAction, so getContext() returns null for instances built through
     * this constructor.
     */
    protected DelBookCoverAction() {
        super(null);
    }
}

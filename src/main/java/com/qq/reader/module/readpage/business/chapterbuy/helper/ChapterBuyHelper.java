package com.qq.reader.module.readpage.business.chapterbuy.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.readertask.protocol.QueryChapterBuyInfoTask;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Asks the server which chapters of an online book the user has bought (the chapter buy info,
 * {@link QueryChapterBuyInfoTask}: code 0 and the bought chapter ids as "cids", comma separated) for the
 * reader's online tag. When the tag's current chapter turns out bought, the tag needs a refresh: the
 * chapter that showed a pay page is read again.
 */
public class ChapterBuyHelper {

    private static final String TAG = "ChapterBuyHelper";

    private final Activity activity;

    private OnlineTag onlineTag;

    private final Set<Integer> boughtChapterIds = new HashSet<>();

    private volatile boolean needRefresh;

    public ChapterBuyHelper(Activity activity) {
        this.activity = activity;
    }

    public void setOnlineTag(OnlineTag onlineTag) {
        this.onlineTag = onlineTag;
    }

    /** Whether the last answer showed the tag's current chapter as bought, so the tag is read again. */
    public boolean needRefresh() {
        return needRefresh;
    }

    public boolean isBought(int chapterId) {
        synchronized (boughtChapterIds) {
            return boughtChapterIds.contains(chapterId);
        }
    }

    /** Fetches the bought chapters of the book; a connection error or a non-zero code changes nothing. */
    public void request(long bookId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final int chapterId = onlineTag != null ? onlineTag.getCurChapterId() : 0;
        QueryChapterBuyInfoTask task = new QueryChapterBuyInfoTask(String.valueOf(bookId), chapterId);
        task.registerNetTaskListener(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String data, long contentLength) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.optInt("code", -1) != 0) {
                        return;
                    }
                    Set<Integer> ids = parseIds(json.optString("cids"));
                    synchronized (boughtChapterIds) {
                        boughtChapterIds.clear();
                        boughtChapterIds.addAll(ids);
                    }
                    needRefresh = chapterId > 0 && ids.contains(chapterId);
                } catch (Exception e) {
                    Logger.e(TAG, "request " + bookId + ": " + e);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                Logger.w(TAG, "request " + bookId + " failed: " + e);
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private static Set<Integer> parseIds(String cids) {
        Set<Integer> ids = new HashSet<>();
        if (TextUtils.isEmpty(cids)) {
            return ids;
        }
        for (String part : cids.split(",")) {
            String s = part.trim();
            if (s.isEmpty()) {
                continue;
            }
            try {
                ids.add(Integer.parseInt(s));
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }
}

package com.qq.reader.module.readpage.business.endpage.data.welfare;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.reader.common.readertask.protocol.QueryChapterBuyInfoTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.readpage.business.endpage.data.log.EndPageLog;
import com.qq.reader.module.readpage.business.endpage.data.log.EndPageLogger;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * After a month-ticket vote or a subscription made from the end of a chapter, asks the server again which
 * chapters of the book the user holds (the chapter buy info: code 0, the held chapter ids as "cids", the
 * server's message as "msg"). When the chapter the user was on is now held, the reader reopens the book:
 * after a subscription of the whole book ({@link WelfareRefreshListener#allSubRefresh}), else after the
 * month-ticket welfare ({@link WelfareRefreshListener#monthTicketRefresh}). A chapter already paid needs no
 * refresh (every chapter up to the current one held counts as a subscription). The listener is called on the main thread.
 */
public class MonthTicketHelper {

    private static final String TAG = "ReadPageLog";

    private final WelfareRefreshListener listener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MonthTicketHelper(WelfareRefreshListener listener) {
        this.listener = listener;
    }

    public void refreshWelfare(final WelfareRefreshInfo info) {
        if (info == null || info.getOnlineTag() == null) {
            EndPageLog.error(TAG, "refreshWelfare: no welfare info or online tag");
            return;
        }
        final OnlineTag tag = info.getOnlineTag();
        final OnlineChapter chapter = info.getChapterTag();
        if (chapter != null && chapter.isPaid()) {
            EndPageLogger.log(TAG, "refreshWelfare: chapter " + chapter.getChapterId() + " already paid");
            return;
        }
        final long chapterId = chapter != null ? chapter.getChapterId() : tag.getCurChapterId();
        QueryChapterBuyInfoTask task = new QueryChapterBuyInfoTask(tag.getId(), (int) chapterId);
        task.registerNetTaskListener(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String data, long contentLength) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.optInt("code", -1) != 0) {
                        EndPageLog.error(TAG, "refreshWelfare: code " + json.optInt("code", -1));
                        return;
                    }
                    Set<Long> held = parseIds(json.optString("cids"));
                    final String msg = json.optString("msg");
                    if (!held.contains(chapterId)) {
                        EndPageLogger.log(TAG, "refreshWelfare: chapter " + chapterId + " still locked");
                        return;
                    }
                    // The book is reopened the way a paid chapter is reloaded: from the tag's source.
                    info.setOpenType(tag.getSourceType());
                    // Every chapter up to this one held: a subscription of the book, not one unlocked chapter.
                    boolean all = chapterId > 1;
                    for (long id = 1; all && id < chapterId; id++) {
                        all = held.contains(id);
                    }
                    final boolean wholeBook = all;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener == null) {
                                return;
                            }
                            if (wholeBook) {
                                listener.allSubRefresh(info);
                            } else {
                                listener.monthTicketRefresh(info);
                            }
                            if (!TextUtils.isEmpty(msg)) {
                                listener.showBackToast(msg);
                            }
                        }
                    });
                } catch (Exception e) {
                    EndPageLog.error(TAG, "refreshWelfare: " + e);
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                EndPageLog.error(TAG, "refreshWelfare: connection error " + e);
            }
        });
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private static Set<Long> parseIds(String cids) {
        Set<Long> ids = new HashSet<>();
        if (TextUtils.isEmpty(cids)) {
            return ids;
        }
        for (String part : cids.split(",")) {
            String s = part.trim();
            if (s.isEmpty()) {
                continue;
            }
            try {
                ids.add(Long.parseLong(s));
            } catch (NumberFormatException ignored) {
            }
        }
        return ids;
    }
}

/*
 * Loads a book detail page as two network requests for different qmk sections of the same URL,
 * stitches the second response onto the first page, and reports the result to the activity handler
 * by message. Both request listeners call the synchronized onNetComplete, whose finished and
 * success checks decide when to notify and when to cache the merged JSON under the plain page URL.
 * With cached data already loaded, success is reported once both requests finish. Without it, the
 * first page is reported as soon as it arrives and again after the second page merges in.
 */
package com.qq.reader.module.bookdetail;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookdetail.task.BookDetailFirstPageNetTaskListener;
import com.qq.reader.module.bookdetail.task.BookDetailPageNetTaskListener;
import com.qq.reader.module.bookdetail.task.BookDetailSecondPageNetTaskListener;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.net.NativeDataProtocolTask;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeLocalDetailPage;
import com.qq.reader.module.bookstore.qnative.storage.task.LoadNativePageDataTask;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.task.ReaderTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONObject;

public class BookDetailPageDataTask extends LoadNativePageDataTask {
    private static final long serialVersionUID = 1L;

    /**
     * Page URL without qmk. Both request URLs are built from it, and it is the key under which
     * merged JSON is cached.
     */
    private String pageUrl;
    private BookDetailPageNetTaskListener firstPageListener;
    private BookDetailPageNetTaskListener secondPageListener;
    /**
     * Set by onLoadSucess and read in onNetComplete, which may run on a different thread from the
     * one that set it.
     */
    private volatile boolean isCacheLoadSuccess;

    public BookDetailPageDataTask(Context context, NativeBasePage page) {
        super(context, page);
        pageUrl = mPage.getUrl();
    }

    /**
     * Appends qmk as a further query parameter. For example, "detail?bid=1" with "2,4,8" gives
     * "detail?bid=1&qmk=2,4,8", and "detail" gives "detail?qmk=2,4,8". A null or empty URL comes
     * back unchanged.
     */
    private String combineQmkURL(String url, String qmk) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                return url += ("&qmk=" + qmk);
            }
            return url += ("?qmk=" + qmk);
        }
        return url;
    }

    /**
     * Wires one protocol task to its listener and the shared page; running or queuing it is left
     * to the caller.
     */
    private static NativeDataProtocolTask createPageTask(String url, NativeBasePage page,
                                                         BookDetailPageNetTaskListener pageNetTaskListener) {
        NativeDataProtocolTask protocolTask = new NativeDataProtocolTask();
        protocolTask.registerNetTaskListener(pageNetTaskListener);
        protocolTask.setPage(page);
        protocolTask.setUrl(url);
        return protocolTask;
    }

    /**
     * The merge and the cache write run later as a ReaderShortTask queued on ReaderTaskHandler,
     * not on the calling thread.
     */
    private static void mergePageJson2Cache(final String url, final String pageFirstJson,
                                            @Nullable final String pageSecondJson) {
        ReaderShortTask task = new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                String json = pageFirstJson;
                // The merge starts from the second page object and copies every top-level key of
                // the first over it, so the first page wins on a clash. For example, {"a":1,"b":2}
                // over {"b":3,"c":4} gives a=1, b=2 and c=4. If either string fails to parse, only
                // the first page's JSON is cached.
                if (!TextUtils.isEmpty(pageSecondJson)) {
                    try {
                        JSONObject firstJsonObj = new JSONObject(pageFirstJson);
                        JSONObject secondJsonObj = new JSONObject(pageSecondJson);
                        Iterator<String> keys = firstJsonObj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            secondJsonObj.put(key, firstJsonObj.opt(key));
                        }
                        json = secondJsonObj.toString();
                    } catch (Exception e) {
                        Logger.w("BookDetailPageDataTask", e.getMessage());
                    }

                }

                ByteArrayInputStream inputStream = null;
                ByteArrayOutputStream byteOut = null;
                try {
                    byteOut = new ByteArrayOutputStream();
                    try {
                        // The JSON is stored as UTF-8 bytes passed to saveCacheData as a stream,
                        // and the finally block closes both streams whether or not saving
                        // succeeds.
                        byteOut.write(json.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    inputStream = new ByteArrayInputStream(byteOut.toByteArray());
                    PageDataLoader.getInstance().saveCacheData(url, inputStream, null);

                } finally {
                    if (inputStream != null)
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    if (byteOut != null)
                        try {
                            byteOut.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }

            }
        };
        ReaderTaskHandler.getInstance().addTask(task, 100);
    }

    /**
     * Synchronized so the two completions, which can come from different threads, see each other's
     * finished flags consistently and only the later one performs the final merge. isFirstPageIng
     * tells which listener is reporting, and firstPage is the page that listener delivered.
     */
    private synchronized void onNetComplete(boolean isFirstPageIng, NativeLocalDetailPage firstPage) {
        // Cached content is already loaded, so wait for both requests: whichever finishes last
        // merges and notifies once.
        if (isCacheLoadSuccess) {
            if (isFirstPageIng) {
                // A failed first page is reported at once in both modes; a failed second page only
                // costs its extra content.
                if (firstPageListener.isSuccess()) {
                    if (secondPageListener.isFinished()) {
                        if (secondPageListener.isSuccess()) {
                            firstPage.addMore(secondPageListener.getPage());
                            mergePageJson2Cache(pageUrl, firstPageListener.getPage().getJsonString(),
                                    secondPageListener.getPage().getJsonString());
                        } else {
                            mergePageJson2Cache(pageUrl, firstPageListener.getPage().getJsonString(), null);
                        }
                        notifyLoadPageDataSuccess(firstPage, false);
                    }
                } else {
                    notifyLoadPageDataFailed(firstPage);
                }
            } else {
                // The second request finished last. It goes on only if the first page has already
                // succeeded; otherwise the first page's own completion has already reported the
                // outcome.
                if (firstPageListener.isFinished() && firstPageListener.isSuccess()) {
                    if (secondPageListener.isSuccess()) {
                        firstPageListener.getPage().addMore(secondPageListener.getPage());
                        mergePageJson2Cache(pageUrl, firstPageListener.getPage().getJsonString(),
                                secondPageListener.getPage().getJsonString());
                    } else {
                        mergePageJson2Cache(pageUrl, firstPageListener.getPage().getJsonString(), null);
                    }
                    notifyLoadPageDataSuccess(firstPageListener.getPage(), false);
                }
            }
        } else {
            // No cache: show the first page as soon as it succeeds, merged with the second page if
            // that has already finished.
            if (isFirstPageIng) {
                if (firstPageListener.isSuccess()) {
                    if (secondPageListener.isFinished()) {
                        if (secondPageListener.isSuccess()) {
                            firstPage.addMore(secondPageListener.getPage());
                            mergePageJson2Cache(pageUrl, firstPageListener.getPage().getJsonString(),
                                    secondPageListener.getPage().getJsonString());
                        } else {
                            mergePageJson2Cache(pageUrl, firstPageListener.getPage().getJsonString(), null);
                        }
                    }
                    // Notified even while the second request is still running; its later
                    // completion merges into the same first-page object and notifies again.
                    notifyLoadPageDataSuccess(firstPage, false);
                } else {
                    notifyLoadPageDataFailed(firstPage);
                }
            } else {
                // A late second page is applied only if it succeeded. If it failed, the first page
                // stays as shown and nothing is cached, because the first completion cached
                // nothing in that case.
                if (firstPageListener.isFinished() && firstPageListener.isSuccess() && secondPageListener.isSuccess()) {
                    firstPageListener.getPage().addMore(secondPageListener.getPage());
                    notifyLoadPageDataSuccess(firstPageListener.getPage(), false);
                    mergePageJson2Cache(pageUrl, firstPageListener.getPage().getJsonString(),
                            secondPageListener.getPage().getJsonString());
                }
            }
        }
    }

    /**
     * Message 500004 carries the failed page; nothing is sent when no activity handler is set.
     */
    protected void notifyLoadPageDataFailed(NativeLocalDetailPage page) {
        if (mActivityHandler != null) {
            Message msg = Message.obtain();
            msg.what = 500004;
            msg.obj = page;
            mActivityHandler.sendMessage(msg);
        }
    }

    protected void notifyLoadPageDataSuccess(NativeLocalDetailPage page, boolean checkOffLine) {
        // The page limit is set even when no handler receives the message. Every call in this
        // class passes checkOffLine as false, so message 500001 is sent.
        page.setPageLimit(1002);
        if (mActivityHandler != null) {
            Message msg = Message.obtain();
            if (checkOffLine)
                msg.what = 500000;
            else
                msg.what = 500001;
            msg.obj = page;
            mActivityHandler.sendMessage(msg);
        }
    }

    @Override
    public void onLoadSucess(Object response) {
        // The flag is raised before the base handling so that later network completions take the
        // wait-for-both path.
        isCacheLoadSuccess = true;
        super.onLoadSucess(response);
    }

    @Override
    protected void tryDownloadPage() {
        ReaderApplication.detailtimeLog.addSplit("tryDownloadPage start");
        // Both requests share the base URL and differ only in their qmk list.
        String secondPageUrl = combineQmkURL(pageUrl, "2,4,8");
        String firstPageUrl = combineQmkURL(pageUrl, "1,3,7,9,10");

        // A copy of the page arguments, so the extra key does not change the original page's
        // Bundle.
        Bundle arguments = new Bundle(mPage.getArguments());
        //执行第二页请求允许创建空对象
        arguments.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
        NativeLocalDetailPage page2 = (NativeLocalDetailPage) PageManager.getInstance().createPage(arguments, mPage.getEventListener());
        // Both listeners are assigned before the first request runs, because its completion calls
        // onNetComplete, which reads both listener fields.
        secondPageListener = new BookDetailSecondPageNetTaskListener(page2) {
            @Override
            public void onLoadComplete(boolean isSuccess, NativeLocalDetailPage page) {
                ReaderApplication.detailtimeLog.addSplit("secondPage onDataComplete");
                onNetComplete(false, page);
            }

        };

        firstPageListener = new BookDetailFirstPageNetTaskListener(((NativeLocalDetailPage) mPage)) {
            @Override
            public void onLoadComplete(boolean isSuccess, NativeLocalDetailPage page) {
                ReaderApplication.detailtimeLog.addSplit("firstPage onDataComplete");
                onNetComplete(true, page);
            }

        };
        ReaderTask firstPageRun = createPageTask(firstPageUrl, mPage, firstPageListener);
        firstPageRun.setPriority(3);
        ReaderApplication.detailtimeLog.addSplit("tryDownloadPage firstPageRun");
        // The first request runs directly on the current thread. The second is queued only after
        // run() returns, at the priority getPriority gives.
        firstPageRun.run();

        ReaderTask secondPageRun = createPageTask(secondPageUrl, mPage, secondPageListener);
        secondPageRun.setPriority(getPriority());
        ReaderTaskHandler.getInstance().addTask(secondPageRun);
    }

    /**
     * Zero is used for this task and for the queued second-page request, while the first-page
     * request gets 3.
     */
    @Override
    public int getPriority() {
        return 0;
    }
}

/*
 * Book share for comics. prepare and tryShareDirectly report analytics events. When info is
 * incomplete, createInfoTask fetches book info through the book client's protocol task and sends
 * the response to parseData; otherwise it downloads the cover directly and returns no task.
 * parseData sets the title from a string template and the intro as text, then downloads the cover.
 */
package com.qq.reader.share.request;

import android.app.Activity;
import android.content.Context;

import com.qq.reader.api.IBookClientApi;
import com.qq.reader.share.OldShareClientConstant;
import com.qq.reader.share.ShareClientRuntime;
import com.qq.reader.share.ShareRequestAction;
import com.xx.reader.R;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.component.task.ordinal.ReaderNetTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareRequestForComicBook extends ShareRequestForBook {

    public ShareRequestForComicBook(Context context) {
        super(context);
    }


    @Override
    public void prepare() {
        super.prepare();
        // Scenes 2, 3 and 4 each report their own event; any other scene reports nothing.
        switch (shareScene) {
            case 2:
                ShareClientRuntime.getRdm().reportEvent(
                        "event_Z310", null, context);
                break;

            case 3:
                ShareClientRuntime.getRdm().reportEvent(
                        "event_Z311", null, context);
                break;

            case 4:
                ShareClientRuntime.getRdm().reportEvent(
                        "event_Z312", null, context);
                break;
        }
    }

    @Override
    public boolean tryShareDirectly(Activity activity) {
        ShareClientRuntime.getRdm().reportEvent(
                "event_Z313", null, activity);
        // Only reports an event and returns true; no share is started here.
        return true;
    }

    @Override
    protected ReaderNetTask createInfoTask(DataLoadListener listener) {
        if(isInfoIncomplete()) {
            // A connection error ends in onDataError, while received data is parsed with this
            // request as the action to fill.
            ReaderJSONNetTaskListener jsListener = new ReaderJSONNetTaskListener() {
                @Override
                public void onConnectionError(ReaderProtocolTask task, Exception e) {
                    listener.onDataError();
                }

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask task,
                                                    String data, long id) {
                    parseData(data, ShareRequestForComicBook.this, listener);
                }
            };
            // The provider's runnable is cast to ReaderProtocolJSONTask so that the JSON listener
            // can be registered on it.
            ReaderProtocolJSONTask mTask = (ReaderProtocolJSONTask) YWRouter.getProvider(IBookClientApi.class).createDownloadRunnable(getBookId());
            mTask.registerNetTaskListener(jsListener);
            return mTask;
        } else {
            downloadCover(listener);
            return null;
        }
    }

    @Override
    protected String buildServerUrl() {
        // A fixed app-version parameter is appended after the book id.
        return OldShareClientConstant.ServerUrl.comicShareUrl + getBookId() + "&appversion=qqreader_2.3.15.0888_android";
    }

    @Override
    protected void fetchBookDetail() {
        // The book client's title for this book id becomes the source name.
        setBookTitle(YWRouter.getProvider(IBookClientApi.class).getBookTitle(getBookId()));
    }

    @Override
    public void parseData(String data, final ShareRequestAction action, final DataLoadListener listener) {
        // A missing data object throws JSONException too, so it is reported as a data error.
        try {
            JSONObject json = new JSONObject(data);
            JSONObject dataJson = json.getJSONObject("data");
            String bookTitle = dataJson.optString("title");
            String pushTitle = dataJson.optString("pushTitle");
            // The template gets the book title first, then the push title; both default to empty
            // when absent.
            action.setTitle(String.format(context.getString(R.string.share_comic_title),
            		bookTitle, pushTitle));
            action.setText(dataJson.optString("intro"));
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onDataError();
            return;
        }
        // Runs after the try block; not reached when onDataError has already been sent.
        downloadCover(listener);
    }

    @Override
    public String buildWeiboText(Activity activity) {
        // Only the source name is filled into the Weibo template.
        return String.format(activity.getString(R.string.weibo_share_comic_text_template)
                , getSourceName());
    }

}

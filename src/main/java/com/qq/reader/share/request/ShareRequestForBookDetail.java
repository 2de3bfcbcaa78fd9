/*
 * Fills a book share from a JSON response. The data object's id becomes the book id, a
 * recommendation sentence around its title becomes the source name, and its intro becomes the
 * action text. After that the cover is downloaded.
 */
package com.qq.reader.share.request;

import android.content.Context;

import com.qq.reader.share.ShareRequestAction;

import org.json.JSONObject;

public class ShareRequestForBookDetail extends ShareRequestForBook {

    public ShareRequestForBookDetail(Context context) {
        super(context);
    }


    @Override
    public void parseData(String data, final ShareRequestAction action, final DataLoadListener listener) {
        try {
            JSONObject json = new JSONObject(data);
            JSONObject dataJson = json.optJSONObject("data");
            String title = "我正在读《" + dataJson.optString("title") + "》，觉得很赞，推荐给你";
            long bookId = dataJson.optLong("id");
            String intro = dataJson.optString("intro");
            setBookId(String.valueOf(bookId));

            setSourceName(title);
            action.setText(intro);

            downloadCover(listener);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onDataError();

        }

    }
}

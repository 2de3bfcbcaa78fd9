/*
 * Asks the server which picture limits apply to comments on one book, and passes the result to an
 * OnImgLimitBack callback. The task acts as its own network listener. The constructor builds the
 * URL, and either connection callback turns the reply or the failure into an ImageLimit.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentPicPermissionTask extends ReaderProtocolJSONTask implements ReaderJSONNetTaskListener {
    /**
     * Each instance built by this constructor has all three parts. Callers can read them without
     * null checks even when nothing was parsed.
     */
    public static class ImageLimit {
        public Condition condition;
        public Book book;
        public Detail detail;

        public ImageLimit() {
            this.condition = new Condition();
            this.book = new Book();
            this.detail = new Detail();
        }

        public static class Condition {
            public long activityLimit;
            public long fansLimit;
            public long permission;
            public long picCountLimit;

            public boolean isEnabled() {
                return true;
            }
        }

        public static class Book {
            public String bookId;
            public int status;
        }

        /** The picture limit of the detail page a reply is written on: status 1 allows pictures. */
        public static class Detail {
            public int status;
        }
    }

    private OnImgLimitBack onImgLimitBack;

    public CommentPicPermissionTask(String bookId, OnImgLimitBack onImgLimitBack) {
        this.onImgLimitBack = onImgLimitBack;
        this.setUrl(OldServerUrl.COMMENT_PIC_PERMISSION_URL + "?bid=" + bookId);
        // Registering the task as its own listener routes the network result into the two
        // callbacks below.
        this.mListener = this;
    }

    /**
     * On a failed connection the callback still receives a default ImageLimit with every limit and
     * status at 0. This is the same value a reply with a non-zero code produces.
     */
    @Override
    public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception exc) {
        if (this.onImgLimitBack != null) {
            this.onImgLimitBack.onLimitLoaded(new ImageLimit());
        }
    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String t, long j) {
        try {
            // Only this constructor can throw here. If the text is not a JSON object, the catch
            // logs it and the callback is not called.
            JSONObject jSONObject = new JSONObject(t);
            int code = jSONObject.optInt("code");
            ImageLimit limit = new ImageLimit();
            // A missing "limit" object leaves data, and therefore book, condition and detail,
            // null. The matching copies below are then skipped.
            JSONObject data = jSONObject.optJSONObject("limit");
            JSONObject book = data != null ? data.optJSONObject("book") : null;
            JSONObject condition = data != null ? data.optJSONObject("condition") : null;
            JSONObject detail = data != null ? data.optJSONObject("detail") : null;
            // Example: {"code":0,"limit":{"condition":{"picCountLimit":3},"book":{}}} gives
            // picCountLimit 3 and the other limits 0. bookId becomes "" and both statuses 0.
            // {"code":1} leaves everything at defaults.
            if (code == 0) {
                limit.condition = new ImageLimit.Condition();
                if (condition != null) {
                    // These long fields are filled through optInt, so values stay in int range and
                    // missing keys give 0.
                    limit.condition.fansLimit = condition.optInt("fansLimit");
                    limit.condition.activityLimit = condition.optInt("activityLimit");
                    limit.condition.permission = condition.optInt("permission");
                    limit.condition.picCountLimit = condition.optInt("picCountLimit");
                }
                limit.book = new ImageLimit.Book();
                if (book != null) {
                    limit.book.bookId = book.optString("bid");
                    limit.book.status = book.optInt("status");
                }
                limit.detail = new ImageLimit.Detail();
                if (detail != null) {
                    limit.detail.status = detail.optInt("status");
                }
            }
            if (this.onImgLimitBack != null) {
                this.onImgLimitBack.onLimitLoaded(limit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface OnImgLimitBack {
        void onLimitLoaded(ImageLimit limit);
    }
}

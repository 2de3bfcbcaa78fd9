/*
 * Builds small JSON strings used as parameters for statistics reports about books, chapters,
 * posts, replies, reviews and messages. Each method fills a new org.json JSONObject and returns
 * its string form. A JSONException is printed, and the fields put so far are still returned. A
 * null string value leaves its key out instead of failing. Flags are sent as the strings "1" and
 * "0", while counts and chapter ids stay numbers.
 */
package com.qq.reader.common.stat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUtils {
    public static String buildChapterEndJson(String bookId, long chapterId) {
        JSONObject json = new JSONObject();
        try {
            json.put("bid", bookId);
            json.put("ccid", chapterId);
            // Always the number 1, which marks a chapter-end event; for example, bookId "b1" and
            // chapterId 12 yield bid "b1", ccid 12 and ischapteredend 1.
            json.put("ischapteredend", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Nullable
    public static String buildRespondJson(@NotNull String bookId, @NotNull String postId, @NotNull String respondId) {
        JSONObject json = new JSONObject();
        try {
            json.put("bid", bookId);
            json.put("post_id", postId);
            json.put("respond_id", respondId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Nullable
    public static String buildRespondStatJson(@NotNull String bookId, @NotNull String postId, @NotNull String postType, @NotNull String respondId, int respondNumber, int respondLikedNumber) {
        JSONObject json = new JSONObject();
        try {
            json.put("bid", bookId);
            json.put("post_type", postType);
            json.put("respond_id", respondId);
            json.put("post_id", postId);
            // Counts are stored as JSON numbers, not strings.
            json.put("respond_number", respondNumber);
            json.put("respond_liked_number", respondLikedNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildMessageJson(String categoryItemId, String msgId) {
        JSONObject json = new JSONObject();
        try {
            // The id is sent under the "bid" key, the same key the book builders use.
            json.put("bid", categoryItemId);
            json.put("msg_id", msgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The stat payload of a book page: {"bid": bookId}.
     */
    public static String toStatParam(String bookId) {
        return buildBidJson(bookId);
    }

    /**
     * The stat payload of a comment's book: {"cbid": cbid}.
     */
    public static String buildCbidParam(String cbid) {
        JSONObject json = new JSONObject();
        try {
            json.put("cbid", cbid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildBidJson(String categoryItemId) {
        JSONObject json = new JSONObject();
        try {
            json.put("bid", categoryItemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Same as buildChapterEndJson, without the chapter-end flag.
     */
    public static String buildChapterJson(String bookId, long chapterId) {
        JSONObject json = new JSONObject();
        try {
            json.put("bid", bookId);
            json.put("ccid", chapterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildReviewJson(String bookId, String reviewId) {
        JSONObject json = new JSONObject();
        try {
            json.put("bid", bookId);
            json.put("review_id", reviewId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String buildPostJson(String bookId, boolean isPic, boolean isEssence, String postId, String postType) {
        JSONObject json = new JSONObject();
        try {
            json.put("bid", bookId);
            // Example: isPic true and isEssence false give is_pic "1" and is_essence "0" as
            // strings, not booleans.
            json.put("is_pic", isPic ? "1" : "0");
            json.put("is_essence", isEssence ? "1" : "0");
            json.put("post_id", postId);
            json.put("post_type", postType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Same flag encoding as buildPostJson, without the post id and post type.
     */
    public static String buildReviewStatParams(String bookId, boolean isPic, boolean isEssence) {
        JSONObject json = new JSONObject();
        try {
            json.put("bid", bookId);
            json.put("is_pic", isPic ? "1" : "0");
            json.put("is_essence", isEssence ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

}

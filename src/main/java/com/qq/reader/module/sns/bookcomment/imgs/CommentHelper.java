/*
 * Static helpers that edit a comment's JSON payload. They store picked local images as a Gson
 * string under a given key, add or strip the topic index array, and rewrite the stored images into
 * an imgurls array. deleteUploadedImages and deleteRemoteImages queue a DeleteTxCommentImageTask
 * for images a post task has already uploaded. Several helpers change the passed JSONObject in
 * place and catch and print their exceptions instead of throwing.
 */
package com.qq.reader.module.sns.bookcomment.imgs;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.common.readertask.protocol.PostTopicTask;
import com.qq.reader.module.sns.bookcomment.imgs.upload.DeleteTxCommentImageTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentHelper {


    public static void checkArgs(JSONObject commentData, String cardId, long rootId, long parentId) {
        if (null != commentData && TextUtils.isEmpty(cardId)) {

        }
    }


    /**
     * The private constructor means the class is only used through its static methods.
     */
    private CommentHelper() {

    }

    /**
     * The list is stored as one JSON string, not as a nested array. A null or empty list leaves
     * commentData unchanged, and any failure, including a null commentData, is caught and printed.
     */
    public static void putLocalImages(String key, JSONObject commentData, ArrayList<ImageItem> images) {
        try {
            if (images != null && images.size() > 0) {
                Gson gson = new Gson();
                String json = gson.toJson(images, new TypeToken<ArrayList<ImageItem>>() {
                }.getType());
                commentData.put(key, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putTopicIndexes(JSONObject commentData, JSONArray indexes) {
        if (commentData == null) {
            return;
        }
        // A null or empty array adds no key, so a payload without topics carries no empty
        // topic_comment_indexs entry.
        if (!isEmptyArray(indexes)) {
            try {
                commentData.put("topic_comment_indexs", indexes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isEmptyArray(JSONArray indexes) {
        return indexes == null || indexes.length() == 0;
    }

    public static void deleteUploadedImages(PostTopicTask task) {
        try {
            // Nothing is queued when the task reports no uploaded URLs.
            List<String> uploadUrlList = task.getUploadUrlList();
            if (uploadUrlList == null || uploadUrlList.isEmpty()) {
                return;
            }
            deleteRemoteImages(uploadUrlList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteRemoteImages(List<String> uploadUrlList) {
        ReaderTaskHandler.getInstance().addTask(new DeleteTxCommentImageTask(uploadUrlList));
    }

    /**
     * The key is removed from data itself, so the caller's object changes as well as the returned
     * string.
     */
    public static String removeKeyAsString(String key, JSONObject data) {
        data.remove(key);
        return data.toString();
    }

    public static void removeTopicIndexes(JSONObject data) {
        if (data == null) {
            return;
        }
        data.remove("topic_comment_indexs");
    }

    /**
     * Reads back the string written by putLocalImages; any parse failure ends in a new empty list.
     * A successful result comes from Arrays.asList, so it is fixed-size and cannot grow.
     */
    public static List<ImageItem> getLocalImages(String key, JSONObject data) {
        if (data != null) {
            try {
                String value = data.optString(key);
                Gson gson = new Gson();
                List<ImageItem> jsonObject = Arrays.asList(gson.fromJson(value, ImageItem[].class));
                return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Rewrites the payload for posting. A payload holding two stored local images loses its
     * comment_imgs_local key and gains an imgurls array of two objects, each with height, width,
     * url taken from the image path, and status 2. With no stored images an empty imgurls array is
     * still added, and input that is not valid JSON is returned unchanged.
     */
    public static String buildImgUrlsJson(String data) {
        try {
            JSONObject jsStr = new JSONObject(data);
            List<ImageItem> images = getLocalImages("comment_imgs_local", jsStr);
            // Only the in-place removal matters here; the returned string is not used.
            removeKeyAsString("comment_imgs_local", jsStr);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < images.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                ImageItem imageItem = images.get(i);
                // putOpt skips null values, so an image with a null path gets no url key.
                jsonObject.putOpt("height", imageItem.height);
                jsonObject.putOpt("width", imageItem.width);
                jsonObject.putOpt("url", imageItem.path);
                jsonObject.putOpt("status", 2);
                jsonArray.put(jsonObject);
            }
            jsStr.putOpt("imgurls", jsonArray);
            return jsStr.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }

}

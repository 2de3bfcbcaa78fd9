/*
 * Handles video links. The "list" action, matched ignoring case, requests recommendations for a
 * video id over the network. When the response code is "0", it opens the video play list at the
 * first recommended entry. "commentDetail" is dispatched to jumpToCommentDetail. parserURL returns
 * true for both actions as soon as they are dispatched, even though the list screen only opens
 * later from the task callback, and returns false for anything else.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.bookstore.qnative.item.FeedVideoItem;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderNetTask;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class URLServerOfVideo extends URLServer {

    private final String listType = "list";
    private final String commentType = "commentDetail";

    public URLServerOfVideo(Activity activity, String from, String from2) {
        super(activity, from, from2);
    }

    private void jumpToCommentDetail() {
        if (getParameterMap() == null) return;
        String bookId = getParameterMap().get("bid");
        String vid = getParameterMap().get("videoId");
        String commentId = getParameterMap().get("cid");
        String ctype = getParameterMap().get("ctype");
        String rid = getParameterMap().get("rid");
        String pos = getParameterMap().get("index");
    }


    /**
     * Without a vid parameter the built-in default id is used. tabIndex stays empty unless its key
     * is present.
     */
    private void jumpToVideoList() {
        Map<String, String> params = getParameterMap();
        String vid = "427";
        String tabIndex = "";
        // A "vid" key mapped to null keeps the default id. A "tabIndex" key mapped to null sets
        // tabIndex to null, which the later TextUtils.isEmpty check treats like an empty value.
        if (params != null) {
            if (params.get("vid") != null) {
                vid = params.get("vid");
            }
            if (getParameterMap().containsKey("tabIndex")) {
                tabIndex = getParameterMap().get("tabIndex");
            }
        }

        fetchVideoData(vid, tabIndex);
    }

    /**
     * Queues a JSON protocol task on the shared ReaderTaskHandler, and the response arrives
     * asynchronously in the listener. The video id is appended to VIDEO_RECOMMEND_URL as given.
     */
    private void fetchVideoData(final String videoId, final String tabIndex) {
        ReaderNetTask task = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {


                try {
                    // The body is parsed here only to check that "code" is "0". A missing code
                    // gives "" and skips the jump. Any exception, including one raised while
                    // opening the play list, is printed and dropped.
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optString("code").equals("0")) {
                        jumpToRecommendVideos(s, videoId, tabIndex);

                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }


            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {

            }
        });

        task.setUrl(OldServerUrl.VIDEO_RECOMMEND_URL + "videoId=" + videoId);
        ReaderTaskHandler.getInstance().addTask(task);


    }

    /**
     * Returns quietly when "data" or "rec_list" is missing or empty. The first entry is parsed into a
     * FeedVideoItem, and its string form is handed to the play list, starting at position 0. JSON
     * errors are printed and swallowed.
     */
    private void jumpToRecommendVideos(String recommendVideos, String sourceVideoId, String tabIndex) {

        try {
            JSONObject jsonObject = new JSONObject(recommendVideos);

            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) return;
            JSONArray jsonArray = data.optJSONArray("rec_list");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    FeedVideoItem item = new FeedVideoItem();
                    item.parseData(jsonArray.getJSONObject(i));

                    // An empty or null tabIndex opens tab "1". Any other value is passed through
                    // as the tab.
                    if (TextUtils.isEmpty(tabIndex)) {
                        JumpActivityUtil.goVideoPlayList(getBindActivity(), "1", item.toString(), 0, "", sourceVideoId);
                    } else {
                        JumpActivityUtil.goVideoPlayList(getBindActivity(), tabIndex, item.toString(), 0, "", sourceVideoId);
                    }
                    // One play screen opens, at the first entry.
                    break;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void initValidActions(List<String> list) {
        list.add(listType);
        list.add(commentType);
    }

    @Override
    public boolean parserURL() throws Exception {
        String action = getServerAction();
        if (listType.equalsIgnoreCase(action)) {
            jumpToVideoList();
            return true;
        } else if (commentType.equals(action)) {
            jumpToCommentDetail();
            return true;
        }
        return false;
    }
}

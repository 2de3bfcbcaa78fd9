/*
 * Fetches the bookshelf recommend list from the server and keeps the parsed ads in memory.
 * requestRecommendList queues a GetRecommendTask whose RecommendListTaskListener calls
 * parseRecommendList on this single instance when data arrives, then reports success or failure to
 * the caller's callback. Parsing flattens the ads of every data entry into one list. The alt flag
 * picks which of two maps gets the list and which user config slot gets the raw response.
 */
package com.qq.reader.cservice.adv;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.readertask.protocol.GetRecommendTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.xx.reader.ReaderApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架推荐位管理
 */
public class BookShelfRecommendAdvertisementHandle {

    /**
     * Normal list, held under the single key "recommendlist"; each successful non-alt parse
     * replaces it whole.
     */
    private Map<String, List<Advertisement>> mRecommendListMap = new HashMap<>();

    /**
     * Same as the map above, but filled when the request was made with alt set.
     */
    private Map<String, List<Advertisement>> mRecommendListMapalt = new HashMap<>();


    /**
     * Returns false for a null or empty string, a non-zero code, or JSON that fails to parse;
     * getInt throws when "code" is absent, which also ends in false. Code 0 with no data array
     * still succeeds and stores an empty list.
     */
    final synchronized boolean parseRecommendList(String responseString, boolean alt) {
        if (responseString == null || responseString.length() == 0) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            int code = jsonObject.getInt("code");
            if (code != 0) {
                return false;
            }
            JSONArray dataArray = jsonObject.optJSONArray("data");
            List<Advertisement> advertisementList = new ArrayList<>();

            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject tempObj = (JSONObject) dataArray.get(i);
                    JSONArray advsArray = tempObj.optJSONArray("ads");
                    if (advsArray != null) {
                        for (int j = 0; j < advsArray.length(); j++) {
                            JSONObject itemObj = (JSONObject) advsArray.get(j);
                            Advertisement advertisement = parseAdvertisement(itemObj);
                            // Items that fail to parse come back null and are left out, so the
                            // list can be shorter than the ads array.
                            if (advertisement != null) {
                                advertisementList.add(advertisement);
                            }
                        }
                    }
                }
            }

            // The list is stored only after the whole response parsed, so a failed parse keeps
            // both the earlier list and the earlier saved JSON.
            if (alt) {
                mRecommendListMapalt.put("recommendlist", advertisementList);
                Config.UserConfig
                    .setRecommendListAltJson(ReaderApplication.getApplicationImp(),
                        responseString);

            } else {
                mRecommendListMap.put("recommendlist", advertisementList);
                Config.UserConfig
                    .setRecommendListJson(ReaderApplication.getApplicationImp(),
                        responseString);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    private synchronized Advertisement parseAdvertisement(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            String tagName = jsonObject.optString("tagname");
            // optString gives an empty string for a missing id, and Long.valueOf then throws
            // NumberFormatException, which the catch below turns into null. For example, id "123"
            // becomes 123.
            long id = Long.valueOf(jsonObject.optString("id"));
            String title = jsonObject.optString("title");
            String qurl = jsonObject.optString("qurl");
            JSONObject statParams = jsonObject.optJSONObject("statParams");
            String cl = "";
            String alg_info = "";
            String origin = "";
            if (statParams != null) {
                alg_info = statParams.optString("alg_info");
            }
            if (statParams != null) {
                origin = statParams.optString("origin");
            }
            cl = jsonObject.optString("cl");
            Advertisement advertisement = new Advertisement(id, cl);
            advertisement.setTitle(title);
            advertisement.setTagName(tagName);
            advertisement.setAlgInfo(alg_info);
            advertisement.setJumpUrl(qurl);
            if (statParams != null) {
                advertisement.setStatParams(statParams.toString());
            }
            advertisement.setOrigin(origin);
            return advertisement;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private BookShelfRecommendAdvertisementHandle() {

    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily, and
     * the JVM's class initialisation lock makes it a single instance across threads.
     */
    public static BookShelfRecommendAdvertisementHandle getInstance() {
        return BookShelfRecommendAdvertisementHolder.instance;
    }

    /** Asks the server for the recommend list; alt fills the alternative list instead. */
    public void requestRecommendList(int bookNum, boolean alt, GetRecommendListFormServerCallback callback) {
        // The listener carries alt and the callback, so the response lands in the right map and is
        // reported back to this caller.
        RecommendListTaskListener listener = new RecommendListTaskListener();
        listener.alt = alt;
        listener.handle = this;
        listener.callback = callback;
        ReaderTaskHandler.getInstance().addTask(new GetRecommendTask(listener, this, bookNum, false));
    }

    private static class BookShelfRecommendAdvertisementHolder {
        private final static BookShelfRecommendAdvertisementHandle instance = new BookShelfRecommendAdvertisementHandle();
    }

    public interface GetRecommendListFormServerCallback {

        void onSuccess();

        void onFail();

    }
}

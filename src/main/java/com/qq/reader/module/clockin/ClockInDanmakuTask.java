/*
 * Requests one page of a chapter's clock-in list and turns the JSON reply into ClockInDanmaku
 * items for an IDanmakuRequestListener. The task registers itself as its own network listener, so
 * the response and any connection error arrive in the callbacks below. On success, each item is
 * filled from its user object and about one in five is marked for highlighting. Each item's avatar
 * load is started before the list is handed over with the next cursor and the hasNext flag.
 */
package com.qq.reader.module.clockin;

import android.graphics.Bitmap;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockInDanmakuTask extends ReaderProtocolJSONTask implements ReaderJSONNetTaskListener {
    private IDanmakuRequestListener<ClockInDanmaku> mDanmakuRequestListener;
    private Bitmap defAvatar;

    public ClockInDanmakuTask(long bookId, long qdChapterId, IDanmakuRequestListener<ClockInDanmaku> mDanmakuRequestListener, Bitmap defAvatar) {
        this.defAvatar = defAvatar;
        mUrl = OldServerUrl.BASE_URL + "chapter/clockInList?bid=" + bookId + "&uuid=" + qdChapterId;
        registerNetTaskListener(this);
        this.mDanmakuRequestListener = mDanmakuRequestListener;
    }

    public ClockInDanmakuTask(long bookId, long qdChapterId, String cursor, IDanmakuRequestListener<ClockInDanmaku> mDanmakuRequestListener, Bitmap defAvatar) {
        this.defAvatar = defAvatar;
        // Same as the first constructor, with the cursor added as a query parameter.
        mUrl = OldServerUrl.BASE_URL + "chapter/clockInList?bid=" + bookId + "&uuid=" + qdChapterId + "&cursor=" + cursor;
        registerNetTaskListener(this);
        this.mDanmakuRequestListener = mDanmakuRequestListener;
    }

    // Picks one random position out of every block of five
    private int[] getSelectList(int clockInListLength) {
        int[] selectList = new int[clockInListLength];
        for (int i = 0; i < clockInListLength; i++) {
            // Block i yields an index in 5i..5i+4; for example, a length of 2 could give [3, 7].
            selectList[i] = i * 5 + (int) (Math.random() * 5);
        }
        return selectList;
    }

    @Override
    public void onConnectionError(ReaderProtocolTask task, Exception exp) {
        mDanmakuRequestListener.onFailed(-1, "network error");
    }

    @Override
    public void onConnectionRecieveData(ReaderProtocolTask task, String response, long rspTimeStamp) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing code defaults to -1 and is treated as a failure.
            int code = json.optInt("code", -1);
            if (code != 0) {
                String msg = json.optString("message");
                mDanmakuRequestListener.onFailed(code, msg);
            } else {
                int hasNextInt = json.optInt("hasNext");
                // Any nonzero hasNext counts as true.
                Boolean hasNext = hasNextInt != 0;
                String cursor = json.optString("cursor");
                JSONArray array = json.optJSONArray("clockInList");
                if (array != null && array.length() > 0) {
                    List<ClockInDanmaku> dmList = new ArrayList<>();
                    // Only full blocks of five get a pick: 12 entries give 2 blocks, so entries 10
                    // and 11 are never highlighted.
                    int clockInActCount = array.length() / 5;
                    int[] selectList = getSelectList(clockInActCount);
                    int selectCount = 0;

                    for (int i = 0; i < array.length(); i++) {
                        ClockInDanmaku dm = new ClockInDanmaku(defAvatar);
                        JSONObject obj = array.optJSONObject(i);
                        JSONObject user = obj.optJSONObject("user");
                        if (user != null) {
                            dm.setNickname(user.optString("nickname"));
                            dm.setUid(user.optString("uid"));
                            dm.setCenterAuthorId(user.optString("centerAuthorId"));
                            dm.setAuthor(user.optInt("isauthor") == 1);
                            dm.setIcon(user.optString("icon"));
                            JSONArray medals = user.optJSONArray("medals");
                            if (medals != null && medals.length() > 0) {
                                JSONObject medal = medals.optJSONObject(0);
                                if (medal != null) {
                                    dm.setMedalName(medal.optString("name"));
                                }
                            }
                            // Picks are matched in order against the loop index and applied only
                            // to entries with a user object. selectCount advances only on a match.
                            if (selectList.length > 0 && selectCount < clockInActCount && i == selectList[selectCount]) {
                                dm.setSelectedTag(1);
                                selectCount++;
                            }
                        }
                        dm.setIndex(obj.optInt("index"));
                        dm.setText(obj.optString("content"));
                        // Starts the avatar load and caches the default bitmap before the item
                        // reaches the listener.
                        dm.loadAvatar();
                        dmList.add(dm);
                    }
                    mDanmakuRequestListener.onDataLoaded(dmList, cursor, hasNext);
                } else {
                    // An empty or missing list is reported as a failure, not as an empty page.
                    mDanmakuRequestListener.onFailed(-1, "Danmaku JSONList is nil");
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is reported through the same onFailed path with code -1.
            mDanmakuRequestListener.onFailed(-1, "JSON ERROR");
        }
    }
}

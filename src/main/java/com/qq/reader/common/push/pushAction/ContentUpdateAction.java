/*
 * Runs when a content-update push of notify or silent type arrives with a payload. It walks the
 * "clear" and "del" arrays and collects every book id into one set. For each book that has a
 * cached OnlineTag, it moves the tag's last time forward to the pushed time when the pushed time
 * is newer. If at least one id was collected, it sends a local broadcast carrying the id set so
 * that listeners in the same process can correct their chapters.
 */
package com.qq.reader.common.push.pushAction;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qq.reader.common.push.PushHandle;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.xx.reader.common.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentUpdateAction extends MsgAction {
    public ContentUpdateAction(Context context) {
        super(context);
    }

    @Override
    public void handleMessage(JSONObject jSONObject) {
        if ((PushHandle.MSG_TYPE_NOTIFY.equals(this.msgType) || PushHandle.MSG_TYPE_SILENT.equals(this.msgType)) && jSONObject != null) {
            new HashMap();

            try {
                // The ids from both arrays go into one HashSet, so a book listed in "clear" and in
                // "del" appears once in the broadcast.
                HashSet bidSet = new HashSet();
                JSONArray bookArray = jSONObject.optJSONArray("clear");
                if (bookArray != null) {
                    int length = bookArray.length();
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            // getJSONObject throws if an element is not an object. The catch below
                            // then ends the whole handler, so later items and the broadcast are
                            // skipped.
                            JSONObject item = bookArray.getJSONObject(i);
                            String bid = item.optString("bid");
                            bidSet.add(bid);
                            // A missing "lasttime" reads as 0, and 0 never passes the newer-than
                            // check below.
                            long lastTime = item.optLong("lasttime", 0);
                            item.optLong("lastcid", 0);
                            OnlineTag onlineTag = OnlineTagHandle.getInstance().getOnlineTag(bid);
                            if (onlineTag != null) {
                                // The last time only moves forward. With a tag at 100, a pushed
                                // 150 sets it to 150, while a pushed 90 leaves it at 100.
                                if (onlineTag.getLastTime() < lastTime) {
                                    onlineTag.setLastTime(lastTime);
                                }
                            }
                        }
                    }
                }
                // The same bookArray variable is reused for the "del" list. Its ids are added to
                // the set even when no cached tag exists for them.
                bookArray = jSONObject.optJSONArray("del");
                if (bookArray != null) {
                    int length2 = bookArray.length();
                    if (length2 > 0) {
                        for (int i2 = 0; i2 < length2; i2++) {
                            JSONObject delItem = bookArray.getJSONObject(i2);
                            String delBid = delItem.optString("bid");
                            bidSet.add(delBid);
                            long delLastTime = delItem.optLong("lasttime", 0);
                            delItem.optLong("lastcid", 0);
                            OnlineTagHandle onlineTagHandle = OnlineTagHandle.getInstance();
                            OnlineTag delTag = onlineTagHandle.getOnlineTag(delBid);
                            JSONArray cidArray = delItem.optJSONArray("cids");
                            if (delTag != null) {
                                // Deleted items get the same forward-only update of the last time
                                // as cleared items.
                                if (delTag.getLastTime() < delLastTime) {
                                    delTag.setLastTime(delLastTime);
                                    List arrayList = new ArrayList();
                                    if (cidArray != null) {
                                        int length3 = cidArray.length();
                                        if (length3 > 0) {
                                            for (int i3 = 0; i3 < length3; i3++) {
                                                arrayList.add(cidArray.getString(i3));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // No broadcast is sent when both arrays are absent or empty.
                if (bidSet.size() > 0) {
                    Logger.w("ChapterSync", "contentupdate bids : " + bidSet.toString());
                    Intent intent = new Intent();
                    intent.setAction(Constant.correctChapterPushAction);
                    // The HashSet is passed as a Serializable extra under "bidset".
                    intent.putExtra("bidset", bidSet);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Holds one page of message models and keeps them ordered newest first with a shared time
 * comparator. Models come either from disk through addDiskMessages or from a server JSON reply
 * through loadMessagesFromJson. The JSON path only parses while the list is still empty, so disk
 * messages added first stop a later JSON parse. For a non-null reply it also records the message
 * type, and for types 1 to 3 it stores the newest message time in the user config under the
 * logged-in user's login API.
 */
package com.qq.reader.module.qmessage.page;

import com.qq.reader.appconfig.Config;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.qmessage.data.MessageCardBuilder;
import com.qq.reader.module.qmessage.data.model.MessageBaseModel;
import com.xx.reader.ReaderApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagePage {

    /**
     * Orders models newest first: it returns 1 when the second argument's time is larger, so
     * larger times sort earlier. Example: models with times 5 and 9 compare as 1, which places 9
     * before 5. If either model is null it returns 0 and treats the pair as equal.
     */
    public static final Comparator<MessageBaseModel> timeComparator = (messageBaseModel, t1) -> {
        if (messageBaseModel != null && t1 != null) {
            long time1 = t1.getTime();
            long time2 = messageBaseModel.getTime();
            if (time1 == time2) {
                return 0;
            } else if (time1 > time2) {
                return 1;
            } else {
                return -1;
            }
        } else {
            return 0;
        }
    };

    /**
     * Creates an empty list if the field is null, then returns the live list itself, so changes
     * made by callers affect this page.
     */
    public List<MessageBaseModel> getMessages() {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        return messages;
    }

    public long getEarliestTime() {
        return earliestTime;
    }

    public long getLatestTime() {
        return latestTime;
    }

    /**
     * Shared by both loaders, which add to it in place and re-sort it.
     */
    private List<MessageBaseModel> messages = new ArrayList<>();
    private long latestTime = 0L;
    private long earliestTime = 0L;
    private boolean loaded = false;

    /**
     * Appends the given models and re-sorts the whole list newest first, then logs every message
     * in the list, not only the new ones. A null argument changes nothing. An exception while
     * adding, sorting or logging is logged and swallowed.
     */
    public void addDiskMessages(List<MessageBaseModel> messageBaseModels) {
        if (messageBaseModels == null) {
            return;
        }

        try {
            messages.addAll(messageBaseModels);
            Collections.sort(messages, timeComparator);
            Iterator<MessageBaseModel> iterator = messages.iterator();
            Logger.i("MessagePage", "disk message size is " + messages.size(), true);
            while (iterator.hasNext()) {
                MessageBaseModel model = iterator.next();
                Logger.i("MessagePage Disk", "mid=" + model.getMid() + "&subtype="
                        + model.getSubType() + "&time=" + model.getTime() + "&titleName=" + model.getTitleName() + "\n");
            }
        } catch (Exception e) {
            Logger.e("MessagePage", e.getMessage(), true);
        }
    }

    /**
     * Parses the reply only when the list is empty and the reply is non-empty; otherwise the
     * current list is kept. A null reply does nothing at all.
     */
    public void loadMessagesFromJson(int old, String response) {
        if (response != null) {
            if ((messages == null || messages.size() == 0) && response.length() > 0) {
                MessageBaseModel model;
                long mid = 0;
                long time = 0;
                int subType = 0;
                long count = 0L;
                try {
                    JSONObject json = new JSONObject(response);
                    StringBuilder sb = new StringBuilder();
                    JSONArray arr = json.getJSONArray("messages");
                    if (arr != null) {
                        // Walks the array from its last entry to its first; the final order still
                        // comes from the sort below.
                        for (int i = arr.length() - 1; i >= 0; --i) {
                            try {
                                JSONObject obj = arr.optJSONObject(i);
                                mid = obj.optLong("mid");
                                time = obj.optLong("ctime");
                                subType = obj.optInt("subtype");
                                count = obj.optLong("sumtype");
                                // build gets a fixed 0 as its third argument and old as its
                                // fourth. A null result drops the entry.
                                model = MessageCardBuilder.build(mid, time, 0, old, subType, count, obj);
                                if (model != null) {
                                    model.setParsedFromJson(true);
                                    messages.add(model);
                                    sb.append("mid=").append(mid).append("&subtype=").append(subType)
                                            .append("&time=").append(time).append("&titleName=")
                                            .append(model.getTitleName()).append("\n");
                                }
                            } catch (Exception e) {
                                // A bad entry is logged and skipped, so the remaining entries
                                // still load.
                                Logger.w("MessagePage", e.getMessage());
                            }
                        }
                    }

                    Logger.i("MessagePage", sb.toString(), true);

                    Collections.sort(messages, timeComparator);
                } catch (Exception e) {
                    // A reply that is not JSON, or that has no "messages" array, ends up here; any
                    // models already added stay in the list.
                    Logger.w("MessagePage", e.getMessage());
                }
            }

            // Saved even when nothing was parsed, for example for an empty reply or a list already
            // filled from disk.
            Config.UserConfig.saveMessageType(ReaderApplication.getApplicationImp(), old);
            if (messages.size() > 0) {
                // Takes the larger of the first and last times; after the newest-first sort that
                // is the first one. Example: first 300 and last 100 give 300.
                long time = messages.get(0).getTime();
                long longTime = messages.get(messages.size() - 1).getTime();
                time = time < longTime ? longTime : time;
                // Any old value other than 1, 2 or 3 stores no time.
                switch (old) {
                    case 1:
                        Config.UserConfig.setLatestMessageTimeTypeOne(LoginManager.getLoginUser().getLoginApi(), time);
                        break;
                    case 2:
                        Config.UserConfig.setLatestMessageTimeTypeTwo(LoginManager.getLoginUser().getLoginApi(), time);
                        break;
                    case 3:
                        Config.UserConfig.setLatestMessageTimeTypeThree(LoginManager.getLoginUser().getLoginApi(), time);
                        break;
                }
            }
        }

    }

    /**
     * Keeps the given list itself rather than a copy, so later loads add to and sort the caller's
     * list. A null argument becomes a new empty list.
     */
    public void setMessages(List<MessageBaseModel> messages) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        this.messages = messages;
    }

}

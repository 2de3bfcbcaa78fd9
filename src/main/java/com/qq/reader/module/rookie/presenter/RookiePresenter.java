package com.qq.reader.module.rookie.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.rookie.data.RookieInfo;
import com.qq.reader.module.rookie.dataloader.RookieDataLoader;
import com.qq.reader.module.rookie.model.RookieGift;
import com.qq.reader.module.rookie.model.RookieItem;
import com.qq.reader.module.rookie.model.RookieSlot;
import com.qq.reader.view.dialog.Base4TabDialog;
import com.qq.reader.view.dialog.RookieBenefitDialog;
import com.xx.reader.ReaderApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The new-user state of the older reading page: whether the user is new and for how many days
 * they read, which new-user features and tasks (by id, e.g. 21 the free-read task, 47 the reading
 * guide) are on, the guides, slot texts and popups the server configured per screen position,
 * and the gift dialog on show. {@link RookieDataLoader} fills it; gifts come from
 * {@link RookieGiftHelper}.
 */
public class RookiePresenter {

    private static final String SP_NAME = "ROOKIE_STATE";
    /** A state younger than this is not reloaded unless forced. */
    private static final long REFRESH_INTERVAL = 10 * 60 * 1000L;

    private static volatile RookiePresenter instance;

    private boolean rookie;
    private long readDays;
    private int activeDays;
    private boolean guideEnabled;
    private long loadTime;
    private final Set<Integer> features = new HashSet<>();
    private final Set<Integer> activeTasks = new HashSet<>();
    private final List<RookieInfo> infos = new ArrayList<>();
    private final List<RookieSlot> slots = new ArrayList<>();
    private final List<RookieItem> items = new ArrayList<>();
    private Base4TabDialog giftDialog;

    public static RookiePresenter getInstance() {
        if (instance == null) {
            synchronized (RookiePresenter.class) {
                if (instance == null) {
                    instance = new RookiePresenter();
                }
            }
        }
        return instance;
    }

    /** Takes the "data" of the new-user state answer; null clears the state. */
    public synchronized void parse(JSONObject data) {
        features.clear();
        activeTasks.clear();
        infos.clear();
        slots.clear();
        items.clear();
        loadTime = System.currentTimeMillis();
        if (data == null) {
            rookie = false;
            readDays = 0;
            activeDays = 0;
            guideEnabled = false;
            return;
        }
        rookie = data.optInt("isRookie", 0) == 1;
        readDays = data.optLong("readDays", 0L);
        activeDays = data.optInt("activeDays", 0);
        guideEnabled = data.optInt("guide", 0) == 1;
        readIds(data.optJSONArray("features"), features);
        readIds(data.optJSONArray("tasks"), activeTasks);
        JSONArray array = data.optJSONArray("infos");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                infos.add(RookieInfo.parse(item));
            }
        }
        array = data.optJSONArray("slots");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                slots.add(RookieSlot.parse(item));
            }
        }
        array = data.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(RookieItem.parse(item));
            }
        }
    }

    private static void readIds(JSONArray array, Set<Integer> into) {
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(array.optInt(i));
        }
    }

    public synchronized boolean isRookie() {
        return rookie;
    }

    public synchronized long getReadDays() {
        return readDays;
    }

    public synchronized int getActiveDays() {
        return activeDays;
    }

    /** Reloads the state from the server: when forced, or when the one held is old. */
    public void refreshState(boolean force, boolean withGifts) {
        synchronized (this) {
            if (!force && System.currentTimeMillis() - loadTime < REFRESH_INTERVAL) {
                return;
            }
        }
        RookieDataLoader.load(null);
        if (withGifts) {
            RookieGiftHelper.getInstance().loadGifts();
        }
    }

    /** The feature is configured on, for any user. */
    public synchronized boolean isEnabled(int featureId) {
        return features.contains(featureId);
    }

    /** The feature is on for this user: a new user with the feature configured. */
    public synchronized boolean isFeatureOn(int featureId) {
        return rookie && features.contains(featureId);
    }

    /** The new-user task is running for this user. */
    public synchronized boolean isTaskActive(int taskId) {
        return rookie && activeTasks.contains(taskId);
    }

    public synchronized boolean isGuideEnabled() {
        return rookie && guideEnabled;
    }

    /** The guide of the activity may show now: a new user, no rookie dialog up, not past its end. */
    public synchronized boolean canShow(int id) {
        if (!rookie || isDialogShowing()) {
            return false;
        }
        for (RookieInfo info : infos) {
            if (info.id == id && (info.config.deadline <= 0
                    || info.config.deadline * 1000L > System.currentTimeMillis())) {
                return true;
            }
        }
        return false;
    }

    public synchronized RookieInfo getRookieInfo(int id, String position) {
        for (RookieInfo info : infos) {
            if (info.id == id && TextUtils.equals(info.position, position)) {
                return info;
            }
        }
        return null;
    }

    /** The slot text of the activity at the position; an empty slot when none is configured. */
    public synchronized RookieSlot getSlot(int id, String position) {
        for (RookieSlot slot : slots) {
            if (slot.id == id && TextUtils.equals(slot.position, position)) {
                return slot;
            }
        }
        RookieSlot empty = new RookieSlot();
        empty.id = id;
        empty.position = position;
        return empty;
    }

    /**
     * The popup for the position that applies to this chapter and was not shown on this book yet
     * (it counts as shown once handed out); null for users who are not new.
     */
    public synchronized RookieItem getRookieItem(String position, long bookId, boolean isFree, int chapterIndex,
                                                 boolean isPayChapter) {
        if (!rookie) {
            return null;
        }
        for (RookieItem item : items) {
            if (TextUtils.equals(item.position, position) && item.matches(isFree, chapterIndex, isPayChapter)) {
                String key = "item_" + item.id + "_" + position + "_" + bookId;
                if (prefs().getBoolean(key, false)) {
                    continue;
                }
                prefs().edit().putBoolean(key, true).apply();
                return item;
            }
        }
        return null;
    }

    /**
     * The gift of the position for this book, if the reader qualifies: a new user who read at
     * least the gift's "readTime" (ms) there, on a published book when the gift asks for one, and
     * not a VIP when the gift is not for VIPs.
     */
    public RookieGift getRookieGift(String position, long bookId, boolean isPublish, long readTime, boolean isVip) {
        if (!isRookie()) {
            return null;
        }
        RookieGift gift = RookieGiftHelper.getInstance().getRookieGift(position, bookId);
        if (gift == null) {
            return null;
        }
        JSONObject extra = gift.extraJson;
        if (extra != null) {
            if (readTime < extra.optLong("readTime", 0L)) {
                return null;
            }
            if (extra.optInt("publishOnly", 0) == 1 && !isPublish) {
                return null;
            }
            if (extra.optInt("forVip", 1) == 0 && isVip) {
                return null;
            }
        }
        return gift;
    }

    /** Shows the gift's dialog over the activity (the dialog claims it when the user accepts). */
    public void showGift(Activity activity, RookieGift gift) {
        if (activity == null || activity.isFinishing() || gift == null || isDialogShowing()) {
            return;
        }
        Base4TabDialog dialog = RookieBenefitDialog.create(activity, gift, true);
        if (dialog == null) {
            return;
        }
        synchronized (this) {
            giftDialog = dialog;
        }
        RookieGiftHelper.getInstance().setRookieGiftShowing(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                synchronized (RookiePresenter.this) {
                    giftDialog = null;
                }
                RookieGiftHelper.getInstance().setRookieGiftShowing(false);
            }
        });
        dialog.show();
    }

    /** Opens the gift's web page. */
    public void openGiftPage(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        JumpActivityUtil.goWebPage(activity, url, null);
    }

    public synchronized boolean isDialogShowing() {
        return (giftDialog != null && giftDialog.isShowing())
                || RookieGiftHelper.getInstance().isRookieGiftShowing();
    }

    /** A new-user dialog is on screen, so other dialogs wait. */
    public boolean isShowing() {
        return isDialogShowing();
    }

    private static android.content.SharedPreferences prefs() {
        return ReaderApplication.getApplicationImp().getSharedPreferences(SP_NAME, 0);
    }
}

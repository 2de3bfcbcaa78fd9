/*
 * Keeps the new-user gifts parsed from the server and answers lookups by position, skipping gifts
 * already marked shown in the "ROOKIE_GIFT" preferences under a key of gift id, position and book
 * id. loadGifts runs a RookieGiftTask whose answer goes through parseGifts, which replaces the
 * list and the guest and tab flags; EVENT_LOADED then goes to the registered receivers.
 * receiveGift sends a claim request; a zero code drops the gift from the list and sends
 * EVENT_RECEIVED, and anything else sends EVENT_RECEIVE_FAILED, each carrying the gift. The gift
 * list is read and changed only under the helper's monitor, while the loading, receiving and
 * showing flags feed isBusy.
 */
package com.qq.reader.module.rookie.presenter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.rookie.dataloader.RookieGiftTask;
import com.qq.reader.module.rookie.model.DelayGift;
import com.qq.reader.module.rookie.model.RookieGift;
import com.xx.reader.ReaderApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The new-user gifts: loads the list of gifts the server offers this user (per position "p1".."p9"),
 * tells which one a screen may show, remembers which were shown, and claims a gift for the user.
 */
public class RookieGiftHelper {

    private static final String TAG = "RookieGift";
    private static final String SP_NAME = "ROOKIE_GIFT";

    /**
     * Event codes passed to the receivers: the payload is null for EVENT_LOADED and the gift
     * concerned for the other two.
     */
    public static final int EVENT_LOADED = 1;
    public static final int EVENT_RECEIVED = 2;
    public static final int EVENT_RECEIVE_FAILED = 3;

    /** login types handed to the login screen */
    public static final int LOGIN_TYPE_DEFAULT = 0;
    public static final int LOGIN_TYPE_ROOKIE_GIFT = 1;

    private static volatile RookieGiftHelper instance;

    /**
     * Guarded by this helper's monitor: parseGifts, the lookups, the id search and the removal
     * after a claim all lock on the instance.
     */
    private final List<RookieGift> gifts = new ArrayList<>();
    private final EventReceiver.ReceiverHelper<RookieGift> receivers = new EventReceiver.ReceiverHelper<>();
    /**
     * Each is set before its work starts and cleared when it ends; loading and receiving make a
     * second loadGifts or receiveGift return while the first request is still running.
     */
    private boolean loading;
    private boolean receiving;
    private boolean showing;
    private boolean giftForGuest;
    private boolean rookieTabEnabled;
    private int rookieTabPart;

    /**
     * Double-checked locking: the volatile field lets a thread that skips the lock on a non-null
     * read see the fully built instance.
     */
    public static RookieGiftHelper getInstance() {
        if (instance == null) {
            synchronized (RookieGiftHelper.class) {
                if (instance == null) {
                    instance = new RookieGiftHelper();
                }
            }
        }
        return instance;
    }

    public void addReceiver(GiftEventReceiver receiver) {
        receivers.addReceiver(receiver);
    }

    public void removeReceiver(GiftEventReceiver receiver) {
        receivers.removeReceiver(receiver);
    }

    /** Asks the server for the gift list; the answer replaces the gifts held. */
    public void loadGifts() {
        // A call during a load queues nothing, and its caller gets no event of its own beyond the
        // running load's EVENT_LOADED.
        if (loading) {
            return;
        }
        loading = true;
        ReaderTaskHandler.getInstance().addTask(new RookieGiftTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
                try {
                    parseGifts(new JSONObject(data));
                } catch (Exception e) {
                    Logger.e(TAG, "parse gift list: " + e.getMessage());
                } finally {
                    // Cleared in finally so a parse exception still lets a later load start;
                    // EVENT_LOADED follows whether parsing worked or not.
                    loading = false;
                }
                receivers.sendEvent(EVENT_LOADED, null);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                // On a network error the held gifts stay as they were and no event is sent.
                loading = false;
                Logger.e(TAG, "load gift list: " + e.getMessage());
            }
        }));
    }

    synchronized void parseGifts(JSONObject json) {
        // The list is emptied first, so a null answer, a non-zero or missing code (read as -1) or
        // an absent giftList leaves no gifts; the guest and tab flags keep their old values when
        // the code check returns.
        gifts.clear();
        if (json == null || json.optInt("code", -1) != 0) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            // An answer without a "data" object is read flat, taking the flags and giftList from
            // the top level.
            data = json;
        }
        giftForGuest = data.optInt("guest", 0) == 1;
        rookieTabEnabled = data.optInt("rookieTab", 0) == 1;
        rookieTabPart = data.optInt("part", 0);
        JSONArray list = data.optJSONArray("giftList");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            RookieGift gift = new RookieGift();
            // "giftId" wins; without it "id" is used, and 0 when both are missing.
            gift.giftId = item.optInt("giftId", item.optInt("id"));
            gift.title = item.optString("title");
            gift.desc = item.optString("desc");
            gift.type = item.optInt("type");
            // A missing "position" keeps whatever the new RookieGift already holds.
            gift.position = item.optString("position", gift.position);
            gift.extra = item.optString("extra");
            gift.iconUrl = item.optString("iconUrl");
            gift.extraJson = item.optJSONObject("extraJson");
            gift.loginSwitch = item.optInt("loginSwitch");
            gift.count = item.optInt("count");
            JSONObject delay = item.optJSONObject("delayGift");
            if (delay != null) {
                gift.delayGift = new DelayGift();
                gift.delayGift.parseFromJson(delay);
            }
            gifts.add(gift);
        }
    }

    public boolean isGiftForGuest() {
        return giftForGuest;
    }

    public boolean isRookieTabEnabled() {
        return rookieTabEnabled;
    }

    /** The part of the new-user tab page to open, 0 for its start. */
    public int getRookieTabPart() {
        return rookieTabPart;
    }

    /** Busy while the list loads or a gift is being claimed or shown. */
    public boolean isBusy() {
        // canShow turns false while any of the three is set.
        return loading || receiving || showing;
    }

    public boolean isRookieGiftShowing() {
        return showing;
    }

    public void setRookieGiftShowing(boolean showing) {
        this.showing = showing;
    }

    /** A gift of the app-start position that was not shown yet. */
    public boolean hasPendingRookieGift() {
        // Book id 0 is used, so only a mark stored as "shown_<id>_p1_0" hides the gift here.
        return getRookieGift("p1", 0L) != null;
    }

    public boolean canShow(Activity activity) {
        return activity != null && !activity.isFinishing() && !isBusy();
    }

    /** The gift of a position, whether shown before or not. */
    public synchronized RookieGift getGift(String position, long bookId) {
        // Returns the first gift in server order with that position, ignoring shown marks.
        for (RookieGift gift : gifts) {
            if (TextUtils.equals(gift.position, position)) {
                return gift;
            }
        }
        return null;
    }

    /** The gift of a position that was not shown yet (on that book, for book positions). */
    public synchronized RookieGift getRookieGift(String position, long bookId) {
        for (RookieGift gift : gifts) {
            // Marks are per book: gift 7 at "p3" shown on book 1001 is stored as
            // "shown_7_p3_1001", so it still counts as unshown for book 1002.
            if (TextUtils.equals(gift.position, position) && !isShown(gift.giftId, position, bookId)) {
                return gift;
            }
        }
        return null;
    }

    public synchronized RookieGift getGiftByType(int type, String position) {
        for (RookieGift gift : gifts) {
            if (gift.type == type && TextUtils.equals(gift.position, position)
                    && !isShown(gift.giftId, position, 0L)) {
                return gift;
            }
        }
        return null;
    }

    public static int getLoginType(RookieGift gift) {
        // A null gift, or one that needs no login, gets LOGIN_TYPE_DEFAULT.
        return gift != null && gift.isNeedLogin() ? LOGIN_TYPE_ROOKIE_GIFT : LOGIN_TYPE_DEFAULT;
    }

    public void markShown(int giftId, String position, long bookId) {
        // apply() writes to disk later, but the in-memory preferences hold the mark at once, so
        // the next lookup already skips the gift.
        prefs().edit().putBoolean(shownKey(giftId, position, bookId), true).apply();
    }

    private boolean isShown(int giftId, String position, long bookId) {
        return prefs().getBoolean(shownKey(giftId, position, bookId), false);
    }

    private static String shownKey(int giftId, String position, long bookId) {
        return "shown_" + giftId + "_" + position + "_" + bookId;
    }

    private static SharedPreferences prefs() {
        return ReaderApplication.getApplicationImp().getSharedPreferences(SP_NAME, 0);
    }

    /** A gift entrance was clicked: claim it. */
    public void onGiftClick(Activity activity, RookieGift gift) {
        receiveGift(activity, gift);
    }

    public void receiveGift(Activity activity, String giftId) {
        RookieGift gift = null;
        // Only the search is locked; the claim itself runs outside, and the other receiveGift
        // locks again just for the removal.
        synchronized (this) {
            for (RookieGift g : gifts) {
                if (TextUtils.equals(String.valueOf(g.giftId), giftId)) {
                    gift = g;
                    break;
                }
            }
        }
        // An id missing from the list still gets a claim: "42" becomes a fresh gift with giftId 42
        // and the model's default position, while a non-numeric id such as "abc" ends the call
        // with no event.
        if (gift == null) {
            gift = new RookieGift();
            try {
                gift.giftId = Integer.parseInt(giftId);
            } catch (NumberFormatException e) {
                return;
            }
        }
        receiveGift(activity, gift);
    }

    /** Claims the gift on the server for the user; the result goes to the receivers. */
    public void receiveGift(Activity activity, final RookieGift gift) {
        // One claim at a time: while a claim runs, later calls are dropped with no event.
        if (gift == null || receiving) {
            return;
        }
        // A gift that needs login fails at once, with no request, when no user is logged in.
        if (gift.isNeedLogin() && !LoginManager.isLogin()) {
            receivers.sendEvent(EVENT_RECEIVE_FAILED, gift);
            return;
        }
        receiving = true;
        // Gift 42 at position "p2" appends "giftId=42&position=p2" to the base claim URL.
        String url = OldServerUrl.RECEIVE_ROOKIE_BENEFIT_URL + "giftId=" + gift.giftId + "&position=" + gift.position;
        ReaderTaskHandler.getInstance().addTask(new ReceiveTask(url, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
                // Cleared before parsing, so an unreadable answer still allows the next claim.
                receiving = false;
                boolean ok = false;
                try {
                    // Success needs a JSON answer with code 0; unreadable data or a missing code
                    // (read as -1) counts as failure.
                    ok = new JSONObject(data).optInt("code", -1) == 0;
                } catch (Exception e) {
                    Logger.e(TAG, "receive gift: " + e.getMessage());
                }
                if (ok) {
                    synchronized (RookieGiftHelper.this) {
                        // Only a successful claim drops the gift, so the lookups stop returning
                        // it; after a failure it stays and can be claimed again.
                        gifts.remove(gift);
                    }
                }
                receivers.sendEvent(ok ? EVENT_RECEIVED : EVENT_RECEIVE_FAILED, gift);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                receiving = false;
                receivers.sendEvent(EVENT_RECEIVE_FAILED, gift);
            }
        }));
    }

    private static class ReceiveTask extends ReaderProtocolJSONTask {
        /**
         * The full claim URL goes into the inherited mUrl after the parent constructor runs.
         */
        ReceiveTask(String url, ReaderJSONNetTaskListener listener) {
            super(listener);
            mUrl = url;
        }
    }
}

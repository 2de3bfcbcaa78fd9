package com.qq.reader.cservice.adv;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qq.reader.common.define.Constant;
import com.xx.reader.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Red points that come from operating ads: an ad with a red tip keeps its red point until the user
 * has seen it (its status 0, saved by AdvertisementHandle), and pages add the ids of their own red
 * items to redPointIds. Changes go out as the local broadcast Constant.actionRedpointChange with
 * the tab name in "tab".
 */
public class AdvertisementRedPointHandler {

    public static final List<String> redPointIds = new ArrayList<>();

    private static Context context() {
        return BaseApplication.getInstance();
    }

    /** The ads of every position whose red point is still to be shown. */
    public static List<Advertisement> getRedPointAdvertisements() {
        List<Advertisement> result = new ArrayList<>();
        for (Advertisement adv : AdvertisementHandle.getInstance(context()).getAllAdvertisements()) {
            if (shouldShowRedPoint(adv)) {
                result.add(adv);
            }
        }
        return result;
    }

    public static boolean shouldShowRedPoint(Advertisement advertisement) {
        return advertisement != null && advertisement.getRedTipStatus() == 1 && advertisement.getStatus() != 0;
    }

    public static boolean shouldShowRedPoint() {
        return !redPointIds.isEmpty() || !getRedPointAdvertisements().isEmpty();
    }

    /** Turns the ad's red point on or off and saves it. */
    public static void updateRedPoint(Advertisement advertisement, boolean show) {
        if (advertisement == null) {
            return;
        }
        advertisement.setStatus(show ? 1 : 0);
        AdvertisementHandle.getInstance(context()).updateAdvertisement(advertisement, true);
    }

    /** Replaces the page red-point ids with ids and tells the tabs. */
    public static void handleRedPointIds(List<String> ids) {
        synchronized (redPointIds) {
            redPointIds.clear();
            if (ids != null) {
                redPointIds.addAll(ids);
            }
        }
        refresh();
    }

    public static boolean hasRedPoint(String id) {
        return redPointIds.contains(id);
    }

    /** Tells every tab to read its red point again. */
    public static void refresh() {
        refreshRedPoint(null);
    }

    /** Tells the tab (null: every tab) to read its red point again. */
    public static void refreshRedPoint(String tab) {
        Context context = context();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Constant.actionRedpointChange);
        if (tab != null) {
            intent.putExtra("tab", tab);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

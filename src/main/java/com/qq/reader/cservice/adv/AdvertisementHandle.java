/*
 * Holds the current ads per position in one map. The map is filled at the first getInstance from
 * the answer last saved in the "ADV" preferences, and replaced whole each time
 * refreshAdvertisements gets a valid answer. A good answer is saved as raw text and triggers a
 * red-point broadcast. While parsing, each ad's status is read back from Advertisement's saved
 * records, so a seen ad stays seen across refreshes. Static helpers track which of eight tab pages
 * is showing, open an ad's link, record an ad as shown, and cache its image under the app's cache
 * directory.
 */
package com.qq.reader.cservice.adv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.protocol.GetAdvTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The operating ads of the old app modules, by ad position. The last answer of the ad protocol is
 * kept in the "ADV" preferences, so the lists are there at start before the first refresh.
 */
public class AdvertisementHandle {

    private static final String PREF = "ADV";
    private static final String KEY_RESPONSE = "last_response";
    private static volatile AdvertisementHandle instance;
    /**
     * Eight page flags; setPageVisible ignores an index outside 0..7, and isPageVisible answers
     * false for it.
     */
    private static final boolean[] pageVisible = new boolean[8];
    /**
     * Set only by the constructor, so onAdvShown and the image helpers do nothing until
     * getInstance has run once.
     */
    private static Context appContext;

    /**
     * Keyed by positionId and read or written only inside synchronized methods.
     */
    private final Map<String, List<Advertisement>> advertisements = new HashMap<>();
    private boolean guideFinished;

    private AdvertisementHandle(Context context) {
        appContext = context.getApplicationContext();
        // With no saved answer, parse gets null and returns false, so the map starts empty.
        parse(prefs().getString(KEY_RESPONSE, null));
    }

    public static AdvertisementHandle getInstance(Context context) {
        if (instance == null) {
            synchronized (AdvertisementHandle.class) {
                if (instance == null) {
                    instance = new AdvertisementHandle(context);
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /** The ads of one position, in the order the server gave them; empty when none. */
    public synchronized List<Advertisement> getAdvertisements(String positionId) {
        List<Advertisement> list = advertisements.get(positionId);
        // Returns a new list each time, so callers may change it without touching the map; the
        // Advertisement objects in it are the same shared instances.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * Joins the lists of all positions; the order between positions follows the HashMap and is not
     * defined.
     */
    synchronized List<Advertisement> getAllAdvertisements() {
        List<Advertisement> all = new ArrayList<>();
        for (List<Advertisement> list : advertisements.values()) {
            all.addAll(list);
        }
        return all;
    }

    /** Asks the server again for the default ad positions; the lists change when it answers. */
    public void refreshAdvertisements() {
        // With ads off, no request is sent and the current lists stay.
        if (!isAdvEnabled()) {
            return;
        }
        ReaderTaskHandler.getInstance().addTask(new GetAdvTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
                // The raw text is saved, and red points refreshed, only after it parsed; a
                // rejected answer leaves both the saved text and the lists as they were.
                if (parse(data)) {
                    prefs().edit().putString(KEY_RESPONSE, data).apply();
                    AdvertisementRedPointHandler.refresh();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
            }
        }));
    }

    /** {"code":0,"data":[{"positionId":..,"ads":[..]}]}; false (lists kept) for anything else. */
    synchronized boolean parse(String response) {
        // An empty or null response, or a missing or non-zero "code" (read as -1 when missing), is
        // rejected.
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("code", -1) != 0) {
                return false;
            }
            JSONArray data = json.optJSONArray("data");
            // Results go into a separate map and replace the live one only at the end, so a
            // failure partway keeps the old lists whole.
            Map<String, List<Advertisement>> parsed = new HashMap<>();
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject position = data.optJSONObject(i);
                if (position == null) {
                    continue;
                }
                // A missing positionId becomes the key "", and a positionId given twice keeps only
                // its later list.
                String positionId = position.optString("positionId");
                JSONArray ads = position.optJSONArray("ads");
                List<Advertisement> list = new ArrayList<>();
                for (int j = 0; ads != null && j < ads.length(); j++) {
                    Advertisement adv = Advertisement.parse(positionId, ads.optJSONObject(j));
                    if (adv != null) {
                        // The saved status overrides the parsed 1: an ad saved with status 0 stays
                        // 0 after every refresh.
                        adv.setStatus(Advertisement.getSavedStatus(appContext, adv.getId(), adv.getStatus()));
                        list.add(adv);
                    }
                }
                // A position whose entries all fail to parse still gets an empty list.
                parsed.put(positionId, list);
            }
            // Positions missing from the new answer disappear.
            advertisements.clear();
            advertisements.putAll(parsed);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void updateAdvertisement(Advertisement advertisement) {
        updateAdvertisement(advertisement, true);
    }

    /** Saves the ad's local status; notify refreshes the red points that depend on it. */
    public void updateAdvertisement(Advertisement advertisement, boolean notify) {
        if (advertisement == null) {
            return;
        }
        // Saved by id, so parse picks this status up again on later refreshes.
        Advertisement.saveStatus(appContext, advertisement.getId(), advertisement.getStatus());
        if (notify) {
            // With notify false, only the status is saved and no broadcast is sent.
            AdvertisementRedPointHandler.refresh();
        }
    }

    public void setGuideFinished(boolean finished) {
        // Kept in memory only, so it is false again after the process restarts.
        guideFinished = finished;
    }

    public boolean isGuideFinished() {
        return guideFinished;
    }

    public static void setPageVisible(int page, boolean visible) {
        if (page >= 0 && page < pageVisible.length) {
            pageVisible[page] = visible;
        }
    }

    public static boolean isPageVisible(int page) {
        return page >= 0 && page < pageVisible.length && pageVisible[page];
    }

    public static boolean isAdvEnabled() {
        return Config.isAdEnabled();
    }

    /** Opens the ad's link; false when it has none or it could not be opened. */
    public static boolean handleAdvClick(Activity activity, Advertisement advertisement) {
        if (activity == null || advertisement == null || TextUtils.isEmpty(advertisement.getJumpUrl())) {
            return false;
        }
        try {
            // The result is whatever URLCenter reports; an exception it throws also counts as
            // false.
            return URLCenter.excuteURL(activity, advertisement.getJumpUrl());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void onAdvShown(Advertisement advertisement) {
        if (advertisement == null || appContext == null) {
            return;
        }
        // The key is the id as decimal text, the same form a caller needs for
        // Advertisement.isShownToday.
        Advertisement.recordShown(appContext, String.valueOf(advertisement.getId()));
    }

    private static File resourceFile(Advertisement advertisement) {
        String url = advertisement.getImageUrl();
        if (appContext == null || TextUtils.isEmpty(url)) {
            return null;
        }
        // The file name is the hex form of the URL string's hashCode, inside cache/adv; no image
        // URL gives null.
        return new File(new File(appContext.getCacheDir(), "adv"), Integer.toHexString(url.hashCode()));
    }

    /** True when the ad's image is in the local cache (see downloadResource). */
    public static boolean isResourceReady(Advertisement advertisement) {
        File file = advertisement == null ? null : resourceFile(advertisement);
        // An empty file counts as not ready.
        return file != null && file.isFile() && file.length() > 0;
    }

    /** Fetches the ad's image into the local cache, on a background thread. */
    public static void downloadResource(final Advertisement advertisement) {
        final File file = advertisement == null ? null : resourceFile(advertisement);
        // Nothing starts when there is no image URL or the image is already cached.
        if (file == null || isResourceReady(advertisement)) {
            return;
        }
        new Thread(() -> {
            // The copy goes to a .tmp file first, so isResourceReady never sees a half-written
            // image.
            File tmp = new File(file.getPath() + ".tmp");
            HttpURLConnection conn = null;
            try {
                file.getParentFile().mkdirs();
                conn = (HttpURLConnection) new URL(advertisement.getImageUrl()).openConnection();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    int n;
                    // Stops at end of stream, when read returns -1.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                // The streams are already closed by try-with-resources when the finished copy
                // takes the final name.
                tmp.renameTo(file);
            } catch (Exception e) {
                // Any failure removes the partial copy, so a later call tries again.
                tmp.delete();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }, "adv-resource").start();
    }
}

/*
 * Builds and reports statistics parameters. addStatParams packs an algorithm id and URL-encoded
 * stat and extra parameters into a DataSet under "algid" and "param". The event methods send
 * real-time events tagged with a random id, a first-run flag and the current time.
 * initStatisticUuid creates that id once, reports event_start with it and then stores it; later
 * reportEvent calls with no id fall back to the stored value. Exceptions in the UUID and event
 * paths are caught and printed instead of being thrown.
 */
package com.qq.reader.statistics;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.appconfig.Config;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.data.DataSet;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.Constant;
import com.ixlefen.component.rdm.RDM;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticUtil {
    /**
     * Worked example: stat_params "a" and extraParams {k=v} give param = encode("stat_params=a") +
     * "&" + encode("extra_params={\"k\":\"v\"}"). Each piece is encoded as a whole, so its own '='
     * becomes %3D and only the joining '&' stays raw.
     */
    public static void addStatParams(@NonNull DataSet dataSet, @Nullable String stat_params,
            @Nullable String algid, @Nullable Map<String, String> extraParams) {
        if (!TextUtils.isEmpty(algid)) {
            dataSet.put("algid", algid);
        }
        StringBuilder builder = new StringBuilder();
        if (stat_params != null) {
            // The one-argument URLEncoder.encode uses the platform default charset.
            builder.append(URLEncoder.encode("stat_params=" + stat_params));
            builder.append("&");
        }
        if (extraParams != null) {
            JSONObject obj = new JSONObject();
            Set<Entry<String, String>> entryset = extraParams.entrySet();
            for (Entry<String, String> entry : entryset) {
                try {
                    obj.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            builder.append(URLEncoder.encode("extra_params=" + obj.toString()));
            builder.append("&");
        }
        // Drops the separator left by whichever part was added last; with neither part the builder
        // stays empty and no "param" key is written.
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '&') {
            builder = builder.deleteCharAt(builder.length() - 1);
        }
        if (!TextUtils.isEmpty(builder)) {
            dataSet.put("param", builder.toString());
        }
    }

    public static void addBasicStatParams(@NonNull DataSet dataSet, @Nullable String stat_params,
            @Nullable String algid) {
        addStatParams(dataSet, stat_params, algid, null);
    }

    public static void initStatisticUuid() {
        try {
            // An id that is already stored ends the call, so the id is generated and event_start
            // is reported only until one has been saved.
            if (!TextUtils.isEmpty(Config.SysConfig.getStatisticUuid())) {
                return;
            }
            UUID uuid = UUID.randomUUID();
            String uid;
            if (uuid == null) {
                uid = String.valueOf(System.currentTimeMillis());
            } else {
                uid = uuid.toString().replace("-", "");
            }
            Logger.i("generateStatisticUUID", uid);
            // Reports before storing, which is why the fresh id is passed explicitly instead of
            // relying on the stored-id fallback in reportEvent.
            reportEvent("event_start", uid);

            Config.SysConfig.setStatisticUuid(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void statEvent(String eventId) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        reportEvent(eventId, "");
    }

    public static void reportEvent(String eventKey, String randomId) {
        if (TextUtils.isEmpty(eventKey)) {
            return;
        }
        try {
            // An empty randomId takes whatever the config currently holds as the statistics id.
            String randomId1 = TextUtils.isEmpty(randomId) ? Config.SysConfig.getStatisticUuid() : randomId;
            // "1" when either first-run flag is set, otherwise "0".
            String firstLogin =
                    ReaderApplication.isFirstInstall || Constant.isFirstIn ? "1" : "0";
            String time = String.valueOf(System.currentTimeMillis());

            HashMap<String, String> map = new HashMap<>();
            map.put("randomId", randomId1);
            map.put("firstin", firstLogin);
            map.put("dis", time);
            RDM.statRealTime(eventKey, map, ReaderApplication.getApplicationImp());
        } catch (Exception e) {
            e.printStackTrace();
            // If building or sending the event throws, a separate event_uuid_error is reported
            // with no parameters.
            RDM.stat("event_uuid_error", null, ReaderApplication.getApplicationImp());
        }
    }
}

/*
 * Builds key-value maps for click and show stat events and queues each one on a background
 * ReaderStatTask, which reports it through RDM as "clicked" or "shown". Callers either pass the
 * fields directly, or pass an IStat view. For a view, each IStatInfo level of its chain is applied
 * to a StatData, which buildParams then turns into a map. Each event gets a fresh map, which the
 * queued task changes on its own thread before sending: both paths stamp the configured "pre", and
 * the click path also restamps "dis".
 */
package com.qq.reader.common.stat.newstat;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderStatTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 埋点数据上传管理类
 *
 */
public class StatManager {

    /**
     * Overwrites any "pre" already in the map, so the StatData pre that buildParams puts never
     * reaches RDM on either send path.
     */
    private static void putPreConfig(Map<String, String> map) {
        map.put("pre", String.valueOf(Config.UserConfig.getPre(ReaderApplication.getApplicationImp())));
    }

    /**
     * Walks from the given view up through getParentStat until null, applying each level's
     * non-null IStatInfo to data. The child runs first, so when a child and an ancestor set the
     * same field the ancestor's value wins.
     */
    private static void applyStatInfos(@Nullable StatData data, @NonNull IStat stat) {
        IStat currentLevel = stat;
        do {
            IStatInfo info = currentLevel.getStatInfo();
            if (info != null) {
                info.apply(data);
            }
            currentLevel = currentLevel.getParentStat();
        }
        while (currentLevel != null);
    }

    /**
     * Always puts "pn", even when null; text fields only when non-empty; and pos only when zero or
     * more, so the default -1 leaves it out.
     */
    private static Map<String, String> buildParams(StatData data) {
        Map<String, String> params = new HashMap<>();
        params.put("pn", data.getPageName());
        if (!TextUtils.isEmpty(data.getPdid())) params.put("pdid", data.getPdid());
        if (!TextUtils.isEmpty(data.getColumn())) params.put("cl", data.getColumn());
        if (!TextUtils.isEmpty(data.getUiName())) params.put("uiname", data.getUiName());
        if (!TextUtils.isEmpty(data.getDid())) params.put("did", data.getDid());
        if (!TextUtils.isEmpty(data.getDataType())) params.put("dt", data.getDataType());
        if (data.getPos() >= 0) params.put("pos", String.valueOf(data.getPos()));
        if (!TextUtils.isEmpty(data.getAlgid())) params.put("algid", data.getAlgid());
        if (data.getParams() != null) {
            try {
                // The extra params go out as one URL-encoded string of their Map.toString form,
                // e.g. {a=1} becomes stat_params%3D%7Ba%3D1%7D.
                params.put("param", URLEncoder.encode("stat_params=" + data.getParams().toString(), "UTF-8"));
            }
            catch (UnsupportedEncodingException e) {
            }
        }
        params.put("pre", data.getPre());
        // Clicks are restamped in doSendClick, so only shows keep a display time supplied through
        // StatData.
        if (data.getDisplayTime() == 0) params.put("dis", String.valueOf(System.currentTimeMillis()));
        else params.put("dis", String.valueOf(data.getDisplayTime()));
        return params;
    }

    /*************************** click event report ***************************************/
    public static void reportClickEvent(String pageName, String pdid, String column, String uiName, String dataType, String did, Map<String, String> params) {
        // Unlike buildParams, this puts dt even when null or empty, and adds no pos key.
        Map<String, String> map = new HashMap<>();
        map.put("pn", pageName);
        if (!TextUtils.isEmpty(pdid)) map.put("pdid", pdid);
        if (!TextUtils.isEmpty(column)) map.put("cl", column);
        map.put("dt", dataType);
        if (!TextUtils.isEmpty(did)) map.put("did", did);
        if (!TextUtils.isEmpty(uiName)) map.put("uiname", uiName);
        if (params != null) {
            map.put("param", StatUtil.buildParamString(params));
        }
        map.put("dis", String.valueOf(System.currentTimeMillis()));
        sendClickAsync(map);
    }

    public static void reportClickWithoutColumn(String pageName, String pdid, String uiName, String dataType, String did, Map<String, String> params) {
        // A null column leaves out the "cl" key.
        reportClickEvent(pageName, pdid, null, uiName, dataType, did, params);
    }

    /*************************** show event report ***************************************/
    public static void reportShowEvent(String pageName, String pdid, String column, String uiName, String dataType, String did, int pos, Map<String, String> params) {
        Map<String, String> map = new HashMap<>();
        map.put("pn", pageName);
        if (!TextUtils.isEmpty(pdid)) map.put("pdid", pdid);
        if (!TextUtils.isEmpty(column)) map.put("cl", column);
        if (!TextUtils.isEmpty(dataType)) map.put("dt", dataType);
        if (!TextUtils.isEmpty(did)) map.put("did", did);
        if (!TextUtils.isEmpty(uiName)) map.put("uiname", uiName);
        // pos is sent whatever its value, negative included, unlike buildParams.
        map.put("pos", String.valueOf(pos));
        if (params != null) {
            map.put("param", StatUtil.buildParamString(params));
        }
        map.put("dis", String.valueOf(System.currentTimeMillis()));
        sendShowAsync(map);
    }

    public static void reportShowWithoutPos(String pageName, String pdid, String uiName, String dataType, String did, Map<String, String> params) {
        // The empty column is dropped by the isEmpty check, while pos is always sent as 0.
        reportShowEvent(pageName, pdid, "", uiName, dataType, did, 0, params);
    }

    public static void reportShowSimple(String pageName, String pdid, Map<String, String> params) {
        // Sends only page name, pdid, extra params and the current time.
        Map<String, String> map = new HashMap<>();
        map.put("pn", pageName);
        if (!TextUtils.isEmpty(pdid)) map.put("pdid", pdid);
        if (params != null) {
            map.put("param", StatUtil.buildParamString(params));
        }
        map.put("dis", String.valueOf(System.currentTimeMillis()));
        sendShowAsync(map);
    }

    /*************************** click event report ***************************************/
    public static void reportClickByStat(@NonNull IStat view) {
        // A fresh StatData means every field comes from the view's stat chain; pos stays -1 and is
        // omitted.
        reportClickWithStat(new StatData(), view);
    }

    @Deprecated
    public static void reportClickByData(@NonNull StatData data) {
        // Sends the data as given, without applying any IStat chain.
        sendClickAsync(buildParams(data));
    }

    public static void reportClickWithStat(@NonNull StatData data, @NonNull IStat view) {
        // The chain runs before the map is built, so its levels overwrite matching fields the
        // caller already set in data.
        applyStatInfos(data, view);
        sendClickAsync(buildParams(data));
    }

    private static void sendClickAsync(final Map<String, String> map) {
        // The task runs the base task's run and then reports; the map is changed on that task
        // after this method returns.
        ReaderStatTask task = new ReaderStatTask() {
            @Override
            public void run() {
                super.run();
                doSendClick(map);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private static void doSendClick(final Map<String, String> map) {
        // Replaces dis with the send time, overriding any display time carried over from StatData.
        map.put("dis", String.valueOf(System.currentTimeMillis()));
        putPreConfig(map);
        RDM.stat("clicked", map, ReaderApplication.getApplicationImp());
    }

    /*************************** show event report ***************************************/
    public static void reportShowByStat(@NonNull IStat view) {
        reportShowWithStat(new StatData(), view);
    }

    @Deprecated
    public static void reportShowByData(@NonNull StatData data) {
        sendShowAsync(buildParams(data));
    }

    public static void reportShowWithStat(@NonNull StatData data, @NonNull IStat view) {
        applyStatInfos(data, view);
        sendShowAsync(buildParams(data));
    }

    private static void sendShowAsync(@Nullable final Map<String, String> map) {
        ReaderStatTask task = new ReaderStatTask() {
            @Override
            public void run() {
                super.run();
                doSendShow(map);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private static void doSendShow(final Map<String, String> map) {
        // Leaves dis as built, so a show keeps its StatData display time.
        putPreConfig(map);
        RDM.stat("shown", map, ReaderApplication.getApplicationImp());
    }
}

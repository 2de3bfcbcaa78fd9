/*
 * Holds the settings for one ad load request. Each instance gets its own random UUID, because the
 * public constructor chains to the private one that generates it. statMap is null until setStatMap
 * runs, and passThroughMap starts as an empty HashMap. Either setter may store null, so readers
 * should not assume a non-null map. toString shows only uuid, adPosition and loadType, never the
 * maps.
 */
package com.ixlefen.cooperate.adsdk.model.request;

import com.ixlefen.cooperate.adsdk.model.ProguardKeeper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AdRequestParam extends ProguardKeeper implements Serializable {

    protected String uuid;// 唯一id
    protected long adPosition; //广告位
    /**
     * Starts at 0 and changes only through setLoadType.
     */
    protected int loadType = 0; // 广告的加载方式

    protected Map<String, String> statMap;//SDK广告上报相关信息
    protected Map<String, String> passThroughMap = new HashMap<>();//透传数据信息

    /**
     * Private, so every request has to supply an ad position through the public constructor.
     */
    private AdRequestParam() {
        uuid = UUID.randomUUID().toString();
    }

    public long getAdPosition() {
        return adPosition;
    }

    public int getLoadType() {
        return loadType;
    }

    public Map<String, String> getPassThroughMap() {
        return passThroughMap;
    }

    public Map<String, String> getStatMap() {
        return statMap;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * 设置广告的加载方式
     */
    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public void setPassThroughMap(Map<String, String> passThroughMap) {
        this.passThroughMap = passThroughMap;
    }

    public void setStatMap(Map<String, String> statMap) {
        this.statMap = statMap;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder()
                .append("AdRequestParam{")
                .append("uuid=").append(uuid).append(",")
                .append("adPosition=").append(adPosition).append(",")
                .append("adLoadType=").append(loadType)
                .append("}");
        return stringBuilder.toString();
    }

    public AdRequestParam(long adPosition) {
        // this() runs first so the UUID exists before the position is stored.
        this();
        this.adPosition = adPosition;
    }
}

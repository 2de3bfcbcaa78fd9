/*
 * Mutable holder of the fields one stat event carries. IStatInfo levels or callers fill it, and
 * StatManager.buildParams turns it into report keys. There, empty text fields and a negative pos
 * are left out, and a display time of 0 is replaced by the current time.
 */
package com.qq.reader.common.stat.newstat;

import java.util.HashMap;
import java.util.Map;

public class StatData {
    private String pageName;
    private String pdid;
    private String column;
    private String did;
    private String dataType;
    private Map<String, String> params;
    /**
     * -1 marks pos as unset; buildParams sends pos only when it is zero or more.
     */
    private int pos = -1;
    private String uiName;
    /**
     * 0 means no display time; buildParams then sends the current time instead.
     */
    private long displayTimeMillis;
    private String algid;
    private String pre;

    public String getAlgid() {
        return algid;
    }

    public void setAlgid(String algid) {
        this.algid = algid;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public long getDisplayTime() {
        return displayTimeMillis;
    }

    public void setDisplayTime(long displayTime) {
        this.displayTimeMillis = displayTime;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Merges instead of replacing: null is ignored and later keys overwrite earlier ones, e.g.
     * {a=1} then {a=2,b=3} leaves {a=2,b=3}. getParams returns this same map, so changes made
     * through it reach the report.
     */
    public void setParams(Map<String, String> params) {
        if (params != null) {
            if (this.params == null) {
                this.params = new HashMap<>();
            }
            this.params.putAll(params);
        }
    }

    public String getPdid() {
        return pdid;
    }

    public void setPdid(String pageDid) {
        this.pdid = pageDid;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getPre() {
        return pre;
    }

    public void setPre(String pre) {
        this.pre = pre;
    }

    public String getUiName() {
        return uiName;
    }

    public void setUiName(String uiName) {
        this.uiName = uiName;
    }
}

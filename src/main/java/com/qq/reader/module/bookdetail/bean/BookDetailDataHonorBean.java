/*
 * Holds one data honor entry, filled by parse from a JSON object and read through the getters.
 * BookDetailHonorBean builds a list of these from the dataHonors array.
 */
package com.qq.reader.module.bookdetail.bean;

import org.json.JSONObject;

public class BookDetailDataHonorBean {

    private long createTime;
    private String date;
    private String des;
    private String icon;
    private int subType;

    public long getCreateTime() {
        return createTime;
    }

    public String getDate() {
        return date;
    }

    public String getDes() {
        return des;
    }

    public String getIcon() {
        return icon;
    }


    /**
     * Returns false only for a null object, which is how the caller skips array slots that are not
     * JSON objects. Otherwise each missing key falls back to its org.json default and the result
     * is true.
     */
    public boolean parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }

        setCreateTime(jsonObject.optLong("createTime"));
        setDate(jsonObject.optString("date"));
        setDes(jsonObject.optString("des"));
        setIcon(jsonObject.optString("icon"));
        setSubType(jsonObject.optInt("subType"));

        return true;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

}

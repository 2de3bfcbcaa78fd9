/*
 * Holds one medal honor entry, parsed from a JSON object and read by the view through its
 * description, icon and name getters. BookDetailHonorBean collects these from the medalHonors
 * array.
 */
package com.qq.reader.module.bookdetail.bean;

import org.json.JSONObject;

public class BookDetailMedalHonorBean {

    private String des;
    private String icon;
    private int id;
    private String name;
    private int subType;

    public String getDes() {
        return des;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    /**
     * Null input returns false so the caller leaves the slot out. Any non-null object succeeds,
     * with missing keys taking the org.json defaults: no id gives 0.
     */
    public boolean parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        setDes(jsonObject.optString("des"));
        setIcon(jsonObject.optString("icon"));
        setId(jsonObject.optInt("id"));
        setName(jsonObject.optString("name"));
        setSubType(jsonObject.optInt("subType"));

        return true;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

}

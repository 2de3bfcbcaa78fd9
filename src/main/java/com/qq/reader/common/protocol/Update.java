/*
 * Parses the server's update-check JSON into an Update that holds a type, intro text, download URL
 * and version. It returns null when the response code is nonzero, when data is absent, or when
 * updateType is 0. The setters return this, so the parser chains them.
 */
package com.qq.reader.common.protocol;

import android.content.Context;

import com.qq.reader.appconfig.Config;

import org.json.JSONObject;

public class Update {
    private int updateType = 0;
    private String intro = "";
    private String downloadUrl = "";
    private String version = "";



    /**
     * A missing code, data.updateType or any of the three strings makes getInt or getString throw,
     * so the caller gets an exception rather than null. For example,
     * {"code":0,"data":{"updateType":2,"intro":"a","downloadUrl":"u","version":"v"}} yields an
     * Update of type 2.
     */
    public static Update parseUpdate(Context ctx ,String json)
            throws Exception {
        Update update = new Update();
        JSONObject jsonObject = new JSONObject(json);
        int version_code = jsonObject.getInt("code");
        if (version_code != 0){
            return null;
        }
        JSONObject obj = jsonObject.optJSONObject("data");
        if (obj == null){
            return null;
        }
        int up_type = obj.getInt("updateType");
        // A zero type is handled like a failed response: it returns null, not an Update of type 0.
        if (up_type == 0){
            return null;
        }

        update.setDownloadUrl(obj.getString("downloadUrl")).setUpdateType(up_type).setIntro(obj.getString("intro")).setVersion(obj.getString("version"));
        return update;
    }

    public static boolean isServerConfigSet(Context ctx){
        // Reads the global server flag; any nonzero value counts as set.
        return Config.ServerConfig.serverFlag != 0;
    }

    public int getUpdateType() {
        return updateType;
    }

    /**
     * 获取更新信息
     */
    public String getIntro() {
        return intro;
    }


    /**
     * 获取下载地址
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * 获取下载版本
     */
    public String getVersion() {
        return version;
    }

    public Update setUpdateType(int updateType) {
        this.updateType = updateType;
        return this;
    }

    /**
     * 设置更新信息
     */
    public Update setIntro(String intro) {
        this.intro = intro;
        return this;
    }

    /**
     * 设置下载地址
     */
    public Update setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    /**
     * 设置版本
     */
    public Update setVersion(String version) {
        this.version = version;
        return this;
    }

}

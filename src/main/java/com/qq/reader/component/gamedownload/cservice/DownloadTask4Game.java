/*
 * Holds a game download task: the common network task data plus an icon URL, an icon bitmap, a
 * jump-back URL, a package name and the database row id.
 */
package com.qq.reader.component.gamedownload.cservice;

import android.graphics.Bitmap;

import com.qq.reader.component.download.task.NetCommonTask;
import com.qq.reader.component.download.task.TaskModuleType;
import com.qq.reader.component.gamedownload.TaskModuleTypeGame;

public class DownloadTask4Game extends NetCommonTask {

    private String mIconUrl;

    private String mJumpBackUrl;

    private Bitmap mIconBitMap;

    /**
     * 数据库自增Id
     */
    private long dbId;

    private String packageName;

    /**
     * The channel id is read from the plugin singleton at construction. It must be set there
     * before tasks are built, or the task gets whatever value is held at that moment, which is
     * null until setChannelId is called.
     */
    public DownloadTask4Game(String name, String url, String iconUrl,
        String jumpBackUrl) {
        super(name, url, QRDownloadBusinessPlugin4Game.getInstance().getChannelId());
        this.mIconUrl = iconUrl;
        this.mJumpBackUrl = jumpBackUrl;
    }

    public String getJumpBackUrl() {
        return mJumpBackUrl;
    }

    public void setJumpBackUrl(String mJumpBackUrl) {
        this.mJumpBackUrl = mJumpBackUrl;
    }

    public Bitmap getIconBitMap() {
        return mIconBitMap;
    }

    public void setIconBitMap(Bitmap mIconBitMap) {
        this.mIconBitMap = mIconBitMap;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    @Override
    public Class<? extends TaskModuleType> getTaskType() {
        return TaskModuleTypeGame.class;
    }

    /**
     * The file name comes from the package name, so package a.b.c gives a.b.c.apk. With no package
     * name set, string concatenation yields null.apk.
     */
    @Override
    public String getFullName() {
        return getPackageName() + ".apk";
    }

    public void setDbAutoId(long dbId) {
        this.dbId = dbId;
    }

    public long getDbAutoId() {
        return this.dbId;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}

/*
 * Lays out the on-disk folders for offline resources and installs downloaded content into them.
 * Each resource has a download folder at baseDir + "download/" + resId + "/" and an installed
 * folder at baseDir + "offline/" + resId + "/". A zip download is unpacked and swapped into place
 * by unzipDownloadEntity. Per-file downloads are copied over by handleDownloadSuccess once every
 * file has arrived. A successful install saves the SubResData through OfflinePackDBHelper, and the
 * download folder is cleared whatever the outcome.
 */
package com.qq.reader.component.offlinewebview.offline;

import com.qq.reader.component.offlinewebview.YOPM;
import com.qq.reader.component.offlinewebview.async.multilDownload.DownloadEntity;
import com.qq.reader.component.offlinewebview.info.OfflineInfo;
import com.qq.reader.component.offlinewebview.log.YLog;
import com.qq.reader.component.offlinewebview.offline.entity.DifUrlData;
import com.qq.reader.component.offlinewebview.utils.FileUtil;
import com.qq.reader.component.offlinewebview.utils.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 离线包下载和解析逻辑
 */
public class OfflinePackDownloadManager {

    private static final String tag = YOPM.class.getSimpleName();
    private volatile static OfflinePackDownloadManager instance = null;
    /**
     * Public and non-final, and read on every path call, so changing it moves all later paths.
     * Names are appended directly: with baseDir "/x/" the download root is "/x/download/".
     */
    public static String baseDir = OfflineInfo.offlineDir;

    private OfflinePackDownloadManager() {
        super();
    }

    private Object lock = new Object();

    public static OfflinePackDownloadManager getInstance() {
        if (instance == null) {
            synchronized (OfflinePackDownloadManager.class) {
                if (instance == null) {
                    instance = new OfflinePackDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * .离线包下载 根目录
     */
    public static String getDownloadRootDir() { return baseDir + "download/"; }

    /**
     * 某一离线包资源的下载目录 path = getDownloadRootDir + resId
     */
    public static String getDownloadDir(String resId) {
        // For resId "res1" this gives baseDir + "download/res1/".
        return getDownloadRootDir() + resId + "/";
    }

    /**
     * .离线包解析根目录
     */
    public static String getOfflineRootDir() { return baseDir + "offline/"; }

    /**
     * 某一离线包资源的解析目录 path = getOfflineRootDir +  resId
     */
    public static String getOfflineResDir(String resId) {
        return getOfflineRootDir() + resId + "/";
    }

    /**
     * The temp and delete folders sit inside the download folder, for example
     * "download/res1/_temp/". Clearing the download folder therefore removes them too.
     */
    public static String getTempDir(String resID) { return getDownloadDir(resID) + "_temp/"; }

    public static String getDeleteDirPath(String resID) {
        return getDownloadDir(resID) + "_delete/";
    }

    public static String toZipName(String resId) {
        return resId + ".zip";
    }

    public static String getZipPath(String resId) {
        return getDownloadDir(resId) + toZipName(resId);
    }

    /**
     * Returns the text after the last '/', or the whole string when there is none, because
     * lastIndexOf gives -1 and substring(0) keeps everything. "a/b.js" gives "b.js", and null or
     * "" gives "".
     */
    public static String getFileName(String path) {
        if (path != null && path.length() > 0) {
            int index = path.lastIndexOf('/');
            return path.substring(index + 1);
        }
        return  "";
    }

    //移除第一层目录
    private static String stripLeadingSegment(String path) {
        // Drops everything up to the first '/': "res1/js/a.js" gives "js/a.js". A path without '/'
        // comes back whole.
        if (path != null && path.length() > 0) {
            int index = path.indexOf("/");
            return path.substring(index + 1);
        }
        return "";
    }

    /**
     * "a/b/c" gives "a/b". A path without '/' is returned unchanged, and null or "" gives "".
     */
    public static String getParentPath(String path) {
        if (path != null && path.length() > 0) {
            int index = path.lastIndexOf('/');
            if (index != -1) {
                return path.substring(0, index);
            }
            return path;
        }
        return "";
    }

    /**
     * 清除所有离线包
     */
    public void clearAllResources() {
        // Removes the installed files first, then drops and recreates the metadata table.
        Utility.clearRecursively(new File(getOfflineRootDir()));
        OfflinePackDBHelper.getInstance().clearAll();
    }

    /**
     * 删除指定ID的离线包
     */
    public void deleteResource(String resId) {
        Utility.clearRecursively(new File(getOfflineResDir(resId)));
        OfflinePackDBHelper.getInstance().deleteResourceById(resId);
    }

    /**
     * 获取离线包数据
     */
    public HashMap<String, OfflinePack.SubResData> getAllResources() {
        return OfflinePackDBHelper.getInstance().getAllResources();
    }

    /**
     * Copies each difUrlMap key from the download folder to the same relative path under the
     * installed folder. A missing source or a failed copy leaves the success count short, and then
     * the record is not saved. The download folder is cleared either way, so a partial set has to
     * be downloaded again.
     */
    private boolean copySubResData(OfflinePack.SubResData subResData) {
        YLog.logInfo(tag, " ** copy ** start :"+subResData.resId);
        int success = 0;
        boolean res = false;
        for (Map.Entry<String, DifUrlData> entry: subResData.difUrlMap.entrySet()) {
            File from = new File(getDownloadDir(subResData.resId) + entry.getKey());
            File to = new File(getOfflineResDir(subResData.resId) + entry.getKey());
            if (from.exists()) {
                YLog.logInfo(tag, " ** copy ** from :" + from.getPath());
                YLog.logInfo(tag, " ** copy ** to :" + to.getPath());
                try {
                    FileUtil.copyFile(from.getPath(), to.getPath());
                    success++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (success == subResData.difUrlMap.size()) {
            res = true;
            YLog.logInfo(tag, " ** copy ** end :"+subResData.resId + " success");
            OfflinePackDBHelper.getInstance().saveSubResData(subResData);
        } else {
            YLog.logInfo(tag, " ** copy ** end :"+subResData.resId + " fail");
        }
        Utility.clearRecursively(new File(getDownloadDir(subResData.resId)));
        YLog.logInfo(tag, " ** del   temp dir resID:"  + subResData.resId + " success");
        return res;
    }

    /**
     * Marks the arrived file using the entity's resId minus its first segment as the key, so
     * "res1/js/a.js" marks "js/a.js". Returns true once every file is marked and the copy has run;
     * the copy's own result is only logged. Returns false for other entity types or while files
     * remain outstanding.
     */
    public boolean handleDownloadSuccess(DownloadEntity entity) {
        if (entity instanceof OfflineDownloadEntity) {
            OfflineDownloadEntity download = (OfflineDownloadEntity)entity;
            YLog.logInfo(tag, "** download success ---" + download.getResId() + " : " + download.getUrl());
            OfflinePack.SubResData subResData = download.getSubResData();
            subResData.setUrlDownloaded(stripLeadingSegment(download.getResId()), true);
            if (subResData.isDownloaded()) {
                YLog.logInfo(tag, "** download success ---" + subResData.resId);
                copySubResData(subResData);
                return true;
            }
        }
        return false;
    }

    private boolean unzipAndInstall(OfflineDownloadEntity entity) {
        boolean res  = false;
        YLog.logInfo(tag, " ** unzip ** start :" + entity.getResId());
        // The instance lock keeps two installs from unzipping and renaming folders at the same
        // time.
        synchronized (lock) {
            try {
                Utility.unzip(getZipPath(entity.getResId()), getTempDir(entity.getResId()));

                File oldFolder = new File(getOfflineResDir(entity.getResId()));
                File newFolder = new File(getTempDir(entity.getResId()));
                // An existing installed folder is first renamed to _delete. _temp is renamed into
                // the installed path only if that rename worked, and res holds the result of that
                // second rename.
                if (oldFolder.exists()) {
                    // oldFolder -> delFolder
                    boolean oldDeleted = oldFolder.renameTo(new File(getDeleteDirPath(entity.getResId())));
                    YLog.logInfo(tag, " ** oldFolder  -> delFolder "+ oldDeleted +" resId ： " + entity.getResId());
                    if (oldDeleted) {
                        // newFolder -> oldFolder
                        res = newFolder.renameTo(new File(getOfflineResDir(entity.getResId())));
                        YLog.logInfo(tag, " ** newFolder  -> resFolder " + res +" resId ： " + entity.getResId());
                    }
                } else {
                    oldFolder.mkdirs();
                    res = newFolder.renameTo(new File(getOfflineResDir(entity.getResId())));
                    YLog.logInfo(tag, " ** newFolder  -> resFolder " + res + " resId ： " + entity.getResId());
                }
            } catch (Exception e) {
                e.printStackTrace();
                YLog.logInfo(tag, " ** unzip   failed  ： " + e.getMessage());
            }
            // Metadata is saved only after the new folder is in place, so the database never
            // records a version whose files failed to install.
            if (res) {
                OfflinePackDBHelper.getInstance().saveSubResData(entity.getSubResData());
            }
            // Clearing the download folder also removes the zip, _temp and _delete, since all
            // three sit inside it.
            Utility.clearRecursively(new File(getDownloadDir(entity.getResId())));
            YLog.logInfo(tag, " ** del   zipFolder "+  " resId ： " + entity.getResId());
        }
        YLog.logInfo(tag, " ** unzip **  end :" + res);

        return res;
    }

    /**
     * Entities that are not OfflineDownloadEntity are ignored and give false.
     */
    public boolean unzipDownloadEntity(DownloadEntity entity) {
        boolean res = false;
        if (entity instanceof OfflineDownloadEntity) {
            OfflineDownloadEntity download = (OfflineDownloadEntity)entity;
            YLog.logInfo(tag, "** download success ---" + download.getResId() + " : " + download.getUrl());
            res = unzipAndInstall(download);
        }
        return res;
    }
}

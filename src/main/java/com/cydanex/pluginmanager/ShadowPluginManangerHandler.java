/*
 * Finds, checks and loads the Shadow PluginManager stored as plugin-manager-64so.apk.
 * checkPluginManager reads the saved record from ShadowPluginDBHelper and asks the server for the
 * current version through a PluginNetTask. It then either loads the local file or downloads a new
 * one into a fresh folder and loads that. Callers that arrive while a check is running only join
 * the callbacks list. notifySuccess or notifyFailure answers all of them at once and clears the
 * checking flag. Loaded managers are cached by file path in cachedWrapper, which
 * isPluginFileAvailable clears when the file has been removed.
 */
package com.cydanex.pluginmanager;

import android.text.TextUtils;

import com.qq.reader.common.readertask.protocol.PluginNetTask;
import com.cydanex.FixedPathPmUpdater;
import com.cydanex.db.ShadowPluginDBHelper;
import com.cydanex.model.PluginManagerInfo;
import com.cydanex.model.PluginManagerWrapper;
import com.cydanex.utils.ShadowLogUtil;
import com.tencent.shadow.dynamic.host.DynamicPluginManager;
import com.tencent.shadow.dynamic.host.PluginManager;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWFileUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTask;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责检测PluginManager更新的类
 * 可更新之后加载PluginManager
 */
public class ShadowPluginManangerHandler {

    /**
     * The instance is created when the class loads and is never set to null here, so the locked
     * branch in getInstance does not run.
     */
    private static volatile ShadowPluginManangerHandler instance = new ShadowPluginManangerHandler();
    /**
     * The cache is static and shared. loadPluginManager sets it, getPluginManager returns it
     * first, and isPluginFileAvailable clears it when the file is gone.
     */
    private static PluginManagerWrapper cachedWrapper; //最近一次加载的PluginManager和其文件路径

    /**
     * ShadowPdfPluginUtil queues its install work here, so those tasks run one at a time.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    private ShadowPluginManangerHandler() {
    }

    public static ShadowPluginManangerHandler getInstance() {
        if (instance == null) {
            synchronized (ShadowPluginManangerHandler.class) {
                if (instance == null) {
                    instance = new ShadowPluginManangerHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 供外部消费方监听PluginManager的加载状态
     */
    public interface PluginManagerCallback {
        void onSuccess(PluginManager pluginManager);
        void onFailure(String msg);
    }

    // 检测PluginManager的状态
    private static volatile boolean checking = false;
    /**
     * Together with checking, this lets only one server check run at a time. Callbacks queue here
     * until notifySuccess or notifyFailure copies them, clears the list and resets checking under
     * the list's own lock.
     */
    private static volatile List<PluginManagerCallback> callbacks = Collections.synchronizedList(new ArrayList<PluginManagerCallback>());


    /*-----------------------------分割线：加载PluginManager-----------------------------*/
    /**
     * 加载插件管理器
     *
     * @param filePath PluginManager的本地路径
     */
    private PluginManager loadPluginManager(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // The cache is matched by exact path. A new download always has a new UUID folder, so its
        // path misses the cache, a new DynamicPluginManager is built, and the cache is replaced.
        if (cachedWrapper != null && filePath.equals(cachedWrapper.getPath())) {
            return cachedWrapper.getManager();
        }

        FixedPathPmUpdater updater = new FixedPathPmUpdater(new File(filePath));
        PluginManager pluginManager = null;
        // When the updater finds no latest file, the method returns null and leaves the cache
        // unchanged; callers may then pass that null on to notifySuccess.
        if (updater.getLatest() != null) {
            pluginManager = new DynamicPluginManager(updater);
            cachedWrapper = new PluginManagerWrapper(filePath, pluginManager);
        }
        return pluginManager;
    }

    /**
     * 返回PluginManager
     */
    public PluginManager getPluginManager() {
        // A cached manager is returned without checking the server or whether its file still
        // exists.
        if (cachedWrapper != null) {
            return cachedWrapper.getManager();
        }

        boolean isLocalPluginFileExist = false;

        //查找本地最新的PluginManager目录
        PluginManagerInfo cachedInfo = ShadowPluginDBHelper.getInstance().getPluginManagerInfo("plugin-manager-64so.apk");
        if (cachedInfo != null) {
            // Besides answering, isPluginFileAvailable deletes the database record and clears the
            // cache when the file is missing.
            isLocalPluginFileExist = isPluginFileAvailable(cachedInfo.getPath());
        }

        if (isLocalPluginFileExist) {
            return loadPluginManager(cachedInfo.getPath());
        }

        return null;
    }


    /*-----------------------------分割线：检测PluginManager的版本-----------------------------*/

    /**
     * 检测PluginManager
     *
     * @param pluginManagerCallback 供外部监听器可以加载PluginManager的回调
     */
    public void checkPluginManager(PluginManagerCallback pluginManagerCallback) {
        ShadowLogUtil.logInfo("ShadowPluginManangerHandler.checkPluginManager() -> start");
        // A callback that is already queued is not added twice, and a null callback is not queued,
        // but the check still starts.
        if (pluginManagerCallback != null && !callbacks.contains(pluginManagerCallback)) {
            callbacks.add(pluginManagerCallback);
        }

        // A second caller during a running check returns here; its callback was queued above and
        // is answered by the running check.
        if (checking) {
            ShadowLogUtil.logInfo("ShadowPluginManangerHandler.checkPluginManager() -> is checking");
            return;
        }
        checking = true;

        final PluginManagerInfo cachedInfo = ShadowPluginDBHelper.getInstance().getPluginManagerInfo("plugin-manager-64so.apk");
        // Local availability is decided once, before the request, and every branch below reuses
        // that answer.
        final boolean isLocalPluginFileExist = cachedInfo != null && isPluginFileAvailable(cachedInfo.getPath());

        PluginNetTask pluginNetTask = new PluginNetTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String data, long contentLength) {
                try {
                    String url = null;
                    String serverPluginVersion = null;

                    JSONObject jsonObject = new JSONObject(data);
                    // org.json's optInt gives 0 when the key is missing, so such a response also
                    // counts as normal. Any other code leaves version and url null, and the logic
                    // below treats that as missing server data.
                    int status = jsonObject.optInt("plugin_code");
                    if (status == 0) {//正常数据
                        serverPluginVersion = jsonObject.optString("plugin_version");
                        url = jsonObject.optString("plugin_url");
                        // An empty URL becomes null, so downloadPluginManager rejects it instead
                        // of starting a download.
                        if (TextUtils.isEmpty(url)) {
                            url = null;
                        }

                        ShadowLogUtil.logInfo("ShadowPluginManangerHandler.checkPluginManager() -> currentVersion:" + (cachedInfo != null ? cachedInfo.getVersionCode() : null));
                        ShadowLogUtil.logInfo("ShadowPluginManangerHandler.checkPluginManager() -> serverPluginVersion:" + serverPluginVersion);
                        ShadowLogUtil.logInfo("ShadowPluginManangerHandler.checkPluginManager() -> serverPluginUrl:" + url);
                    }

                    // Example: with local version "5", a server version of "5" or an empty one
                    // loads the local file, while "6" starts a download.
                    if (isLocalPluginFileExist) {//本地插件存在
                        if (TextUtils.isEmpty(serverPluginVersion)) {//服务器数据问题
                            notifySuccess(loadPluginManager(cachedInfo.getPath()));
                        } else if (serverPluginVersion.equals(cachedInfo.getVersionCode())) {//与服务器相同版本
                            notifySuccess(loadPluginManager(cachedInfo.getPath()));
                        } else {
                            // 本地存在，和服务器版本不一样，则更新插件
                            downloadPluginManager(serverPluginVersion, url, new PluginManagerCallback() {
                                @Override
                                public void onSuccess(PluginManager pluginManager) {
                                    notifySuccess(pluginManager);
                                }

                                @Override
                                public void onFailure(String msg) {
                                    notifyFailure(msg);
                                }
                            });
                        }
                    } else {
                        // Without a local file, both a version and a URL are needed; otherwise
                        // every queued caller gets a failure.
                        if (TextUtils.isEmpty(serverPluginVersion) || TextUtils.isEmpty(url)) {//服务器数据问题
                            notifyFailure("本地插件和远程插件都不存在");
                        } else {
                            // 本地不存在，则下载新的插件
                            downloadPluginManager(serverPluginVersion, url, new PluginManagerCallback() {
                                @Override
                                public void onSuccess(PluginManager pluginManager) {
                                    notifySuccess(pluginManager);
                                }

                                @Override
                                public void onFailure(String msg) {
                                    notifyFailure(msg);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //解析异常，查看本地是否有插件
                    ShadowLogUtil.logInfo("ShadowPluginManangerHandler.checkPluginManager() -> exception:" + e.getLocalizedMessage());
                    // Unparseable server data falls back to the local file when it existed at the
                    // start of the check.
                    if (isLocalPluginFileExist) {
                        notifySuccess(loadPluginManager(cachedInfo.getPath()));
                    } else {
                        notifyFailure(e.getLocalizedMessage());
                    }
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
                ShadowLogUtil.logInfo("ShadowPluginManangerHandler.checkPluginManager() -> onConnectionError:" + e.getLocalizedMessage());
                //网络异常，查看本地是否有插件
                if (isLocalPluginFileExist) {
                    notifySuccess(loadPluginManager(cachedInfo.getPath()));
                } else {
                    notifyFailure(e.getLocalizedMessage());
                }
            }
        }, "98", "");

        // The result comes back through the listener above, which always ends in notifySuccess or
        // notifyFailure.
        ReaderTaskHandler.getInstance().addTask(pluginNetTask);
    }

    /**
     * 通知加载PluginManager成功
     */
    private void notifySuccess(PluginManager pluginManager) {
        List<PluginManagerCallback> pending;
        // The copy, clear and reset happen together under the list's lock. The callbacks run after
        // the lock is released, so a callback can start a new check whose own callback is not
        // wiped by this clear.
        synchronized (callbacks) {
            pending = new ArrayList<PluginManagerCallback>(callbacks);
            callbacks.clear();
            checking = false;
        }

        for (PluginManagerCallback callback : pending) {
            if (callback != null) {
                callback.onSuccess(pluginManager);
            }
        }
    }

    /**
     * 通知加载PluginManager失败
     */
    private void notifyFailure(String msg) {
        List<PluginManagerCallback> pending;
        // This mirrors notifySuccess, delivering the same message to every pending caller.
        synchronized (callbacks) {
            pending = new ArrayList<PluginManagerCallback>(callbacks);
            callbacks.clear();
            checking = false;
        }

        for (PluginManagerCallback callback : pending) {
            if (callback != null) {
                callback.onFailure(msg);
            }
        }
    }


    /*-----------------------------分割线：下载PluginManager-----------------------------*/

    /**
     * 请求下载PluginManager
     * @param version  远程PluginManager的版本
     * @param url       远程PluginManager的下载连接
     * @param callback  下载PluginManager成功后的回调
     */
    private void downloadPluginManager(final String version, String url, final PluginManagerCallback callback) {
        // An empty version or URL fails at once, before any folder is created.
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure("版本号||下载地址不能为空");
            }
            return;
        }

        ShadowLogUtil.logInfo("ShadowPluginManangerHandler.downloadPluginManager() -> 开始下载最新的PluginManager，version:" + version);
        ShadowLogUtil.logInfo("ShadowPluginManangerHandler.downloadPluginManager() -> 开始下载最新的PluginManager，url:" + url);

        //【1】获取旧的插件管理器信息，下载成功后再删除
        final PluginManagerInfo localInfo = ShadowPluginDBHelper.getInstance().getPluginManagerInfo("plugin-manager-64so.apk");

        //【2】准备下载文件位置
        String pathDir = ReaderApplication.getApplicationImp().getFilesDir() + "/ShadowPluginManager/" + UUID.randomUUID().toString();
        File pathDirFile = new File(pathDir);
        if (!pathDirFile.exists()) {
            pathDirFile.mkdirs();
        }
        final String newPluginPath = pathDir + "/plugin-manager-64so.apk";
        ShadowLogUtil.logInfo("ShadowPluginManangerHandler.downloadPluginManager() -> 开始下载，newPluginPath=" + newPluginPath);


        //【3】获取最新的PluginManager文件
        ReaderDownloadTask downloadTask = new ReaderDownloadTask(ReaderApplication.getApplicationImp(), newPluginPath, url);
        downloadTask.setListener(new ReaderDownloadTaskListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish(boolean isSuccess) {
                if (isSuccess) {
                    ShadowLogUtil.logInfo("ShadowPluginManangerHandler.downloadPluginManager() -> 下载成功，version:" + version);

                    //保存插件信息
                    PluginManagerInfo pluginInfo = new PluginManagerInfo("plugin-manager-64so.apk", newPluginPath, version);
                    // The new record is saved before the old folder is removed.
                    ShadowPluginDBHelper.getInstance().savePluginManagerInfo(pluginInfo);

                    //删除旧的插件管理器
                    if (localInfo != null) {
                        File oldFile = new File(localInfo.getPath());
                        if (oldFile.exists()) {
                            // The parent is the old UUID folder, so the whole folder is deleted,
                            // not just the apk.
                            String oldUUIDPath = oldFile.getParent();
                            if (!TextUtils.isEmpty(oldUUIDPath)) {
                                YWFileUtil.deleteFile(new File(oldUUIDPath));
                            }
                        }
                    }

                    if (callback != null) {
                        // This loads from the new path, which misses the cache and replaces
                        // cachedWrapper with the new manager.
                        callback.onSuccess(loadPluginManager(newPluginPath));
                    }

                } else {
                    ShadowLogUtil.logInfo("ShadowPluginManangerHandler.downloadPluginManager() -> 下载失败，version:" + version);
                    if (callback != null) {
                        callback.onFailure("下载插件失败");
                    }
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(downloadTask);
    }


    /*-----------------------------分割线：工具方法函数-----------------------------*/

    /**
     * 插件文件是否存在
     */
    private boolean isPluginFileAvailable(String pluginPath) {
        // A path counts as available only when it is non-empty and the file exists on disk.
        if (!TextUtils.isEmpty(pluginPath) && new File(pluginPath).exists()) {
            return true;
        }

        //文件已经删除，需要同时删除缓存数据
        cachedWrapper = null;
        // An empty or missing path also clears the cache and the database record, so later calls
        // neither reuse a manager whose file is gone nor find the stale record.
        ShadowPluginDBHelper.getInstance().deletePluginManager2("plugin-manager-64so.apk");

        return false;
    }
}

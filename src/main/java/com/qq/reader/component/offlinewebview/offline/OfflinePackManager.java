/*
 * Keeps the device's offline web-resource packs in step with a server config and serves files from
 * them to a web view. A version check sends the local pack names and versions, then parses the
 * reply into an OfflinePack. It drops local packs that the server or the disk no longer has, keeps
 * only packs whose version changed, and posts them to itself as message 1002 to start full or
 * per-file downloads. The static lookup methods map a request URL to a file under the offline
 * root, gated by the white list that parsing stores in OfflineInfo. A null net or download handler
 * turns its step into a no-op.
 */
package com.qq.reader.component.offlinewebview.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qq.reader.component.offlinewebview.YOPM;
import com.qq.reader.component.offlinewebview.async.multilDownload.DownloadEntity;
import com.qq.reader.component.offlinewebview.async.multilDownload.IMultiDownloadHandler;
import com.qq.reader.component.offlinewebview.async.multilDownload.MultiDownloadListener;
import com.qq.reader.component.offlinewebview.async.net.INetTaskHandler;
import com.qq.reader.component.offlinewebview.async.net.NetTaskListener;
import com.qq.reader.component.offlinewebview.async.verify.IVerifyHandler;
import com.ixlefen.reader.framework.utils.WeakReferenceHandler;
import com.qq.reader.component.offlinewebview.info.OfflineInfo;
import com.qq.reader.component.offlinewebview.log.Jslog.JsBridgeLogProxy;
import com.qq.reader.component.offlinewebview.log.YLog;
import com.qq.reader.component.offlinewebview.offline.entity.DifUrlData;
import com.qq.reader.component.offlinewebview.utils.FileUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflinePackManager implements Handler.Callback {


    /**
     * The log tag takes the simple name of YOPM, not of this class, so entries from here share
     * that tag.
     */
    public static final String TAG = YOPM.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile OfflinePackManager OPM;

    private Context context;

    private INetTaskHandler netTaskHandler;

    private IVerifyHandler verifyHandler;

    private IMultiDownloadHandler multiDownloadHandler;

    /**
     * Messages sent here come back to handleMessage on this object, so compareServerWithLocal
     * queues the download start as message 1002 instead of calling startDownload itself.
     */
    private WeakReferenceHandler handler = new WeakReferenceHandler(this);

    /**
     * Sentinel compared by identity: parseOfflinePack returns it when the reply can't be parsed,
     * which keeps the local packs, while a null return (no "data" object) makes
     * compareServerWithLocal delete all of them.
     */
    private static final OfflinePack PARSE_FAILED = new OfflinePack();


    private OfflinePackManager() {
    }

    /**
     * The unsynchronized test skips the lock once the instance exists; the second test inside the
     * lock stops two racing callers from both constructing one.
     */
    public static OfflinePackManager getInstance() {
        if (OPM == null) {
            synchronized (OfflinePackManager.class) {
                if (OPM == null) {
                    OPM = new OfflinePackManager();
                }
            }
        }
        return OPM;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * A null net task handler makes checkOfflinePackVersion do nothing; a null download handler
     * makes startDownload return after its first log line.
     */
    public void setNetTaskHandler(INetTaskHandler netTaskHandler) {
        this.netTaskHandler = netTaskHandler;
    }

    public void setVerifyHandler(IVerifyHandler verifyHandler) {
        this.verifyHandler = verifyHandler;
    }

    public void setMultiDownloadHandler(IMultiDownloadHandler multiDownloadHandler) {
        this.multiDownloadHandler = multiDownloadHandler;
    }

    /**
     * Always reports the message as handled, after routing it through dispatchMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {

        dispatchMessage(msg);
        return true;
    }

    /**
     * 1001 starts the version check, 1002 starts downloads for the OfflinePack carried in obj
     * (other payloads are ignored), 1003 only logs completion, and any other code is dropped.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            // 检查版本
            case 1001:
                checkOfflinePackVersion();
                break;
            // 下载
            case 1002:
                Object obj = msg.obj;
                if (obj instanceof OfflinePack) {
                    startDownload((OfflinePack) obj);
                }
                break;
            // 下载并解压完成
            case 1003:
                YLog.logInfo(TAG, "offline res download and unzip complete");
                break;
            default:
                break;
        }
    }

    private void sendToHandler(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * 检查是否有离线包更新
     */
    private void checkOfflinePackVersion() {

        YLog.logInfo(TAG, "--- checkOfflinePackVersion START ---");


        if (netTaskHandler != null) {

            String requestBody = buildRequestBody();

            // The request body lists each locally recorded pack with its version; a reply drives
            // the whole update cycle, while an error only logs.
            netTaskHandler.checkVersion(new NetTaskListener() {
                @Override
                public void onError(Exception e) {
                    // A failed request leaves local packs untouched.
                    YLog.logInfo(TAG, "** server config : " + "\n" + e.toString());
                    YLog.logInfo(TAG, "--- checkOfflinePackVersion END ---");
                }

                @Override
                public void onSuccess(String response) {
                    YLog.logInfo(TAG, "** server config : " + "\n" + response);
                    OfflinePack offlinePack = parseOfflinePack(response);
                    // An unparseable reply stops here and leaves every local pack as it is, unlike
                    // a null result, which goes on to compareServerWithLocal and clears
                    // everything.
                    if (offlinePack == PARSE_FAILED) {
                        YLog.logInfo(TAG, "--- checkOfflinePackVersion END --- : server config unparseable");
                        return;
                    }
                    compareServerWithLocal(offlinePack);
                }
            }, requestBody);
        }
    }

    /**
     * 检测url是否在白名单内
     *
     * @return 是否命中离线包
     */
    public static boolean isInWhiteList(String url) {
        // Matching ignores the query string and is a plain substring test against each white-list
        // entry. A null list lets every URL through, an empty list blocks all, and an empty url
        // never matches. Example: ".../book/a.html?x=1" becomes ".../book/a.html" and matches the
        // entry "/book/".
        boolean match = false;
        if (TextUtils.isEmpty(url)) {
            return match;
        }
        String mUrl = url;
        if (mUrl.indexOf("?") != -1) {
            mUrl = mUrl.substring(0, mUrl.indexOf("?"));
        }
        if (OfflineInfo.whiteList != null && OfflineInfo.whiteList.size() > 0) {
            for (String item : OfflineInfo.whiteList) {
                if (mUrl.contains(item)) {
                    return true;
                }
            }
        } else if (OfflineInfo.whiteList == null) {
            return true;
        }
        return match;
    }

    /**
     * 服务端数据与本地进行比较
     */
    private void compareServerWithLocal(OfflinePack offlinePack) {
        // Runs in three steps: prune local records, reduce subResources to the packs that need
        // downloading, then post message 1002 with that pack. Replacing the map means
        // startDownload sees only new or changed packs, never ones whose version is unchanged.
        YLog.logInfo(TAG, "** compareServerWithLocal START ---");
        // A response without "data" or an empty "patches" list reaches this branch, so every
        // local pack is deleted.
        if (offlinePack == null || offlinePack.subResources == null || offlinePack.subResources.size() == 0) {
            OfflinePackDownloadManager.getInstance().clearAllResources();
            YLog.logInfo(TAG, "** compareServerWithLocal END --- : server config is null(del all offline packages)");
            return;
        }
        // 清理本地已下载的内容(1、服务器删除 2、本地删除)
        HashMap<String, OfflinePack.SubResData> local = cleanUpLocalPacks(offlinePack);
        // 收集需要更新的离线包
        offlinePack.subResources = collectUpdates(offlinePack, local);

        // 发送下载消息
        if (offlinePack.subResources.size() > 0) {
            // The OfflinePack travels in obj; dispatchMessage checks its type before calling
            // startDownload.
            Message msg = Message.obtain();
            msg.obj = offlinePack;
            msg.what = 1002;
            sendToHandler(msg);
            YLog.logInfo(TAG, "** compareServerWithLocal END --- need download and update");
        } else {
            YLog.logInfo(TAG, "** compareServerWithLocal END --- not need download and update");
        }

        YLog.logInfo(TAG, "--- checkOfflinePackVersion END ---");

    }

    /**
     * 比较版本，清除服务器或本地已经删除的离线包
     */
    private HashMap<String, OfflinePack.SubResData> cleanUpLocalPacks(OfflinePack offlinePack) {
        // A record is deleted when no server entry has its resId or when the offline root has no
        // entry named after it. If the root is missing, is not a directory or is empty, all
        // records are cleared. Example: records A and B, server lists A and C, and the root holds
        // A and B: B is deleted as removed by the server, and C is left to collectUpdates.
        HashMap<String, OfflinePack.SubResData> local = OfflinePackDownloadManager.getInstance().getAllResources();
        File dir = new File(OfflinePackDownloadManager.getOfflineRootDir());
        if (dir.exists() && dir.isDirectory() && dir.listFiles().length > 0) {
            if (local != null && local.size() > 0) {
                int index = 0;
                for (Map.Entry<String, OfflinePack.SubResData> entry : local.entrySet()) {
                    boolean need2DelByServer = false;
                    boolean need2DelByLocal = false;
                    OfflinePack.SubResData localResItem = entry.getValue();
                    // x counts the server entries passed before a match; reaching the map size
                    // means the scan never broke, so the pack is absent on the server.
                    int x = 0;
                    for (Map.Entry<String, OfflinePack.SubResData> sEntry : offlinePack.subResources.entrySet()) {
                        OfflinePack.SubResData serverResItem = sEntry.getValue();
                        if (localResItem.resId.equals(serverResItem.resId)) {
                            break;
                        } else {
                            x++;
                        }
                    }
                    // 服务端删除了
                    if (x == offlinePack.subResources.size()) {
                        need2DelByServer = true;
                        YLog.logInfo(TAG, " ** del local : " + localResItem.resId + " 服务端删除 ");
                    }

                    // Same counting trick against the directory listing: an index equal to the
                    // listing length means there is no folder for this resId.
                    index = 0;

                    for (File item : dir.listFiles()) {
                        if (localResItem.resId.equals(item.getName())) break;
                        index++;
                    }

                    // 本地删除了
                    if (index == dir.listFiles().length) {
                        need2DelByLocal = true;
                        YLog.logInfo(TAG, " ** del local: " + localResItem.resId + " 本地删除 ");
                    }

                    if (need2DelByServer || need2DelByLocal) {
                        // 删除本地
                        OfflinePackDownloadManager.getInstance().deleteResource(localResItem.resId);
                    }

                }
            }
        } else {
            // 缓存中存在但实际不存在 删除缓存及下载记录
            OfflinePackDownloadManager.getInstance().clearAllResources();
        }

        // 重新获取
        return OfflinePackDownloadManager.getInstance().getAllResources();
    }

    /**
     * 处理服务器与本地的差异数据 将需要更新的内容计入更新队列
     * updateType: 0 全量, 1 增量, -1 版本相同
     */
    private HashMap<String, OfflinePack.SubResData> collectUpdates(OfflinePack
                                                                           serverData, HashMap<String, OfflinePack.SubResData> localData) {
        // Marks each server pack with an updateType and returns the ones to download, keyed by
        // resId. It starts at 0 (full). A local record with the same resId and a different version
        // sets 1 (incremental) but lets the scan run on, so x still reaches the local count. An
        // equal version sets -1 and breaks early, which keeps x smaller. So x equal to the count
        // means new or changed. Example: local {A:3, B:5}; server A:4 gets 1 and is kept, B:5 gets
        // -1 and is skipped, C:1 gets 0 and is kept.
        HashMap<String, OfflinePack.SubResData> updated = new HashMap<>();

        for (Map.Entry<String, OfflinePack.SubResData> entry : serverData.subResources.entrySet()) {
            OfflinePack.SubResData serverResItem = entry.getValue();
            Iterator iterator = localData.entrySet().iterator();
            int x = 0;
            serverResItem.updateType = 0;
            YLog.logInfo(TAG, " ** server : " + serverResItem.resId + " " + serverResItem.version);
            while (iterator.hasNext()) {
                Map.Entry sEntry = (Map.Entry) iterator.next();
                OfflinePack.SubResData localResItem = (OfflinePack.SubResData) sEntry.getValue();
                if (serverResItem.resId.equals(localResItem.resId)) {
                    YLog.logInfo(TAG, " ** local : " + localResItem.resId + " " + localResItem.version);
                    if (serverResItem.version != localResItem.version) {
                        serverResItem.updateType = 1;
                        x++;
                        continue;
                    } else {
                        serverResItem.updateType = -1;
                    }
                    break;
                }
                x++;
            }

            // A version of 0, which parseOfflinePack also yields when "version" is absent, skips
            // the pack whatever its local state.
            if (isVersionUnset(serverResItem)) {
                YLog.logInfo(TAG, " ** resID--> " + serverResItem.resId + " : not need download and update  " + "| need to fuse");
            } else if (x == localData.size()) {
                YLog.logInfo(TAG, " ** resID--> " + serverResItem.resId + " : need download and update" + " | updateTyp : " + (serverResItem.updateType == 1 ? " add " : "all"));
                updated.put(serverResItem.resId, serverResItem);
            } else {
                YLog.logInfo(TAG, " ** resID--> " + serverResItem.resId + " : not need download and update");
            }

        }

        return updated;
    }

    private boolean isVersionUnset(OfflinePack.SubResData subResData) {
        return subResData.version == 0;
    }

    /**
     * 返回本地文件的缓存地址
     */
    public static File getOfflineFile(String url) {

        // Builds the file path from the part of the url that starts at the matched pack folder
        // name, with the query removed. Example: folder "book" and a url ending
        // "/book/js/app.js?v=2" give key "book/js/app.js?v=2", and the check uses the root path
        // plus "book/js/app.js". Returns null when the root or the file is missing, or when the
        // path resolves outside the root.
        String localResName = findLocalResName(url);

        String key = "";

        if (url.indexOf(localResName) != -1) {
            key = url.substring(url.indexOf(localResName));
        }

        File dir = new File(OfflinePackDownloadManager.getOfflineRootDir());
        if (dir.exists()) {
            String path = OfflinePackDownloadManager.getOfflineRootDir() + key;

            if (path.indexOf("?") != -1) {
                path = path.substring(0, path.indexOf("?"));
            }
            File file = new File(path);
            if (file.exists() && isInsideDir(dir, file)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. The trailing
     * separator keeps a sibling such as a folder named root2 from passing as inside root. An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 返回url，本地存在离线文件时返回本地地址
     */
    public static String getOfflineUrl(String url) {

        String localResName = findLocalResName(url);

        String key = "";

        if (url.indexOf(localResName) != -1) {
            key = url.substring(url.indexOf(localResName));
        }

        File dir = new File(OfflinePackDownloadManager.getOfflineRootDir());
        if (dir.exists()) {
            String path = OfflinePackDownloadManager.getOfflineRootDir() + key;

            if (path.indexOf("?") != -1) {
                path = path.substring(0, path.indexOf("?"));
            }
            File file = new File(path);
            if (file.exists() && isInsideDir(dir, file)) {
                return "file:///" + OfflinePackDownloadManager.getOfflineRootDir() + key;
            }
        }
        return url;
    }

    /**
     * 主资源判断，返回url命中的本地离线包目录名
     */
    public static String findLocalResName(String url) {
        // Returns the name of the first entry in the offline root whose name appears anywhere in
        // the url (query removed). The result is empty when the url is null or empty, the root is
        // missing, or nothing matches. File.listFiles gives no guaranteed order, so when two
        // folder names both occur in the url, which one wins is not fixed.
        String key = "";
        if (url == null || url.length() <= 0) {
            return key;
        }

        if (url.indexOf("?") != -1) {
            url = url.substring(0, url.indexOf("?"));
        }

        File file = new File(OfflinePackDownloadManager.getOfflineRootDir());
        if (file.exists() && file.isDirectory()) {
            for (int x = 0; x < file.listFiles().length; x++) {
                File item = file.listFiles()[x];
                if (url.contains(item.getName())) {
                    key = item.getName();
                    break;
                }
            }
        }
        return key;
    }

    /**
     * 接管拦截
     */
    public static WebResourceResponse interceptRequest(String url) {
        // Returning null lets the web view load the url normally. That happens when the url fails
        // the white list, when no offline file exists, or when opening the file throws. A hit
        // answers with the MIME type from FileUtil, a fixed UTF-8 encoding and an open stream on
        // the file.
        if (isInWhiteList(url)) {
            try {
                File file = getOfflineFile(url);
                if (file != null) {

                    if (url.contains(".html")) {
                        JsBridgeLogProxy.getInstance().log("LoadUrl intercept-->" + file.getPath());
                    }

                    YLog.logInfo(TAG, "CommonCatalog intercept url : " + url);
                    YLog.logInfo(TAG, "CommonCatalog offline file path : " + file.getPath());
                    String mimeType = FileUtil.getMimeType(file);
                    FileInputStream fis = new FileInputStream(file);
                    return new WebResourceResponse(mimeType, "UTF-8", fis);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 解析离线包结构
     *
     * @param result 接口json
     * @return 离线包结构
     */
    private OfflinePack parseOfflinePack(final String result) {
        // Three outcomes: null when the reply has no "data" object; PARSE_FAILED when the text
        // isn't JSON or an entry has the wrong type (a non-object patch fails the cast); otherwise
        // a pack whose subResources may be empty. A non-empty "whiteList" replaces
        // OfflineInfo.whiteList at once, even if a later patch then fails. An absent or empty
        // array leaves the previous list in force.
        try {
            JSONObject json = new JSONObject(result).optJSONObject("data");
            if (json == null) {
                return null;
            }

            OfflinePack offlinePack = new OfflinePack();
            JSONArray whiteList = json.optJSONArray("whiteList");
            if (null != whiteList) {
                if (whiteList.length() > 0) {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < whiteList.length(); i++) {
                        list.add(whiteList.getString(i));
                    }
                    OfflineInfo.whiteList = list;
                }
            }

            offlinePack.subResources = new HashMap<>();
            JSONArray array = json.optJSONArray("patches");
            // Each patch is keyed by packName, so a repeated name overwrites the earlier entry;
            // missing numeric fields read as 0 and missing strings as empty.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject data = (JSONObject) array.get(i);
                String zipUrl = data.optString("zipUrl");
                long version = data.optLong("version");

                int close = data.optInt("close", 0);
                String packName = data.optString("packName");
                String diffPrefixUrl = data.optString("diffPrefixUrl");
                OfflinePack.SubResData subResData = new OfflinePack.SubResData(packName, version, zipUrl, close);
                JSONArray diffUrls = data.optJSONArray("diffUrls");
                // Diff paths are keyed by themselves, so duplicates collapse into one download.
                HashMap<String, DifUrlData> maps = new HashMap<>();
                for (int x = 0; diffUrls != null && x < diffUrls.length(); x++) {
                    DifUrlData difUrlData = new DifUrlData(diffUrls.getString(x), false);
                    maps.put(difUrlData.getUrl(), difUrlData);
                }
                subResData.difUrlMap = maps;
                subResData.diffPrefixUrl = diffPrefixUrl;
                offlinePack.subResources.put(packName, subResData);
            }
            return offlinePack;

        } catch (Exception e) {
            e.printStackTrace();
            return PARSE_FAILED;
        }
    }


    /**
     * Produces a JSON array such as [{"packName":"book","version":3}] from the local records. It
     * returns an empty string when there are no records or a JSONException occurs.
     */
    private String buildRequestBody() {
        String json = "";
        try {
            HashMap<String, OfflinePack.SubResData> offlineUrls = OfflinePackDownloadManager.getInstance().getAllResources();
            if (offlineUrls != null && offlineUrls.size() > 0) {
                JSONArray array = new JSONArray();
                for (Map.Entry<String, OfflinePack.SubResData> entry : offlineUrls.entrySet()) {
                    OfflinePack.SubResData offDto = entry.getValue();
                    JSONObject item = new JSONObject();
                    item.put("packName", offDto.resId);
                    item.put("version", offDto.version);
                    array.put(item);
                }
                json = array.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YLog.logInfo(TAG, "** server requestBody : " + "\n" + json);
        return json;
    }

    /**
     * 判断url是否指向离线包目录
     */
    public static boolean isOfflineUrl(String url) {
        return !TextUtils.isEmpty(url) ? url.contains(OfflinePackDownloadManager.getOfflineRootDir()) : false;
    }

    /**
     * One listener serves every entity. Failures are only logged. A success is unzipped for a full
     * update (0) or passed to handleDownloadSuccess for an incremental one (1). Packs marked -1
     * don't arrive here through compareServerWithLocal, because collectUpdates leaves them out.
     */
    private void startDownload(OfflinePack data) {

        YLog.logInfo(TAG, "--- DOWNLOAD START ---");

        if (multiDownloadHandler == null) {
            return;
        }

        MultiDownloadListener listener = new MultiDownloadListener() {
            @Override
            public void onDownloadFailed(DownloadEntity downloadEntity, String msg) {

                if (downloadEntity instanceof OfflineDownloadEntity) {
                    OfflineDownloadEntity item = (OfflineDownloadEntity) downloadEntity;

                    YLog.logInfo(TAG, "** download failed ---" + item.getResId() + " : " + item.getUrl() + " error : " + msg);

                }

            }

            @Override
            public void onDownloadSuccess(DownloadEntity entity) {

                if (entity instanceof OfflineDownloadEntity) {

                    OfflineDownloadEntity item = (OfflineDownloadEntity) entity;

                    int downloadType = item.getUpdateType();
                    // 全量
                    if (downloadType == 0) {
                        OfflinePackDownloadManager.getInstance().unzipDownloadEntity(entity);
                    } else if (downloadType == 1) {
                        // 增量
                        OfflinePackDownloadManager.getInstance().handleDownloadSuccess(entity);
                    }
                }

            }
        };


        if (data.subResources != null) {
            for (Map.Entry<String, OfflinePack.SubResData> entry : data.subResources.entrySet()) {
                OfflinePack.SubResData item = entry.getValue();

                // A full update fetches the pack's single zip from downloadUrl into its download
                // directory, named by toZipName.
                if (item.updateType == 0) {
                    String name = item.resId;
                    String path = OfflinePackDownloadManager.getDownloadDir(name);
                    String zipName = OfflinePackDownloadManager.toZipName(item.resId);
                    String url = item.downloadUrl;

                    multiDownloadHandler.download(new OfflineDownloadEntity(name, url, path, zipName,
                                    item.enableOffline, item),
                            listener);

                    YLog.logInfo(TAG, "--- DOWNLOAD START --- " + item.resId + " updateType : all" + " | url : " + url);
                } else if (item.updateType == 1 && item.difUrlMap.size() > 0) {
                    for (Map.Entry<String, DifUrlData> map : item.difUrlMap.entrySet()) {
                        String d = map.getValue().getUrl();
                        String name = item.resId + "/" + d;

                        String path = OfflinePackDownloadManager.getParentPath(OfflinePackDownloadManager.getDownloadDir(item.resId) + d);
                        String zipName = OfflinePackDownloadManager.getFileName(d);
                        String url = item.diffPrefixUrl + d;

                        multiDownloadHandler.download(new OfflineDownloadEntity(name, url, path, zipName,
                                        item.enableOffline, item),
                                listener);

                        YLog.logInfo(TAG, "--- DOWNLOAD START ---" + item.resId + " updateType : add" + " | url : " + url);
                    }
                }


            }
        }
    }
}

/*
 * Keeps one process-wide table of ad-position PAG animation files and, whenever a given broadcast
 * arrives, refreshes and downloads them on a background task. Each run takes three steps over the
 * same map: fetchAdvPositionData fills version and download URL from the first advertisement of
 * each position, checkAndPrepareDownload derives the save path and decides whether the file is
 * missing, and downloadPagAnimRes queues a download for each entry still needing one. Entries are
 * added only in the constructor, and the steps pass results to each other only through the fields
 * of those entries.
 */
package com.qq.reader.pagloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.pagloader.module.PagFileAdv3Data;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.xx.reader.ReaderApplication;
import com.qq.reader.common.utils.ReaderFileUtils;
import com.ixlefen.component.businesstask.ReaderTaskFailedManager;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTask;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTaskListener;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 广告位 PAG 动画资源下载
 */
public class Adv3DownloadHelper {

    /**
     * 使用 HashMap 作为中介，方便统一管理， 不同的 Type 存储不同的 PagDownLoadData
     */
    private final HashMap<String, PagFileAdv3Data> pagDataMap = new HashMap<>();


    /**
     * Any intent with the matching action, compared ignoring case, starts a full refresh run;
     * other actions are ignored.
     */
    private final BroadcastReceiver advReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.xx.reader.all.adv".equalsIgnoreCase(intent.getAction())) {
                scheduleInit();
            }
        }
    };

    /**
     * Relies on the version set by fetchAdvPositionData; a version of "-1", meaning none was
     * found, or an empty parent dir turns the download off for that entry.
     */
    private void checkAndPrepareDownload() {
        if (pagDataMap.isEmpty()) return;
        //设置参数
        for (String key : pagDataMap.keySet()) {
            PagFileAdv3Data pagDownLoadData = pagDataMap.get(key);
            if (pagDownLoadData == null)
                continue;

            Logger.i("BookPagAnimHelper", "checkAndPrepareDownLoad--pagDownLoadData: " + pagDownLoadData.toString());

            String versionCode = pagDownLoadData.getVersion();
            String pagParentDir = pagDownLoadData.getParentDir();

            if ("-1".equals(versionCode)) {
                pagDownLoadData.setNeedDownload(false);
                Logger.e("BookPagAnimHelper", "checkAndPrepareDownLoad do not get version, please add it!");
                continue;
            }
            if (TextUtils.isEmpty(pagParentDir)) {
                pagDownLoadData.setNeedDownload(false);
                Logger.e("BookPagAnimHelper", "checkAndPrepareDownLoad pag parent dir is empty!");
                continue;
            }

            // 检测目录状态是否正常
            File pagParentFile = new File(pagParentDir);
            ReaderFileUtils.createDir(pagParentFile);
            // listFiles returns null when the path is not a directory or cannot be read, for
            // example if creating it failed, and that entry is then skipped.
            File[] sonFiles = pagParentFile.listFiles();
            if (sonFiles == null) {
                pagDownLoadData.setNeedDownload(false);
                Logger.e("BookPagAnimHelper", "checkAndPrepareDownLoad pag parent dir is null!");
                continue;
            }

            // 检测文件存储状态,需要文件存在且版本没有更新，否则需要更新
            String pagFilePath = joinPath(pagParentDir + "/" + versionCode, pagDownLoadData.getName() + ".pag");
            pagDownLoadData.setSavePath(pagFilePath);
            File filePagAnim = new File(pagFilePath);
            // Any existing file at that path counts as current, whatever its size or content.
            pagDownLoadData.setNeedDownload(!filePagAnim.exists());
        }

    }

    /**
     * 合并文件路径
     *
     * @param parentPath 父路径
     * @param sonPath    子路径
     * @return 文件正常路径
     */
    private String joinPath(String parentPath, String sonPath) {
        // Returns an empty path when either part is empty; downloadPagAnimRes then skips the
        // entry.
        if (!TextUtils.isEmpty(parentPath)
                && !TextUtils.isEmpty(sonPath)) {
            return parentPath + "/" + sonPath;
        }
        return "";
    }

    private void registerAdvReceiver(final Context context) {
        if (context != null) {
            ReceiverMonitor.registerReceiver(context, advReceiver, new IntentFilter("com.xx.reader.all.adv"));
        }
    }


    /**
     * The instance is created when this holder class is first used, normally via getInstance, and
     * that is when the constructor registers the receiver.
     */
    public static class HOLDER {
        public static Adv3DownloadHelper instance = new Adv3DownloadHelper();
    }

    public static Adv3DownloadHelper getInstance() {
        return Adv3DownloadHelper.HOLDER.instance;
    }

    /**
     * The three steps run in this order on one queued task, each reading what the previous one
     * wrote into the entries; nothing is queued while the map is empty.
     */
    private void scheduleInit() {
        Logger.i("BookPagAnimHelper", "BookPagAnimHelper--init--start");
        if (pagDataMap.isEmpty()) return;
        ReaderShortTask task = new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                fetchAdvPositionData();
                checkAndPrepareDownload();
                downloadPagAnimRes();
            }

            @Override
            public String getTaskKey() {
                return "PAG Anim Helper";
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * 下载 PAG 存储
     */
    public void downloadPagAnimRes() {
        if (pagDataMap.isEmpty())
            return;

        for (String key : pagDataMap.keySet()) {

            PagFileAdv3Data pagDownLoadData = pagDataMap.get(key);
            if (pagDownLoadData == null) {
                Logger.e("BookPagAnimHelper", "downLoadPagAnimRes--pagDownLoadData is null");
                continue;
            }

            boolean needDownLoad = pagDownLoadData.isNeedDownload();
            String savePath = pagDownLoadData.getSavePath();
            String downloadUrl = pagDownLoadData.getDownloadUrl();

            // Downloads only entries marked as missing that have both a save path and a URL.
            if (needDownLoad && !TextUtils.isEmpty(savePath)
                    && !TextUtils.isEmpty(downloadUrl)) {
                ReaderDownloadTask task = new ReaderDownloadTask(ReaderApplication.getApplicationImp(),
                        downloadUrl,
                        savePath);
                task.setListener(new ReaderDownloadTaskListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish(boolean isSuccess) {
                        if (isSuccess) {
                            // DownLoad 后已经通过下载任务存储
                            Logger.d("BookPagAnimHelper", "pag name: "
                                    + pagDownLoadData.getName()
                                    + " DownLoad success in path " + downloadUrl);
                        } else {
                            Logger.e("BookPagAnimHelper", "pag name: "
                                    + pagDownLoadData.getName() + " DownLoad fail in path " + downloadUrl);
                            // A failed task is handed to the failure manager; onFinish does not
                            // retry it itself.
                            ReaderTaskFailedManager.getInstance().addFailedTask(task);
                        }
                    }
                });
                task.setFailedType(1, 2);
                ReaderTaskHandler.getInstance().addTask(task);
            } else {
                Logger.e("BookPagAnimHelper", "downLoadPagAnimRes--do not downLoad PAG: " + pagDownLoadData.toString());
            }
        }
    }

    /**
     * 获取广告位数据,并注入数据，修正 url
     */
    public void fetchAdvPositionData() {
        if (pagDataMap.isEmpty()) return;
        for (String key : pagDataMap.keySet()) {
            PagFileAdv3Data pagDownLoadData = pagDataMap.get(key);
            if (pagDownLoadData == null)
                continue;

            
            Logger.i("BookPagAnimHelper", "BookPagAnimHelper--getAdvPositionData--pagDownLoadData: " + pagDownLoadData.toString());


            // The map key doubles as the ad position id, and only the first advertisement in the
            // list is read.
            List<Advertisement> advertiseList = AdvertisementHandle.getInstance(ReaderApplication.getApplicationImp()).getAdvertisements(key);
            if (advertiseList.size() > 0) {
                Advertisement advertisement = advertiseList.get(0);
                String extraStr = advertisement.getExtraInfo();
                if (!TextUtils.isEmpty(extraStr)) {
                    try {
                        JSONObject advObj = new JSONObject(extraStr);
                        String animationVersion = advObj.optString("animationVersion");
                        // A missing animationVersion becomes "-1" so the next step skips the
                        // entry; if the JSON cannot be parsed the version keeps its previous
                        // value.
                        if (TextUtils.isEmpty(animationVersion))
                            animationVersion = "-1";
                        pagDownLoadData.setVersion(animationVersion);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e("BookPagAnimHelper", "BookPagAnimHelper--getAdvPositionData--crash: "
                                + e.getMessage());
                    }
                }

                String advHref = advertisement.getJumpUrl();
                // The ad's jump URL serves as the PAG download address and replaces an earlier one
                // only when non-empty.
                if (!TextUtils.isEmpty(advHref))
                    pagDownLoadData.setDownloadUrl(advHref);
            }
        }
    }


    /**
     * Private so the instance comes only from the holder; registers for the refresh broadcast with
     * the application context and seeds the single table entry, keyed by the ad position later
     * passed to getAdvertisements.
     */
    private Adv3DownloadHelper() {
        registerAdvReceiver(ReaderApplication.getApplicationImp().getApplicationContext());
        pagDataMap.put("204781", new PagFileAdv3Data("TYPE_DETAIL_PAG", "204781"));
    }


}

/*
 * Resolves a PAG animation URL to a local file path for a PAGView. load asks
 * PagFileLruCacheHandler for a cached record whose file still exists; on a hit it counts a display
 * and reports the path, on a miss it shows a fallback background and queues a download into the
 * cache directory, recording the file in the cache when it finishes. The caller receives the path
 * only through IPagLoaderListener; this code gives the view nothing but a background.
 */
package com.qq.reader.pagloader;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.pagloader.module.PagFileBaseData;
import com.qq.reader.pagloader.module.PagLruData;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTask;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTaskListener;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.io.File;

import org.libpag.PAGView;

public class PagFileLoader {

    /**
     * Creating the handler singleton starts the asynchronous cache load and trim.
     */
    public static void init() {
        PagFileLruCacheHandler.getInstance();
        Adv3DownloadHelper.getInstance();
    }

    public static void load(@NonNull final String url, @NonNull final PAGView view,
                            @Nullable DefaultPagRes defaultPagRes,
                            @Nullable final IPagLoaderListener listener) {

        // An empty URL gets the fallback background and an immediate onFail.
        if (TextUtils.isEmpty(url)) {
            showDefaultPag(view, defaultPagRes);
            if (listener != null) {
                listener.onFail();
            }
            Logger.e("pagFileLoader", "load--url is empty, load default res!");
            return;
        }

        final PagFileBaseData pagLruData = checkIfUseCache(url);
        // A cache hit calls onSuccess synchronously and leaves the view's background untouched.
        if (pagLruData != null) {
            if (listener != null) {
                listener.onSuccess(pagLruData.getFilePath());
            }
            Logger.d("pagFileLoader", "use cache url: " + url + " path: " + pagLruData.getFilePath());
            return;
        }
        // Shown before the download starts, so the view has a background while the file is
        // fetched.
        showDefaultPag(view, defaultPagRes);

        downloadPag(url, new IDownloadResult() {
            @Override
            public void onSuccess(String savePath) {
                //更新本地缓存
                PagFileLruCacheHandler.getInstance().cachePagFile(url, savePath);

                if (listener != null) {
                    listener.onSuccess(savePath);
                }
                Logger.d("pagFileLoader", "onPagFileDownloadSuccess--savePath: " + savePath);
            }


            @Override
            public void onFail() {
                if (listener != null) {
                    listener.onFail();
                }

                Logger.e("pagFileLoader", "onPagFileDownloadSuccess--url: " + url);
            }
        });


    }

    /**
     * 直接判断是否可以使用
     *
     * @return 返回的数据item，找不到则返回空
     */
    private static PagLruData checkIfUseCache(@NonNull String pagUrl) {
        PagLruData pagFileData = PagFileLruCacheHandler.getInstance().getPagFileData(pagUrl);
        if (pagFileData == null) {
            Logger.e("pagFileLoader", "checkIfUseCache pagLruData is null!");
            return null;
        }

        // A record whose file no longer exists is dropped from map and table, so this load falls
        // through to a fresh download.
        String filePath = pagFileData.getFilePath();
        File file = new File(filePath);
        if (!file.exists()) {
            PagFileLruCacheHandler.getInstance().deleteCachedData(pagFileData);
            Logger.e("pagFileLoader", "checkIfUseCache pag file is not exists! path: " + filePath);
            return null;
        }
        // Only real hits are counted; these counts decide which entries PagAnimCache.trimCache
        // evicts.
        PagFileLruCacheHandler.getInstance().recordDisplay(pagUrl);
        return pagFileData;
    }

    /**
     * Downloads url to the cache directory under its MD5 name with ReaderDownloadTask, reporting
     * onSuccess with that path or onFail when the task finishes.
     */
    private static void downloadPag(@NonNull final String url, final IDownloadResult listener) {
        // 获取保存文件名
        final String savePath = PagFileLruCacheHandler.getInstance().getSavePath(url);
        //下载
        ReaderDownloadTask readerDownloadTask = new ReaderDownloadTask(ReaderApplication.getApplicationImp(), savePath, url);
        readerDownloadTask.setListener(new ReaderDownloadTaskListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish(boolean successed) {
                if(successed) {
                    listener.onSuccess(savePath);
                    Logger.d("pagFileLoader", "downLoadUrl: " + url + " DownLoad success in path " + savePath);
                } else {
                    listener.onFail();
                    Logger.e("pagFileLoader",  "downLoadUrl: " + url + " DownLoad fail in path " + savePath);
                }

            }
        });
        ReaderTaskHandler.getInstance().addTask(readerDownloadTask);

    }


    private static void showDefaultPag(PAGView view, DefaultPagRes defaultPagRes) {
        // Nothing is shown without a resource set or when it reports isReady.
        if (defaultPagRes == null) {
            return;
        }

        if(defaultPagRes.isReady()) {
            return;
        }

        Resources appResource = view.getContext().getResources();

        Drawable defaultBackground = ResourcesCompat.getDrawable(appResource, defaultPagRes.getDefaultImageRes(), null);
        // Falls back to default_img_src when the requested drawable lookup returns null.
        if(defaultBackground == null) {
            defaultBackground = ResourcesCompat.getDrawable(view.getResources(), R.drawable.default_img_src, null);
        }
        view.setBackground(defaultBackground);
    }

}

/*
 * Compresses a list of picked images, uploads each with its own server token, and returns a JSON
 * array of each uploaded image's width, height and URL through UploadImgCallback. run() first
 * makes a hashed name for every image and posts the comma-joined names to get upload parameters.
 * It then compresses all images on a worker pool and hands the results to uploadImages, which
 * renames each file to its generated name and uploads all files in parallel. Meanwhile run() waits
 * on locker until a worker notifies it, then reads the two uploadStates flags to pick success or
 * failure. fileNameMap links original paths to new names, and newNameList keeps the request order.
 */
package com.qq.reader.common.readertask.protocol;

import com.google.gson.Gson;
import com.qq.reader.common.imagepicker.bean.ImageItem;
import com.qq.reader.common.imagepicker.imgzip.ImageZipper;
import com.qq.reader.common.imagepicker.imgzip.ZippedImg;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.module.sns.bookcomment.imgs.CommentHelper;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.common.Constant;
import com.xx.reader.common.upload.CommentPicUploadTask;
import com.xx.reader.common.upload.bean.TencentUploadParameter;
import com.ixlefen.baseutil.YWFileUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.businesstask.ordinal.ReaderUploadTaskListener;
import com.ixlefen.component.businesstask.ordinal.UploadFileData;
import com.ixlefen.networking.http.Http;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;

public class UploadCommentPicTask extends ReaderProtocolTask {
    /**
     * Monitor that run() waits on; zip failure, short zip results, upload error, upload completion
     * and upload success all call notifyAll on it. run() holds it from building the request until
     * wait(), so a worker's synchronized block cannot run before wait() releases it, and no
     * wake-up is lost.
     */
    private final Object locker = new Object();
    private String TAG = UploadCommentPicTask.class.getSimpleName();
    private UploadImgCallback uploadCallback;
    private String saltKey;//生成的盐，操作中一致
    private List<ImageItem> uploadImages; //需要上传的所有图片
    /**
     * Both compression and uploads run on Rx schedulers built from this pool. ThreadPoolExecutor
     * adds threads above the core size of 4 only when the queue is full, and an unbounded
     * LinkedBlockingQueue never fills, so at most four tasks run at once.
     */
    private ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(4, 10, 300, TimeUnit.SECONDS, new LinkedBlockingQueue());
    private final Map<String, String> fileNameMap = new HashMap();//原file path 与新的 file name 对应关系
    /**
     * Generated names in the order the images were listed; used to sort upload results back into
     * that order, to check that every result arrived, and to delete remote images after a partial
     * failure.
     */
    private final List<String> newNameList = new ArrayList();
    // [0]: images zipped, [1]: images uploaded
    private final boolean[] uploadStates = new boolean[2];

    /**
     * saltKey is the salt and also names the cache directory. A null or empty list makes run() report
     * success with mRequest unchanged.
     */
    public UploadCommentPicTask(List<ImageItem> list, String saltKey, UploadImgCallback uploadImgCallback) {
        this.uploadCallback = uploadImgCallback;
        this.saltKey = saltKey;
        uploadImages = list;
    }

    /**
     * Builds one Observable per image that compresses its path into cachePath with fixed
     * ImageZipper settings, then zips them into one list. A compression exception is rethrown
     * through Exceptions.propagate, so the combined stream ends in onError instead of emitting a
     * list. Returns null only if building the observables throws, in which case run() reports
     * failure without waiting.
     */
    private Observable<List<ZippedImg>> getZippedFileObservable(List<ImageItem> list, final String cachePath) {
        try {
            final List<Observable<ZippedImg>> arrayList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                arrayList.add(Observable.just(list.get(i)).map(new Func1<ImageItem, ZippedImg>() {
                    @Override
                    public ZippedImg call(ImageItem imageItem) {
                        try {
                            return ImageZipper.with(ReaderApplication.getApplicationImp()).setCacheDir(cachePath).setSampleSize(4).setThreshold(250).setQuality(100).compress(imageItem.path);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw Exceptions.propagate(e);
                        }
                    }
                }));
            }
            // Observable.zip passes results in the order of the source list, so the ZippedImg list
            // lines up index by index with the input ImageItem list, and it emits once, after
            // every image is compressed.
            return Observable.zip(arrayList, new FuncN<List<ZippedImg>>() {
                @Override
                public List<ZippedImg> call(Object... objArr) {
                    List arrayList = new ArrayList();
                    for (int i = 0; i < objArr.length; i++) {
                        arrayList.add((ZippedImg) objArr[i]);
                    }
                    return arrayList;

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The name is the hash of saltKey + current user id + current milliseconds + a random int from
     * 0 to 99999, with ".jpg" appended. Two images named in the same millisecond still differ
     * unless their random parts collide.
     */
    private String makeFileName(ImageItem imageItem) {
        //salt key+user id+时间+随机数字
        StringBuilder sb = new StringBuilder().append(saltKey);
        sb.append(LoginManager.getLoginUser().getUserId());
        sb.append(System.currentTimeMillis());
        sb.append((int) (Math.random() * 100000));
        String fileName = Utility.hashString(sb.toString());
        fileName = fileName + ".jpg";
        return fileName;
    }

    /**
     * Uploads each compressed file in parallel with the token at the same index in params.tokens,
     * so the zipped list and the token list must share one order. states[1] is set only when every
     * upload succeeded and the result count equals newNameList; mRequest then receives the JSON
     * and run() is woken. A null or empty list subscribes nothing and notifies nobody.
     */
    private void uploadImages(List<ZippedImg> list, Map<String, String> nameMap, final boolean[] states, final TencentUploadParameter params) {
        if (list != null) {
            List<Observable<UploadFileData>> arrayList = null;
            final List<ZippedImg> fileList = list;
            arrayList = new ArrayList();
            if (fileList.size() > 0) {
                int i = 0;
                while (i < fileList.size()) {
                    final int index = i;
                    final ZippedImg fileInfo=fileList.get(i) ;
                    arrayList.add(Observable.create(new Observable.OnSubscribe<UploadFileData>() {
                        @Override
                        public void call(Subscriber<? super UploadFileData> subscriber) {
                            try {
                                List<UploadFileData> arrayList2 = new ArrayList();
                                UploadFileData uploadFileData = new UploadFileData();
                                // The key is the compressed file's original path, which must match
                                // the ImageItem.path used in run(). Renaming within the cache
                                // directory gives the uploaded file the same name that was sent
                                // when requesting the tokens.
                                String newFileName = nameMap.get(fileInfo.getOriginalPath());// key 是path
                                File file = new File(fileInfo.getFile().getParent(), newFileName);
                                fileInfo.getFile().renameTo(file);
                                fileInfo.setFile(file);
                                Logger.i(TAG, "图片上传路径为 : " + file.getAbsolutePath());
                                uploadFileData.setFilePath(fileInfo.getFile().getAbsolutePath());
                                uploadFileData.setFileName(fileInfo.getFile().getName());
                                uploadFileData.width = fileInfo.getWidth();
                                uploadFileData.height = fileInfo.getHeight();
                                uploadFileData.setMimeType("image/jpg");
                                uploadFileData.setFormName("img");
                                arrayList2.add(uploadFileData);
                                // Bridges the callback-style upload to Rx. A failure becomes
                                // onError, which ends the combined stream. A success emits the
                                // first returned entry, whose image URL is read later.
                                ReaderUploadTaskListener ReaderUploadTaskListener = new ReaderUploadTaskListener() {
                                    @Override
                                    public void onUploadFailed(Exception exception, List<UploadFileData> list) {
                                        exception.printStackTrace();
                                        subscriber.onError(exception);
                                    }

                                    @Override
                                    public void onUploadSucceed(InputStream inputStream, List<UploadFileData> list) {
                                        UploadFileData uploadFileData = list.get(0);
                                        subscriber.onNext(uploadFileData);
                                        subscriber.onCompleted();
                                    }
                                };
                                // run() is called directly inside call(), on the pool thread that
                                // subscribed through subscribeOn.
                                new CommentPicUploadTask(arrayList2, ReaderUploadTaskListener, params.tokens.get(index)).run();
                            } catch (Exception e) {
                                e.printStackTrace();
                                subscriber.onError(e);
                            }
                        }
                    }));
                    i++;
                }
                // Emits only after every per-file upload has emitted; a single onError ends the
                // whole stream without onNext. The function returns null when the result count
                // differs from fileList, and onNext ignores that.
                Observable.zip(arrayList, new FuncN<List<UploadFileData>>() {
                    @Override
                    public List<UploadFileData> call(Object... objArr) {
                        if (objArr != null && objArr.length == fileList.size()) {
                            ArrayList<UploadFileData> arrayList = new ArrayList<>();
                            for (int j = 0; j < objArr.length; j++) {
                                if (objArr[j] instanceof UploadFileData) {
                                    arrayList.add((UploadFileData) objArr[j]);
                                }
                            }
                            return arrayList;
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.from(threadPoolExecutor)).observeOn(Schedulers.from(threadPoolExecutor))
                        .subscribe(new Subscriber<List<UploadFileData>>() {
                            @Override
                            public void onCompleted() {
                                Logger.i(TAG, "upload comment img onCompleted");
                                synchronized (locker) {
                                    locker.notifyAll();
                                }

                            }

                            @Override
                            public void onError(Throwable throwable) {
                                Logger.i(TAG, "upload comment img onError");
                                synchronized (locker) {
                                    locker.notifyAll();
                                }

                            }

                            @Override
                            public void onNext(List<UploadFileData> uploadFileData) {
                                if (uploadFileData != null) {
                                    try {
                                        Logger.i(TAG, "upload comment img success" + uploadFileData.toString() + " " + uploadFileData.size());
                                        // keep the order in which the file names were requested
                                        Collections.sort(uploadFileData, new Comparator<UploadFileData>() {
                                            @Override
                                            public int compare(UploadFileData uploadFileData, UploadFileData t1) {
                                                if (uploadFileData == null || t1 == null) {
                                                    return 0;
                                                }
                                                int i = 0;
                                                int index0 = newNameList.indexOf(uploadFileData.getFileName());
                                                int index1 = newNameList.indexOf(t1.getFileName());
                                                if (index0 < index1) {
                                                    i = -1;
                                                } else if (index0 != index1) {
                                                    i = 1;
                                                }
                                                return i;
                                            }
                                        });
                                        // Only a full set produces output. Otherwise states[1]
                                        // stays false and the later onCompleted wakes run() into
                                        // the failure branch.
                                        if (uploadFileData.size() == newNameList.size()) {
                                            JSONArray jSONArray = new JSONArray();
                                            for (int i = 0; i < uploadFileData.size(); i++) {
                                                UploadFileData uploadFileData1 = uploadFileData.get(i);
                                                JSONObject jSONObject = new JSONObject();
                                                jSONObject.put("width", uploadFileData1.width);
                                                jSONObject.put("height", uploadFileData1.height);
                                                jSONObject.put("imgurl", uploadFileData1.getImgUrl());
                                                jSONArray.put(jSONObject);
                                            }
                                            Logger.i(TAG, "图片上传文件连接:" + jSONArray);
                                            // run() passes this JSON array string unchanged to
                                            // onSuccess.
                                            mRequest = jSONArray.toString();
                                            states[1] = true;
                                            synchronized (locker) {
                                                locker.notifyAll();
                                            }

                                        }

                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            }
                        });
            }
        }
    }


    @Override
    public void run() {
        super.run();
        // The cache directory is named by saltKey under Constant.uploadImgDir. It is created if
        // missing and passed to YWFileUtil.deleteFile in the finally block on every path.
        File cachePath = new File(Constant.uploadImgDir + saltKey + File.separator);// 压缩目录
        // Both flags start false; only the empty-list branch and the worker callbacks set them.
        uploadStates[0] = false;
        uploadStates[1] = false;
        try {
            synchronized (locker) {
                StringBuilder sb = new StringBuilder();
                if (uploadImages != null && uploadImages.size() > 0) {
                    // If the directory is missing and cannot be created, notifyError reports it
                    // and run() returns before any callback fires, though finally still runs.
                    if (cachePath.exists() || (!cachePath.exists() && cachePath.mkdirs())) {
                        fileNameMap.clear();
                        newNameList.clear();
                        // Each image gets one name. Because the map key is the path, two items
                        // with the same path keep only the later name in fileNameMap, while
                        // newNameList holds both.
                        for (int i = 0; i < uploadImages.size(); i++) {
                            ImageItem imageItem = uploadImages.get(i);
                            String fileName = makeFileName(imageItem);
                            sb.append(fileName);
                            sb.append(",");
                            newNameList.add(fileName);
                            fileNameMap.put(imageItem.path, fileName);
                        }
                        // Drops the trailing comma: names a and b give "a,b," and then "a,b". The
                        // list is non-empty here, so lastIndexOf always finds a comma.
                        sb.delete(sb.lastIndexOf(","), sb.length());
                        Logger.i(TAG, "图片上传文件名:" + sb.toString());
                        String url = ServerUrl.ParamComment.uploadUrlListUrl + sb;
                        Logger.i(TAG, "请求的图片连接为 : " + url);
                        // Synchronous POST on the calling thread. The names travel in the URL; the
                        // body comes from getRequestBytes().
                        Response response = Http.postResponse(url, getRequestBytes(), getRequestMethod(), mHeaders, getContentType());
                        // On a non-200 response nothing waits, both flags stay false, and onFailed
                        // fires without remote deletion.
                        if (response.code() == 200) {
                            String msg = response.body().string();
                            Logger.i(TAG, "msg : " + msg);
                            final TencentUploadParameter uploadParameter = new Gson().fromJson(msg, TencentUploadParameter.class);
                            // parseTokens() fills the tokens that uploadImages reads by index, one
                            // per compressed file.
                            uploadParameter.parseTokens();

                            Observable<List<ZippedImg>> observable = getZippedFileObservable(uploadImages, cachePath.getAbsolutePath());
                            if (observable != null) {
                                observable.subscribeOn(Schedulers.from(threadPoolExecutor))
                                        .observeOn(Schedulers.from(threadPoolExecutor))
                                        .subscribe(new Subscriber<List<ZippedImg>>() {
                                            @Override
                                            public void onCompleted() {
                                                Logger.i(TAG, "zip image success");
                                            }

                                            @Override
                                            public void onError(Throwable th) {
                                                Logger.i(TAG, "zip image fail " + (th != null ? th.getMessage() : " exception = null"));
                                                synchronized (locker) {
                                                    locker.notifyAll();
                                                }


                                            }

                                            @Override
                                            public void onNext(List<ZippedImg> zipperedfiles) {
                                                // Upload starts only when at least as many
                                                // compressed files as images came back.
                                                // uploadStates[0] records that compression finished;
                                                // later it decides whether remote images are deleted
                                                // on failure.
                                                if (zipperedfiles != null && zipperedfiles.size() >= uploadImages.size()) {
                                                    uploadStates[0] = true;
                                                    uploadImages(zipperedfiles, fileNameMap, uploadStates, uploadParameter);
                                                } else {
                                                    Logger.i(TAG, "zip image fail 压缩数据不足");
                                                    synchronized (locker) {
                                                        locker.notifyAll();
                                                    }

                                                }
                                            }
                                        });
                            } else {
                                // This thread already holds locker and nothing waits yet, so this
                                // wakes nobody. wait() is skipped below, the flags stay false, and
                                // onFailed follows.
                                locker.notifyAll();
                            }
                            if (observable != null) {
                                // wait() releases locker so workers can enter their synchronized
                                // blocks. It returns after the first notifyAll, and the flags read
                                // below decide the outcome.
                                locker.wait();
                            }
                        } else {
                            response.close();
                        }
                    } else {
                        notifyError(new RuntimeException("dir can not make"));
                        return;
                    }
                } else {
                    // Nothing to upload counts as success; the callback gets mRequest unchanged.
                    uploadStates[0] = true;
                    uploadStates[1] = true;
                }
                // Both flags true gives onSuccess. Compressed but not uploaded gives onFailed
                // followed by deleteRemoteImages(newNameList). Neither flag gives onFailed only.
                if (uploadCallback != null) {
                    if (uploadStates[0] && uploadStates[1]) {
                        uploadCallback.onSuccess(mRequest);
                    } else {
                        uploadCallback.onFailed(new Exception("upload pic error"));
                        if (uploadStates[0] && !uploadStates[1]) {
                            CommentHelper.deleteRemoteImages(newNameList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from the POST, JSON parsing or wait() follow the same deletion rule. With
            // no callback set, the exception is only printed and no remote deletion happens.
            if (uploadCallback != null) {
                uploadCallback.onFailed(e);
                if (uploadStates[0] && !uploadStates[1]) {
                    CommentHelper.deleteRemoteImages(newNameList);
                }
            }
        } finally {
            try {
                // shutdown() lets queued compression or upload work finish but rejects new
                // submissions, so each instance supports one run().
                YWFileUtil.deleteFile(cachePath);
                threadPoolExecutor.shutdown();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * onSuccess receives the JSON array string from mRequest; onFailed receives the failure cause.
     */
    public interface UploadImgCallback {

        void onSuccess(String str);

        void onFailed(Exception exception);
    }
}

/*
 * Models a reading-style decoration. It extends the base gift parsing with local file paths and
 * font colors, rebuilds a trimmed JSON for storage, and fetches its background and preview images
 * to disk. downloadResources fixes both local paths from the dress id and queues only the files
 * not yet present. Each queued file is copied from the network on an RxJava io thread through a
 * temp file. The listener gets onStart first, then onFinish: true when nothing needed fetching or
 * every fetch worked, false after a failure.
 */
package com.qq.reader.plugin.decogift;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.common.define.Constant;
import com.qq.reader.common.utils.ReaderFileUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.data.DataSet;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderDownloadTaskListener;
import com.ixlefen.networking.http.Http;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DecoReadingStyleData extends DecorationGiftPluginData {
    public String allFontColor;
    public String bodyFontColor;
    public String localPath;
    public String preImage;
    public String previewLocalPath;

    /**
     * Pairs one remote url with the local file it is saved to.
     */
    private class DownloadResDesc {
        public String filePath;
        public String url;
    }

    public DecoReadingStyleData() {
        // dressType starts at 202, but the base parseJson overwrites it with the JSON's dressType,
        // which is 0 when the key is absent.
        this.dressType = 202;
    }

    @Override
    public void collect(DataSet dataSet) {
        super.collect(dataSet);
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        if (jsonObject != null) {
            // A missing key leaves these paths as empty strings rather than null.
            this.localPath = jsonObject.optString("localPath");
            this.previewLocalPath = jsonObject.optString("previewLocalPath");
            JSONObject source = jsonObject.optJSONObject("source");
            if (source != null) {
                // previewImage is replaced by attireImage, overriding the value the base class
                // read from source.previewImage.
                this.previewImage = source.optString("attireImage");
                this.bodyFontColor = source.optString("fontcolorBody");
                source.optString("fontcolorHeader");
                source.optString("fontcolorTitle");
                this.allFontColor = source.optString("fontcolorAll");
                source.optString("fontcolorIconImage");
                source.optString("fontcolorMenuColor");
                source.optString("fontcolorHighlight");
                this.preImage = source.optString("preImage");
                source.optInt("superscriptType");
                // Falls back to the body color: with fontcolorAll absent and fontcolorBody set,
                // allFontColor becomes the body color.
                if (TextUtils.isEmpty(this.allFontColor)) {
                    this.allFontColor = this.bodyFontColor;
                }
            }
        }
    }

    @Override
    public JSONObject getRawJson() {
        // Builds a new object instead of returning the base raw JSON. It keeps only dressId, the
        // two local paths, monthType and the listed source keys. Until parseJson has stored a raw
        // object, the result is empty.
        JSONObject rawJson = new JSONObject();
        JSONObject json = super.getRawJson();
        JSONObject source = new JSONObject();
        if (json != null) {
            try {
                rawJson.put("dressId", json.optInt("dressId"));
                // The local paths come from the current fields, not from the raw JSON, so paths
                // set by downloadResources are saved.
                rawJson.put("localPath", this.localPath);
                rawJson.put("previewLocalPath", this.previewLocalPath);
                rawJson.put("monthType", json.optInt("monthType"));
                JSONObject sourceJson = json.optJSONObject("source");
                if (sourceJson != null) {
                    source.put("fontcolorBody", sourceJson.optString("fontcolorBody"));
                    source.put("fontcolorHeader", sourceJson.optString("fontcolorHeader"));
                    source.put("fontcolorTitle", sourceJson.optString("fontcolorTitle"));
                    source.put("fontcolorAll", sourceJson.optString("fontcolorAll"));
                    source.put("fontcolorIconImage", sourceJson.optString("fontcolorIconImage"));
                    source.put("fontcolorMenuColor", sourceJson.optString("fontcolorMenuColor"));
                    source.put("fontcolorHighlight", sourceJson.optString("fontcolorHighlight"));
                    source.put("preImage", sourceJson.optString("preImage"));
                    source.put("attireImage", sourceJson.optString("attireImage"));
                    // superscriptType is copied with optString, so it is stored as a string value.
                    source.put("superscriptType", sourceJson.optString("superscriptType"));
                }
                rawJson.put("source", source);
            } catch (Exception e) {
                Logger.e("Error", e.getMessage());
            }
        }
        return rawJson;
    }

    public void downloadResources(Context context, final ReaderDownloadTaskListener listener) {
        // onStart runs on the calling thread before any file is checked.
        if (listener != null) {
            listener.onStart();
        }
        // Example: dressId 17 gives decorationDir plus "17.bg" and decorationDir plus "17.p". Both
        // paths are stored on the fields before any download starts, whatever its outcome.
        String bgPath = Constant.decorationDir + this.dressId + ".bg";
        String previewPath = Constant.decorationDir + this.dressId + ".p";
        this.localPath = bgPath;
        this.previewLocalPath = previewPath;
        final ArrayList<DownloadResDesc> downloadList = new ArrayList<>();
        File bgFile = new File(bgPath);
        File previewFile = new File(previewPath);
        // Only missing files are queued: the background comes from materialImage and the preview
        // from preImage.
        if (!bgFile.exists()) {
            DownloadResDesc desc = new DownloadResDesc();
            desc.url = this.materialImage;
            desc.filePath = bgPath;
            downloadList.add(desc);
        }
        if (!previewFile.exists()) {
            DownloadResDesc desc = new DownloadResDesc();
            desc.url = this.preImage;
            desc.filePath = previewPath;
            downloadList.add(desc);
        }
        // When both files already exist nothing is queued, and onFinish(true) is called at once on
        // the calling thread.
        if (downloadList.size() > 0) {
            // The loop runs on the io scheduler, and observeOn(io) also delivers the listener's
            // onFinish on a background thread rather than the main thread.
            Observable.create(new Observable.OnSubscribe<ArrayList<DownloadResDesc>>() {
                @Override
                public void call(Subscriber<? super ArrayList<DownloadResDesc>> subscriber) {
                    boolean hasError = false;
                    // The loop carries on after a failed item, so later files are still tried.
                    // Only the first error reaches the listener, because observeOn drops terminal
                    // events after the first one.
                    for (int index = 0; downloadList != null && index < downloadList.size(); index++) {
                        DownloadResDesc desc = downloadList.get(index);
                        if (desc == null) {
                            if (subscriber != null) {
                                subscriber.onError(new Throwable("download url error"));
                                hasError = true;
                            }
                            continue;
                        }
                        String filePath = desc.filePath;
                        String url = desc.url;
                        InputStream inputStream = null;
                        OutputStream outputStream = null;
                        File targetFile = null;
                        File tempFile = null;
                        boolean failed = true;
                        try {
                            // An empty path or url, or a url that YWNetUtil.isValidUrl rejects, is
                            // signalled as an error.
                            if ((filePath == null || filePath.length() == 0 || url == null || url.length() == 0
                                    || !YWNetUtil.isValidUrl(url)) && subscriber != null) {
                                subscriber.onError(new Throwable("download url error"));
                                hasError = true;
                            }
                            targetFile = new File(filePath);
                            // A file that appeared after queuing counts as done. The continue
                            // still runs the finally block, which reports nothing because failed
                            // is false.
                            if (targetFile.exists()) {
                                failed = false;
                                continue;
                            }
                            // Download into a temp file first, then rename it to the target path
                            tempFile = new File(filePath + ".temp");
                            // A temp file left from an earlier attempt is removed so the copy
                            // starts from an empty file.
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                            // The response body is copied in 20480-byte chunks.
                            byte[] buffer = new byte[20480];
                            inputStream = Http.getResponseWithHeaders(url, "GET", null).body().byteStream();
                            ReaderFileUtils.createFile(tempFile);
                            outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
                            // A null stream leaves an empty temp file, which is still renamed into
                            // place.
                            if (inputStream != null) {
                                int read;
                                while ((read = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, read);
                                }
                            }
                            tempFile.renameTo(targetFile);
                            failed = false;
                        } catch (Exception e) {
                            // Any exception deletes a target file already at the path and leaves
                            // failed set, so the finally block reports the error.
                            if (targetFile != null && targetFile.exists()) {
                                targetFile.delete();
                            }
                            Logger.e("net", "ReaderDownloadTask get Icon Failed" + e.toString());
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The temp file is removed in every case; after a successful rename it
                            // no longer exists under that name.
                            if (tempFile != null && tempFile.exists()) {
                                tempFile.delete();
                            }
                            if (failed && subscriber != null) {
                                subscriber.onError(new Throwable("download error"));
                                hasError = true;
                            }
                        }
                    }
                    // onCompleted is sent only when no item signalled an error.
                    if (!hasError && subscriber != null) {
                        subscriber.onCompleted();
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Subscriber<ArrayList<DownloadResDesc>>() {
                @Override
                public void onCompleted() {
                    if (listener != null) {
                        listener.onFinish(true);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Any download error reaches the listener as onFinish(false).
                    if (listener != null) {
                        listener.onFinish(false);
                    }
                }

                @Override
                public void onNext(ArrayList<DownloadResDesc> list) {
                }
            });
        } else if (listener != null) {
            listener.onFinish(true);
        }
    }
}

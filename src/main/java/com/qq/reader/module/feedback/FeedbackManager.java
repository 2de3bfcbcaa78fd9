/*
 * Collects recent xlog files plus the server log into a zip, uploads that zip, and submits user
 * feedback that can point at it. feedbackAndUploadLog may upload first through CosManager on a
 * background ReaderShortTask. On success it adds the returned URL as "cosPath" to the feedback
 * JSON; on failure the feedback is still posted, without it. uploadLogAndFeedback takes the other
 * route: it asks the server for a signed upload URL, uploads there with FeedbackCosUploadTask,
 * then sends a query-string feedback request carrying the URL. Both routes share one staging
 * directory and one zip path under Constant.logDir, and zipLogFiles rebuilds them on every call.
 */
package com.qq.reader.module.feedback;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.Constant;
import com.xx.reader.common.stat.ServerLog;
import com.qq.reader.common.utils.ReaderFileUtils;
import com.xx.reader.cos.CosManager;
import com.xx.reader.cos.CosUploadCallback;
import com.ixlefen.baseutil.YWFileUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.businesstask.ordinal.ReaderUploadTaskListener;
import com.ixlefen.component.businesstask.ordinal.UploadFileData;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderShortTask;
import com.ixlefen.compresslib.CompressConfig;
import com.ixlefen.compresslib.CompressUtil;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈管理类
 *
 */
public class FeedbackManager {

    /**
     * Returns the zip's absolute path, or null when any step throws. error stays true until
     * compression returns, so the finally block deletes a partial zip; the staging directory is
     * removed in every case.
     */
    private static String zipLogFiles(LogUploadConfig config) {
        File exportDir = new File(Constant.logDir + "android_log/");
        File zipFile = new File(Constant.logDir + "android_log.zip");
        boolean error = true;
        try {
            try {
                // A zip left by an earlier run is removed first; a failed delete is only logged,
                // so a stale archive does not abort the export.
                if (zipFile.exists()) {
                    zipFile.delete();
                }
            } catch (Exception e) {
                Logger.w("FeedbackManager", e.getMessage());
            }
            // copyLogFiles empties and recreates exportDir, so the ServerLog file has to be copied
            // after it or it would be wiped.
            copyLogFiles(exportDir.getAbsolutePath(), config);
            String[] fileToCopy = new String[]{
                    ServerLog.logFilePath
            };
            copyFilesToDir(exportDir.getAbsolutePath(), fileToCopy);
            // Compression uses zip4j at normal level with standard encryption, keyed by the
            // password passed on the next call.
            CompressConfig compressConfig = new CompressConfig.Builder()
                    .addCompressTools("zip4j")
                    .addCompressLevel("zip4j_normal")
                    .addZip4jEncryptType("zip4j_standard")
                    .build();
            CompressUtil.doFileCompress(compressConfig, exportDir.getAbsolutePath(), zipFile.getAbsolutePath(), "ZIP_PASSWORD_PLACEHOLDER");
            error = false;
            // The return still runs the finally block, which with error now false only removes the
            // staging directory.
            return zipFile.getAbsolutePath();
        } catch (Exception e) {
            Logger.w("FeedbackManager", "copy and zip log files error :" + e.getMessage());
        } finally {
            try {
                ReaderFileUtils.deleteDir(exportDir, true);
                // the zip file is kept only once it was built completely
                if (error && zipFile.exists()) {
                    zipFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Flushes the logger so buffered entries reach disk, then copies every matching xlog file into
     * a freshly emptied targetDir under its own base name. A file that fails to copy is logged and
     * skipped, so the directory can hold fewer files than matched.
     */
    private static void copyLogFiles(String targetDir, LogUploadConfig config) {
        Logger.flush(true);
        List<FeedbackLogFileInfo> logFiles = listMatchingLogFiles(Constant.xlogDir, config);
        File dirFile = new File(targetDir);
        if (dirFile.exists()) {
            ReaderFileUtils.deleteDir(dirFile, true);
        }
        dirFile.mkdirs();
        // Declared outside the loop so the catch block can name the file in its message; it is
        // null only before the first assignment.
        File logFile = null;
        for (int i = 0; i < logFiles.size(); i++) {
            try {
                FeedbackLogFileInfo logFileInfo = logFiles.get(i);
                logFile = new File(logFileInfo.fileName);
                ReaderFileUtils.copyFile(logFileInfo.fileName, dirFile.getAbsolutePath() + File.separator + logFile.getName());
            } catch (Exception e) {
                Logger.w("FeedbackManager", "copy log file " + (logFile == null ? "" : logFile.getAbsolutePath()) + " error :" + e.getMessage());
            }
        }
    }

    /**
     * Copies each path into dirPath under its own name; a failure is logged for that file and does
     * not stop the rest.
     */
    private static void copyFilesToDir(String dirPath, String[] filesToCopy) {
        for (String filePath : filesToCopy) {
            try {
                File exportLogFile = new File(filePath);
                ReaderFileUtils.copyFile(exportLogFile.getAbsolutePath(),
                        dirPath + File.separator + exportLogFile.getName());
            } catch (Exception e) {
                Logger.w("FeedbackManager", "copy log file " + filePath + " error :" + e.getMessage());
            }
        }
    }

    /**
     * With uploadLog true, zipping and uploading run on a background task, and the feedback is
     * submitted only from the upload callback. listener hears only the outcome of submitFeedback,
     * never the upload result itself.
     */
    public static void feedbackAndUploadLog(LogUploadConfig config, final JSONObject content, boolean uploadLog, final OnFeedbackListener listener) {
        Logger.i("FeedbackManager", "feedback & uploadLog | content: " + content);
        if (uploadLog) {
            postUploadLogToCos(config, new OnFileUploadListener() {
                @Override
                public void onSuccess(String cosUrl) {
                    try {
                        // content is changed in place, so the caller's JSONObject gains the
                        // cosPath key.
                        content.put("cosPath", cosUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    submitFeedback(content, listener);
                }

                @Override
                public void onFailure(String failMessage) {
                    Logger.w("FeedbackManager", failMessage);
                    submitFeedback(content, listener);
                }
            });
        } else {
            submitFeedback(content, listener);
        }
    }

    /**
     * Builds a query string from tagid and cosUrl, then queues a request to feedbackLogUrl that
     * carries the login headers.
     */
    public static void sendFeedbackRequest(String tagid, final String cosUrl, final OnFeedbackListener listener) {
        String params = "";
        if (!TextUtils.isEmpty(tagid)) {
            params = tagid;
        }
        if (!TextUtils.isEmpty(cosUrl)) {
            params += "&cosUrl=" + cosUrl;
        }
        // Example: tagid "?&a=1" and cosUrl "u" give "?&a=1&cosUrl=u", then "&a=1&cosUrl=u", then
        // "a=1&cosUrl=u". With tagid null the string starts "&cosUrl=", and that leading ampersand
        // is dropped.
        params = params.replace("?&", "&");
        if (params.startsWith("&")) {
            params = params.substring(1);
        }
        ReaderProtocolJSONTask requestTask = new ReaderProtocolJSONTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long size) {
            }
        }) {
            @Override
            protected void refreshHeader(HashMap<String, String> hashMap) {
                // Base headers go in first so addLoginParams can see whether ywguid is already
                // set.
                super.refreshHeader(hashMap);
                addLoginParams(hashMap);
            }
        };
        requestTask.setUrl(OldServerUrl.feedbackLogUrl + params);
        ReaderTaskHandler.getInstance().addTask(requestTask);
    }

    /**
     * Posts requestContent as the body of a FeedbackTask. code 0 reports success with the
     * request's cosPath, or an empty string when nothing was uploaded. Any other code reports msg
     * and code. Unparsable JSON or a connection error reports a fixed failure text.
     */
    private static void submitFeedback(final JSONObject requestContent, final OnFeedbackListener listener) {
        Logger.d("FeedbackManager", "feedback | requestContent: " + requestContent);
        FeedbackTask task = new FeedbackTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {
                Logger.d("FeedbackManager", "onConnectionError");
                if (listener != null) {
                    listener.onFailure(ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available));
                }
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String response, long size) {
                try {
                    Logger.d("FeedbackManager", "onConnectionRecieveData:" + response);
                    JSONObject all = new JSONObject(response);
                    // A missing code defaults to -1, so it counts as failure, not success.
                    int result = all.optInt("code", -1);
                    String msg = all.optString("msg");
                    if (result == 0) {
                        Logger.d("FeedbackManager", "onFeedbackSuccess");
                        if (listener != null) {
                            listener.onSuccess(requestContent.optString("cosPath", ""));
                        }
                    } else {
                        Logger.d("FeedbackManager", "onFeedbackFailed");
                        if (listener != null) {
                            String failMsg = "提交失败： " + msg + "，code : " + result;
                            listener.onFailure(failMsg);
                        }
                    }
                } catch (Exception e) {
                    Logger.w("FeedbackManager", e.getMessage());
                    Logger.d("FeedbackManager", "Exception");
                    if (listener != null) {
                        String failMsg = "提交失败：JSON 解析失败";
                        listener.onFailure(failMsg);
                    }
                }
            }
        }, requestContent.toString());
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Adds identity headers from the current login user. For login types 1 and 2, the nickname
     * goes into ywguid and the user id into ywkey, unless ywguid is already present. Any other
     * type gets usid from the user id, and both uid and qqnum from the nickname.
     */
    private static void addLoginParams(HashMap<String, String> headers) {
        LoginUser loginUser = LoginManager.getLoginUser();
        int type = loginUser.getLoginTypeCode();
        if (type == 2 || type == 1) {
            // 配置了ywguid就不在header里面添加了
            if (TextUtils.isEmpty(headers.get("ywguid"))) {
                headers.put("ywguid", loginUser.getNickname());
                headers.put("ywkey", loginUser.getUserId());
            }
        } else {
            headers.put("usid", loginUser.getUserId());
            String nickName = loginUser.getNickname();
            headers.put("uid", nickName);
            headers.put("qqnum", nickName);
        }
    }

    /**
     * Accepts only names ending in .xlog and takes the text after the last underscore as a
     * yyyyMMdd date, so "name_YYYYMMDD.xlog" gives "YYYYMMDD". Other extensions, or a segment that
     * fails to parse, give null.
     */
    @Nullable
    private static FeedbackLogFileInfo parseLogFileInfo(@NonNull File logFile) {
        String fileName = logFile.getName();
        String date = "";
        try {
            if (fileName.endsWith(".xlog")) {
                // A name with no underscore yields its whole base name as the date; unless that
                // parses as a date, the second try block returns null.
                String[] splits = fileName.replace(".xlog", "").split("_");
                date = splits[splits.length - 1];
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            // The parsed date, as epoch milliseconds, is what gets stored in fileSize; a segment
            // that cannot be parsed throws here and the method returns null.
            long fileSize = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(date).getTime();
            FeedbackLogFileInfo info = new FeedbackLogFileInfo();
            info.fileName = logFile.getAbsolutePath();
            info.date = date;
            info.fileSize = fileSize;
            return info;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps parsed entries whose date is in config's set. A missing, unreadable or empty directory
     * gives an empty list, never null. Order follows listFiles, which the platform does not
     * define.
     */
    private static List<FeedbackLogFileInfo> listMatchingLogFiles(String dir, LogUploadConfig config) {
        List<FeedbackLogFileInfo> logFiles = new ArrayList<>();
        File logDir = new File(dir);
        if (logDir.exists()) {
            File[] files = logDir.listFiles();
            if (files != null && files.length > 0) {
                FeedbackLogFileInfo fileInfo;
                for (File file : files) {
                    fileInfo = parseLogFileInfo(file);
                    if (fileInfo != null) {
                        if (config.getDates().contains(fileInfo.date)) {
                            logFiles.add(fileInfo);
                        }
                    }
                }
            }
        }
        return logFiles;
    }

    /**
     * Uses the default two-day config, optionally overriding the upload name. After a successful
     * server upload it sends the URL through sendFeedbackRequest with no tag and no listener; an
     * upload failure has no further effect here.
     */
    public static void uploadLogAndFeedback(Map<String, String> tag, String fileName) {
        LogUploadConfig config = LogUploadConfig.createDefault();
        if (!TextUtils.isEmpty(fileName)) {
            config.fileName = fileName;
        }
        postUploadLogToServer(config, new OnFileUploadListener() {

            @Override
            public void onFailure(String failMessage) {
            }

            @Override
            public void onSuccess(String cosUrl) {
                sendFeedbackRequest(null, cosUrl, null);
            }
        });
    }

    /**
     * Runs on the caller's thread; postUploadLogToServer is what moves it to a background task. It
     * needs a logged-in user, else it fails with "not login". Then it zips, requests a signed URL
     * for fileName, uploads the zip there and reports the uploaded file's URL.
     */
    private static void uploadLogToServer(LogUploadConfig config, final OnFileUploadListener listener) {
        if (!LoginManager.isLogin()) {
            if (listener != null) {
                listener.onFailure("not login");
            }
            return;
        }
        String loginNickName = LoginManager.getLoginUser().getNickname();
        Logger.flush(true);
        String zip = null;
        // Up to three attempts; zipLogFiles returns null on failure, so the loop stops at the
        // first non-null path.
        for (int i = 0; i < 3; i++) {
            try {
                zip = zipLogFiles(config);
            } catch (Throwable e) {
            }
            if (zip != null) {
                break;
            }
        }
        if (!TextUtils.isEmpty(zip)) {
            final File zipFile = new File(zip);
            if (zipFile.exists()) {
                final String fileName;
                if (TextUtils.isEmpty(config.fileName)) {
                    // Example: nickname "n", a 17-digit timestamp and a 2048-byte zip give
                    // "android_n_<17 digits>_2048.zip".
                    fileName = "android_" + loginNickName + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()) + "_" + zipFile.length() + ".zip";
                } else {
                    fileName = config.fileName;
                }
                ReaderProtocolTask task = new FeedbackRequestCosFileUrlTask(fileName, new ReaderJSONNetTaskListener() {
                    @Override
                    public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {
                        String msg = "log file upload failed" + e.getMessage();
                        if (listener != null) {
                            listener.onFailure(msg);
                        }
                    }

                    @Override
                    public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String result, long size) {
                        try {
                            JSONObject all = new JSONObject(result);
                            // optInt without a default reads a missing code as 0, which this
                            // branch treats as success.
                            int code = all.optInt("code");
                            if (code == 0) {
                                JSONArray array = all.optJSONArray("data");
                                if (array != null && array.length() > 0) {
                                    // Only the first signed URL in data is used, and it becomes
                                    // the upload token.
                                    String signUrl = array.optString(0);
                                    FeedbackCosToken token = new FeedbackCosToken(signUrl);
                                    UploadFileData data = new UploadFileData();
                                    data.setFileName(fileName);
                                    data.setFilePath(zipFile.getAbsolutePath());
                                    data.setContentType("application/zip");
                                    List<UploadFileData> list = new ArrayList<>();
                                    list.add(data);
                                    // Extra headers from the server reply are parsed by
                                    // CosUploadSafetyHelper and passed with the upload.
                                    Map<String, String> customHeaders = CosUploadSafetyHelper.parseCustomHeaders(all);
                                    FeedbackCosUploadTask uploadTask = new FeedbackCosUploadTask(list, new ReaderUploadTaskListener() {
                                        @Override
                                        public void onUploadFailed(Exception e, List<UploadFileData> files) {
                                            String msg = "log file upload failed" + e.getMessage();
                                            if (listener != null) {
                                                listener.onFailure(msg);
                                            }
                                        }

                                        @Override
                                        public void onUploadSucceed(InputStream stream, List<UploadFileData> files) {
                                            if (listener != null) {
                                                // One file was queued, so the first entry's URL is
                                                // the uploaded zip's.
                                                String url = files.get(0).getUrl();
                                                listener.onSuccess(url);
                                            }
                                        }
                                    }, token, customHeaders);
                                    // run() is called directly, so the upload happens on the
                                    // thread delivering this response instead of being queued.
                                    uploadTask.run();
                                } else {
                                    String msg = "log requst cos url failed " + result;
                                    if (listener != null) {
                                        listener.onFailure(msg);
                                    }
                                }
                            } else {
                                String msg = "log file upload failed" + result;
                                if (listener != null) {
                                    listener.onFailure(msg);
                                }
                            }
                        } catch (Exception e) {
                            String msg = "log file upload failed" + e.getMessage();
                            if (listener != null) {
                                listener.onFailure(msg);
                            }
                        }
                    }
                }) {
                    @Override
                    protected void refreshHeader(HashMap<String, String> map) {
                        super.refreshHeader(map);
                        addLoginParams(map);
                    }
                };
                // The signed-URL request is queued, so its callbacks arrive after this method
                // returns; the zip is read only at upload time and must still exist then.
                ReaderTaskHandler.getInstance().addTask(task);
            } else {
                String msg = "zip file not exist : " + zip;
                if (listener != null) {
                    listener.onFailure(msg);
                }
            }
        } else {
            String msg = "zip file not exist : " + zip;
            if (listener != null) {
                listener.onFailure(msg);
            }
        }
    }

    /**
     * Same login check and zip step as uploadLogToServer, but with a single zip attempt. It then
     * hands the zip to CosManager with type 2 and reports the first returned URL.
     */
    private static void uploadLogToCos(LogUploadConfig config, final OnFileUploadListener listener) {
        if (!LoginManager.isLogin()) {
            if (listener != null) {
                listener.onFailure("not login");
            }
            return;
        }
        LoginManager.getLoginUser().getNickname();
        Logger.flush(true);
        String zip = zipLogFiles(config);
        if (!TextUtils.isEmpty(zip)) {
            final File zipFile = new File(zip);
            if (zipFile.exists()) {
                List<String> fileNameList = new ArrayList<>();
                List<String> fileUrlList = new ArrayList<>();
                // Both lists hold one entry, the zip's name and its path, paired by index.
                fileNameList.add(YWFileUtil.getFileName(zipFile));
                fileUrlList.add(zipFile.getAbsolutePath());
                CosManager.INSTANCE.uploadToCos(ReaderApplication.getApplicationImp(), 2, fileNameList, fileUrlList, new CosUploadCallback() {
                    @Override
                    public void onError(@Nullable String error) {
                        if (listener != null) {
                            listener.onFailure(error);
                        }
                        Logger.i("FeedbackManager", "uploadToCos " + error);
                    }

                    @Override
                    public void onSuccess(@NonNull List<String> urls) {
                        if (listener != null) {
                            listener.onSuccess(urls.get(0));
                        }
                        Logger.i("FeedbackManager", "uploadToCos " + urls.get(0));
                    }
                });
            } else {
                String msg = "zip file not exist : " + zip;
                if (listener != null) {
                    listener.onFailure(msg);
                }
            }
        } else {
            String msg = "zip file not exist : " + zip;
            if (listener != null) {
                listener.onFailure(msg);
            }
        }
    }

    /**
     * Queues uploadLogToCos on a ReaderShortTask so copying and zipping run off the caller's
     * thread; the listener fires on whichever thread the upload completes.
     */
    public static void postUploadLogToCos(final LogUploadConfig config, final OnFileUploadListener onFileUploadListener) {
        final ReaderShortTask task = new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                uploadLogToCos(config, onFileUploadListener);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * Same as postUploadLogToCos, but for the signed-URL server route.
     */
    public static void postUploadLogToServer(final LogUploadConfig config, final OnFileUploadListener onFileUploadListener) {
        final ReaderShortTask task = new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                uploadLogToServer(config, onFileUploadListener);
            }
        };
        ReaderTaskHandler.getInstance().addTask(task);
    }

    public interface OnFileUploadListener {
        void onSuccess(String cosUrl);

        void onFailure(String failMessage);
    }

    /**
     * Carries the optional upload name and the set of yyyyMMdd strings that choose which xlog
     * files go into the zip; the set ignores duplicates and empty strings.
     */
    public static class LogUploadConfig {
        public String fileName;
        private Set<String> dates = new HashSet<>();

        public static LogUploadConfig createDefault() {
            LogUploadConfig config = new LogUploadConfig();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // i = 0 formats the current instant and i = 1 the instant 86,400,000 ms earlier, so
            // the set holds today's and yesterday's dates.
            long oneDayMillis = 24 * 60 * 60 * 1000;
            for (int i = 0; i < 2; i++) {
                String date = format.format(new Date(cal.getTimeInMillis() - i * oneDayMillis));
                config.addDate(date);
            }
            return config;
        }

        public void addDate(String date) {
            if (!TextUtils.isEmpty(date)) {
                this.dates.add(date);
            }
        }

        /**
         * Returns the field itself, so callers can add dates to it directly.
         */
        public Set<String> getDates() {
            return dates;
        }
    }

    /**
     * onSuccess receives the request's cosPath, which is empty when no log was uploaded.
     */
    public interface OnFeedbackListener {
        void onFailure(String failMessage);

        void onSuccess(String cosUrl);
    }
}

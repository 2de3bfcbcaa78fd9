/*
 * Downloads one file to dirPath + fileName by way of a SplitDownloadTask, writing into a ".tmp"
 * file that is renamed once the download finishes. start() chooses between resuming under the
 * current name or resolving a new one, and startDownload submits the split task to
 * ReaderTaskHandler. splitListener turns the split task's callbacks into changes of state,
 * progress and error code. Subclasses report each change through notifyUpdate and onStateChanged,
 * and define equals, which DownloadManager uses to match tasks.
 */
package com.qq.reader.cservice.download.multiDownload;

import android.os.Bundle;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.download.audio.RequestMsg;
import com.qq.reader.cservice.download.audio.SplitDownloadListener;
import com.qq.reader.cservice.download.audio.SplitDownloadTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.io.File;

/**
 * 多任务并发下载对象
 */

public abstract class DownloadTask  {


    public static final int TASK_STATE_NEW = 0;
    /** 正在下载 */
    public static final int TASK_STATE_DOWNLOADING = 10;
    /** 等待队列 */
    public static final int TASK_STATE_WAITING = 30;
    /** 已经下载完成 */
    public static final int TASK_STATE_FINISHED = 40;
    /** 下载错误 */
    public static final int TASK_STATE_ERROR = 50;

    public final String dirPath;

    private String fileName;



    protected String url;

    private SplitDownloadTask splitTask;

    private int state = TASK_STATE_NEW;

    private int errorCode = -3230;// error code

    private long totalBytes = 0L;
    private long progressBytes = 0;

    private int splitStatus = -1;
    private final Object stateLock = new Object();

    private boolean paused = false;

    /**
     * @param id
     * @param dir
     *            下载目录，不包括文件名
     * @param fileName
     *            文件名
     * @param url
     * @param state
     * @param errorCode
     */
    public DownloadTask(int id, String dir, String fileName, String url, int state, int errorCode) {
        // A missing directory falls back to getDefaultDir(), and a trailing slash is added when
        // absent, so "books" becomes "books/" and paths can be joined by plain concatenation.
        this.url = url;
        if (dir == null || dir.length() == 0) {
            this.dirPath = this.getDefaultDir();
        } else {
            if (dir.endsWith("/")) {
                this.dirPath = dir;
            } else {
                this.dirPath = dir + "/";
            }
        }

        if (fileName == null || fileName.length() == 0) {
            this.fileName = "error";
        } else {
            this.fileName = fileName;
        }
        this.errorCode = errorCode;
        this.state = state;
        // A task restored while marked as downloading is reset to waiting, so start() does not
        // return early and resumes under the same file name.
        if (this.state == TASK_STATE_DOWNLOADING) {
            this.state = TASK_STATE_WAITING;
        }
        if(this.state== TASK_STATE_FINISHED){
            new File(this.dirPath + this.fileName).exists();
        }
    }

    public abstract String getTaskKey();
    protected abstract void notifyUpdate();
    protected abstract void onFileNameResolved();
    protected abstract void onStateChanged(DownloadTask task,boolean cancel);
    protected abstract void onDownloadStart();
    protected abstract String getDefaultDir();
    public abstract boolean equals(Object o);

    private SplitDownloadListener splitListener=new SplitDownloadListener() {


        // Always returns true. notifyUpdate fires here only when the reported total changes;
        // progress alone triggers no update.
        @Override
        public boolean onDownloadProgress(Bundle bundle, long progressBytes, long totalBytes) {
            updateProgress(progressBytes);
            if (hasTotalChanged(totalBytes)) {
                notifyUpdate();
            }
            return true;
        }

        @Override
        public void onCopyProgress(long copied, long skiped) {

        }

        // The recorded code is what canStop() checks; it stays at -1 until the split task reports
        // a status.
        @Override
        public void onStatusChanged(int code) {
            splitStatus = code;
        }

        @Override
        public void onDownloadStop(int code, Bundle data) {
            // -3 and -4 fail the task and -5 is ignored; any other stop code sets the task back to
            // waiting and reports it with cancel false.
            if(code==-3||code==-4){//下载错误
                setFailed(code);
                return;
            }
            if(code!=-5){//暂停
                state = TASK_STATE_WAITING;
                notifyUpdate();
                onStateChanged(DownloadTask.this,false);
            }
        }

        @Override
        public void onDownloadFinish(int code, Bundle data) {
            // Only code 0 leads to the rename in onDownloadComplete; every other code fails the
            // task with that code.
            if(code==0){ //下载成功
                onDownloadComplete();
            }else{  //下载错误
                setFailed(code);
            }
        }
    };
    /**
     * An empty URL, or one ending in "/", fails with -3231 before any request is built. The split
     * task writes to the ".tmp" path that onDownloadComplete later renames.
     */
    private void startDownload() {
        synchronized (stateLock) {
            if(url==null||url.length()==0||url.endsWith("/")){
                setFailed(-3231);
                return;
            }
            RequestMsg requestMsg=new RequestMsg(url);
            splitTask =new SplitDownloadTask(dirPath + fileName+".tmp",requestMsg,splitListener);
            ReaderTaskHandler.getInstance().addTask(splitTask);
        }
    }

    /**
     * The cancel flag passed to onStateChanged is true only for -6, the code that cancel() also
     * sets.
     */
    private void setFailed(int lastErrorCode) {
        state = TASK_STATE_ERROR;
        errorCode = lastErrorCode;
        onStateChanged(this,(lastErrorCode == -6));
        notifyUpdate();
    }

    /**
     * onDownloadStart fires on the first change away from zero. For example, 0 to 4096 fires it,
     * but 4096 to 8192 does not.
     */
    private void updateProgress(long progressBytes) {
        if (progressBytes != this.progressBytes) {
            if (this.progressBytes == 0) {
                onDownloadStart();
            }
            this.progressBytes = progressBytes;
        }
    }

    private boolean hasTotalChanged(long total) {
        if (total != totalBytes) {
            totalBytes = total;
            return true;
        }
        return false;
    }

    /**
     * Acts only on a real change. Pausing a failed task moves it to waiting, so the next start()
     * resumes under the same name.
     */
    public void setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            if(paused&&state==DownloadTask.TASK_STATE_ERROR){
                state=TASK_STATE_WAITING;
                notifyUpdate();
            }
        }
    }

    public void start() {
        if (state == TASK_STATE_DOWNLOADING)
            return;
        synchronized (stateLock) {
            // Resume keeps the current fileName when the task is waiting, or failed with any code
            // other than -3231. Tasks that are new, finished, or failed with -3231 get a fresh
            // name.
            boolean bHeDown = (state == TASK_STATE_WAITING||(state == TASK_STATE_ERROR&&errorCode!=-3231));
            state = TASK_STATE_DOWNLOADING;
            // 生成文件名
            if (!bHeDown) {
                String fileNameStr = Utility.getValidFileName(dirPath, fileName);
                if (fileNameStr == null || fileNameStr.length() == 0) {
                    // The task fails with -3233 and startDownload is skipped.
                    setFailed(-3233);
                    return;
                }
                fileName = fileNameStr;
                onFileNameResolved();
            }
            notifyUpdate();
        }
        // Called outside the synchronized block; startDownload takes stateLock again itself.
        startDownload();
    }

    public void stop() {
        synchronized (stateLock) {
            // Without a split status from 10 to 13, nothing happens and the state is left as it
            // was. Otherwise the state becomes waiting before terminate(), and the split task's
            // later stop callback reports it again.
            if (canStop()) {// 可以停止,等stop下载后会通知setdownloadstate做相关处理
                state = TASK_STATE_WAITING;
                notifyUpdate();
                Logger.e("DM", "call stop");
                splitTask.terminate();
            }
        }
    }
    /**
     * Ends the split task whatever the state; the null check covers tasks that never started.
     */
    public void cancelSplit(){
        if(splitTask!=null)
            splitTask.terminate();
    }

    /**
     * Marks the task as cancelled without terminating a split task or calling onStateChanged.
     */
    public void cancel() {
        state = TASK_STATE_ERROR;
        errorCode = -6;
        notifyUpdate();
    }

    protected void onDownloadComplete(){
                File temp_file = new File(dirPath + this.fileName+".tmp");
                try {
                    // On a failed rename, setFailed runs before deleteFile, so the state is
                    // already TASK_STATE_ERROR and deleteFile removes the ".tmp" file rather than
                    // the final one.
                    if (!temp_file.renameTo(new File(dirPath + this.fileName))) {
                        setFailed(-3231);
                        deleteFile();
                        return;
                    }
                    state=TASK_STATE_FINISHED;
                    notifyUpdate();
                    onStateChanged(this, false);
                } catch (Exception e) {
                    setFailed(-3231);
                    deleteFile();
                }
    }


    public long getProgressBytes() {
        return progressBytes;
    }

    public String getUrl() {
        return url;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFileName() {
        return fileName;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getState() {
        return state;
    }

    /**
     * 下载任务已经建立了连接，可以被停止。
     */
    public boolean canStop() {
        // Only a downloading task whose split task has reported status 10, 11, 12 or 13 can be
        // stopped.
        if(state==TASK_STATE_DOWNLOADING){
            if(splitStatus==10||
                    splitStatus==11||
                    splitStatus==12||
                    splitStatus==13){
                return true;
            }
        }
        return false;
    }

    public void deleteFile() {
        // The suffix follows the state: a finished task deletes its final file, and every other
        // state deletes the ".tmp" file.
        File f = new File(dirPath + fileName + ((state== TASK_STATE_FINISHED) ? "" : ".tmp"));
        if (f.exists()) {
            f.delete();
        }
    }

}

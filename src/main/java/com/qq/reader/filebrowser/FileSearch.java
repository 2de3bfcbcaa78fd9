/*
 * Finds book files under a directory, using the native scanner when its library loads and
 * FileSearchTask on the task handler otherwise. Both paths report to the listener given to
 * searchFiles. The native path calls onSearchFinished(1003) after scanning the base directory and
 * any available extra SD card, while notifyChange turns a batch of path strings into Files for
 * onFilesFound. setStopped ends either scan, through the flag the Java task polls and, for native
 * scans, pauseScan.
 */
package com.qq.reader.filebrowser;

import com.qq.reader.activity.LocalBookActivity;
import com.qq.reader.common.utils.Utility;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class FileSearch {

    private volatile boolean stopped = false;

    private LocalBookActivity.FileSearchListener listener;

    /**
     * Book files the Java scan (FileSearchTask) keeps; lower case, as FileSearchTask needs.
     */
    static final String[] BOOK_EXTS = {".txt", ".epub", ".umd"};

    /**
     * false when the native scanner (libscan) is not in the package: searches then run
     * FileSearchTask, the Java scan.
     */
    private static boolean nativeScan;

    static {
        try {
            System.loadLibrary("scan");
            nativeScan = true;
        } catch (UnsatisfiedLinkError e) {
            nativeScan = false;
        }
    }

    /**
     * Breadth-first queue of directories, which FileSearchTask clears and refills, so two Java
     * scans on one FileSearch would share it.
     */
    Queue<File> pendingDirs = new LinkedList<File>();

    static boolean endsWithAny(String fileName, String[] exs) {
        // Lower-cases only the file name, so "Book.TXT" matches ".txt", but the extensions passed
        // in must already be lower case.
        String tempName = fileName.toLowerCase();
        for (String ex : exs) {
            if (tempName.endsWith(ex)) {
                return true;
            }
        }
        return false;
    }

    public void searchFiles(final String baseDirName, final String onlinePath, final LocalBookActivity.FileSearchListener listener) {
        this.listener = listener;
        File baseDir = new File(baseDirName);
        // A missing or non-directory base returns without calling the listener at all.
        if (!baseDir.exists() || !baseDir.isDirectory()) {
            return;
        }
        if (!nativeScan) {
            ReaderTaskHandler.getInstance().addTask(new FileSearchTask(this, baseDir, BOOK_EXTS, listener));
            return;
        }
        ReaderTaskHandler.getInstance().addTask(new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                getFileList(baseDirName, onlinePath);
                if (Utility.hasExtraSdCard() && Utility.isExtraSdCardAvailable()) {
                    getFileList(Utility.getExtraSdCardPath(), onlinePath);
                }
                // Reports 1003 whether or not any file was found, unlike the Java scan, which
                // sends 1004 when it finds none.
                FileSearch.this.listener.onSearchFinished(1003);
            }
        });
    }

    public native List<String> getFileList(String root, String onlinePath);

    public native void pauseScan();

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        if (stopped && nativeScan) {
            pauseScan();
        }
    }

    public void notifyChange(List<String> regions){
        List<File> fileList = new ArrayList<File>();
        for(String item:regions){
            fileList.add(new File(item));
        }
        listener.onFilesFound(fileList);
        // Empties the list it was given once the listener has the Files, so the caller's list
        // comes back empty.
        regions.clear();
    }
}

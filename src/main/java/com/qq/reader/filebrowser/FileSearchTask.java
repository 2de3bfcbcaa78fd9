/*
 * Runs the Java book-file scan as a breadth-first walk from baseDir, using the queue held by
 * FileSearch, and passes each directory's matching files to the listener as one batch. The walk
 * ends early when FileSearch is stopped or 1000 files are found. It finishes with 1003 when files
 * were found and 1004 when none were.
 */
package com.qq.reader.filebrowser;

import com.qq.reader.activity.LocalBookActivity;
import com.qq.reader.common.define.Constant;
import com.ixlefen.component.task.ordinal.ReaderIOTask;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

class FileSearchTask extends ReaderIOTask {

    final File baseDir;
    final String[] targetExts;

    final LocalBookActivity.FileSearchListener listener;
    final FileSearch outer;

    FileSearchTask(FileSearch outer, File baseDir, String[] targetExrs, LocalBookActivity.FileSearchListener listener) {
        this.outer = outer;
        this.baseDir = baseDir;
        this.targetExts = targetExrs;
        this.listener = listener;

    }

    @Override
    public void run() {
        super.run();
        // Cleared first so directories left over from an earlier stopped scan are not walked
        // again.
        outer.pendingDirs.clear();
        outer.pendingDirs.offer(baseDir);
        List<File> fileList = new ArrayList<File>();
        System.currentTimeMillis();
        while (!outer.pendingDirs.isEmpty()) {
            File dir = outer.pendingDirs.poll();
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        if (f.isDirectory()) {
                            // Compares the full absolute path, ignoring case, so only that exact
                            // directory is pruned, not another of the same name elsewhere.
                            if (f.getAbsolutePath().equalsIgnoreCase(Constant.EXCLUDED_SCAN_DIR)) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                        String fileName = f.getName();
                        return FileSearch.endsWithAny(fileName, targetExts);
                    }
                });
                // listFiles gives null when the directory can't be read, and such a directory is
                // skipped.
                if (files == null) {
                    continue;
                }
                List<File> cache = new ArrayList<File>();
                for (int i = 0; i < files.length; ++i) {
                    if (outer.isStopped()) {
                        // A stop returns without onSearchFinished and drops the batch gathered for
                        // this directory.
                        return;
                    }
                    if (files[i].isDirectory() && !files[i].isHidden()) {
                        outer.pendingDirs.offer(files[i]);
                    } else if (!files[i].isHidden()) {
                        File fi = files[i].getAbsoluteFile();
                        fileList.add(fi);
                        cache.add(fi);
                        // Counts across all directories: the 1000th file sends the current batch,
                        // then 1003, and ends the walk with directories still queued.
                        if (fileList.size() >= 1000) {
                            if (listener != null) {
                                listener.onFilesFound(cache);
                                listener.onSearchFinished(1003);
                            }
                            return;
                        }
                    }
                }
                if (listener != null) {
                    // Sent after every readable directory, even when the batch is empty.
                    listener.onFilesFound(cache);
                }
            }
        }
        if (listener != null) {
            if (fileList.size() > 0) {
                listener.onSearchFinished(1003);
            } else {
                listener.onSearchFinished(1004);
            }
        }
    }
}

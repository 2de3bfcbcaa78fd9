package com.qq.reader.cservice.onlineread;

import android.content.Context;

import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.bookshelf.model.OnlineTag;

import java.io.File;

/**
 * The files an online book keeps on the device: its directory of chapter files
 * (OnlineTagHandle.getDirByBookId).
 */
public class OnlineFileParser {

    /** Deletes the online book's directory with its chapter files; a null tag deletes nothing. */
    public static void deleteOnlineFile(Context context, OnlineTag tag) {
        if (tag == null || tag.getId() == null) {
            return;
        }
        deleteDir(new File(OnlineTagHandle.getDirByBookId(tag.getId())));
    }

    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    /** Where the stored file of the tag's current chapter is. */
    public static String getChapterFilePath(Context context, com.qq.reader.cservice.onlineread.OnlineTag tag) {
        if (tag == null || tag.getId() == null) {
            return "";
        }
        return OnlineTagHandle.getChapterFilePath(tag.getId(),
                OnlineTagHandle.getChapterFileName(tag, tag.getCurChapterId()));
    }
}

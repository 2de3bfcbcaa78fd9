package com.qq.reader.readengine.kernel.epublib;

import com.qq.reader.readengine.model.QREPubBook;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Loads an EPUB book for the reader and reports the steps to a callback.
 */
public final class EpubLoader {

    private EpubLoader() {
    }

    /**
     * Opens the EPUB at path: a file that isn't a readable EPUB reports onParseError, one with an
     * encryption manifest (META-INF/encryption.xml) onDrmError unless it is a third-party book that
     * is read without VIP, else onParsed and onStartRead. True when the book can be read.
     */
    public static boolean load(String path, String title, boolean isThirdPartNonVip, EpubLoadCallback callback) {
        if (path == null || !new File(path).isFile()) {
            if (callback != null) {
                callback.onParseError();
            }
            return false;
        }
        try (ZipFile zip = new ZipFile(path)) {
            if (zip.getEntry("META-INF/encryption.xml") != null && !isThirdPartNonVip) {
                if (callback != null) {
                    callback.onDrmError();
                }
                return false;
            }
        } catch (java.io.IOException e) {
            if (callback != null) {
                callback.onParseError();
            }
            return false;
        }
        QREPubBook book = new QREPubBook(title, path, "", 0);
        EpubBookParser parser = new EpubBookParser(book);
        boolean opened = parser.open();
        if (!opened || parser.getChapterCount() == 0) {
            if (opened) {
                parser.release();
            }
            if (callback != null) {
                callback.onParseError();
            }
            return false;
        }
        if (callback != null) {
            callback.onParsed();
            callback.onStartRead();
        }
        parser.release();
        return true;
    }
}

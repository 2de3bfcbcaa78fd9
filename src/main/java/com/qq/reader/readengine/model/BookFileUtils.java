package com.qq.reader.readengine.model;

import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

import com.xx.reader.common.Constant;

import format.util.CharsetUtil;

/**
 * What kind of book a file holds and how its text is encoded. Encodings are stored as ints (in the
 * shelf's marks): -1 unknown, the charsets below, and the two file formats that carry their own encoding.
 */
public final class BookFileUtils {
    public static final int ENCODING_UNKNOWN = -1;
    public static final int ENCODING_GB18030 = 0;
    public static final int ENCODING_UTF8 = 1;
    public static final int ENCODING_UTF16LE = 2;
    public static final int ENCODING_UTF16BE = 3;
    public static final int ENCODING_UMD = 100;
    public static final int ENCODING_EPUB = 101;

    /** File format: plain text. */
    public static final int FORMAT_TXT = 0;
    /** File format: EPUB. */
    public static final int FORMAT_EPUB = 1;
    /** File format: UMD. */
    public static final int FORMAT_UMD = 2;

    private static final String TRIAL_SUFFIX = ".trial";

    private BookFileUtils() {
    }

    private static String extension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    /** FORMAT_EPUB, FORMAT_UMD or FORMAT_TXT, by the file's extension. */
    public static int getFileFormat(String path) {
        String ext = extension(path);
        if ("epub".equals(ext) || "trial".equals(ext)) {
            return FORMAT_EPUB;
        }
        if ("umd".equals(ext)) {
            return FORMAT_UMD;
        }
        return FORMAT_TXT;
    }

    /** The encoding of a book file: UMD and EPUB by their format, a text file by its bytes. */
    public static int detectEncoding(String path) {
        switch (getFileFormat(path)) {
            case FORMAT_EPUB:
                return ENCODING_EPUB;
            case FORMAT_UMD:
                return ENCODING_UMD;
            default:
                break;
        }
        String charset = path == null ? null : CharsetUtil.detectFileCharset(new File(path));
        if (CharsetUtil.UTF_8.equals(charset)) {
            return ENCODING_UTF8;
        }
        if (CharsetUtil.UTF_16LE.equals(charset)) {
            return ENCODING_UTF16LE;
        }
        if (CharsetUtil.UTF_16BE.equals(charset)) {
            return ENCODING_UTF16BE;
        }
        return ENCODING_GB18030;
    }

    /** Charset name of a text encoding; GB18030 for unknown ones. */
    public static String charsetName(int encoding) {
        switch (encoding) {
            case ENCODING_UTF8:
                return CharsetUtil.UTF_8;
            case ENCODING_UTF16LE:
                return CharsetUtil.UTF_16LE;
            case ENCODING_UTF16BE:
                return CharsetUtil.UTF_16BE;
            default:
                return CharsetUtil.GB18030;
        }
    }

    /** A book file the reader opens itself (txt, epub, umd). */
    public static boolean isLocalBookFile(String path) {
        String ext = extension(path);
        return "txt".equals(ext) || "epub".equals(ext) || "umd".equals(ext);
    }

    /** Only EPUB books come as trial parts. */
    public static boolean isTrialSupported(String path) {
        return getFileFormat(path) == FORMAT_EPUB;
    }

    /** A trial part of a book (its path ends in ".trial"). */
    public static boolean isTrialFile(String path) {
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(TRIAL_SUFFIX);
    }

    public static boolean hasLocalFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** The file name without folder and extension. */
    public static String getFileTitle(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** A book file of the store (the encrypted "qteb" format the store's books download in). */
    public static boolean isQRBook(String path) {
        return "qteb".equals(extension(path));
    }

    /** The file lies in the folder the store's books download into. */
    public static boolean isQRBookPath(String path) {
        if (path == null || Constant.downloadBooksDir == null) {
            return false;
        }
        return new File(path).getAbsolutePath().startsWith(new File(Constant.downloadBooksDir).getAbsolutePath());
    }

    /** A mark id that is a file's path (a local book), not a store book id. */
    public static boolean isLocalBook(String id) {
        return !TextUtils.isEmpty(id) && !TextUtils.isDigitsOnly(id);
    }

    /** A local file the user imported, not one the store downloaded. */
    public static boolean isImportBook(String id) {
        return isLocalBook(id) && !isQRBookPath(id);
    }

    /**
     * The id of the shelf's book for a local book: a downloaded store book is named by its book id
     * ("123.txt"), an imported file keeps its path.
     */
    public static String getShelfBookId(String id) {
        if (isQRBookPath(id)) {
            String title = getFileTitle(id);
            if (!TextUtils.isEmpty(title) && TextUtils.isDigitsOnly(title)) {
                return title;
            }
        }
        return id;
    }

    /**
     * The file of a mark's book: a local book's id is its path; a store book's file is the one named
     * by its id in the download folder ("" when there is none).
     */
    public static String getLocalPath(String id) {
        if (isLocalBook(id)) {
            return id;
        }
        if (TextUtils.isEmpty(id) || Constant.downloadBooksDir == null) {
            return "";
        }
        File[] files = new File(Constant.downloadBooksDir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && id.equals(getFileTitle(file.getPath()))) {
                    return file.getPath();
                }
            }
        }
        return "";
    }
}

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

    /** The books folder of the signed-in account (where the store's books are downloaded). */
    private static String bookDir() {
        return com.xx.reader.appconfig.account.AccountSwitchHandler.getInstance().getBookDirPath();
    }

    /** A file in the account's books folder (a book downloaded from the store). */
    public static boolean isQRBookPath(String path) {
        return !TextUtils.isEmpty(path) && path.startsWith(bookDir());
    }

    /** A book file of the store: in the books folder and named after its (numeric) book id. */
    public static boolean isQRBook(String path) {
        return isQRBookPath(path) && getFileTitle(path).matches("\\d+");
    }

    /** A mark id that is the path of a book file on the device (not a book id of the store). */
    public static boolean isLocalBook(String id) {
        return !TextUtils.isEmpty(id) && id.startsWith("/") && (isLocalBookFile(id) || isTrialFile(id));
    }

    /** A local book the user imported (a book file outside the books folder). */
    public static boolean isImportBook(String id) {
        return isLocalBook(id) && !isQRBookPath(id);
    }

    /** The id the shelf keeps a local book under: the book id of a store file, else its path. */
    public static String getShelfBookId(String id) {
        if (isQRBook(id)) {
            return getFileTitle(id);
        }
        return id;
    }

    /** The hard-cover (EPUB) edition of a store book: an EPUB file in the books folder. */
    public static boolean isHardCoverBook(String id) {
        return isQRBookPath(id) && getFileFormat(id) == FORMAT_EPUB;
    }

    /** Same as {@link #isHardCoverBook(String)}. */
    public static boolean isHardCover(String id) {
        return isHardCoverBook(id);
    }

    /** True when the hard-cover edition of the book is on the device. */
    public static boolean hasHardCover(String id) {
        return isHardCoverBook(id) && hasLocalFile(id);
    }

    /** Where a mark's book is on the device: the path itself, or the book's folder for a book id. */
    public static String getLocalPath(String id) {
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        return id.startsWith("/") ? id : bookDir() + id;
    }

    /**
     * A book packed like an EPUB that is not a plain ".epub" file: a trial part of an EPUB book. The
     * reader lays it out with the EPUB settings.
     */
    public static boolean isSpecialFormat(String path) {
        return isTrialFile(path);
    }

    /**
     * An EPUB whose package declares a fixed layout (rendition:layout "pre-paginated"): its pages
     * keep their size and are not reflowed. False for other files and for files that can't be read.
     */
    public static boolean isFixedLayout(String path) {
        if (getFileFormat(path) != FORMAT_EPUB || !hasLocalFile(path)) {
            return false;
        }
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(path)) {
            String opfPath = null;
            java.util.zip.ZipEntry container = zip.getEntry("META-INF/container.xml");
            if (container != null) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("full-path\\s*=\\s*\"([^\"]+)\"")
                        .matcher(readEntry(zip, container));
                if (m.find()) {
                    opfPath = m.group(1);
                }
            }
            if (opfPath == null || zip.getEntry(opfPath) == null) {
                return false;
            }
            String opf = readEntry(zip, zip.getEntry(opfPath));
            return opf.contains("pre-paginated");
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private static String readEntry(java.util.zip.ZipFile zip, java.util.zip.ZipEntry entry) throws java.io.IOException {
        try (java.io.InputStream in = zip.getInputStream(entry)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}

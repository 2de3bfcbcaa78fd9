package format.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Guesses the charset of a txt book: a byte order mark wins; else the head of the text is checked
 * for valid UTF-8; anything else is taken as GB18030 (which covers GBK and GB2312).
 */
public class CharsetUtil {

    public static final String UTF_8 = "UTF-8";
    public static final String UTF_16LE = "UTF-16LE";
    public static final String UTF_16BE = "UTF-16BE";
    public static final String GB18030 = "GB18030";

    /** Bytes looked at; enough for the text to show its encoding. */
    private static final int PROBE_SIZE = 64 * 1024;

    public static String detectFileCharset(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return detectStreamCharset(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String charsetDetect(File file) {
        return detectFileCharset(file);
    }

    /** Reads up to 64 KB of the stream (it is not closed) and names its charset; null when empty or unreadable. */
    public static String detectStreamCharset(InputStream in) {
        if (in == null) {
            return null;
        }
        byte[] buf = new byte[PROBE_SIZE];
        int len = 0;
        try {
            int n;
            while (len < buf.length && (n = in.read(buf, len, buf.length - len)) > 0) {
                len += n;
            }
        } catch (IOException e) {
            return null;
        }
        if (len == 0) {
            return null;
        }
        return detect(buf, len);
    }

    static String detect(byte[] b, int len) {
        if (len >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
            return UTF_8;
        }
        if (len >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) {
            return UTF_16LE;
        }
        if (len >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
            return UTF_16BE;
        }
        return isUtf8(b, len) ? UTF_8 : GB18030;
    }

    /** True when the bytes are valid UTF-8; a sequence cut at the end of the probe is allowed. */
    private static boolean isUtf8(byte[] b, int len) {
        int i = 0;
        while (i < len) {
            int c = b[i] & 0xFF;
            int follow;
            if (c < 0x80) {
                i++;
                continue;
            } else if (c >= 0xC2 && c <= 0xDF) {
                follow = 1;
            } else if (c >= 0xE0 && c <= 0xEF) {
                follow = 2;
            } else if (c >= 0xF0 && c <= 0xF4) {
                follow = 3;
            } else {
                return false;
            }
            if (i + follow >= len) {
                return true;
            }
            for (int k = 1; k <= follow; k++) {
                if ((b[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += follow + 1;
        }
        return true;
    }
}

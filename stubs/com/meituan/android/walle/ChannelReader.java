// Stand-in for Meituan Walle (channel reader, com.meituan.android.walle): reads the channel JSON that Walle writes
// into the APK signing block (id 0x71777777).
package com.meituan.android.walle;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Finds the ZIP end-of-central-directory record and checks the APK Signing Block magic just before
 * the central directory. It then scans the block's ID-value pairs for the channel ID and reads
 * that value as a flat JSON object of strings.
 */
public final class ChannelReader {
    public static final String CHANNEL_KEY = "channel";
    private static final int APK_CHANNEL_BLOCK_ID = 0x71777777;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;

    private ChannelReader() { }

    /** The channel and extra values of the APK, or null when it carries none. */
    public static ChannelInfo get(File apkFile) {
        Map<String, String> map = getMap(apkFile);
        if (map == null) return null;
        String channel = map.remove(CHANNEL_KEY);
        return new ChannelInfo(channel, map);
    }

    public static Map<String, String> getMap(File apkFile) {
        try {
            String raw = getRaw(apkFile);
            if (raw == null) return null;
            JSONObject json = new JSONObject(raw);
            Map<String, String> result = new HashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                result.put(key, json.getString(key));
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getRaw(File apkFile) throws IOException {
        if (apkFile == null || !apkFile.isFile()) return null;
        try (RandomAccessFile f = new RandomAccessFile(apkFile, "r")) {
            long cdOffset = centralDirectoryOffset(f);
            if (cdOffset < 32) return null;
            ByteBuffer footer = read(f, cdOffset - 24, 24);
            long blockSize = footer.getLong(0);
            if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) return null;
            long blockStart = cdOffset - blockSize - 8;
            if (blockSize < 24 || blockStart < 0 || blockSize > Integer.MAX_VALUE - 8) return null;
            ByteBuffer pairs = read(f, blockStart + 8, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long len = pairs.getLong();
                if (len < 4 || len > pairs.remaining()) return null;
                int id = pairs.getInt();
                int valueLen = (int) (len - 4);
                if (id == APK_CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[valueLen];
                    pairs.get(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pairs.position(pairs.position() + valueLen);
            }
            return null;
        }
    }

    private static long centralDirectoryOffset(RandomAccessFile f) throws IOException {
        long fileSize = f.length();
        int maxComment = (int) Math.min(0xffff, Math.max(0, fileSize - 22));
        ByteBuffer tail = read(f, fileSize - 22 - maxComment, 22 + maxComment);
        for (int i = tail.capacity() - 22; i >= 0; i--) {
            if (tail.getInt(i) == 0x06054b50 && (tail.getShort(i + 20) & 0xffff) == tail.capacity() - 22 - i) {
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile f, long offset, int size) throws IOException {
        byte[] buf = new byte[size];
        f.seek(offset);
        f.readFully(buf);
        return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
    }
}

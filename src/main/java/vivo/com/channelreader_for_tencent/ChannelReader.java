/*
 * Holds one private class-wide constant: an eight-byte array.
 */
package vivo.com.channelreader_for_tencent;

public class ChannelReader {
    /**
     * Final fixes only the reference; the array's elements remain writable.
     */
    private static final byte[] keyBytes = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};


}

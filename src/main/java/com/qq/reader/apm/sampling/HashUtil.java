/*
 * Computes the 32-bit MurmurHash3 (x86 variant, seed 0) of a byte array. Each full 4-byte
 * little-endian block is scrambled by mixK1 and folded into the running hash by mixH1. The 1 to 3
 * leftover bytes are packed into one word and XORed in, and finalMix spreads the bits using the
 * total length. hash is the only public entry point and always covers the whole array.
 */
package com.qq.reader.apm.sampling;

public class HashUtil {

    /**
     * A null array throws NullPointerException when its length is read. An empty array skips both
     * loops and returns finalMix(0, 0), which is 0.
     */
    public static int hash(byte[] data) {
        return hashRange(data, 0, data.length);
    }

    private static int hashRange(byte[] data, int position, int length) {
        int h1 = 0;
        checkPositionIndexes(position, position + length, data.length);

        // step through the byte array in chunks of 4 bytes
        int nblocks = length / 4;
        for (int i = 0; i < nblocks * 4; i += 4) {
            int ik = readIntLittleEndian(data, i + position);
            ik = mixK1(ik);
            h1 = mixH1(h1, ik);
        }

        int k1 = 0;

        // Tail bytes enter k1 with a growing shift, so leftover bytes a, b, c give k1 = a | b<<8 |
        // c<<16, the same order a full little-endian block uses.
        for (int shift = 0, i = nblocks * 4; i < length; i++, shift += 8) {
            k1 = k1 ^ (toUnsigned(data[position + i]) << shift);
        }

        // finalization
        h1 ^= mixK1(k1);
        return finalMix(h1, length);
    }

    private static void checkPositionIndexes(int start, int end, int size) {
        if (!(start >= 0 && end >= start && end <= size)) {
            throw new IndexOutOfBoundsException("badPositionIndexes");
        }
    }

    /**
     * The byte at offset becomes the least significant one: bytes 01 02 03 04 give 0x04030201.
     */
    private static int readIntLittleEndian(byte[] data, final int offset) {
        return combineBytes(data[offset + 3], data[offset + 2], data[offset + 1], data[offset]);
    }

    private static int mixK1(int k1) {
        k1 *= 0xcc9e2d51;
        k1 = Integer.rotateLeft(k1, 15);
        k1 *= 0x1b873593;
        return k1;
    }

    private static int mixH1(int h1, int k1) {
        h1 ^= k1;
        h1 = Integer.rotateLeft(h1, 13);
        h1 = h1 * 5 + 0xe6546b64;
        return h1;
    }

    // Finalization mix - force all bits to a avalanche
    private static int finalMix(int hash, int length) {
        hash ^= length;
        hash ^= (((hash)) >>> 16);
        hash *= 0x85ebca6b;
        hash ^= (((hash)) >>> 13);
        hash *= 0xc2b2ae35;
        hash ^= (((hash)) >>> 16);
        return hash;
    }

    // returns the lowest 8 bits of the given byte as an unsigned int.
    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    private static int combineBytes(byte b3, byte b2, byte b1, byte b0) {
        return (toUnsigned(b3) << 24)
                | (toUnsigned(b2) << 16)
                | (toUnsigned(b1) << 8)
                | toUnsigned(b0);
    }
}

package com.qq.reader.common.drm.teb;

import android.annotation.TargetApi;
import android.os.Build;

import com.qq.reader.common.utils.crypto.MD5Coding;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The Class TeaTool.
 */
public class TeaTool {

	/**
	 * Bytes to ints.
	 * 
	 * @param data
	 *            the data
	 * @return the int[]
	 */
	private static int[] bytesToInts(byte[] data) {
		// Only the first 8 bytes are read. Shorter input throws BufferUnderflowException, and
		// anything past one block is ignored.
		ByteBuffer bb = ByteBuffer.wrap(data);
		// 将byte转成Integer注意大端问题
		bb.order(ByteOrder.LITTLE_ENDIAN);
		// Array initializers are evaluated left to right, so the first four bytes become v[0].
		return new int[] { bb.getInt(), bb.getInt() };
	}

	/**
	 * Decrypt rounds.
	 * 
	 * @param data
	 *            the data
	 * @param rounds
	 *            the rounds
	 * @param key
	 *            the key
	 * @return the byte[]
	 */
	private static byte[] decryptRounds(byte[] data, int rounds, int key[]) {
		// All arithmetic is 32-bit int and wraps on overflow, and the rounds rely on that
		// wrapping.
		int y, z, sum, delta = 0x9e3779b9;
		int[] v = bytesToInts(data);
		y = v[0];
		z = v[1];
		int k0 = key[0], k1 = key[1], k2 = key[2], k3 = key[3];
		// The preset sums equal delta * rounds truncated to 32 bits: 0x9e3779b9*32 = 0x13C6EF3720
		// gives 0xC6EF3720, and *16 = 0x9E3779B90 gives 0xE3779B90. The else branch reaches the
		// same values by wrapping.
		if (rounds == 32) {
			sum = 0xC6EF3720;
		} else if (rounds == 16) {
			sum = 0xE3779B90;
		} else {
			sum = delta * rounds;
		}
		for (int i = 0; i < rounds; i++) {
			// z is updated first from the old y, then y from the new z, so swapping these lines
			// changes the output. >> is an arithmetic shift, so replacing it with >>> also changes
			// results for negative values.
			z -= ((y << 4) + k2) ^ (y + sum) ^ ((y >> 5) + k3);
			y -= ((z << 4) + k0) ^ (z + sum) ^ ((z >> 5) + k1);
			sum -= delta;
		}
		v[0] = y;
		v[1] = z;
		return intsToBytes(v);
	}

	/**
	 * Decrypt.
	 * 
	 * @param data
	 *            the data
	 * @return the byte[]
	 */
	// 解密
	public static byte[] decrypt(byte[] data, int key[]) {
		// Always uses 16 rounds, takes only the first 8 bytes of data and returns a new 8-byte
		// array.
		return decryptRounds(data, 16, key);
	}

	/**
	 * Derive key.
	 * 
	 * @param epuid
	 *            the epuid
	 * @return the int[]
	 */
	public static int[] deriveKey(String epuid) {
		// The platform always supports UTF-8, so the catch is not expected to run. If it did, b
		// would stay null and bytesToKey would throw.
		byte[] b = null;
		try {
			// 拼接字符串
			if (teaKey == null) {
				teaKey = getTeaKey();
			}
			// An MD5 digest is 16 bytes, exactly the four ints that bytesToKey reads.
			b = MD5Coding.md5((epuid + teaKey).getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bytesToKey(b);
	}

	/**
	 * Ints to bytes.
	 * 
	 * @param v
	 *            the v
	 * @return the byte[]
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static byte[] intsToBytes(int[] v) {
		// Little-endian, like bytesToInts, so a block is written back in the order it was read.
		ByteBuffer bb = ByteBuffer.allocate(8);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(v[0]);
		bb.putInt(v[1]);
		return bb.array();
	}

	static {
		// Runs when the class loads. getTeaKey only works once the library is loaded, and a
		// missing library makes class initialization fail.
		System.loadLibrary("epub");
	}

	/**
	 * Gets the tea key.
	 * 
	 * @return the tea key
	 */
	private native static String getTeaKey();

	/** The tea key. */
	private static String teaKey;

	/**
	 * Bytes to key.
	 * 
	 * @param key
	 *            the key
	 * @return the int[]
	 */
	public static int[] bytesToKey(byte[] key) {
		// The input needs at least 16 bytes. Fewer throw BufferUnderflowException, extra bytes are
		// ignored, and null throws.
		ByteBuffer bb = ByteBuffer.wrap(key);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		int[] b = new int[4];
		for (int i = 0; i < 4; i++) {
			b[i] = bb.getInt();
		}
		return b;
	}
}

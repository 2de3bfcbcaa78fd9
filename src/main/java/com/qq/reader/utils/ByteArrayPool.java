package com.qq.reader.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {
	/** The buffer pool, arranged both by last use and by buffer size */
	private List<byte[]> buffersByLastUse = new LinkedList<byte[]>();
	private List<byte[]> buffersBySize = new ArrayList<byte[]>(64);

	/** The total size of the buffers in the pool */
	private int currentSize = 0;

	/**
	 * The max size of the buffers collections total elements bytes.<br>
	 */
	private final int sizeLimit;

	/** Compares buffers by size */
	protected static final Comparator<byte[]> BUF_COMPARATOR = new Comparator<byte[]>() {
		@Override
		public int compare(byte[] lhs, byte[] rhs) {
			// Array lengths are never negative, so this subtraction cannot overflow.
			return lhs.length - rhs.length;
		}
	};

	/**
	 * Shared pool is capped at 1024 * 100 = 102400 bytes.
	 */
	private static ByteArrayPool sharedPool = new ByteArrayPool(1024 * 100);

	/**
	 * @param sizeLimit
	 *            the maximum size of the pool, in bytes
	 */
	public ByteArrayPool(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}
}

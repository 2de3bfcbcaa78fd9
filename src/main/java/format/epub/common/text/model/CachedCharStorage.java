/*
 * Supplies paragraph flag records from table blocks stored one file per block, and loads a block
 * only when a lookup needs it. Loaded blocks are held through weak references, so the garbage
 * collector may drop them, and getFlag then reads the file again. An offset is split by blockSize
 * into a block index and a position inside that block.
 */
package format.epub.common.text.model;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class CachedCharStorage implements CharStorage {
	/**
	 * Unchecked wrapper for every read failure in getFlag, so callers never handle IOException.
	 */
	static final class CachedCharStorageException
		extends RuntimeException {

		private static final long serialVersionUID = -6373408730045821053L;

		public CachedCharStorageException(java.lang.String message) {
			super(message);
		}
	}

	/**
	 * One slot per block, indexed by offset / blockSize; getFlag replaces a slot whose block was
	 * collected and never removes one.
	 */
	protected ArrayList<WeakReference<ZLParagraphTableBlock>> pages;
    private int traceLevel;

    private void traceOpen(String fileName) {
        if (traceLevel != 0) {
        }
    }

    private void traceClose(String fileName) {
        if (traceLevel != 0) {
        }
    }

    /**
     * Builds the name shown in error messages; the file that is actually opened comes from
     * blockFileName.
     */
    private String blockName(int index) {
        return filePrefix + index + fileSuffix;
    }

    private String blockFileName(int index) {
        return filePrefix + "p" + index + ".t";
    }

    public ZLParagraphFlag getFlag(int offset) {
        // Example: with blockSize 256, offset 600 reads entry 88 of block 2.
        int realIndex = offset / blockSize;
		WeakReference<ZLParagraphTableBlock> pageRef = pages.get(realIndex);
		ZLParagraphTableBlock page = pageRef.get();
		if (page == null) {
			DataInputStream stream = null;
			try {
				final File file = new File(blockFileName(realIndex));
				final int size = (int)file.length();
				if (size < 0) {
					throw new CachedCharStorageException("Error during reading "+blockName(realIndex));
				}

				traceOpen(blockFileName(realIndex));
				stream =
					new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
				page = ZLParagraphTableBlock.read(stream);
				stream.close();
				traceClose(blockFileName(realIndex));
			} catch (IOException e) {
				throw new CachedCharStorageException("Error during reading "+blockName(realIndex));
			}finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						throw new CachedCharStorageException("Error during reading "+blockName(realIndex));
					}
				}
			}
			// Stores a fresh reference so later lookups in this block skip the file read while the
			// block stays reachable.
			pages.set(realIndex, new WeakReference<>(page));
		}
		return page.getFlag(offset % blockSize);
    }

    private int blockSize;
    private String filePrefix;
    private String fileSuffix;
}

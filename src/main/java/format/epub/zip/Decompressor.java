/*
 * Streams the bytes of one zip entry from an archive stream already positioned at the entry's
 * data. create picks the reader by compression method: stored data is passed through with a
 * countdown of remaining bytes, and deflated data goes through a raw Inflater fed in 2048-byte
 * chunks. Callers create a reader, call read until it returns -1, then call release. For deflated
 * entries release ends the Inflater's native state, so no read may follow it.
 */
package format.epub.zip;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads the data of one zip entry from the archive's stream (positioned at the entry's data):
 * stored entries as they are, deflated entries through {@link Inflater}.
 */
abstract class Decompressor {

  /**
   * Method 0 is stored and 8 is deflated. Any other method throws ZipException naming the method
   * and the entry.
   */
  static Decompressor create(MyBufferedInputStream stream, LocalFileHeader header) throws IOException {
    switch (header.compressionMethod) {
      case 0:
        return new StoredDecompressor(stream, header);
      case 8:
        return new DeflatedDecompressor(stream, header);
      default:
        throw new ZipException("Unsupported method of compression: " + header.compressionMethod
            + " in " + header.fileName);
    }
  }

  /**
   * Accepts null, so it can be called in a finally block even when create threw.
   */
  static void release(Decompressor decompressor) {
    if (decompressor != null) {
      decompressor.release();
    }
  }

  abstract int read(byte[] buffer, int offset, int count) throws IOException;

  /**
   * Returns the byte as 0 to 255. It gives -1 when the bulk read returns -1 and also when it
   * returns 0.
   */
  int read() throws IOException {
    byte[] one = new byte[1];
    int n = read(one, 0, 1);
    return n > 0 ? one[0] & 0xFF : -1;
  }

  abstract int available() throws IOException;

  void release() {
  }

  private static final class StoredDecompressor extends Decompressor {
    private final MyBufferedInputStream stream;
    /**
     * Entry bytes not yet read. The countdown stops reads at the entry's end even though the
     * underlying stream goes on into the next header.
     */
    private int left;

    StoredDecompressor(MyBufferedInputStream stream, LocalFileHeader header) {
      this.stream = stream;
      // When the uncompressed size is unknown (negative), the compressed size is used as the count
      // instead.
      this.left = header.uncompressedSize >= 0 ? header.uncompressedSize : header.compressedSize;
    }

    @Override
    int read(byte[] buffer, int offset, int count) throws IOException {
      if (left <= 0) {
        return -1;
      }
      // Never asks past the entry. With 10 bytes left and a count of 4096, only 10 are requested.
      int n = stream.read(buffer, offset, Math.min(count, left));
      // A -1 from the stream leaves the count alone and is passed through.
      if (n > 0) {
        left -= n;
      }
      return n;
    }

    @Override
    int available() {
      return Math.max(left, 0);
    }
  }

  private static final class DeflatedDecompressor extends Decompressor {
    private final MyBufferedInputStream stream;
    /**
     * nowrap mode reads raw deflate data with no zlib header or checksum, which is how zip entries
     * hold it.
     */
    private final Inflater inflater = new Inflater(true);
    private final byte[] input = new byte[2048];
    /** Compressed bytes not yet given to the inflater; -1 when the size is unknown. */
    private int compressedLeft;
    /**
     * Counted down only while positive, so an unknown size of -1 stays -1.
     */
    private int uncompressedLeft;

    DeflatedDecompressor(MyBufferedInputStream stream, LocalFileHeader header) {
      this.stream = stream;
      this.compressedLeft = header.compressedSize;
      this.uncompressedLeft = header.uncompressedSize;
    }

    @Override
    int read(byte[] buffer, int offset, int count) throws IOException {
      // A zero count returns at once, because inflate would produce 0 and the loop would take that
      // as a need for input.
      if (count == 0) {
        return 0;
      }
      try {
        while (true) {
          int n = inflater.inflate(buffer, offset, count);
          if (n > 0) {
            if (uncompressedLeft > 0) {
              uncompressedLeft -= n;
            }
            return n;
          }
          // At the end of the deflate stream, or when a preset dictionary is asked for, the entry
          // is treated as ended.
          if (inflater.finished() || inflater.needsDictionary()) {
            return -1;
          }
          if (inflater.needsInput()) {
            // All of the entry's compressed bytes are in. One zero byte is fed, and -2 records
            // that it was given, so the next shortage ends the read.
            if (compressedLeft == 0) {
              // a raw deflate stream wants one byte more than the entry holds at its end
              inflater.setInput(new byte[1], 0, 1);
              compressedLeft = -2;
              continue;
            }
            if (compressedLeft == -2) {
              return -1;
            }
            // A known size reads at most what is left. With 5000 left, reads are 2048, 2048 and
            // 904. An unknown size (-1) always asks for a full 2048.
            int want = compressedLeft > 0 ? Math.min(input.length, compressedLeft) : input.length;
            int got = stream.read(input, 0, want);
            if (got <= 0) {
              return -1;
            }
            if (compressedLeft > 0) {
              compressedLeft -= got;
            }
            inflater.setInput(input, 0, got);
          }
        }
      } catch (DataFormatException e) {
        // Corrupt deflate data surfaces as this package's ZipException, an IOException.
        throw new ZipException("Invalid compressed data: " + e.getMessage());
      }
    }

    @Override
    int available() {
      if (inflater.finished()) {
        return 0;
      }
      // The remaining size when known; otherwise 1, meaning more may come until the inflater
      // reports finished.
      return uncompressedLeft > 0 ? uncompressedLeft : 1;
    }

    @Override
    void release() {
      inflater.end();
    }
  }
}

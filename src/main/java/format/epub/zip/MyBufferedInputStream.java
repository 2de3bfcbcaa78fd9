package format.epub.zip;

import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered reader over the archive's stream (from {@link ZipFile.InputStreamHolder}) that can be
 * moved to any offset: forward by skipping, backward by opening the stream again. Numbers in zip
 * headers are little-endian.
 */
final class MyBufferedInputStream extends InputStream {
  private final ZipFile.InputStreamHolder holder;
  private InputStream stream;
  private final byte[] buffer = new byte[8192];
  /** Offset in the archive of buffer[0]. */
  private int bufferStart;
  private int bufferLength;
  /** Read position inside the buffer. */
  private int bufferPos;

  MyBufferedInputStream(ZipFile.InputStreamHolder holder) throws IOException {
    this.holder = holder;
    this.stream = holder.openStream();
  }

  /** Offset in the archive of the next byte read. */
  int getPosition() {
    return bufferStart + bufferPos;
  }

  void setPosition(int position) throws IOException {
    if (position >= bufferStart && position <= bufferStart + bufferLength) {
      bufferPos = position - bufferStart;
      return;
    }
    int streamPos = bufferStart + bufferLength;
    int start = position;
    if (position < streamPos) {
      // backward: open the stream again and read a window that also holds the bytes before the
      // position, so that a scan that steps back byte by byte stays in the buffer
      stream.close();
      stream = holder.openStream();
      streamPos = 0;
      start = Math.max(0, position - buffer.length / 2);
    }
    long toSkip = start - streamPos;
    while (toSkip > 0) {
      long skipped = stream.skip(toSkip);
      if (skipped <= 0) {
        if (stream.read() < 0) {
          break;
        }
        skipped = 1;
      }
      toSkip -= skipped;
    }
    bufferStart = start;
    bufferLength = 0;
    bufferPos = 0;
    if (start < position) {
      while (bufferLength < position - start) {
        int n = stream.read(buffer, bufferLength, buffer.length - bufferLength);
        if (n <= 0) {
          break;
        }
        bufferLength += n;
      }
      bufferPos = Math.min(position - start, bufferLength);
    }
  }

  private boolean fill() throws IOException {
    if (bufferPos < bufferLength) {
      return true;
    }
    bufferStart += bufferLength;
    bufferPos = 0;
    bufferLength = 0;
    int n = stream.read(buffer, 0, buffer.length);
    if (n <= 0) {
      return false;
    }
    bufferLength = n;
    return true;
  }

  @Override
  public int read() throws IOException {
    if (!fill()) {
      return -1;
    }
    return buffer[bufferPos++] & 0xFF;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (len == 0) {
      return 0;
    }
    if (!fill()) {
      return -1;
    }
    int n = Math.min(len, bufferLength - bufferPos);
    System.arraycopy(buffer, bufferPos, b, off, n);
    bufferPos += n;
    return n;
  }

  @Override
  public int available() throws IOException {
    return (bufferLength - bufferPos) + stream.available();
  }

  /** Two bytes, little-endian; -1 at the end of the archive. */
  int readShort() throws IOException {
    int b0 = read();
    int b1 = read();
    if (b1 < 0) {
      return -1;
    }
    return b0 | (b1 << 8);
  }

  /** Four bytes, little-endian; -1 at the end of the archive. */
  int readInt() throws IOException {
    int b0 = read();
    int b1 = read();
    int b2 = read();
    int b3 = read();
    if (b3 < 0) {
      return -1;
    }
    return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
  }

  /** A name of {@code length} bytes (zip names are UTF-8). */
  String readString(int length) throws IOException {
    byte[] bytes = new byte[length];
    int done = 0;
    while (done < length) {
      int n = read(bytes, done, length - done);
      if (n < 0) {
        throw new ZipException("unexpected end of archive");
      }
      done += n;
    }
    return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
  }

  void skipBytes(int count) throws IOException {
    setPosition(getPosition() + count);
  }

  @Override
  public void close() throws IOException {
    stream.close();
  }
}

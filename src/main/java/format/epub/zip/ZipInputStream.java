/*
 * Streams the decompressed bytes of one ZIP entry. The constructor borrows a pooled stream from
 * ZipFile, seeks it to the entry's dataOffset and builds a Decompressor over it. Reads go to that
 * decompressor, and close returns both the stream and the decompressor. The borrowed stream stays
 * out of the pool until close or finalize runs.
 */
package format.epub.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * 每一个解压对应一个ZipInputStream
 * 1.是否要一个解压都要有一个引入流
 * 2.解压数据
 * 3.关闭
 */
class ZipInputStream extends InputStream {
  private final ZipFile zipFile;
  private final MyBufferedInputStream stream;
  private final Decompressor decompressor;
  private boolean closed;

  /**
   * 每一个解压对应一个ZipInputStream
   * @param zipFile 对应的zipFile
   * @param fileHeader 文件标记
   * @throws IOException io异常
   */
  public ZipInputStream(ZipFile zipFile, LocalFileHeader fileHeader) throws IOException {
    this.zipFile = zipFile;
    this.stream = zipFile.obtainStream();
    try {
      this.stream.setPosition(fileHeader.dataOffset);
      if (fileHeader.needsUpdate) {
        fileHeader.update();
      }
      //创建数据解压对象
      this.decompressor = Decompressor.create(stream, fileHeader);
    } catch (IOException | RuntimeException e) {
      zipFile.releaseStream(stream);
      throw e;
    }
  }

  @Override
  public int available() throws IOException {
    return decompressor.available();
  }

  @Override
  public void close() throws IOException {
    // The closed flag makes repeated closes, including the one from finalize, release the stream
    // and decompressor only once.
    if (!closed) {
      closed = true;
      zipFile.releaseStream(stream);
      Decompressor.release(decompressor);
    }
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      close();
    } finally {
      super.finalize();
    }
  }

  @Override
  public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
    Objects.requireNonNull(buffer);
    if (byteOffset < 0 || byteOffset > buffer.length || byteCount < 0 || byteOffset + byteCount > buffer.length || byteOffset + byteCount < 0) {
      throw new IndexOutOfBoundsException();
    }
    // A zero-length request returns 0. A decompressor read of 0 or less returns -1, so callers
    // see end of stream.
    if (byteCount == 0) {
      return 0;
    } else {
      int i = decompressor.read(buffer, byteOffset, byteCount);
      return (i > 0) ? i : -1;
    }
  }

  @Override
  public int read() throws IOException{
    return decompressor.read();
  }

}

package format.epub.zip;

import java.io.IOException;

/**
 * One entry of a zip archive. {@link ZipFile} reads it first from the central directory (which
 * gives the entry's name, sizes, crc and the offset of its local header), then again from its local
 * header (which gives where the entry's data starts). Entries written with a data descriptor (flag
 * bit 3) may carry no sizes in the local header: the central directory's are kept.
 */
public final class LocalFileHeader {
  static final int LOCAL_FILE_HEADER_SIGNATURE = 0x04034b50;
  static final int CENTRAL_DIRECTORY_FILE_HEADER_SIGNATURE = 0x02014b50;
  private static final int FLAG_DATA_DESCRIPTOR = 8;

  int signature;
  int version;
  int flags;
  /** 0 stored, 8 deflated. */
  int compressionMethod;
  int modificationTime;
  int modificationDate;
  int crc;
  /** -1 when not known (a data descriptor entry read without its central directory record). */
  int compressedSize;
  int uncompressedSize;
  String fileName;
  /** Offset of the local header in the archive. */
  int headerOffset;
  /** Offset of the entry's data in the archive (after the local header). */
  int dataOffset;
  /** The local header gave no sizes and none were known from the central directory. */
  boolean needsUpdate;

  public String getFileName() {
    return fileName;
  }

  /** The entry's size once read; -1 when not known. */
  public int getUncompressedSize() {
    return uncompressedSize;
  }

  /** A folder entry (its name ends with '/'). */
  public boolean isDirectory() {
    return fileName != null && fileName.endsWith("/");
  }

  void readFrom(MyBufferedInputStream in) throws IOException {
    int start = in.getPosition();
    signature = in.readInt();
    if (signature == CENTRAL_DIRECTORY_FILE_HEADER_SIGNATURE) {
      in.readShort(); // version made by
      version = in.readShort();
      flags = in.readShort();
      compressionMethod = in.readShort();
      modificationTime = in.readShort();
      modificationDate = in.readShort();
      crc = in.readInt();
      compressedSize = in.readInt();
      uncompressedSize = in.readInt();
      int nameLength = in.readShort();
      int extraLength = in.readShort();
      int commentLength = in.readShort();
      in.readShort(); // disk number
      in.readShort(); // internal attributes
      in.readInt(); // external attributes
      headerOffset = in.readInt();
      fileName = in.readString(nameLength);
      in.skipBytes(extraLength + commentLength);
    } else if (signature == LOCAL_FILE_HEADER_SIGNATURE) {
      headerOffset = start;
      version = in.readShort();
      flags = in.readShort();
      compressionMethod = in.readShort();
      modificationTime = in.readShort();
      modificationDate = in.readShort();
      int localCrc = in.readInt();
      int localCompressedSize = in.readInt();
      int localUncompressedSize = in.readInt();
      int nameLength = in.readShort();
      int extraLength = in.readShort();
      fileName = in.readString(nameLength);
      in.skipBytes(extraLength);
      dataOffset = in.getPosition();
      boolean descriptor = (flags & FLAG_DATA_DESCRIPTOR) != 0;
      if (!descriptor || localCompressedSize != 0) {
        crc = localCrc;
        compressedSize = localCompressedSize;
        uncompressedSize = localUncompressedSize;
      }
      needsUpdate = descriptor && compressedSize == 0 && uncompressedSize == 0;
    }
  }

  /**
   * For an entry whose sizes were not known: they are marked unknown, so that its data is read
   * until the compressed stream ends.
   */
  void update() {
    compressedSize = -1;
    uncompressedSize = -1;
    needsUpdate = false;
  }
}

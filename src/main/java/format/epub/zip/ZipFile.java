/*
 * Reads a ZIP archive's directory through pooled buffered streams and opens single entries for
 * decompression. findCentralDirectory locates the end-of-central-directory (EOCD) record and
 * caches the directory offset. readEntries then walks the directory records into the
 * case-insensitive entries map, and afterwards rereads each collected header from its
 * headerOffset. getEntries loads the whole directory once, while getFileHeader can scan for just
 * one name. Every reader takes a stream with obtainStream and must return it with releaseStream;
 * ZipInputStream keeps its stream until it is closed.
 */
package format.epub.zip;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;

public final class ZipFile {
  // 中央目录结束标志 0x06054b50
  private static final int END_OF_CENTRAL_DIRECTORY_SIGNATURE = 0x06054b50;
  // 中央目录文件头标志 0x02014b50
  private static final int CENTRAL_DIRECTORY_FILE_HEADER_SIGNATURE = 0x02014b50;

  /**
   * Only get and put lower-case the key, so the stored keys are lower case. For example,
   * "OEBPS/Content.opf" and "oebps/content.opf" reach the same header; other map methods see the
   * keys as stored.
   */
  private final LinkedHashMap<String, LocalFileHeader> entries = new LinkedHashMap<String, LocalFileHeader>() {
    public LocalFileHeader get(Object key) {
      // All lookups and stores are case-insensitive.
      String lc = ((String) key).toLowerCase();
      return super.get(lc);
    }

    public LocalFileHeader put(String key, LocalFileHeader value) {
      // All lookups and stores are case-insensitive.
      String lc = key.toLowerCase();
      return super.put(lc, value);
    }
  };

  private final ZipFile.InputStreamHolder holder;
  /**
   * Streams handed back by releaseStream wait here for reuse; a new stream is built only when the
   * pool is empty.
   */
  private final Queue<MyBufferedInputStream> streamPool = new LinkedList<MyBufferedInputStream>();
  /**
   * Set once a full directory load has begun, which lets getFileHeader treat a miss as final.
   */
  private boolean loaded;
  private final boolean initialized = true;
  /**
   * Directory offset read from the EOCD record, -1 until the first search. A value above 0 makes
   * later searches seek straight to it, while an offset of 0 is searched for again on each call.
   */
  private int centralDirOffset = -1;

  public ZipFile(ZipFile.InputStreamHolder streamHolder) {
    this.holder = streamHolder;
  }

  /**
   * 分配读取流
   * @return 读取流
   * @throws IOException io异常
   */
  synchronized MyBufferedInputStream obtainStream() throws IOException {
    MyBufferedInputStream stream = streamPool.poll();
    if (stream == null) {
      stream = new MyBufferedInputStream(holder);
    }
    return stream;
  }

  /**
   *
   * 获取ZipInputStream
   * @param fileHeader 文件头
   * @return ZipInputStream
   * @throws IOException  io异常
   */
  private ZipInputStream openEntryStream(LocalFileHeader fileHeader) throws IOException {
    return new ZipInputStream(this, fileHeader);
  }

  /**
   * 找到中央目录表
   * A.中央目录表的偏移值
   * B.中央目录表的结束标志
   * @param stream 流
   * @throws IOException 异常
   */
  private void findCentralDirectory(MyBufferedInputStream stream) throws IOException {
    //首先如果有记录了
    if (centralDirOffset > 0) {
      //A.中央目录表的偏移值 再次获取
      stream.setPosition(centralDirOffset);
      return;
    }
    //如果没有记录  进行第一步的查找 首先查找 中央目录表的结束标志  4字节
    //EOCD长度22 中央目录 EOCD长度 到 文件接近尾部的启示位置 的距离
    boolean eocdFound = false;
    // The scan starts 22 bytes before the end, which is the size of an EOCD record with no
    // comment, and steps back one byte per miss. For a 1000-byte file it first reads at 978; a
    // match there means the offset field is read at 994.
    long length = new File(holder.getFilePath()).length() - 22;
    if (length >= 0) {
      stream.setPosition((int) length);
      //0x06054b50 中央目录的结束标志  4字节 code
      int i;
      while ((i = stream.readInt()) != -1) {
        if (i == END_OF_CENTRAL_DIRECTORY_SIGNATURE) {
          eocdFound = true;
          break;
        }
        // Stops at position 0 so the search never seeks before the file start; a file shorter than
        // 22 bytes skips the loop and is rejected below.
        if (length <= 0) {
          break;
        }
        stream.setPosition((int) --length);
      }
    }

    if (!eocdFound) {
      throw new java.util.zip.ZipException("archive is not a ZIP archive");
    }
    // EOCD 偏移16处为中央目录表的偏移值
    stream.setPosition((int) (length + 16));
    centralDirOffset = stream.readInt();
    //A.中央目录表的偏移值  再次获取
    stream.setPosition(centralDirOffset);
  }

  /**
   * 加载集合表
   * @throws IOException
   */
  private void loadCentralDirectory() throws IOException {
    if (loaded) {
      return;
    }
    // Marked before reading, so a failed load is not retried and later unknown names are reported
    // as missing instead of rescanned.
    loaded = true;
    //获取读取流
    MyBufferedInputStream in = obtainStream();
    in.setPosition(0);
    //清空索引
    entries.clear();
    try {
      //第一步如果没有 都进行查找 A.中央目录表的偏移值  B.中央目录表的结束标志
      //第二步为了找到目录表
      readEntries(in,null);
    } finally {
      //最后都释放流
      releaseStream(in);
    }
  }

  /**
   * 读取入口IndexBlock集合
   * @param in 读取缓冲流
   * @param fileName 文件名称
   * @throws IOException io异常
   */
  private void readEntries(MyBufferedInputStream in ,String fileName) throws IOException {
    try {
      //A.中央目录表的偏移值  B.中央目录表的结束标志
      findCentralDirectory(in);
      while (true) {
        //读取中央目录中的下一个文件头
        LocalFileHeader LocalFileHeader = new LocalFileHeader();
        LocalFileHeader.readFrom(in);
        // The first record without the central-directory signature ends the scan.
        if (LocalFileHeader.signature != CENTRAL_DIRECTORY_FILE_HEADER_SIGNATURE) {
          break;
        }
        if(!TextUtils.isEmpty(LocalFileHeader.fileName)) {
          // With a fileName, only the matching record is stored and the scan stops there; without
          // one, every record with a non-empty name is stored.
          if(!TextUtils.isEmpty(fileName)){
            if(fileName.equalsIgnoreCase(LocalFileHeader.fileName)){
                entries.put(LocalFileHeader.fileName, LocalFileHeader);
                break;
            }
          }else{
            entries.put(LocalFileHeader.fileName, LocalFileHeader);
          }
        }
      }
    } catch(IOException e){
      // A read failure is only printed, so entries found before it are kept and still get their
      // headers reread below.
      e.printStackTrace();
    } finally {
      //根据偏移重新读取每个条目的文件头
      for(String key :  entries.keySet()){
        LocalFileHeader LocalFileHeader = entries.get(key);
        if(LocalFileHeader != null){
          in.setPosition(LocalFileHeader.headerOffset);
          // 读取其中的文件头
          LocalFileHeader.readFrom(in);
        }
      }
    }
  }

  /**
   * 释放读取流
   * @param in 缓冲流
   */
  synchronized void releaseStream(MyBufferedInputStream in) {
    streamPool.add(in);
  }


  /**
   * 获取crc
   * @param fileName  文件名称
   * @return crc int
   */
  public int getEntryCrc(String fileName) throws IOException {
    return getFileHeader(fileName).crc;
  }

  /**
   * 获取对应的fileHeader
   * @param fileName 文件名称
   * @return fileHeader
   * @throws IOException io异常
   */
  public LocalFileHeader getFileHeader(String fileName) throws IOException {
    // A hit is returned at once. After a full load a miss is final; otherwise, including when only
    // single-name lookups filled the map, the directory is scanned again for this name.
    if (!entries.isEmpty()) {
      LocalFileHeader fileHeader = entries.get(fileName);
      if (fileHeader != null) {
        return fileHeader;
      }
      if (loaded) {
        throw new ZipException("Entry " + fileName + " is not found");
      }
    }

    MyBufferedInputStream in = obtainStream();
    LocalFileHeader fileHeader;
    try {
      // Scan errors are printed and ignored; the result depends only on whether the name is now in
      // the map.
      try{
        //查找中央目录并读取目标条目
        readEntries(in,fileName);
      }catch(Exception e){
        e.printStackTrace();
      }
      //开始查看IndexBlock表
      fileHeader = entries.get(fileName);
    } catch (Throwable e) {
      releaseStream(in);
      throw e;
    }
    // The stream goes back to the pool whether or not the entry was found.
    if (fileHeader == null) {
      releaseStream(in);
      throw new ZipException("Entry " + fileName + " is not found");
    }else{
      releaseStream(in);
    }
    return fileHeader;
  }

  /**
   * @param entryName 文件名
   * @return InputStream
   * @throws IOException 异常
   */
  public InputStream openEntry(String entryName) throws IOException {
    return openEntryStream(getFileHeader(entryName));
  }

  /**
   * @return 返回改zppFile对应LocalFileHeader集合
   */
  public Collection<LocalFileHeader> getEntries() {
    // Load errors are logged, and whatever entries were read come back in a new list, so changing
    // that list does not change the map.
    try {
      loadCentralDirectory();
    } catch (IOException e) {
      Log.e("ZipFile","zip name :" + toString()+ "error = " + e.toString());
    }
    Collection<LocalFileHeader> colLocalFileHeaders  = new ArrayList<LocalFileHeader>();
    colLocalFileHeaders.addAll(entries.values());
    return colLocalFileHeaders;
  }

  /**
   * Each pooled stream is built from this holder, and getFilePath gives the file whose length
   * starts the EOCD search.
   */
  public interface InputStreamHolder {
    InputStream openStream() throws IOException;

    String getFilePath();
  }
}

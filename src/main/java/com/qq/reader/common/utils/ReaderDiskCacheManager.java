/*
 * Measures, and on request deletes, three disk caches: the image loader's cache folder, folders
 * under the online directory whose numeric name matches no bookmark, and chapter files of
 * bookmarked books that lie well behind the reading position. Each public method takes a flag that
 * turns a size scan into a delete, and several are thin wrappers over the same three scans. The
 * book scans read bookmarks from BookmarkHandle and reading positions from OnlineTagHandle, and
 * build their paths through OnlineTagHandle.
 */
package com.qq.reader.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.common.imageloader.cache.disc.DisCacheDispatch;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.xx.reader.common.Constant;
import com.qq.reader.common.utils.ReaderFileUtils;

import java.io.File;
import java.util.List;

/**
 * 要看看有多少磁盘缓存
 * 文件格式：
 *
 * online--
 *       --bookId--chapId*.qct
 */
public class ReaderDiskCacheManager {

  
  /**
   * Adds the image, orphan-book and old-chapter parts in that order. With byRemove, the image part
   * is what remains after clearing, while each book part adds whatever ReaderFileUtils.deleteFile
   * reports.
   */
  public static long getTotalCacheSize(boolean byRemove){
    
    long imageDataSize = 0;
    imageDataSize = ReaderDiskCacheManager.getImageCacheSize(byRemove);
    
    long bookDataSize = 0;
    bookDataSize += ReaderDiskCacheManager.getOrphanBookCacheSize(byRemove);
    bookDataSize += ReaderDiskCacheManager.getOnlineChapterCacheSize(byRemove);
    
    return imageDataSize+bookDataSize;
  }
 
  /**
   * Sums file lengths recursively. If listFiles returns null (not a directory, or unreadable), the
   * NullPointerException from the loop is caught and the sum so far is returned, so a missing
   * folder gives 0.
   */
  private static long getDirectorySize(final File file) throws Exception {
    long size = 0l;
    try {
      File[] files = file.listFiles();
      for (File childfile : files) {
        if (childfile.isDirectory()) {
          size += getDirectorySize(childfile);
        } else {
          size += childfile.length();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return size;
  }

  /**
   * The folder is located through StorageUtils with DisCacheDispatch.CACHE_DIR; any failure yields
   * 0.
   */
  public static long getDiskCacheSize(Context context) {

    long size = 0l;
    try {
      File targetFile = com.qq.reader.common.imageloader.utils.StorageUtils.getCacheDirectory(context, DisCacheDispatch.CACHE_DIR);
      size = getDirectorySize(targetFile);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return size;
  }

  /**
   * Only books that are bookmarked and have an OnlineTag are examined; a missing online directory
   * gives 0.
   */
  public static long getOnlineChapterCacheSize(boolean ifclean) {

    File f = new File(Constant.onlineDir);
    if (!f.exists()) {
      return 0;
    }

    long size = 0l;

    List<Mark> marks = BookmarkHandle.getInstance().getAllMarks();
    for(int i=0;i<marks.size();i++){
      OnlineTag tag = OnlineTagHandle.getInstance().getTag(String.valueOf(marks.get(i).getBookId()));
      if(tag != null){

        // Keeps the current chapter and the five before it. With current chapter 10, start is 4,
        // chapters 1 to 4 count and 5 to 10 stay. A current chapter of 6 or less gives start <= 0,
        // so the book is skipped.
        int start = (tag.getCurChapterId()-6);
        if (start <= 0)
          continue;
        File tagfile = new File(OnlineTagHandle.getOnlineBookDirPath(tag.getId()));
        if (!tagfile.exists())
          continue;

        File[] files = tagfile.listFiles(); 
    
        for (File file : files) {
          String fileName = file.getName();
          if (fileName.endsWith(".qct")){
            try{
              // '12.qct' splits to '12' and parses to 12; a name whose first part isn't a number
              // throws, and the catch below skips it.
              String arryFileName[] = fileName.split("\\.");
              long curChapterId = Long.valueOf(arryFileName[0]);
              if(curChapterId <= start){
                if(ifclean){
                  File file2 = new File(OnlineTagHandle.getChapterFilePath(tag.getId(), curChapterId));
                  size += ReaderFileUtils.deleteFile(file2,true);//删除chapterId.qct
                }
                else{
                  File file2 = new File(OnlineTagHandle.getChapterFilePath(tag.getId(), curChapterId));
                  size += file2.length();
                }
              }
            }catch (Exception e) {
              // 无法解析章节号的文件跳过
            }
          }
        }
      }
    }
    return size;
  }

  /**
   * Image cache size; with ifClean true it is deleted first and what is left is returned.
   */
  public static long getSystemCacheSize(boolean ifClean) {
    return getImageCacheSize(ifClean);
  }

  /**
   * Size of the books' cached files, as getBookDataSize.
   */
  public static long getBookCacheSize(boolean ifClean) {
    return getBookDataSize(ifClean);
  }

  /**
   * Deletes the folders of books that are no longer bookmarked (when clean is true).
   */
  public static void clearBookFiles(boolean clean) {
    getOrphanBookCacheSize(clean);
  }

  /**
   * Deletes the old chapter files of bookmarked online books (when clean is true).
   */
  public static void clearBookData(boolean clean) {
    getOnlineChapterCacheSize(clean);
  }

  /**
   * 孤立书籍缓存与在线章节缓存之和
   * @param ifclean 是否同时删除
   * @return 缓存大小
   */
  public static long getBookDataSize(boolean ifclean){
    long size = 0l;
    size += getOrphanBookCacheSize(ifclean);
    size += getOnlineChapterCacheSize(ifclean);
    return size;
  }
  
  
  /**
   * online 目录下不在书签中的书籍目录的大小
   * @param ifclean 是否同时删除
   * @return 缓存大小
   */
  public static long getOrphanBookCacheSize(boolean ifclean) {
    File f = new File(Constant.onlineDir);
    if (!f.exists()) {
      return 0;
    }
    long size = 0l;
    List<Mark> marks = BookmarkHandle.getInstance().getAllMarks();
    File dirFile = new File(Constant.onlineDir);
    File[] files = dirFile.listFiles();
    for (File file : files) {
      if (file.isDirectory()) {
        try {
          String tag = file.getName();
          // Folder names must parse as a book id; any other name throws NumberFormatException and
          // that folder is left untouched.
          long tagLong = Long.valueOf(tag);
          
          boolean ifExist = false;
          // Linear scan of every bookmark for each folder, so cost grows with folders times
          // bookmarks.
          for(int i=0;i<marks.size();i++){
            if(marks.get(i).getBookId() == tagLong){
              ifExist = true;
              break;
            }
          }
          if(!ifExist){
            if(ifclean){
              //递归删除
              File delFile = new File(OnlineTagHandle.getOnlineBookDirPath(file.getName()));
              size += ReaderFileUtils.deleteFile(delFile,true);//删除整个书籍文件夹
            }
            else{
              File delFile = new File(OnlineTagHandle.getOnlineBookDirPath(file.getName()));
              size += ReaderFileUtils.getFileSize(delFile);
            }
          }
        }catch (Exception e) {
          // 目录名不是书籍id时跳过
        }
      }
    }
    return size;
  }

  /**
   * Deletes before measuring, so with ifClean true the return is the size that survived deletion,
   * not the amount freed.
   */
  public static long getImageCacheSize(boolean ifClean) {
    if (ifClean) {
      File imagecache = com.qq.reader.common.imageloader.utils.StorageUtils.getCacheDirectory(ReaderApplication.getApplicationImp().getApplicationContext(), DisCacheDispatch.CACHE_DIR);
      deleteCacheFiles(imagecache.getAbsolutePath(), true);
    }
    return getDiskCacheSize(ReaderApplication.getApplicationImp().getApplicationContext());
  }

  /**
   * Depth-first: children go before their parent is checked. Every recursive call passes true, so
   * files are deleted and directories are removed only once empty; the root goes too when
   * deleteChildDeName is true. An exception stops the remaining siblings at that level.
   */
  private static void deleteCacheFiles(final String filepath, final boolean deleteChildDeName) {
    if (TextUtils.isEmpty(filepath)) {
      return;
    }
    try {
      File root = new File(filepath);
      if (root.isDirectory()) {
        File[] files = root.listFiles();
        for (File file : files) {
          deleteCacheFiles(file.getAbsolutePath(), true);
        }
      }
      if (deleteChildDeName) {
        if (!root.isDirectory()) {
          root.delete();
        } else if (root.listFiles().length == 0) {
          root.delete();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
}

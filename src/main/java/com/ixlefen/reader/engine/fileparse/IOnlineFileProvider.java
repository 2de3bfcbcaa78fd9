/*
 * Builds a file URL for a book chapter and file extension, with a flag for cache use.
 */
package com.ixlefen.reader.engine.fileparse;

public interface IOnlineFileProvider {
    String getFileUrl(long bookId, long chapterId, String fileExt, boolean allowCache);
}

/*
 * Lists what the EPUB loading code needs from a book: its identity and hash, the source ZLFile,
 * chapters indexed by HTML file, the OpfFileModel and settings, plus setters for metadata found
 * while reading.
 */
package format.epub.common.book;

import format.epub.common.bookmodel.OpfFileModel;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.filesystem.ZLFile;

import java.util.List;

public interface IEPubBook {
    String getExtra();

    void setIdentifier(String identifier);

    EPubChapter getChapterByHtmlIndex(int htmlIndex);

    void setCoverPath(String coverPath);

    String getIdentifier();

    OpfFileModel getOpfFileModel();

    String getBookHash();

    void setChapters(List<EPubChapter> chapters);

    ZLFile getZlFile();

    void addAuthorName(String authorName);

    void addTagName(String tagName);

    List<EPubChapter> getChapters();

    EPubBookSettings getSettings();
}

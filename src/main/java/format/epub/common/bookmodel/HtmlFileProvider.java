/*
 * Keeps the book's content file paths in order with a parallel uuid list filled by addUuid, and
 * groups path indexes that share a uuid into one chapter package. buildChapterPackageMap reads the
 * package IDs that EPubBook.setChapters assigned, so the chapters must be set and the uuids added
 * before it runs; OpfFileModel.buildChapterMap keeps that order. Subclasses decide how a stored
 * path becomes a base path or a full path.
 */
package format.epub.common.bookmodel;

import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseIntArray;

import format.epub.common.book.IEPubBook;
import format.epub.common.chapter.EPubChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取文件路径对应的uuid,epub类型的书籍使用
 */
public abstract class HtmlFileProvider implements FileUUIDProvider {

    protected IEPubBook book;
    protected final List<String> paths = new ArrayList<>();
    /**
     * Indexed like paths: entry i belongs to path i, in the order addUuid was called.
     */
    protected List<Long> uuids = new ArrayList<>();

    /**
     * Maps an HTML index to its package ID; SparseIntArray returns 0 for indexes left unmapped.
     */
    protected SparseIntArray htmlToPackageId = new SparseIntArray();

    /**
     * Maps a package ID to the HTML indexes grouped under it.
     */
    protected SparseArray<List<Integer>> packageToHtmlIndexes = new SparseArray<>();

    public HtmlFileProvider(IEPubBook book) {
        this.book = book;
    }

    /**
     * 添加一个文件对应的uuid
     *
     * @param uuid
     */
    public void addUuid(long uuid) {
        this.uuids.add(uuid);
    }

    /**
     * 建立html索引和HtmlPackageId对应关系
     */
    public void buildChapterPackageMap() {
        htmlToPackageId.clear();
        packageToHtmlIndexes.clear();
        LongSparseArray<List<Integer>> uuidToIndexes = new LongSparseArray<>();
        // Groups path indexes by uuid; paths beyond the end of the uuid list all share -1 from
        // getUuid.
        for (int i = 0, len = getPathCount(); i < len; i++) {
            long uuid = getUuid(i);
            List<Integer> list = uuidToIndexes.get(uuid);
            if (list == null) {
                list = new ArrayList<>();
                uuidToIndexes.put(uuid, list);
            }
            list.add(i);
        }
        // Each group takes the largest package ID among its chapters. Example: uuids 7, 7, 9 for
        // indexes 0 to 2, with package IDs 4 and 6 at indexes 0 and 1, map both of those indexes
        // to 6, and index 2 keeps its own ID.
        for (int i = 0, size = uuidToIndexes.size(); i < size; i++) {
            long itemUuid = uuidToIndexes.keyAt(i);
            List<Integer> itemHtmlIndexes = uuidToIndexes.get(itemUuid);
            int htmlCountInUUID = itemHtmlIndexes.size();
            int samePackageId4subHtmlIndex = 0;
            for (int j = 0; j < htmlCountInUUID; j++) {
                int htmlIndex = itemHtmlIndexes.get(j);
                EPubChapter chapter = book.getChapterByHtmlIndex(htmlIndex);
                if (chapter == null) {
                    Log.e("HtmlFileProvider", "buildHtml2ChapterPackageMapNew uuid : " + itemUuid + " htmlCountInUUID: " + htmlCountInUUID);
                    continue;
                }
                samePackageId4subHtmlIndex = Math.max(chapter.getChapterPackageID(), samePackageId4subHtmlIndex);
            }

            for (int j = 0; j < htmlCountInUUID; j++) {
                int htmlIndex = itemHtmlIndexes.get(j);
                // A group with no chapter or no positive ID is logged and left out of both maps.
                if (samePackageId4subHtmlIndex <= 0) {
                    Log.e("HtmlFileProvider", "buildHtml2ChapterPackageMapNew uuid : " + itemUuid + " samePackageId4subHtmlIndex: " + samePackageId4subHtmlIndex + " htmlIndex: " + htmlIndex);
                } else {
                    htmlToPackageId.put(htmlIndex, samePackageId4subHtmlIndex);
                    List<Integer> subIds = packageToHtmlIndexes.get(samePackageId4subHtmlIndex);
                    if (subIds == null) {
                        subIds = new ArrayList<>();
                        packageToHtmlIndexes.put(samePackageId4subHtmlIndex, subIds);
                    }
                    subIds.add(htmlIndex);
                }
            }
        }
    }

    /**
     * Returns -1 for any index outside the uuid list.
     */
    public long getUuid(int pathIndex) {
        if (pathIndex >= uuids.size() || pathIndex < 0) {
            return -1;
        }
        return uuids.get(pathIndex);
    }

    public List<String> getPaths() {
        return paths;
    }

    public int getPathCount() {
        return paths.size();
    }

    public String getPath(int index) {
        return paths.get(index);
    }

    public void setPaths(List<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
    }

    public abstract void setBasePath(String basePath);

    public abstract String getBasePath(int pathIndex);

    public abstract String buildFullPath(String path);
}

/*
 * Builds the bookshelf's top-level node list from all marks and categories fetched through
 * BookmarkHandle, and passes deletes and sort-index changes for those nodes to the same handle.
 * Each loadNodeList call rebuilds the one list held by the singleton. Marks with category id -100
 * go at the root, other marks join the category with a matching id, and only non-empty categories
 * are appended, after all root marks. Callers get that shared list itself, so a later load clears
 * and refills what an earlier caller holds.
 */
package com.xx.reader.bookshelf.db;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.BookShelfNode;
import com.xx.reader.bookshelf.model.Mark;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookShelfNodeHandler {
    /**
     * Reused by every load; it is a synchronized wrapper around an ArrayList.
     */
    private List<BookShelfNode> nodeList;
    private static final BookShelfNodeHandler instance = new BookShelfNodeHandler();

    private BookShelfNodeHandler() {
        nodeList = Collections.synchronizedList(new ArrayList<BookShelfNode>());
    }

    public static BookShelfNodeHandler getInstance() {
        return instance;
    }

    /**
     * Logs at once, but the database delete runs later on a DB task. A Mark is deleted by id and
     * TTS type, a category by its numeric id, and any other node type is ignored. No cache is
     * changed here.
     */
    public void deleteNode(final BookShelfNode deletedNode){
        Logger.d("BookShelfNodeHandler", "deleteNodeInDB BookShelfNode " + deletedNode.toString() + " node is " + deletedNode);
        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask(new Runnable() {
            @Override
            public void run() {

                if (deletedNode instanceof Mark) {
                    BookmarkHandle.getInstance().deleteMark(
                            deletedNode.getId(), Mark.isTts(((Mark) deletedNode).getType()));
                } else if (deletedNode instanceof BookShelfBookCategory) {
                    BookmarkHandle.getInstance().deleteCategory(((BookShelfBookCategory) deletedNode).getIdLongValue());
                }
            }
        }));
    }

    public List<BookShelfNode> getNodeList(){
        //重新整理节点列表并排序
        return loadNodeList(true);
    }

    public List<BookShelfNode> loadNodeList(boolean isNeedSort) {

        // Each call starts from empty, so nodes never pile up across loads.
        nodeList.clear();
        long startTime = System.currentTimeMillis();
        List<Mark> markList = BookmarkHandle.getInstance().getAllMarks();
        List<BookShelfBookCategory> categoryList = BookmarkHandle.getInstance().getAllCategories();

        // Empties each category before marks are assigned below, so a category holds only the
        // marks from this load.
        for (BookShelfBookCategory category : categoryList) {
            category.clear();
        }
        //marks & categories -> nodes
        for (Mark mark : markList) {
            //分组id为-100的书不属于任何分组，直接放在根节点
            if (mark.getCategoryID() == -100L) {
                nodeList.add(mark);
            } else {
                //add mark to right category list
                for (BookShelfBookCategory category : categoryList) {
                    if (category.getIdLongValue() == mark.getCategoryID()) {
                        category.add(mark);
                        break;
                    }

                }
            }
        }

        // Categories with no marks are left out, and kept categories come after all root-level
        // marks; a category's contents are sorted only when isNeedSort is true.
        for (BookShelfBookCategory category : categoryList) {
            if (category.getMarkList().size() > 0) {
                if (isNeedSort) category.doSort();
                nodeList.add(category);
            }
        }

        Logger.d("BookShelfNodeHandler", "getNodeList bookShelfNodeList " + nodeList.size() + " cost time = " + (System.currentTimeMillis() - startTime),true);
        return nodeList;
    }

    /**
     * Counts by doing a full sorted reload, which also rebuilds the shared nodeList; only
     * non-empty categories are counted.
     */
    public int getCategoryCount() {
        int categoryCount = 0;
        List<BookShelfNode> tmpNodeList = loadNodeList(true);//只计算分组个数
        if (tmpNodeList != null) {
            for (BookShelfNode node : tmpNodeList) {
                if (node instanceof BookShelfBookCategory) {
                    ++categoryCount;
                }
            }
        }
        return categoryCount;
    }

    /**
     * Calls BookmarkHandle directly with the same arguments and returns its result.
     */
    public boolean updateMarkSortIndex(List<Mark> markList, int diffValue) {
        return BookmarkHandle.getInstance().updateMarksSortIndex(markList, diffValue);
    }

    /**
     * Returns false for a node that is neither a Mark nor a category, including null, because
     * instanceof is false for null. Only the database is updated, not nodeList or the caches.
     */
    public boolean updateNodeSortIndex(BookShelfNode node, int newIndex) {
        boolean isSuccess = false;
        Logger.d("BookShelfNodeHandler", "updateNodeSortIndex  " + newIndex);
        if (node instanceof Mark) {
            isSuccess = BookmarkHandle.getInstance()
                    .updateMarkSortIndex(node.getId(), newIndex, Mark.isTts(((Mark) node).getType()));
        } else if (node instanceof BookShelfBookCategory) {
            isSuccess = BookmarkHandle.getInstance()
                    .updateCategorySortIndex(((BookShelfBookCategory) node).getName(), newIndex);
        }
        return isSuccess;
    }

    public void deleteMarksByIds(List<Long> idList) {
    }
}

/*
 * Singleton that builds the bookshelf node list from BookmarkHandle's marks and categories. It
 * also forwards deletes and sort-index updates to BookmarkHandle according to whether a node is a
 * Mark or a category. getNodeList rebuilds one shared list on every call: it puts non-empty
 * categories, each with its marks sorted, first, then the marks that are in no category.
 * Pin-to-top changes are sent to the cloud through CloudActionManager.
 */
package com.qq.reader.module.bookshelf;

import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.CloudActionManager;
import com.qq.reader.cservice.cloud.action.CloudUpdateBookFixTopStausAction;
import com.xx.reader.bookshelf.model.Mark;
import com.qq.reader.module.bookshelf.model.BookShelfBookCategory;
import com.qq.reader.module.bookshelf.model.BookShelfNode;
import com.xx.reader.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

public class BookShelfNodeHandler {
    private static final BookShelfNodeHandler instance = new BookShelfNodeHandler();
    /**
     * The same list object is returned by every getNodeList call and cleared at the start of the
     * next one, so a caller holding it will see its contents change.
     */
    private List<BookShelfNode> nodeList = new ArrayList<BookShelfNode>();
    private BookShelfNodeHandler() {

    }
    public static BookShelfNodeHandler getInstance() {
        return instance;
    }

    public boolean deleteNodeInDB(BookShelfNode node) {
        // node must be non-null, because toString is called before the type checks.
        Logger.d("BookShelfNodeHandler", "deleteNodeInDB BookShelfNode " + node.toString() + " node is " + node);
        // Marks are deleted by id and by a TTS flag taken from their type; categories are deleted
        // by numeric id; any other node type returns false.
        if(node instanceof Mark) {
            return BookmarkHandle.getInstance().deleteMark(node.getId(), Mark.isTts(((Mark) node).getType()));
        } else if(node instanceof  BookShelfBookCategory) {
            return BookmarkHandle.getInstance().deleteCategory(((BookShelfBookCategory) node).getIdLongValue());
        }
        return false;
    }

    public List<BookShelfNode> getNodeList() {
        nodeList.clear();

        List<Mark> allMarks = BookmarkHandle.getInstance().getAllMarks();
        List<BookShelfBookCategory> allBookShelfBookCategory = BookmarkHandle.getInstance().getAllCategories();
        List<Mark> markListInCategory = new ArrayList<Mark>();
        for(BookShelfBookCategory category : allBookShelfBookCategory) {
            // Clears the marks left from an earlier call so that rebuilding the list does not add
            // them twice.
            category.getMarkList().clear();
            for(Mark mark : allMarks) {
                // Categories with an id of -100 or below receive no marks, so the size check below
                // always leaves them out.
                if(category.getIdLongValue() > -100) {
                    if (category.getIdLongValue()== mark.getCategoryID()) {
                        category.add(mark);
                        markListInCategory.add(mark);
                    }
                }
            }
            if(category.getMarkList().size() > 0) {
                category.doSort();
                nodeList.add(category);
            }
        }
        // Marks placed in a category are removed from the loose marks. For example, 10 marks with
        // 3 in one category give 1 category node plus 7 mark nodes.
        allMarks.removeAll(markListInCategory);
        nodeList.addAll(allMarks);
        Logger.d("BookShelfNodeHandler", "getNodeList bookShelfNodeList " + nodeList.size());
        return nodeList;
    }

    public int getBookCategoryCount() {
        // Rebuilds and clears the shared list just to count it; only categories holding at least
        // one mark are counted.
        List<BookShelfNode> nodeList = getNodeList();
        int count = 0;
        if(nodeList!=null) {
            for (BookShelfNode node : nodeList) {
                if (node instanceof BookShelfBookCategory) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean updateMarkSortIndex(List<Mark> markList, int newSortIndex) {
       return BookmarkHandle.getInstance().updateMarksSortIndex(markList, newSortIndex);
    }

    public void syncFixTopStatus(List<Long> bidList) {
        // Sends the book ids to the cloud as a pin-to-top status update.
        CloudActionManager.getInstance(ReaderApplication.getApplicationImp()).doAction(new CloudUpdateBookFixTopStausAction(bidList, 0, null), false, null);
    }

    public boolean updateNodeSortIndex(BookShelfNode bookShelfNode, int newSortIndex) {
        Logger.d("BookShelfNodeHandler", "updateNodeSortIndex  " + newSortIndex);
        if(bookShelfNode instanceof Mark) {
            return BookmarkHandle.getInstance().updateMarkSortIndex(((Mark) bookShelfNode).getId(), newSortIndex, Mark.isTts(((Mark) bookShelfNode).getType()));
        } else if(bookShelfNode instanceof BookShelfBookCategory) {
            // Categories are updated by name here, while deleteNodeInDB looks them up by numeric
            // id.
            return BookmarkHandle.getInstance().updateCategorySortIndex(((BookShelfBookCategory) bookShelfNode).getName(), newSortIndex);
        }
        return false;
    }
}

/*
 * Turns bookshelf group edits into cloud sync actions and queues them on the CloudActionManager
 * instance for the application context, always with a false flag and no completion listener. Each
 * action method builds one action from the given group, ids or time. isCloudSyncEnabled gates most
 * of them, and the methods that take id strings also skip empty input. Before its group action,
 * addBooksToCategory hands the same ids to a CloudModuleInternalBookProxy, which queues an add for
 * the books themselves when the user is logged in.
 */
package com.qq.reader.cservice.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.cloud.action.CloudAddBookCategoryAction;
import com.qq.reader.cservice.cloud.action.CloudBookCategoryAction;
import com.qq.reader.cservice.cloud.action.CloudBookCategoryAddBooksAction;
import com.qq.reader.cservice.cloud.action.CloudBookCategoryTransferBookAction;
import com.qq.reader.cservice.cloud.action.CloudBookCategoryUpdateBookshelfOperateTimeAction;
import com.qq.reader.cservice.cloud.action.CloudBookCategoryUpdateFixTopStatusAction;
import com.qq.reader.cservice.cloud.action.CloudUpdateBookCategoryNameAction;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.Mark;

import java.util.List;

public class CloudBookCategoryModuleProxy {
    private Context appContext;
    private Context context;

    public CloudBookCategoryModuleProxy(Context context) {
        this.context = context;
        // Actions are queued through the application context, not through the context passed in.
        this.appContext = ReaderApplication.getApplicationImp();
    }

    /**
     * originCategories may be null: the log then shows size 0, and the null list is handed to the
     * action unchanged.
     */
    public void addBookCategory(BookShelfBookCategory bookShelfBookCategory, List<BookShelfBookCategory> originCategories) {
        int size;
        StringBuilder append = new StringBuilder().append("新建组 addBookCategory bookShelfBookCategory:").append(bookShelfBookCategory.getIdLongValue()).append("name ").append(bookShelfBookCategory.getName()).append(" 原始组list ");
        if (originCategories == null) {
            size = 0;
        } else {
            size = originCategories.size();
        }
        Logger.i("CloudBookCategoryModule", append.append(size).toString());
        if (isCloudSyncEnabled()) {
            CloudBookCategoryAction action = new CloudAddBookCategoryAction(bookShelfBookCategory);
            // The action carries the group list as it was before the new group, alongside the new
            // group itself.
            action.setCategories(originCategories);
            CloudActionManager.getInstance(this.appContext).addCloudSyncTask(action, false, null);
        }
    }

    /**
     * books is a comma-separated id string such as "101,102". A non-numeric token makes parseLong
     * throw before any action is queued.
     */
    public void addBooksToCategory(long bookCategoryId, String books, List<Mark> categories) {
        Logger.i("CloudBookCategoryModule", "bookCategoryAddBooks id:" + bookCategoryId + ",books:" + books);
        if (isCloudSyncEnabled() && !TextUtils.isEmpty(books)) {
            // Mode 0, so this proxy's completion listener never queues a fix-top follow-up for
            // these books.
            CloudModuleInternalBookProxy proxy = new CloudModuleInternalBookProxy(this.appContext, 0);
            // Adding directly skips the per-book lookup of existing cloud tags, so every valid id
            // is sent.
            proxy.addBooks(proxy.parseBookInfoFromIds(books), true);
            CloudBookCategoryAddBooksAction action = new CloudBookCategoryAddBooksAction(bookCategoryId, books, categories);
            CloudActionManager.getInstance(this.appContext).addCloudSyncTask(action, false, null);
        }
    }

    public void updateBookshelfOperateTime(long bookCategoryId, long operateTime) {
        if (isCloudSyncEnabled()) {
            CloudBookCategoryUpdateBookshelfOperateTimeAction action = new CloudBookCategoryUpdateBookshelfOperateTimeAction(bookCategoryId, operateTime);
            CloudActionManager.getInstance(this.appContext).addCloudSyncTask(action, false, null);
        }
    }

    /**
     * bookCategoryIds goes to the action as one string, and isTop is forwarded unchanged.
     */
    public void updateFixTopStatus(String bookCategoryIds, int isTop) {
        Logger.i("CloudBookCategoryModule", "bookCategoryUpdateFixTopStatus ids:" + bookCategoryIds + ",isTop:" + isTop);
        if (isCloudSyncEnabled() && !TextUtils.isEmpty(bookCategoryIds)) {
            CloudBookCategoryUpdateFixTopStatusAction action = new CloudBookCategoryUpdateFixTopStatusAction(bookCategoryIds, isTop);
            CloudActionManager.getInstance(this.appContext).addCloudSyncTask(action, false, null);
        }
    }

    public void deleteBookCategory(String bookCategoryIds) {
        Logger.i("CloudBookCategoryModule", "deleteBookCategory ids:" + bookCategoryIds);
    }

    /**
     * Unlike the other action methods, this one queues without the isCloudSyncEnabled check. The
     * book id is passed as a decimal string, e.g. 5 becomes "5".
     */
    public void transferBookToCategory(long bookId, List<BookShelfBookCategory> categories) {
        Logger.i("CloudBookCategoryModule", "makeXXReturnBookShelf targetId:" + bookId + ",list:" + categories);
        CloudBookCategoryAction action = new CloudBookCategoryTransferBookAction("" + bookId);
        action.setCategories(categories);
        CloudActionManager.getInstance(this.appContext).addCloudSyncTask(action, false, null);
    }

    public void updateCategoryName(BookShelfBookCategory bookShelfCategory) {
        if (isCloudSyncEnabled()) {
            CloudUpdateBookCategoryNameAction action = new CloudUpdateBookCategoryNameAction(bookShelfCategory);
            CloudActionManager.getInstance(this.appContext).addCloudSyncTask(action, false, null);
        }
    }

    /**
     * Returns true, so every gated method passes this check and only the empty-string checks can
     * stop them.
     */
    private boolean isCloudSyncEnabled() {
        return true;
    }
}

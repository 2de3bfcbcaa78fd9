/*
 * Queues batch actions that add books to the cloud shelf. The input is a list of BatAddBookInfo
 * built from ids, id strings, marks or online tags by the helper methods. addBooks is the entry
 * point: it needs a login and a non-empty list. It then either queues the whole list at once or,
 * inside a ReaderDBTask, first drops books that already have a cloud tag. Every book queued is
 * appended to bookIdList and bookInfoList. Nothing here clears those lists, so they grow across
 * calls on one instance. In mode 1, a finished type-1 task triggers a fix-top update with value
 * 100 for all accumulated ids.
 */
package com.qq.reader.cservice.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.cservice.cloud.action.CloudBatAddBookAction;
import com.qq.reader.cservice.cloud.action.CloudSyncSingleBookAction;
import com.qq.reader.cservice.cloud.action.CloudUpdateBookFixTopStausAction;
import com.qq.reader.login.client.api.define.LoginManager;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.db.CloudTagListDBHandle;
import com.xx.reader.bookshelf.model.BatAddBookInfo;
import com.xx.reader.bookshelf.model.BookShelfNode;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CloudModuleInternalBookProxy {
    /**
     * Ids of every book this proxy has queued for adding. The completion listener reads it.
     */
    private final List<Long> bookIdList = new ArrayList();
    private final List<BatAddBookInfo> bookInfoList = new ArrayList();
    private CloudActionListener listener = null;
    private final Context mContext;
    /**
     * Only 1 enables the fix-top follow-ups; any other value just adds books.
     */
    private int mode = 0;

    public CloudModuleInternalBookProxy(Context context, int mode) {
        this.mContext = context;
        this.mode = mode;
        this.listener = new CloudActionListener() {
            @Override
            public void onTaskComplete(CloudSynTaskResult result, boolean isFailed) {
                // Results of any other type are ignored, as are all results when no book has been
                // queued yet.
                if (result.getType() == 1) {
                    if (CloudModuleInternalBookProxy.this.bookIdList.size() <= 0) {
                        return;
                    }
                    if (CloudModuleInternalBookProxy.this.mode == 1) {
                        // Uses the whole accumulated id list, not just the batch whose task
                        // finished.
                        CloudUpdateBookFixTopStausAction cloudSyncSingleBookAction = new CloudUpdateBookFixTopStausAction(CloudModuleInternalBookProxy.this.bookIdList, 100);
                        cloudSyncSingleBookAction.setBookInfoList(CloudModuleInternalBookProxy.this.bookInfoList);
                        CloudActionManager.getInstance(ReaderApplication.getApplicationImp()).addCloudSyncTask(cloudSyncSingleBookAction, false, null);
                    }
                }
            }
        };
    }

    private void addBooksInternal(List<BatAddBookInfo> list) {
        List<Long> sameBookIdList = new ArrayList<>();
        ArrayList<BatAddBookInfo> canAddBookInfoList = new ArrayList<>();
        for (BatAddBookInfo pair : list) {
            long bookid = pair.getBookId();
            // A non-null tag means the book is already in the cloud list. With input [1,2,3] and a
            // tag for 2, the add action gets [1,3] and sameBookIdList gets [2].
            if (CloudTagListDBHandle.getInstance().getByBookId(bookid) == null) {
                canAddBookInfoList.add(pair);
                this.bookIdList.add(Long.valueOf(bookid));
                this.bookInfoList.add(pair);
            } else {
                sameBookIdList.add(Long.valueOf(bookid));
            }
        }
        if (canAddBookInfoList.size() > 0) {
            CloudSyncSingleBookAction batAddBookAction = new CloudBatAddBookAction(canAddBookInfoList);
            batAddBookAction.setProxyHashCode(hashCode());
            CloudActionManager.getInstance(this.mContext).addCloudSyncTask(batAddBookAction, false, this.listener);
        } else if (sameBookIdList.size() > 0 && this.mode == 1) {
            CloudUpdateBookFixTopStausAction cloudSyncSingleBookAction = new CloudUpdateBookFixTopStausAction(sameBookIdList, 100);
            cloudSyncSingleBookAction.setBookInfoList(this.bookInfoList);
            CloudActionManager.getInstance(ReaderApplication.getApplicationImp()).addCloudSyncTask(cloudSyncSingleBookAction, false, null);
        }
    }

    /**
     * No tag lookup is done, so books already in the cloud list are sent again and also appended
     * to the accumulated lists.
     */
    private void addBooksDirectly(List<BatAddBookInfo> list, boolean isFav) {
        for (BatAddBookInfo pair : list) {
            long bookid = pair.getBookId();
            this.bookIdList.add(Long.valueOf(bookid));
            this.bookInfoList.add(pair);
        }
        CloudBatAddBookAction batAddBookAction = new CloudBatAddBookAction(list);
        batAddBookAction.setProxyHashCode(hashCode());
        CloudActionManager.getInstance(this.mContext).addCloudSyncTask(batAddBookAction, false, this.listener);
    }

    public List<BatAddBookInfo> buildBookInfoFromMarks(List<BookShelfNode> markList) {
        List<BatAddBookInfo> list = new ArrayList<>();
        for (BookShelfNode bookShelfNode : markList) {
            if (bookShelfNode instanceof Mark) {
                Mark mark = (Mark) bookShelfNode;
                // Non-Mark nodes and ids rejected by Utility.isValidBookId are left out.
                if (Utility.isValidBookId(mark.getBookId())) {
                    BatAddBookInfo batAddBookInfo = new BatAddBookInfo();
                    batAddBookInfo.setBookId(mark.getBookId());
                    list.add(batAddBookInfo);
                }
            }
        }
        return list;
    }

    public List<BatAddBookInfo> buildBookInfoFromTags(List<OnlineTag> tagList) {
        List<BatAddBookInfo> infoList = new ArrayList<>();
        for (OnlineTag onlineTag : tagList) {
            if (onlineTag == null) {
                continue;
            } else {
                String userInShelf = Config.UserConfig.getInShelfBookIds();
                // Splitting on runs of non-digits turns "12,34;56" into ["12","34","56"], so tag
                // id "34" matches but "3" does not.
                if (!TextUtils.isEmpty(onlineTag.getId()) && Arrays.asList(userInShelf.split("[^0-9]+")).contains(onlineTag.getId())) {
                    BatAddBookInfo batAddBookInfo = new BatAddBookInfo();
                    // The id equals one of the digit-only tokens, so it parses unless it is beyond
                    // the long range.
                    batAddBookInfo.setBookId(Long.parseLong(onlineTag.getId()));
                    batAddBookInfo.setCount(onlineTag.getCurChapterId());
                    batAddBookInfo.setOperateTime(onlineTag.getCurCCID());
                    infoList.add(batAddBookInfo);
                }
            }
        }
        return infoList;
    }

    public List<BatAddBookInfo> buildBookInfo(Long bookId) {
        List<BatAddBookInfo> result = new ArrayList<>();
        // An invalid id returns an empty list, which addBooks then ignores.
        if (!Utility.isValidBookId(bookId)) {
            return result;
        }
        BatAddBookInfo batAddBookInfo = new BatAddBookInfo();
        batAddBookInfo.setBookId(bookId);
        result.add(batAddBookInfo);
        return result;
    }

    public List<BatAddBookInfo> buildBookInfoFromIds(List<Long> bookIds) {
        List<BatAddBookInfo> list = new ArrayList<>();
        for (long bookId : bookIds) {
            if (Utility.isValidBookId(bookId)) {
                BatAddBookInfo batAddBookInfo = new BatAddBookInfo();
                batAddBookInfo.setBookId(bookId);
                list.add(batAddBookInfo);
            }
        }
        return list;
    }

    public List<BatAddBookInfo> parseBookInfoFromIds(String bookIds) {
        List<BatAddBookInfo> list = new ArrayList<>();
        // String.split drops trailing empty tokens, so "1,2," parses as 1 and 2. "1,,2" or "1, 2"
        // makes parseLong throw NumberFormatException.
        String[] strArray = new ArrayList<>(Arrays.asList(bookIds.split(","))).toArray(new String[0]);
        List<Long> parsedIds = new ArrayList<>();
        for (String idString : strArray) {
            parsedIds.add(Long.valueOf(Long.parseLong(idString)));
        }
        for (long bookId : parsedIds) {
            if (Utility.isValidBookId(bookId)) {
                BatAddBookInfo info = new BatAddBookInfo();
                info.setBookId(bookId);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * When the user is logged out or the list is null or empty, nothing is queued.
     */
    public void addBooks(final List<BatAddBookInfo> list, boolean addDirectly) {
        if (LoginManager.isLogin() && list != null && !list.isEmpty()) {
            if (addDirectly) {
                addBooksDirectly(list, true);
            } else {
                // The existing-tag lookup runs inside a ReaderDBTask queued on ReaderTaskHandler,
                // not in the caller's code.
                ReaderTaskHandler.getInstance().addTask(new ReaderDBTask() {
                    @Override
                    public void run() {
                        super.run();
                        CloudModuleInternalBookProxy.this.addBooksInternal(list);
                    }
                });
            }
        }
    }
}

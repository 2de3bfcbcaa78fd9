/*
 * Drives the book-picking screen: it tracks books already in the list (addedBookIds), books chosen
 * now (selectedBooks) and the limit maxAddCount, and gives each result card a state from these.
 * searchAssociate starts a search with a new searchPage, and clearSearch fetches the following
 * page into nextSearchPage. Both pages come back through handler, which refreshes card states and
 * then either shows the first page, appends a follow-up page or reports failure. searchBooks
 * fetches suggested keywords for the view. After loadNextPage clears view, each path that checks
 * view for null no longer updates the screen.
 */
package com.qq.reader.module.booklist.editbooklist.presenter;

import android.os.Handler;
import android.os.Message;

import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.readertask.protocol.BookListBookSearchGetAssociateKeyTask;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.contract.BookListBookSearchContract;
import com.qq.reader.module.booklist.editbooklist.data.AssociateKeyWord;
import com.qq.reader.module.booklist.editbooklist.data.NativeServerPageOfBookListBookSearch;
import com.qq.reader.module.booklist.editbooklist.view.BookListBookSearchCard;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListBookSearchPresenter implements BookListBookSearchContract.Presenter {
    private BookListBookSearchContract.View view;
    private NativeServerPageOfBookListBookSearch searchPage; // 书籍搜索列表页
    private int maxAddCount; // 最多可添加的书籍本数
    private BookListBookSearchGetAssociateKeyTask associateTask; // 搜索联想关键词任务
    /**
     * Compared by identity in the handler to tell a follow-up page from the first page and from
     * pages of an earlier search; searchAssociate resets it to null.
     */
    private NativeServerPageOfBookListBookSearch nextSearchPage; // 当前搜索正在加载的下一页

    /**
     * Filled by addBooksToList; these books get state 1, which removeBook does not toggle.
     */
    private Set<Long> addedBookIds = new HashSet<>(); // 已经在书单中的书籍
    /**
     * LinkedHashSet keeps the order in which books were selected, and commit passes that order on;
     * membership relies on BookListBook equality.
     */
    private Set<BookListBook> selectedBooks = new LinkedHashSet<>(); // 被选择的书籍

    /**
     * A Handler built without a Looper binds to the creating thread's Looper, so messages and the
     * runnables posted here run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both codes carry a loaded page in msg.obj; card states are refreshed before the
                // page reaches the view, so selections show on new cards.
                case 500000:
                case 500001:
                    try {
                        if (msg.obj != null) {
                            NativeServerPageOfBookListBookSearch nowNativePage = (NativeServerPageOfBookListBookSearch) msg.obj;
                            updateCardStates(nowNativePage);

                            // The latest page from clearSearch is appended, and pages from an
                            // earlier search are ignored. searchPage itself is the first result
                            // of a new search.
                            if (nowNativePage != searchPage && nowNativePage != nextSearchPage) {
                                // 旧搜索的结果，忽略
                            } else if (nowNativePage != searchPage) {
                                // Merges the follow-up page's books, cards and nextStart into
                                // searchPage, which stays the page the view shows.
                                searchPage.addMore(nowNativePage);

                                if (view != null) {
                                    view.addNextPageResult(searchPage);
                                }

                            } else if (nowNativePage.getBookList().size() == 0) {
                                if (view != null) {
                                    view.showNoResult(true);
                                    view.showLoading(false);
                                    view.switchToSearchState();
                                }

                            } else {
                                if (view != null) {
                                    view.showLoading(false);
                                    view.setSearchResult(searchPage);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("BookListBookSearchPresenter", e.getMessage());
                    }
                    break;
                // Handled as a failed load of the page in msg.obj.
                case 500004:
                    if (msg.obj != null) {
                        NativeServerPageOfBookListBookSearch nowNativePage = (NativeServerPageOfBookListBookSearch) msg.obj;
                        // A failed follow-up page keeps the existing results, while a failed first
                        // page shows the failure state. A page of an earlier search is ignored.
                        if (nowNativePage == nextSearchPage) {
                            if (view != null) {
                                view.showLoadMoreError();
                            }
                        } else if (nowNativePage == searchPage) {
                            if (view != null) {
                                view.showLoading(false);
                                view.showLoadFailed(true);
                            }
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public BookListBookSearchPresenter(BookListBookSearchContract.View view) {
        this.view = view;
    }

    // 取消选中书籍
    private void unselectBook(BookListBookSearchCard card) {
        selectedBooks.remove(card.getBook());
        card.setState(4);
        // All cards are recomputed because a change in the selection count can move other cards
        // between states 3 and 4. With maxAddCount 2 and one book selected, selecting a second
        // sets the other free cards to 3, and unselecting returns them to 4.
        updateCardStates(searchPage);
        if (view != null) {
            view.refreshList();
        }
    }

    // 选中书籍
    private void selectBook(BookListBookSearchCard card) {
        selectedBooks.add(card.getBook());
        card.setState(2);
        updateCardStates(searchPage);
        if (view != null) {
            view.refreshList();
        }
    }

    // 更新卡片状态
    private void updateCardStates(final NativeServerPageOfBookListBookSearch page) {
        // searchPage is null before the first search.
        if (page == null) {
            return;
        }
        // 是否到达最大添加个数
        boolean isMax = maxAddCount - selectedBooks.size() == 0;
        for (BaseCard c : page.getCards()) {
            BookListBookSearchCard card = (BookListBookSearchCard) c;
            BookListBook book = card.getBook();
            if (selectedBooks.contains(book)) {
                card.setState(2);

            } else if (addedBookIds.contains(book.getBookId())) {
                card.setState(1);

            } else if (isMax) {
                card.setState(3);

            } else {
                card.setState(4);
            }
        }
    }


    /* Presenter层接口 */


    // 解除与视图的绑定
    @Override
    public void loadNextPage() {
        // After this, handler results and posted keyword lists no longer reach a view, and later
        // searches pass the null view to setEventListener.
        view = null;
    }

    // 获取搜索联想词
    @Override
    public void searchBooks(String keyword) {
        // Removes the previous task from ReaderTaskHandler so only the latest keyword's request is
        // awaited.
        if (associateTask != null) {
            ReaderTaskHandler.getInstance().removeTask(associateTask);
        }
        associateTask = new BookListBookSearchGetAssociateKeyTask(keyword, new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(final ReaderProtocolTask readerProtocolTask, Exception e) {
                // The reset is posted so associateTask is written on the handler's thread, like
                // the other resets.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        associateTask = null;
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(final ReaderProtocolTask readerProtocolTask, String data, long time) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray matchList = jsonObject.optJSONArray("matchList");
                    final ArrayList<AssociateKeyWord> list = new ArrayList<>();
                    if (matchList != null) {
                        for (int i = 0; i < matchList.length(); i++) {
                            // getJSONObject throws for a non-object entry, which abandons the
                            // whole list; finally still clears associateTask.
                            JSONObject object = matchList.getJSONObject(i);
                            AssociateKeyWord item = new AssociateKeyWord();
                            item.setKeyWord(object.optString("title"));
                            item.setType(1);
                            list.add(item);
                        }
                    }
                    // The typed keyword goes first with type 0, ahead of matches of type 1: "abc"
                    // with matches "abcd" and "abce" gives abc(0), abcd(1), abce(1).
                    list.add(0, new AssociateKeyWord(keyword, 0));
                    if (view != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setSearchAssociate(list);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            associateTask = null;
                        }
                    });
                }
            }
        });
        ReaderTaskHandler.getInstance().addTask(associateTask);
    }

    // 切换书籍的选中状态
    @Override
    public void removeBook(int position) {
        // position indexes searchPage's cards, which after addMore include every loaded page;
        // searchPage must already exist.
        BookListBookSearchCard card = (BookListBookSearchCard) searchPage.getCards().get(position);
        // Cards in state 1 fall through every branch and nothing happens.
        if (card.getState() == 2) {
            unselectBook(card);

        } else if (card.getState() == 4) {
            selectBook(card);

        } else if (card.getState() == 3) {
            if (view != null) {
                // The tip counts the whole list: maxAddCount 3 with 7 books already added reads
                // 10.
                view.showTip("最多可添加" + (maxAddCount + addedBookIds.size()) + "本书");
            }
        }
    }

    // 提交被选择的书籍
    @Override
    public void commit() {
        ArrayList<BookListBook> list = new ArrayList<>();
        for (BookListBook book : selectedBooks) {
            list.add(book);
        }
        if (view != null) {
            view.finishAndReturnResult(list);
        }
    }


    // 根据关键词搜索书籍
    @Override
    public void searchAssociate(String keyword) {
        if (view != null) {
            view.showLoading(true);
            view.showLoadFailed(false);
            view.showNoResult(false);
            view.showList(false);
        }
        // A new page object per search makes pages of earlier searches fail the identity checks in
        // the handler. Clearing nextSearchPage drops a follow-up page still in flight. setKeyword
        // builds the URL with nextStart still 0.
        searchPage = new NativeServerPageOfBookListBookSearch(null);
        nextSearchPage = null;
        searchPage.setKeyword(keyword);
        searchPage.setEventListener(view);
        PageDataLoader.getInstance().loadPage(ReaderApplication.getApplicationImp(),
                searchPage, handler, false);
    }

    // 获取当前页的下一页
    @Override
    public void clearSearch() {
        // Requires an earlier searchAssociate; the new page starts at searchPage's nextStart.
        // Replacing nextSearchPage means that if two requests overlap, only the latest one is
        // appended.
        NativeServerPageOfBookListBookSearch nextPage = new NativeServerPageOfBookListBookSearch(null);
        nextPage.setKeyword(searchPage.getKeyword());
        nextPage.setNextStart(searchPage.getNextStart());
        nextPage.setEventListener(view);
        nextSearchPage = nextPage;
        PageDataLoader.getInstance().loadPage(ReaderApplication.getApplicationImp(),
                nextPage, handler, false);
    }

    // 设置最多可添加数并记录已在书单中的书籍
    @Override
    public void addBooksToList(ArrayList<BookListBook> books, int maxAddCount) {
        // The limit is stored even when books is null; addedBookIds keeps ids from earlier calls,
        // and duplicate ids collapse.
        this.maxAddCount = maxAddCount;
        if (books == null) {
            return;
        }
        for (BookListBook book : books) {
            addedBookIds.add(book.getBookId());
        }
    }
}

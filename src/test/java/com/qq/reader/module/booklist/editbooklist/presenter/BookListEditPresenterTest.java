/*
 * Drives BookListEditPresenter on the user's list 7, built by myList from books made by book. One
 * test adds books and commits, then reads the request the StandIn server recorded. The other backs
 * out of an unchanged edit and checks that the draft held by the shared BookListCommitManager
 * singleton is still there.
 */
package com.qq.reader.module.booklist.editbooklist.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.editbooklist.BookListCommitManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/**
 * A user's own book list is edited: the books added go to the server, and leaving unchanged keeps the draft of the
 * new list the user is writing.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListEditPresenterTest {

    private static BookListBook book(long id) {
        BookListBook book = new BookListBook();
        book.setBookId(id);
        book.setBookName("书" + id);
        book.setBookType(1);
        book.setRecommendReason("这本书写得很好，值得一读再读");
        return book;
    }

    /**
     * Builds list 7 with one book per id and the given maximum; a maximum of 4 with two ids leaves
     * room for exactly two more books.
     */
    private static BookList myList(int maxBookNum, long... ids) {
        BookList bookList = new BookList();
        bookList.setBookListId(7L);
        bookList.setTitle("夏天读的书");
        bookList.setDes("这是一份夏天读过的好书，每一本都值得推荐给朋友们");
        bookList.setMaxBookNum(maxBookNum);
        bookList.setMaxEditLimit(5);
        ArrayList<BookListBook> books = new ArrayList<>();
        for (long id : ids) {
            books.add(book(id));
        }
        bookList.setBookListModelList(books);
        return bookList;
    }

    @Test
    public void booksAddedUpToTheLimitAreAllSent() throws Exception {
        try (StandIn server = new StandIn()) {
            BookListEditPresenter presenter = new BookListEditPresenter(null);
            presenter.initEdit(myList(4, 1001, 1002), 7L);
            // Two books added to a list of two with a maximum of 4 bring it to its limit, so the
            // commit must carry both.
            presenter.addBooks(new ArrayList<>(Arrays.asList(book(1003), book(1004))));
            presenter.commit();
            String request = server.request("book/list/commit");
            assertNotNull(request);
            assertTrue(request, request.contains("1003"));
            assertTrue(request, request.contains("1004"));
        }
    }

    @Test
    public void leavingAnUnchangedEditKeepsTheNewListDraft() {
        // the app's data folder, as a device that ran the app has it
        new File(com.qq.reader.common.define.Constant.baseDataDir).mkdirs();
        BookList draft = new BookList();
        draft.setTitle("还没写完的书单");
        // The draft is saved before the presenter exists, so onBack can be seen to leave it in
        // place rather than replace or delete it.
        BookListCommitManager.getInstance().saveDraft(draft);
        try {
            BookListEditPresenter presenter = new BookListEditPresenter(null);
            presenter.initEdit(myList(20, 1001, 1002, 1003, 1004), 7L);
            presenter.onBack();

            assertEquals("还没写完的书单", BookListCommitManager.getInstance().loadDraft().getTitle());
        } finally {
            // The manager is a singleton whose draft outlives this test, so the draft is deleted
            // even when an assertion fails, keeping it out of later tests.
            BookListCommitManager.getInstance().deleteDraft();
        }
    }
}

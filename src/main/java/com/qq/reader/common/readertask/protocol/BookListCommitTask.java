/*
 * Submits a new or edited book list to one commit address as a POST. The constructor only shapes
 * the query string, flagging edit mode and listing changed and added book ids. The JSON body is
 * read later from the stored BookList when the request content is built. Final failures and
 * successes are also logged under one statistics event, with failures carrying the exception text.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListCommitTask extends ReaderProtocolJSONTask {
    private BookList mBookList;

    /**
     * 提交书单任务的构造方法
     * 无论是新增书单还是编辑书单，提交书单的服务器地址都是同一个
     * @param bookList
     * @param updateBooks 为修改的书籍
     * @param insertBooks 为添加的书籍
	 * @param listener
     * @param isEdit 是新增还是修改，true为编辑模式，false为新增
     */
    public BookListCommitTask(BookList bookList, List<Long> updateBooks, List<Long> insertBooks
    		, ReaderJSONNetTaskListener listener, boolean isEdit) {
    	super(listener);
    	this.mBookList = bookList;
    	StringBuilder sb = new StringBuilder();
		// In add mode nothing is appended, so the request goes to the bare commit address.
		if (isEdit) {
			sb.append("?updateFlag=1");
			// A null or empty list leaves the parameter out; ids are joined by commas, so [3, 5,
			// 9] gives &updateBids=3,5,9.
			if (updateBooks != null && updateBooks.size() > 0) {
				sb.append("&updateBids=");
				sb.append(updateBooks.get(0));
					for (int i = 1; i < updateBooks.size(); ++i) {
					sb.append(',');
					sb.append(updateBooks.get(i));
				}
			}
			// Added books are joined the same way; edit mode with both lists empty sends only
			// ?updateFlag=1.
			if (insertBooks != null && insertBooks.size() > 0) {
				sb.append("&insertBids=");
				sb.append(insertBooks.get(0));
					for (int i = 1; i < insertBooks.size(); ++i) {
					sb.append(',');
					sb.append(insertBooks.get(i));
				}
			}
		}
        mUrl = OldServerUrl.BookListUrl.COMMIT_URL + sb.toString();
        setFailedType(1);
    }

    @Override
    protected String getRequestContent() {
        JSONObject json = new JSONObject();
        try {
            json.put("bsid", mBookList.getBookListId());
            json.put("bsName", mBookList.getTitle());
            json.put("bsIntro", mBookList.getDes());
            JSONArray books = new JSONArray();
            // One JSON object per book, in list order, carrying its id, type and recommendation
            // reason.
            for (BookListBook book : mBookList.getBookListModelList()) {
                JSONObject obj = new JSONObject();
                obj.put("bid", book.getBookId());
                obj.put("bookType", book.getBookType());
                obj.put("intro", book.getRecommendReason());
                books.put(obj);
            }
            json.put("books", books);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isNetworkException, Exception exception) {
    	super.reportFinallyErrorToRDM(isNetworkException, exception);
        Map<String, String> map = new HashMap<String, String>();
        // The exception's text and message are joined with || so both reach the statistics record.
        if (exception != null) {
        	map.put("Exception", exception.toString() + "||" + exception.getMessage());
        }
        RDM.stat("event_commit_book_list", false, getTaskExecTime(), 0, map, true, false,
                ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportSuccessToRDM(boolean useCache) {
    	super.reportSuccessToRDM(useCache);
        RDM.stat("event_commit_book_list", true, getTaskExecTime(), 0, null,
                ReaderApplication.getApplicationImp());
    }
}

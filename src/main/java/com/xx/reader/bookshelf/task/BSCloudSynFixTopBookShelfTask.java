/*
 * Sends a POST that pins or unpins books and groups on the bookshelf. The constructor stores the
 * pin flag, sets the top URL and builds one JSON body from a list of book ids and a list of group
 * ids. Both kinds share the books array and are told apart by topType, while the flag sets a
 * single topNo for the whole batch. getRequestContent returns the prebuilt body, and
 * isNeedSaveFailedTaskToDisk returns true.
 */
package com.xx.reader.bookshelf.task;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.baseutil.YWCollectionUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改书本置顶设置
 *
 */
public class BSCloudSynFixTopBookShelfTask extends ReaderProtocolJSONTask {
	private static final int TOP_TYPE_BOOK = 1;//书本类型
	private static final int TOP_TYPE_BOOK_GROUP = 2;//分组

	private static final String TAG = "XXCloudSynFixTopBookShelfTask";


	private String jsonString;
	private static final long serialVersionUID = 1L;
	
	/**
	 * Assigned before getUpListString runs because that method reads it to choose topNo; built
	 * earlier, the body would always carry 0.
	 */
	private boolean mTop;
	
	/**
	 * 
	 * @param listener 请求返回书架的回调
	 * @param eList 书本
	 * @param top 置项或取消置顶
	 */
	public BSCloudSynFixTopBookShelfTask(List<Long> eList,List<Long> cidList,boolean top,
										 ReaderJSONNetTaskListener listener) {
		super(listener);
		mUrl =  ServerUrl.BookShelf.topUrl;
		mTop = top;

		jsonString = getUpListString(eList,cidList);
		Logger.i(TAG, jsonString, true);
		setFailedType(1);
	}

	private String getUpListString(List<Long> eList,List<Long> cidList) {
		// With both lists empty the body is an empty string. If only one list has items, only that
		// kind of entry is produced.
		if(YWCollectionUtil.isEmpty(eList) && YWCollectionUtil.isEmpty(cidList)){
			return "";
		}
		
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			JSONArray booksArr = new JSONArray();
			//书本
			if(YWCollectionUtil.isNotEmpty(eList)){

				for (Long e : eList) {
					JSONObject book = new JSONObject();
					// Each book is entered under groupId -100, the id DeleteBookshelfTask uses for
					// books without a category, with resType fixed at 1.
					book.put("groupId", -100);
					book.put("bookId", e);
					book.put("resType",1);
					book.put("topType",TOP_TYPE_BOOK);
					booksArr.put(book);
				}

			}
			//收藏夹，只能有分组id
			if(YWCollectionUtil.isNotEmpty(cidList)){

				for (Long e : cidList) {
					JSONObject book = new JSONObject();
					book.put("groupId", e);
					// bookId is an empty string here, while book entries send a number, so the
					// JSON type of bookId depends on topType.
					book.put("bookId", "");
					book.put("resType",1);
					book.put("topType",TOP_TYPE_BOOK_GROUP);
					booksArr.put(book);
				}

			}


			jsonObject.put("books",booksArr);
			//置顶权重为100，取消置顶为0
			if(mTop){
				// For example, top=true with two books and one group sends three entries and topNo
				// 100. top=false sends the same three entries with topNo 0.
				jsonObject.put("topNo", 100);
			}else{
				jsonObject.put("topNo", 0);
			}
			return jsonObject.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Reached only after a JSONException, which leaves the body null.
		return null;
	}

	@Override
	public String getContentType() {
		return "application/json";
	}



	@Override
	public String getRequestContent() {
		return jsonString;
	}
	
	@Override
	public String getRequestMethod() {
		return "POST";
	}

	@Override
	protected boolean interuptNoConn() {
		return true;
	}

	protected boolean isNeedSaveFailedTaskToDisk() {
		return true;
	}
}

/*
 * Builds a POST that deletes books and whole groups from the cloud bookshelf. The constructor sets
 * the delete URL and serialises a mixed node list into one JSON body for getRequestContent. A
 * category becomes a groupInfo entry with all its marks, a mark with a category becomes its own
 * one-book entry under that category's id, and marks without a category gather into one trailing
 * entry with groupId -100. isNeedSaveFailedTaskToDisk returns true.
 */
package com.xx.reader.bookshelf.task;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.BookShelfNode;
import com.xx.reader.bookshelf.model.Mark;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除书籍
 */
public class DeleteBookshelfTask extends ReaderProtocolJSONTask {

	private String jsonString;

	private static final long serialVersionUID = 1L;



	/**
	 * 
	 * @param listener
	 *            请求返回book的回调
	 */
	public DeleteBookshelfTask(List<BookShelfNode> eList,
							   ReaderJSONNetTaskListener listener) {
		super(listener);
		mUrl = ServerUrl.BookShelf.deleteUrl;
		// The body is built once, here. A JSONException leaves it null.
		jsonString = getListString(eList);
		Logger.i("DeleteBookshelfTask", jsonString);
		setFailedType(1);
	}




	private String getListString(List<BookShelfNode> categories) {
		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray categoryInfo = new JSONArray();//分组信息列表
			// json 的key是固定的，这里只能给死了
			JSONObject object = new JSONObject();
			JSONArray booksArr = new JSONArray();
			// The list must be non-null, and so must each node. Every node that is not a
			// BookShelfBookCategory is cast to Mark, so the list may hold only those two kinds.
			for (BookShelfNode e : categories) {
				//分组的
				if(e instanceof BookShelfBookCategory){

					BookShelfBookCategory cateogry = (BookShelfBookCategory)e;
					List<Mark> datas = cateogry.getMarkList();

					//分组id
					JSONObject book = new JSONObject();
					book.put("groupId", cateogry.getIdLongValue());

					//分组下书籍信息
					JSONArray books = new JSONArray();
					for(Mark m:datas){//每个分组下书籍信息

						if (m == null) {
							continue;
						}
						JSONObject obj = new JSONObject();
						obj.put("bookId", m.getBookId());
						obj.put("resType", m.getType());
						books.put(obj);
					}


					book.put("books", books);  //分组下书籍信息
					categoryInfo.put(book);

				}else {//单本书籍
					Mark mark = (Mark)e;
					long categoryId = mark.getCategoryID();

					// Marks that share a category are not merged. Two marks in category 7 give two
					// entries, both with groupId 7 and one book each.
					if(categoryId > 0){
						//书籍所在分组
						JSONObject group = new JSONObject();
						group.put("groupId", categoryId);  //分组id
						JSONArray subBookInfos = new JSONArray();
						JSONObject book = new JSONObject();
						book.put("bookId", mark.getBookId());
						book.put("resType",mark.getType());
						subBookInfos.put( book);
						group.put("books", subBookInfos);
						categoryInfo.put(group);
					}else{//未分组的进行另一个列表的处理（为未分组）
						JSONObject obj = new JSONObject();
						obj.put("bookId", mark.getBookId());
						obj.put("resType",mark.getType());
						booksArr.put(obj);
					}

				}
			}
			//未分组书籍列表
			if(booksArr.length() > 0){
				object.put("groupId", -100);  //未分组
				object.put("books",booksArr);
				categoryInfo.put(object);
			}

			jsonObject.put("groupInfo",categoryInfo);//每个分组下书籍信息


			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}



	@Override
	public HashMap<String, String> getBasicHeader() {
		// Returns the inherited header map without adding anything to it.
		return mHeaders;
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

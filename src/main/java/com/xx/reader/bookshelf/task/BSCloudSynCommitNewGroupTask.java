/*
 * Builds a POST that creates a new bookshelf group and fills it with books. The constructor sets
 * the group-add URL and turns the new category and a list of categories into one JSON body, which
 * getRequestContent returns later. Each listed category becomes a groupInfo entry holding its
 * groupId and the bookId/resType pairs of its marks, and the new group's name is added at the top
 * level as groupName.
 */
package com.xx.reader.bookshelf.task;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.Mark;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新的分组
 */
public class BSCloudSynCommitNewGroupTask extends ReaderProtocolJSONTask {


	private transient String jsonString;

	private static final long serialVersionUID = 1L;
	private static final String TAG = "BSCloudSynCommitNewGrou";

	/**
	 * 
	 * @param listener
	 *            请求返回book的回调
	 */
	public BSCloudSynCommitNewGroupTask(BookShelfBookCategory category,List<BookShelfBookCategory> group,
										ReaderJSONNetTaskListener listener) {
		super(listener);
		mUrl = ServerUrl.BookShelf.groupAddUrl;
		jsonString = getUpListString(category,group);
		Logger.i(TAG, jsonString, true);
		setFailedType(1);
	}



	private String getUpListString(BookShelfBookCategory category,List<BookShelfBookCategory> categorylist) {
		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray array = new JSONArray();

			// A null category or a null list gives an empty body string. This is distinct from the
			// null returned when building the JSON throws.
			if(category == null || categorylist == null){
				return "";
			}
			for (BookShelfBookCategory cate : categorylist) {
				if (cate == null) {
					continue;
				}
				JSONObject book = new JSONObject();
				// json 的key是固定的，这里只能给死了
				book.put("groupId", cate.getIdLongValue());
				List<Mark> datas = cate.getMarkList();
				JSONArray booksArr = new JSONArray();
				// Each category's mark list must be non-null. Null marks are skipped, so a
				// category whose marks are all null is sent with an empty books array.
				for(Mark e:datas){

					if (e == null) {
						continue;
					}
					JSONObject object = new JSONObject();
					object.put("bookId", e.getBookId());
					object.put("resType", e.getType());
					booksArr.put(object);
				}
				book.put("books",booksArr);
				array.put(book);

			}
			jsonObject.put("groupInfo",array);
			// Only the new category's name is read from it; its id and marks are not used, so any
			// books for it travel through the list.
			jsonObject.put("groupName",category.getName());
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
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
}

/*
 * Builds a POST that adds books to the cloud bookshelf. The constructor sets the add URL, turns
 * the BatAddBookInfo list into one JSON body, logs it and keeps it, and getRequestContent returns
 * that body when the request is sent. All books go into a single group entry with groupId -100,
 * the id DeleteBookshelfTask uses for books that have no category.
 */
package com.xx.reader.bookshelf.task;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.bookshelf.model.BatAddBookInfo;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加书架的task
 */
public class BSCloudSynAddBookShelfTask extends ReaderProtocolJSONTask {


	private transient String jsonString;

	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * @param listener
	 *            请求返回book的回调
	 */
	public BSCloudSynAddBookShelfTask(List<BatAddBookInfo> eList,
									  ReaderJSONNetTaskListener listener) {
		super(listener);
		mUrl = ServerUrl.BookShelf.addUrl;
		// The body is built once, here. If serialising fails, getUpListString returns null, and
		// that null is what getRequestContent later returns.
		jsonString = getUpListString(eList);
		Logger.i("BSCloudSynAddBookShelfTask", jsonString, true);
		setFailedType(1);
	}




	private String getUpListString(List<BatAddBookInfo> eList) {
		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray array = new JSONArray();
			JSONObject object = new JSONObject();
			object.put("groupId", -100);
			JSONArray booksArr = new JSONArray();
			// eList must be non-null. Null entries are skipped, so a list of only nulls still
			// sends an empty books array.
			for (BatAddBookInfo e : eList) {
				if (e == null) {
					continue;
				}
				JSONObject book = new JSONObject();
				book.put("bookId", e.getBookId()); 
				book.put("resType", e.getType());
				// ccid holds the operate time when it is positive and falls back to getCount
				// otherwise; for example, operate time 0 with count 7 sends ccid 7.
				if(e.getOperateTime() > 0){
					//操作事件大于0，就上传这个本地记录
					book.put("ccid", e.getOperateTime());
				}else{
					book.put("ccid",
							e.getCount()
							);
				}
				book.put("offset", e.getStatus());
				//排序字段, 有值按值，没值直接给当前同步的时间戳
				long sort = e.getSortTime();
				// Values of 0 or below count as missing. A sort time of 0 becomes the current
				// clock, so that book is ordered as if it were updated at sync time.
				if(sort < 1){
					sort = System.currentTimeMillis();
				}
				//更新字段
				book.put("updatetime", sort);


				booksArr.put(book);
			}
			object.put("books",booksArr);
			array.put(object);
			jsonObject.put("groupInfo",array);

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

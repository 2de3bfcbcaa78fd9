/*
 * Builds a POST that moves books from source groups into one target group. The constructor records
 * the target id, sets the transfer URL and serialises the source categories into a JSON body that
 * getRequestContent returns. Each category becomes a groupInfo entry with its id and the
 * bookId/resType pairs of its marks, and targetGroupId names where they all go.
 */
package com.xx.reader.bookshelf.task;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.Mark;
import com.ixlefen.baseutil.YWCollectionUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 迁移分组
 */
public class BSCloudSynTransferGroupTask extends ReaderProtocolJSONTask {

	private int targetGroupId; //目标分组id
	private transient String jsonString;

	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * @param listener
	 *            请求返回book的回调
	 */
	public BSCloudSynTransferGroupTask(int targetGroupId,List<BookShelfBookCategory> eList,
									   ReaderJSONNetTaskListener listener) {
		super(listener);
		mUrl = ServerUrl.BookShelf.transferUrl;
		// Assigned before the body is built because getUpListString reads this field. Changing it
		// later does not alter the body that has already been built.
		this.targetGroupId = targetGroupId;
		jsonString = getUpListString(eList);
		Logger.i("XXCloudSynTransferGroupTask", jsonString, true);
		setFailedType(1);
	}




	private String getUpListString(List<BookShelfBookCategory> categories) {
		// A null or empty category list gives an empty-string body, and targetGroupId is never
		// written.
		if(YWCollectionUtil.isEmpty(categories)){
			return  "";
		}
		
		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray categoryInfo = new JSONArray();//分组信息列表


			//遍历分组
			for (BookShelfBookCategory cate : categories) {
				if (cate == null) {
					continue;
				}
				JSONObject book = new JSONObject();
				book.put("groupId", cate.getIdLongValue());
				List<Mark> datas = cate.getMarkList();
				JSONArray booksArr = new JSONArray();
				// Each category's mark list must be non-null. Null marks are skipped, so a
				// category of only null marks is sent with an empty books array.
				for(Mark e:datas){//每个分组下书籍信息

					if (e == null) {
						continue;
					}
					JSONObject object = new JSONObject();
					object.put("bookId", e.getBookId());
					object.put("resType", e.getType());
					booksArr.put(object);
				}
				book.put("books",booksArr);
				categoryInfo.put(book);

			}
			jsonObject.put("groupInfo",categoryInfo);//每个分组下书籍信息
			// The target id goes out as a JSON string, so 12 becomes "12", while the groupId
			// values inside groupInfo stay numbers.
			jsonObject.put("targetGroupId",String.valueOf(targetGroupId));//目标分组id
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Reached only when building the JSON throws, so the body is null in that case.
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
}

/*
 * Sends a POST that renames one bookshelf group. The constructor sets the group-update URL and
 * serialises the category's long id and name into a two-key JSON object, which getRequestContent
 * returns as is.
 */
package com.xx.reader.bookshelf.task;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架分组名字修改
 */
public class BSCloudSynCategoryNameTask extends ReaderProtocolJSONTask {


	private transient String jsonString;

	private static final long serialVersionUID = 1L;
	private static final String TAG = "BSCloudSynCategoryNameT";

	/**
	 * 
	 * @param listener
	 *            请求返回book的回调
	 */
	public BSCloudSynCategoryNameTask(BookShelfBookCategory category,
									  ReaderJSONNetTaskListener listener) {
		super(listener);
		mUrl = ServerUrl.BookShelf.groupUpdateUrl;
		// The body is fixed here, so renaming the category object after construction does not
		// change what is sent. A JSONException leaves the body null.
		jsonString = getUpListString(category);
		Logger.i("XXCloudSynCategoryGroupNameTask", jsonString, true);
		setFailedType(1);
	}



	private String getUpListString(BookShelfBookCategory category) {
		try {
			JSONObject jsonObject = new JSONObject();
			// json 的key是固定的，这里只能给死了
			jsonObject.put("groupId", category.getIdLongValue());
			jsonObject.put("groupName", category.getName());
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

/*
 * Reports a group's latest bookshelf operation time, keyed by the group id passed to the parent.
 */
package com.qq.reader.cservice.cloud.action;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudBookCategoryUpdateBookshelfOperateTimeAction extends CloudBookCategoryAction
{

	private long bookshelfOperateTime;
	
	public CloudBookCategoryUpdateBookshelfOperateTimeAction( long groupId, long bookshelfOperateTime)
	{
		super( groupId );
		this.method = "updateBookshelfOperateTime";
		this.bookshelfOperateTime = bookshelfOperateTime;
	}
	
	@Override
	public JSONObject toJson()
	{
		// Builds a fresh object rather than calling super.toJson, so only method, groupId and the
		// operate time are sent. groupId is the group id turned into a string, so 12 becomes "12".
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("method", getMethod());
			jsonObject.put("groupId", timestamp + "");
			jsonObject.put("bookshelfLatestOperateTime", bookshelfOperateTime);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Two such actions count as the same when their group ids match, regardless of the operate
	 * times they carry.
	 */
	@Override
	public boolean isSameAction(Object obj) {
		if(!(obj instanceof CloudBookCategoryUpdateBookshelfOperateTimeAction))
			return false;
		
		return this.timestamp == ((CloudBookCategoryUpdateBookshelfOperateTimeAction)obj).getTimestamp();
	}
	
}

/*
 * Reports one book's latest bookshelf and group operation times. The parent receives the book id
 * and resType, with the remaining three arguments all -1. Both times are stored through parent
 * setters and read back by toJson.
 */
package com.qq.reader.cservice.cloud.action;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudBookUpdateBookshelfOperateTimeAction extends CloudSyncSingleBookAction
{

	public CloudBookUpdateBookshelfOperateTimeAction( long bookId, int resType, long bookshelfOperateTime, long groupOperateTime)
	{
		super( bookId, -1, -1, -1, resType );
		this.method = "updateBookshelfOperateTime";
		this.setBookshelfOperateTime( bookshelfOperateTime );
		this.setGroupOperateTime( groupOperateTime );
	}
	
	@Override
	public JSONObject toJson()
	{
		// Starts from an empty object instead of super.toJson, so the request holds exactly
		// method, bookId, resType and the two operate times.
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("method", getMethod());
			jsonObject.put("bookId", getBookId());
			jsonObject.put("resType", getResType());
			jsonObject.put("bookshelfLatestOperateTime", getBookshelfOperateTime());
			jsonObject.put("groupLatestOperateTime", getGroupOperateTime());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * Matches on the inherited timestamp only, ignoring book id, resource type and both operate
	 * times.
	 */
	@Override
	public boolean isSameAction(Object obj) {
		if(!(obj instanceof CloudBookUpdateBookshelfOperateTimeAction))
			return false;
		
		return this.timestamp == ((CloudBookUpdateBookshelfOperateTimeAction)obj).getTimestamp();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof CloudBookUpdateBookshelfOperateTimeAction)) {
			return false;
		}
		
		// Beyond the timestamp check, equality also requires the same method, resource type and
		// both operate times.
		return this.method.equals(((CloudBookUpdateBookshelfOperateTimeAction)obj).getMethod()) &&
				this.timestamp == ((CloudBookUpdateBookshelfOperateTimeAction)obj).getBookId() &&
				this.getResType() == ((CloudBookUpdateBookshelfOperateTimeAction)obj).getResType() &&
				this.getBookshelfOperateTime() == ((CloudBookUpdateBookshelfOperateTimeAction)obj).getBookshelfOperateTime() &&
				this.getGroupOperateTime() == ((CloudBookUpdateBookshelfOperateTimeAction)obj).getGroupOperateTime();
	}
	
}

/*
 * Sends a user's contact details for an activity as a gzip-posted JSON body. The constructor
 * stores the six strings and sets the endpoint, and getRequestContent later builds the body from
 * them.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolPostGzipJSONTask;

import org.json.JSONObject;

public class CommitContactInfoTask extends ReaderProtocolPostGzipJSONTask {

	
	private String activityId;
	private String from;
	private String userName;
	private String mobile;
	private String address;
	private String QQ;
	
	public CommitContactInfoTask(String activityId,String from,String userName, String mobile,String address,String QQ,ReaderJSONNetTaskListener listener) {
		super(listener);
		this.activityId = activityId;
		this.from = from;
		this.userName = userName;
		this.mobile = mobile;
		this.address = address;
		this.QQ = QQ;
		mUrl = OldServerUrl.commitContactInfoUrl;
	}
	
	@Override
	protected String getRequestContent() {
		// Keys are the names the server reads, so userName goes out as username, mobile as tel and
		// QQ as userqq. org.json drops any key whose value is null.
		JSONObject obj = new JSONObject();
		try {
			obj.put("activityId", activityId);
			obj.put("from", from);
			obj.put("username", userName);
			obj.put("tel", mobile);
			obj.put("address", address);
			obj.put("userqq", QQ);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

}

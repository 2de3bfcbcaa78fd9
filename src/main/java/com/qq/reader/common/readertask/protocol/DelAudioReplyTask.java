/*
 * Deletes an audio reply. The constructor puts all four ids into the URL as query parameters, and
 * the task requires a logged-in user.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class DelAudioReplyTask extends ReaderProtocolJSONTask {
	
	
	/**
	 * 删除音频评论
	 */
	public DelAudioReplyTask(String qid,String bid,String replyid,int ctype) {
		super();
		mUrl = OldServerUrl.delAudioReplyUrl + "?qid=" + qid + "&bid=" + bid + "&replyid=" + replyid  + "&ctype=" + ctype;
	}
	
	@Override
	public boolean isNeedLogin() {
		return true;
	}

}

/*
 * Builds a login-required POST task that sends a reply to a post. Its URL carries the book id,
 * post id, signal, ctype, the reply target ids and fixed replytype, chapterid and unionType
 * values. The body is the reply content wrapped by wrapJsonData.
 */
package com.qq.reader.module.post.secondpage.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolPostGzipJSONTask;
import com.ixlefen.component.task.ReaderTask;
import com.ixlefen.component.task.ordinal.ReaderNetTask;

/**
 * 新建众筹发表留言的task
 */
public class PostCrowdFundingReplyTask extends ReaderProtocolPostGzipJSONTask {


	/**
	 *
	 * @param bookid 关联的书本的bid
	 * @param postId 关联的贴子id
	 * @param replyContent 发表的内容
	 */
	public PostCrowdFundingReplyTask(String bookid, String postId, String replyUID,
									 String replyerId, String replyContent, String signal, int ctype) {
		mUrl = OldServerUrl.BASE_URL + "chapterParaComment/addCommentNote?"
				+ "bid=" + bookid
				+ "&replytype=1"
				+ "&commentid=" + postId
				+ "&signal=" + signal
				+ "&chapterid=1"
				+ "&ctype=" + ctype
		        +"&unionType=2";
		// replyUID goes into replyid and replyerId into replyuid.
		mUrl += "&replyid" + "=" + replyUID + "&replyuid" + "=" + replyerId;
		mRequest = wrapJsonData(replyContent);
		setFailedType(1);
	}

	@Override
	public String generateTaskKey() {
		// URL plus body, so only identical replies share a key.
		return mUrl + mRequest;
	}

	@Override
	public boolean isSameKindofTask(ReaderTask task) {

		if (!(task instanceof ReaderNetTask))
			return false;
		
		// Only the URL is compared, so replies with different bodies count as the same kind;
		// non-ReaderNetTask tasks never do.
		return mUrl != null && mUrl.equals(((ReaderNetTask) task).getUrl());

	}

	public void setRequest(String request){
		// Replacing the body also changes generateTaskKey.
		mRequest = request;
	}

	@Override
	public boolean isNeedLogin() {
		return true;
	}
}

/*
 * Opens a book comment detail page for links whose path type is exactly "detail". parserURL reads
 * commentId and cbid and calls MainBridge.jumpToBookCommentDetail with a null fourth argument and
 * 0. A null parameter map or any other path type returns false.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.xx.reader.MainBridge;

import java.util.List;
import java.util.Map;

/**
 * 书评
 */
public class URLServerOfBookComment extends URLServer {

	private final String detailType = "detail";

	public URLServerOfBookComment(Activity act, String host, String path) {
		super(act, host, path);
	}

	@Override
	public void initValidActions(List<String> args) {
		args.add(detailType);
	}

	@Override
	public boolean parserURL() throws Exception {

		String ptype = getPathType();
		Map<String, String> urlParams = getParameterMap();
		if (detailType.equals(ptype) && urlParams != null) {
			String commentId = urlParams.get("commentId");
			String bookClubId = urlParams.get("cbid");
			jumpToComment(bookClubId, commentId);
			return true;
		}
		return false;
	}

	private void jumpToComment(String bookClubId, String commentId) {
		MainBridge.jumpToBookCommentDetail(getActivity(), bookClubId, commentId, null, 0);
	}

}

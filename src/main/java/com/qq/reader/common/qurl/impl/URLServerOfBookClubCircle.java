/*
 * Opens book club pages through UgcService.INSTANCE for links whose path type is comment, post or
 * index, compared ignoring case. Each jump method reads its query values (cid, cbid, rid, pid or
 * selectedIndex) from the parameter map and passes them on. Each one requires the map to be
 * non-null.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.xx.reader.ugc.UgcService;

import java.util.List;
import java.util.Map;

/**
 * 阅读社区圈子外部跳转
 */
public class URLServerOfBookClubCircle extends URLServer {

	public URLServerOfBookClubCircle(Activity act, String host, String path) {
		super(act, host, path);
	}

	@Override
	public void initValidActions(List<String> args) {
		args.add("comment");
		args.add("post");
		args.add("index");
	}

	@Override
	public boolean parserURL() throws Exception {
		String ptype = getPathType();
		if ("comment".equalsIgnoreCase(ptype)) {
			jumpToComment();
			return true;
		} else if ("post".equalsIgnoreCase(ptype)) {
			jumpToPost();
			return true;
		} else if ("index".equalsIgnoreCase(ptype)) {
			jumpToIndex();
			return true;
		} else {
			return false;
		}
	}

	private void jumpToComment() {
		Map<String, String> params = getParameterMap();
		// The link's cid is passed as the post id and rid as the comment id; the reply id is empty.
		String postId = params.get("cid");
		String bookClubId = params.get("cbid");
		String commentId = params.get("rid");
		UgcService.INSTANCE.openPostReplyDetail(getActivity(), bookClubId, postId, commentId, "");
	}

	private void jumpToPost() {
		Map<String, String> params = getParameterMap();
		String postId = params.get("cid");
		String bookClubId = params.get("cbid");
		// For posts, pid is passed as the card id and cid as the post id, followed by a fixed
		// false.
		String cardId = params.get("pid");
		UgcService.INSTANCE.openPostDetail(getActivity(), bookClubId, cardId, postId, false);
	}

	private void jumpToIndex() {
		Map<String, String> params = getParameterMap();
		String bookClubIdStr = params.get("cbid");
		String selectedIndexStr = params.get("selectedIndex");

		// Both values become 0 when missing or not digits-only. For example, "12a" gives 0, while
		// "7" gives 7.
		long bookClubId = bookClubIdStr != null && TextUtils.isDigitsOnly(bookClubIdStr) ? Long.parseLong(bookClubIdStr) : 0;
		int selectedIndex = selectedIndexStr != null && TextUtils.isDigitsOnly(selectedIndexStr) ? Integer.parseInt(selectedIndexStr) : 0;

		UgcService.INSTANCE.openBookClubCircle(getActivity(), bookClubId, selectedIndex, false);
	}

}

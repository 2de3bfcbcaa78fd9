/*
 * Opens the second page of a fund comment from the URL parameters bid, rid, fid and cursor. It
 * never reads the action and returns true after the jump.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;
import java.util.Map;

public class URLServerOfFundComment extends URLServer
{
	private final String pageName = "secondpage";
	
	public URLServerOfFundComment(Activity context, String url, String title)
	{
		super(context, url, title);
	}
	
	@Override
	public void initValidActions(List<String> pageNameList)
	{
		pageNameList.add(pageName);
	}

	@Override
	public boolean parserURL() throws Exception
	{
		Map<String, String> params = getParameterMap();
		// A missing or non-numeric bid prints a stack trace and stays 0; for example, "abc" gives
		// 0.
		long bid = 0;
		try {
			bid = Long.parseLong(params.get("bid"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String rid = params.get("rid");
		String fid = params.get("fid");
		// The cursor parameter becomes the style argument, and style stays -1 if cursor is absent
		// or unparsable.
		int style = -1;
		try {
			style = Integer.parseInt(params.get("cursor"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		JumpActivityUtil.goFundCommentSecondPage(getActivity(), bid, rid, fid, style, getJumpParameter());
		return true;
	}
}

/*
 * Routes the single "index" action to the find-book page and passes the original URL in the jump
 * parameters. Any other action makes parserURL return false, so the URL counts as not handled.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;

public class URLServerOfFindBook extends URLServer
{
	private final String pageName = "index";
	
	public URLServerOfFindBook(Activity context, String url, String title)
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
		// The match ignores case, so "INDEX" opens the page as well.
		if (pageName.equalsIgnoreCase(getServerAction()))
		{
			jumpToIndex();
			return true;
		}
		return false;
	}
	
	public void jumpToIndex()
	{
		JumpActivityUtil.goFindBook(getActivity(), getJumpParameter().setQurl(getUrl()));
	}
}

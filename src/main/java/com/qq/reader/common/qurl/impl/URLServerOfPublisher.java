/*
 * Opens a publisher list for the key parameter's value, whatever the action, with the fixed
 * argument 14 and the jump parameters. Without a map or a key entry it returns false.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;
import java.util.Map;

/**
 * 出版物通用跳转服务器
 */
public class URLServerOfPublisher extends URLServer
{
	private final String keyName = "key";
	public URLServerOfPublisher(Activity context, String url, String title)
	{
		super(context, url, title);
	}

	@Override
	public void initValidActions(List<String> pageNameList)
	{
		return;
	}

	@Override
	public boolean parserURL() throws Exception
	{
		Map<String,String> urlParams = getParameterMap();
		// containsKey admits a key whose value is empty or null, so such a keyword still opens the
		// list.
		if(urlParams != null && urlParams.containsKey(keyName)){
			String keyWord = urlParams.get(keyName);
			JumpActivityUtil.goPublisherList(getActivity(), keyWord, 14, getJumpParameter());
			return true;
		}
		return false;
	}

	@Override
	public boolean isAnyActionAccepted()
	{
		return true;
	}

}

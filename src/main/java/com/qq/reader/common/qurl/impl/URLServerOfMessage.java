/*
 * Opens the message screen on one of two tabs: interactions selects tab 1 and notifycation selects
 * tab 0, both matched without regard to case. Only interactions is added in initValidActions.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;

public class URLServerOfMessage extends URLServer
{
	public URLServerOfMessage(Activity context, String url, String title)
	{
		super(context, url, title);
	}
	
	@Override
	public void initValidActions(List<String> pageNameList)
	{
		pageNameList.add("interactions");//互动消息
	}

	@Override
	public boolean parserURL() throws Exception
	{
		String action = getServerAction();
		if ("interactions".equalsIgnoreCase(action))
		{
			openInteractions();
			return true;
		}
		else if("notifycation".equalsIgnoreCase(action))
		{
			openNotification();
			return true;
		}
		return false;
	}
	
	public void openInteractions()
	{
		// The int passed to goMessage is the only difference between the two openers.
		JumpActivityUtil.goMessage(getActivity(), 1, getJumpParameter());
	}

	public void openNotification()
	{
		JumpActivityUtil.goMessage(getActivity(), 0, getJumpParameter());
	}
	
	
}

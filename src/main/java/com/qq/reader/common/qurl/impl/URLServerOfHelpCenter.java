/*
 * For the "detail" action, opens a help-centre detail page whose numeric id comes from the qid
 * parameter.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;

import java.util.List;
import java.util.Map;

public class URLServerOfHelpCenter extends URLServer
{
	private final String pageName = "detail";
	
	public URLServerOfHelpCenter(Activity context, String url, String title)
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
		String action = getServerAction();
		Map<String, String> params = getParameterMap();
		// qid stays 0 when the parameter is absent or not an integer; the error is logged and the
		// jump still happens with 0.
		int qid = 0;
		if (pageName.equalsIgnoreCase(action))
		{
			try {
				// A value such as "42" unboxes to 42 and opens detail 42.
				qid = Integer.valueOf(params.get("qid"));
			} catch (Exception e) {
				Logger.e("goHelpCenterDetail", e.getMessage());
			}
			JumpActivityUtil.goHelpCenterDetail(getActivity(), qid);
			return true;
		}
		return false;
	}
}

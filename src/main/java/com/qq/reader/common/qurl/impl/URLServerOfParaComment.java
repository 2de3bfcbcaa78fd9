/*
 * Handles the paraCommentDetail action by packing the cbid, ccid, paragraphOffset, ugcId and
 * fromType parameters into a ParaTransferInfo and opening the paragraph comment page. Other
 * actions return false.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.xx.reader.MainBridge;
import com.xx.reader.paracomment.reply.entity.ParaTransferInfo;

import java.util.List;
import java.util.Map;

public class URLServerOfParaComment extends URLServer
{
	public URLServerOfParaComment(Activity context, String url, String title)
	{
		super(context, url, title);
	}

	private void openParaCommentDetail() {
		Map<String, String> params = getParameterMap();
		String cbid = "";
		String ccid = "";
		String paraOffset = "";
		String ugcId = "";
		int fromType = 0;
		// Without a parameter map the strings stay empty and fromType stays 0. With a map, any
		// absent key becomes null from Map.get rather than empty.
		if (params != null) {
			cbid = params.get("cbid");
			ccid = params.get("ccid");
			paraOffset = params.get("paragraphOffset");
			ugcId = params.get("ugcId");
			// A non-numeric fromType is reset to 0 instead of stopping the jump; for example, "3"
			// gives 3 and "x" gives 0.
			try {
				String fromTypeStr = getParameterMap().get("fromType");
				if (!TextUtils.isEmpty(fromTypeStr)) {
					fromType = Integer.parseInt(fromTypeStr);
				}
			}
			catch (Exception e) {
				fromType = 0;
			}
		}
		ParaTransferInfo info = new ParaTransferInfo(cbid, ccid, paraOffset, ugcId, fromType);
		MainBridge.jumpToParaComment(getActivity(), info);
	}

	@Override
	public void initValidActions(List<String> pageNameList)
	{
		pageNameList.add("paraCommentDetail");
	}

	@Override
	public boolean parserURL() throws Exception
	{
		String action = getServerAction();
		if ("paraCommentDetail".equalsIgnoreCase(action))
		{
			openParaCommentDetail();
			return true;
		}
		return false;
	}
	
}

/*
 * For the "detail" action, opens a recommendation detail page using the recommendId parameter. It
 * registers no action names and instead returns true from isAnyActionAccepted.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.MainBridge;

import java.util.List;

public class URLServerOfHomePageDetail extends URLServer {
	
	public URLServerOfHomePageDetail(Activity context, String url, String title) {
		super(context, url, title);
	}
	
	@Override
	public void initValidActions(List<String> pageNameList) {
		return;
	}
	
	@Override
	public boolean isAnyActionAccepted() {
		return true;
	}
	
	private void openRecommendDetail(long recommendId) {
		MainBridge.jumpToRecommendDetail(getActivity(), recommendId);
	}

	@Override
	public boolean parserURL() throws Exception {
		String action = getServerAction();
		// This comparison is case-sensitive, unlike the equalsIgnoreCase checks in sibling
		// servers.
		if (action.equals("detail")) {
			if (getParameterMap() == null)
				return false;

			String recommendIdStr = getParameterMap().get("recommendId");
			// Only a non-empty recommendId opens the page. A value that Long.parseLong rejects
			// still opens it with id 0; for example, "12a" gives 0.
			if (!TextUtils.isEmpty(recommendIdStr)) {
				long recommendId = 0L;
				try {
					recommendId = Long.parseLong(recommendIdStr);
				} catch (NumberFormatException e) {
					Logger.e("URLServerOfHomepageDetail", "parserURL error: recommendId is " + recommendId);
				}
				openRecommendDetail(recommendId);
				return true;
			}
		}
		return false;
	}
}

/*
 * Handles three game-centre actions, compared without regard to case: the main page, a column
 * chosen by cId and a category chosen by cId. The column branch needs a non-empty cId and
 * otherwise falls through to false, while the category branch substitutes a default.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;
import java.util.Map;

public class URLServerOfGame extends URLServer {

	private final String mainPage = "mainpage";
	private final String column = "column";

	private final String category = "category";

	public URLServerOfGame(Activity context, String url, String title) {
		super(context, url, title);
	}

	@Override
	public void initValidActions(List<String> pageNameList) {
		pageNameList.add(mainPage);
		pageNameList.add(column);
		pageNameList.add(category);
	}

	@Override
	public boolean parserURL() throws Exception {
		String pageName = getServerAction();
		Map<String, String> params = getParameterMap();
		if (mainPage.equalsIgnoreCase(pageName)) {
			JumpActivityUtil.goGameMainPage(getActivity(), null);
			return true;
		}else if(column.equalsIgnoreCase(pageName)){
			String cId = params.get("cId");
			// Without a cId the column branch skips the jump and reaches the final return false.
			if (!TextUtils.isEmpty(cId)) {
				JumpActivityUtil.goGameColumn(getActivity(), null, cId);
				return true;
			}
		}else if(category.equalsIgnoreCase(pageName)){
			String cId;
			if(params!=null){
				cId = params.get("cId");
			} else {
				cId = "";
			}
			// A missing parameter map or an empty cId falls back to category "1", so this branch
			// always jumps and returns true.
			if(TextUtils.isEmpty(cId))
				cId = "1";
			JumpActivityUtil.goGameCategory(getActivity(), null, cId);
			return true;
		}
		return false;
	}
	
}

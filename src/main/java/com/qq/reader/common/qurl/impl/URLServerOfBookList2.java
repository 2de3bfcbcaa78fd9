/*
 * Handles the roleRelated path type, compared ignoring case, by reading name and searchFrom from
 * the query map and opening JumpActivityUtil.goRoleRelatedBookList. Both values stay empty strings
 * when the map is null, and any other path type returns false.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;
import java.util.Map;

public class URLServerOfBookList2 extends URLServer {

	private final String roleRelatedType = "roleRelated";

	public URLServerOfBookList2(Activity act, String host, String path) {
		super(act, host, path);
	}

	@Override
	public void initValidActions(List<String> args) {
		args.add(roleRelatedType);
	}

	@Override
	public boolean parserURL() throws Exception {
		String ptype = getPathType();
		if (roleRelatedType.equalsIgnoreCase(ptype)) {
			jumpToRoleRelated();
			return true;
		} else {
			return false;
		}
	}

	private void jumpToRoleRelated() {
		Map<String, String> params = getParameterMap();
		String name = "";
		String searchFrom = "";
		if (params != null) {
			name = params.get("name");
			searchFrom = params.get("searchFrom");
		}
		JumpActivityUtil.goRoleRelatedBookList(getActivity(), name, searchFrom);
	}
}

/*
 * Dispatches author links by path type. index, product, mainpage and bindwx are compared ignoring
 * case, while allbooks and homepage must match exactly. Each branch reads values from the query
 * parameter map and hands them to JumpActivityUtil or MainBridge to open the matching page, or to
 * goBindWeixin for bindwx. Any other path type returns false.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.login.client.api.define.LoginManager;
import com.xx.reader.MainBridge;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCastUtil;

import java.util.List;
import java.util.Map;

public class URLServerOfAuthor extends URLServer {

	private final String indexType = "index";

	private final String productType = "product";

	private final String mainpageType = "mainpage";

	private final String bindwxType = "bindwx";

	public URLServerOfAuthor(Activity act, String host, String path) {
		super(act, host, path);
	}

	@Override
	public void initValidActions(List<String> args) {
		args.add(indexType);
		args.add(productType);
		args.add(mainpageType);
		args.add(bindwxType);
		args.add("allbooks");

		args.add("homepage");
	}

	@Override
	public boolean parserURL() throws Exception {
		String ptype = getPathType();
		if (indexType.equalsIgnoreCase(ptype)) {
			jumpToIndex();
			return true;
		} else if (productType.equalsIgnoreCase(ptype)) {
			jumpToProduct();
			return true;
		} else if (mainpageType.equalsIgnoreCase(ptype)) {
			jumpToMainpage();
			return true;
		} else if (bindwxType.equalsIgnoreCase(ptype)) {
			bindWeixin();
			return true;
		} else if ("allbooks".equals(ptype)) {
			Map<String, String> params = getParameterMap();
			if (params != null) {
				String mBookId = params.get("bid");

				String mAuthorId = params.get("authorId");
				jumpToAllBooks(mAuthorId, mBookId);
				return true;
			}
		} else if ("homepage".equals(ptype)) {
			jumpToHomepage();
			return true;
		} else {
			return false;
		}
		return false;
	}

	/**
	 * 跳转到他人的主页
	 */
	private void jumpToHomepage() {
		Map<String, String> params = getParameterMap();
		long mAuthorId = YWCastUtil.toLong(params.get("authorId"));
		long mUGuid = YWCastUtil.toLong(params.get("uguid"));
		MainBridge.jumpToAuthorHomePage(getActivity(), mAuthorId, mUGuid);
	}

	/**
	 * 跳转到商品列表
	 */
	private void jumpToProduct() {
		Map<String, String> params = getParameterMap();
		String mSearchInfo = params.get("name");
		JumpActivityUtil.goProductSearch(getActivity(), mSearchInfo,
				12, getJumpParameter());
	}

	/**
	 * 跳转到作者的全部作品
	 */
	public void jumpToAllBooks(String authorId, String bookId) {
		JumpActivityUtil.goAuthorAllBooks(getActivity(), authorId, bookId);
	}

	/**
	 * 绑定微信
	 */
	public void bindWeixin() {
		Map<String, String> querys = getParameterMap();
		// The id comes from the link's authorId first. If that is absent or empty, the logged-in
		// user's id is used instead. If the result is still empty, the method returns without
		// jumping.
		String authorId = "";
		if (querys != null) {
			authorId = querys.get("authorId");
		}
		if (TextUtils.isEmpty(authorId)) {
			authorId = "" + LoginManager.getLoginUser().getUserId();
		}
		if (TextUtils.isEmpty(authorId)) {
			return;
		}
		JumpActivityUtil.goBindWeixin(getActivity(), authorId);
	}

	/**
	 * 跳转到作者主页
	 */
	public void jumpToMainpage() {
		Map<String, String> params = getParameterMap();
		// authorId, name and iconUrl are passed on as raw strings, so any of them is null when the
		// link omits it.
		String authorId = params.get("authorId");
		String name = params.get("name");
		String iconUrl = params.get("iconUrl");
		JumpActivityUtil.goAuthorMainPage(getActivity(), authorId, name, iconUrl, getJumpParameter());
	}

	/**
	 * 跳转到作者首页
	 */
	public void jumpToIndex() {
		// The author index is opened with a null second argument and 0. The jump parameter carries
		// FLAG_ACTIVITY_CLEAR_TOP, so if the target activity is already in the task, the
		// activities above it are closed.
		JumpActivityUtil.goAuthorIndex(getActivity(), null, 0, getJumpParameter().setFlag(
				Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}

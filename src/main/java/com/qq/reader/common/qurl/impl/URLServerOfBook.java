/*
 * Routes book links by path type, compared ignoring case, to the book detail, surrounding, audio
 * detail or fans list pages. getPageUrl reports OldServerUrl.BOOK_DETAIL_URL when the raw path is
 * "detail" and otherwise defers to the base class. Every jump method except jumpToFansList stops
 * on a null parameter map and catches and logs failures, so parserURL returns true for a
 * recognised type even when no page opened.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.xx.reader.MainBridge;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class URLServerOfBook extends URLServer {

	private final String detailType = "detail";

	private final String surroundingType = "surrounding";

	private final String audioDetailType = "audiodetail";

	private final String fansListType = "fanslist";

	public URLServerOfBook(Activity act, String host, String path) {
		super(act, host, path);
	}

	@Override
	public String getPageUrl() {
		if (!TextUtils.isEmpty(path)) {
			// This check is case-sensitive, unlike parserURL's comparisons, so a path of "Detail"
			// gets the base page URL.
			if (path.equals(detailType)) {
				return OldServerUrl.BOOK_DETAIL_URL;
			}
		}
		return super.getPageUrl();
	}

	@Override
	public void initValidActions(List<String> args) {
		args.add(detailType);
		args.add(surroundingType);
		args.add(audioDetailType);
		args.add(fansListType);
	}

	@Override
	public boolean parserURL() throws Exception {
		String ptype = getPathType();
		if (detailType.equalsIgnoreCase(ptype)) {
			jumpToDetail();
			return true;
		} else if (surroundingType.equalsIgnoreCase(ptype)) {
			jumpToSurrounding();
			return true;
		} else if (audioDetailType.equalsIgnoreCase(ptype)) {
			jumpToAudioDetail();
			return true;
		} else if (fansListType.equalsIgnoreCase(ptype)) {
			jumpToFansList();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 跳转到详情页面
	 */
	public void jumpToDetail() {
		Map<String, String> params = getParameterMap();
		if (params == null) {
			return;
		}
		try {
			// bid must be a decimal long. If it is missing or malformed, Long.parseLong throws and
			// the catch only logs it.
			Long mBookId = Long.parseLong(params.get("bid"));
			String statParam = params.get("stat_params");
			String bookName = params.get("alias");
			// Boolean.parseBoolean gives true only for "true" in any letter case; absent or other
			// values give false.
			boolean isShowSimilarBook = Boolean.parseBoolean(params
					.get("similarBook"));
			if (!TextUtils.isEmpty(statParam)) {
				// stat_params arrives URL-encoded and is decoded as UTF-8 before it is passed on;
				// for example, "a%3D1" becomes "a=1".
				statParam = URLDecoder.decode(statParam, "utf-8");
			}
			MainBridge.jumpToBookDetail(getActivity(), mBookId, bookName, isShowSimilarBook, statParam,
					null);
		} catch (Exception e) {
			Logger.e("error", e.getMessage());
		}
	}

	private void jumpToSurrounding() {
		Map<String, String> params = getParameterMap();
		if (params == null) {
			return;
		}
		try {
			// Parsing failures here end the jump; the catch logs the message.
			long mBookId = Long.valueOf(params.get("bookId"));
			String name = params.get("bname");
			JumpActivityUtil.goBookSurrounding(getActivity(), mBookId, name, getJumpParameter());
		} catch (Exception e) {
			Logger.e("error", e.getMessage());
		}
	}

	public void jumpToAudioDetail() {
		Map<String, String> params = getParameterMap();
		if (params == null) {
			return;
		}
		try {
			String mediaId = params.get("mediaId");
			// alg and itemid go into the bundle only when non-empty, so the target sees no key
			// rather than an empty value.
			Bundle bundle = new Bundle();
			String alg = params.get("alg");
			String itemid = params.get("itemid");
			if (!TextUtils.isEmpty(alg)) {
				bundle.putString("alg", alg);
			}
			if (!TextUtils.isEmpty(itemid)) {
				bundle.putString("itemid", itemid);
			}
			String statParam = params.get("stat_params");
			if (!TextUtils.isEmpty(statParam)) {
				statParam = URLDecoder.decode(statParam, "utf-8");
			}
			JumpActivityUtil.goAudioBookDetail(getActivity(), mediaId, statParam, bundle, getJumpParameter());
		} catch (Exception e) {
			Logger.e("error", e.getMessage());
		}
	}

	public void jumpToFansList() {
		Map<String, String> querys = getParameterMap();
		// Long.parseLong throws on a missing or non-numeric bid. Nothing here catches it, so the
		// exception propagates out of parserURL.
		long bookId = Long.parseLong(querys.get("bid"));
		JumpActivityUtil.goBookFansList(getActivity(), bookId, getJumpParameter());
	}
}

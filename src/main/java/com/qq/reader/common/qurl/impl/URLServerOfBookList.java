/*
 * Dispatches book list links by path type to JumpActivityUtil pages. The targets are the list
 * square, the user's own lists, another user's lists, lists containing a book, a list's detail,
 * comment and reward pages, topic lists, and the shortage list. Every type except bookShortageList
 * is compared ignoring case. Each jump method reads its query values, applies the defaults written
 * here, and passes the jump parameter wherever the target accepts one.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;
import java.util.Map;

public class URLServerOfBookList extends URLServer {

	private final String bookListSquareType = "booklistSquare";

	private final String myBookListType = "myBookList";

	private final String hisBookListType = "hisBookList";

	private final String bookListWithItType = "bookListWithIt";

	private final String detailType = "detail";

	private final String commentType = "comment";

	private final String rewardType = "reward";

	private final String bookShortageListType = "bookShortageList";

	private final String topicListType = "topicList";

	public URLServerOfBookList(Activity act, String host, String path) {
		super(act, host, path);
	}

	@Override
	public void initValidActions(List<String> args) {
		args.add(bookListSquareType);
		args.add(myBookListType);
		args.add(hisBookListType);
		args.add(bookListWithItType);
		args.add(detailType);
		args.add(commentType);
		args.add(rewardType);
		args.add(topicListType);
		args.add(bookShortageListType);
	}

	@Override
	public boolean parserURL() throws Exception {
		String ptype = getPathType();
		if (bookListSquareType.equalsIgnoreCase(ptype)) {
			jumpToBookListSquare();
			return true;
		} else if (myBookListType.equalsIgnoreCase(ptype)) {
			jumpToMyBookList();
			return true;
		} else if (hisBookListType.equalsIgnoreCase(ptype)) {
			jumpToHisBookList();
			return true;
		} else if (bookListWithItType.equalsIgnoreCase(ptype)) {
			jumpToBookListWithIt();
			return true;
		} else if (detailType.equalsIgnoreCase(ptype)) {
			jumpToDetail();
			return true;
		} else if (commentType.equalsIgnoreCase(ptype)) {
			jumpToComment();
			return true;
		} else if (rewardType.equalsIgnoreCase(ptype)) {
			jumpToReward();
			return true;
		} else if (topicListType.equalsIgnoreCase(ptype)) {
			jumpToTopicList();
			return true;
		} else if (bookShortageListType.equals(ptype)) {
			jumpToBookShortageList();
			return true;
		} else {
			return false;
		}
	}

	private void jumpToBookListSquare() {
		Map<String, String> params = getParameterMap();
		// A null map selects tab "0". A present map without tabIndex leaves null, which falls
		// through to the last branch.
		String tabIndex = "";
		String sex = "";
		if (params != null) {
			tabIndex = params.get("tabIndex");
			sex = params.get("sex");
		} else {
			tabIndex = "0";
		}
		String queryTabIndex = "";
		// tabIndex maps to a query tab: "2" gives most_hot, while "0", "1", null or any other
		// value gives classics.
		if ("0".equals(tabIndex)) {
			queryTabIndex = "classics";
		} else if ("1".equals(tabIndex)) {
			queryTabIndex = "classics";
		} else if ("2".equals(tabIndex)) {
			queryTabIndex = "most_hot";
		} else {
			queryTabIndex = "classics";
		}

		JumpActivityUtil.goBookListSquare(getActivity(), queryTabIndex, sex, getJumpParameter());

	}

	private void jumpToMyBookList() {
		JumpActivityUtil.goMyBookList(getActivity(), getJumpParameter());
	}

	private void jumpToBookShortageList() {
		JumpActivityUtil.goBookShortageList(getActivity(), getJumpParameter());
	}

	private void jumpToHisBookList() {
		Map<String, String> params = getParameterMap();
		String uin = "";
		// uid stays "" when the map is null, and becomes null when the map lacks it.
		if (params != null){
			uin = params.get("uid");
		}
		JumpActivityUtil.goHisBookList(getActivity(), uin, getJumpParameter());
	}

	private void jumpToTopicList() {
		Map<String, String> params = getParameterMap();
		// The default "1" applies only when the map is null; a map without tabIndex passes null.
		String tabIndex = "1";
		if (params != null){
			tabIndex = params.get("tabIndex");
		}
		JumpActivityUtil.goTopicList(getActivity(), tabIndex, getJumpParameter());
	}

	/**
	 * 跳转到包含指定书籍的书单列表
	 */
	private void jumpToBookListWithIt() {
		Map<String, String> params = getParameterMap();
		String bookId = "";
		String bookType = "";
		String tabIndex = "";
		if (params != null) {
			// The link's dataType value is passed as the tab index argument.
			bookId = params.get("bid");
			bookType = params.get("bookType");
			tabIndex = params.get("dataType");
		}
		JumpActivityUtil.goBookListWithBook(getActivity(), bookId, bookType, tabIndex, getJumpParameter());
	}

	/**
	 * 跳转到详情页
	 */
	private void jumpToDetail() {
		Map<String, String> params = getParameterMap();
		String mBookId = "";
		if (params != null) {
			mBookId = params.get("bid");
		}
		// A null map leaves "" and a missing bid leaves null. Either one makes Long.parseLong
		// throw out of parserURL.
		JumpActivityUtil.goBookListDetail(getActivity(), Long.parseLong(mBookId), getJumpParameter());
	}

	/**
	 * 跳转到回复列表
	 */
	private void jumpToComment() {
		Map<String, String> params = getParameterMap();
		String bookId = "";
		String floorIndex = "";
		String floorNext = "";
		if (params != null) {
			bookId = params.get("bid");
			floorIndex = params.get("floorIndex");
			floorNext = params.get("floorNext");
		}

		// Empty or missing values default to bid 0, floorIndex 0 and floorNext 20, so a link
		// carrying only bid=5 passes (5, 0, 20). Non-numeric values still make parsing throw.
		if (TextUtils.isEmpty(bookId)) {
			bookId = "0";
		}
		if (TextUtils.isEmpty(floorIndex)) {
			floorIndex = "0";
		}
		if (TextUtils.isEmpty(floorNext)) {
			floorNext = "20";
		}
		JumpActivityUtil.goBookListComment(getActivity(), Long.parseLong(bookId),
				Integer.parseInt(floorIndex), Integer.parseInt(floorNext), getJumpParameter());
	}

	private void jumpToReward() {
		Map<String, String> params = getParameterMap();
		// The "0" default applies only to a null map. A map without bsid passes null to
		// Long.parseLong, which throws.
		String bookListId = "0";
		if (params != null) {
			bookListId = params.get("bsid");
		}
		JumpActivityUtil.goBookListReward(getActivity(), Long.parseLong(bookListId));
	}
}

/*
 * Maps five tab actions to the free-books tab screen, each with its own table id, while index
 * opens it with an empty id. initValidActions registers the same five names that parserURL checks,
 * so the two lists must change together.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.BookStoreTableIds;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;

public class URLServerOfFree extends URLServer
{
	private static String recommendTab="recommend";
	private static String boyTab="boy";
	private static String girlTab="girl";
	private static String indexTab="index";
	private static String welfareTab="wealfare";
	public URLServerOfFree(Activity context, String url, String title)
	{
		super(context, url, title);
	}
	
	@Override
	public void initValidActions(List<String> pageNameList)
	{
		pageNameList.add(recommendTab);
		pageNameList.add(boyTab);
		pageNameList.add(girlTab);
		pageNameList.add(indexTab);
		pageNameList.add(welfareTab);
	}

	@Override
	public boolean parserURL() throws Exception
	{
		String pageName=getServerAction();
		// Matching here uses case-sensitive equals, so "Index" falls through every branch and
		// returns false.
		if(indexTab.equals(pageName)){
			// The index action passes an empty table id instead of one of the Free ids.
			JumpActivityUtil.goFreeTab(getActivity(), "", null);
			return true;
		}else if(recommendTab.equals(pageName)){
			JumpActivityUtil.goFreeTab(getActivity(), BookStoreTableIds.Free.freeTableId1, null);
			return true;
		}else if(boyTab.equals(pageName)){
			JumpActivityUtil.goFreeTab(getActivity(), BookStoreTableIds.Free.freeTableId3, null);
			return true;
		}else if(girlTab.equals(pageName)){
			JumpActivityUtil.goFreeTab(getActivity(), BookStoreTableIds.Free.freeTableId4, null);
			return true;
		}else if(welfareTab.equals(pageName)){
			JumpActivityUtil.goFreeTab(getActivity(), BookStoreTableIds.Free.freeTableId2, null);
			return true;
		}
		return false;
	}
	
}

/*
 * Dispatches three reading-gene actions, compared without regard to case, to the change, edit and
 * detail screens. parserURL returns true even when no action matches, and in that case nothing
 * opens.
 */
package com.qq.reader.common.qurl.impl;

import android.app.Activity;

import com.qq.reader.common.qurl.URLServer;
import com.qq.reader.common.utils.JumpActivityUtil;

import java.util.List;

public class URLServerOfGene extends URLServer
{
	private final String changeGenePage = "booklist_change_gene";
	private final String edit = "edit";
	private final String detail = "detail";
	
	public URLServerOfGene(Activity context, String url, String title)
	{
		super(context, url, title);
	}
	
	@Override
	public void initValidActions(List<String> pageNameList)
	{
		pageNameList.add(changeGenePage);
		pageNameList.add(edit);
		pageNameList.add(detail);
	}

	@Override
	public boolean parserURL() throws Exception
	{
		String action = getServerAction();
		if (changeGenePage.equalsIgnoreCase(action))
		{
			openChangeGene();
		}
		else if(edit.equalsIgnoreCase(action)) {
			openEdit();
		} else if (detail.equalsIgnoreCase(action)) {
			openDetail();
		}
		return true;
	}
	
	public void openChangeGene()
	{
		// The change-gene screen opens with a fixed true flag and without the jump parameters that
		// the other two pages receive.
		JumpActivityUtil.goChangeGene(getActivity(), true);
	}
	public void openDetail()
	{
		JumpActivityUtil.goGeneDetail(getActivity(), getJumpParameter());
	}

	public void openEdit() {
		boolean isNewUser = false;
		// A missing "newuser" parameter throws inside the try and is swallowed, so isNewUser stays
		// false; only "true", in any case, sets it.
		try {
			String newuserValue = getParameterMap().get("newuser");
			isNewUser=newuserValue.equalsIgnoreCase("true");
		} catch (Exception e) {
		}

		JumpActivityUtil.goGeneEdit(getActivity(), isNewUser, getJumpParameter());
	}

}

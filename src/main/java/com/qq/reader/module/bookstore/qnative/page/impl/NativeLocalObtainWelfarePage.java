/*
 * Fetches the login-only welfare list and turns it into cards for a dedicated fragment. After the
 * parent fills its cards, each non-null "welfareList" element becomes one card, added to the card
 * list and to the index-keyed card map.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.bookstore.qnative.NativeAction;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ObtainWelfareListCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForObtainWelfare;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeLocalObtainWelfarePage extends NativeServerPage
{
	
	public NativeLocalObtainWelfarePage(Bundle bundle)
	{
		super(bundle);
	}
	
	@Override
	public String buildRequestUrl(Bundle bundle)
	{
		StringBuilder sb=new StringBuilder();
		NativeAction action=new NativeAction(bundle);

		// The extra-parameter string is always empty, so only the bundle decides the query.
		return action.buildUrl(OldServerUrl.OBTAIN_WELFARE_LIST, sb.toString());
	}
	
	@Override
	public void fillCards(JSONObject json)
	{
		super.fillCards(json);

		JSONArray arr = json.optJSONArray("welfareList");

		if (arr != null)
		{
			try
			{
				for (int i = 0; i < arr.length(); i++)
				{
					Object object = arr.get(i);
					if(object!=null)
					{
						BaseCard card=new ObtainWelfareListCard(this, ObtainWelfareListCard.class.getSimpleName());
						card.fillData(object);
						cardList.add(card);
						// Keys are array indices as text, so a null element leaves a gap, e.g. "0"
						// then "2".
						cardMap.put(i + "", card);
						card.setEventListener(getEventListener());
					}
				}
			}
			catch (JSONException e)
			{
				// A read failure ends the loop, but cards added before it stay.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public Class getFragmentClass()
	{
		return NativePageFragmentForObtainWelfare.class;
	}
	
	/**
	 * 是否需要登录才能访问该页面
	 */
	@Override
	public boolean isLoginRequired()
	{
		return true;
	}
	
	@Override
	public boolean isPersistent()
	{
		return false;
	}

}

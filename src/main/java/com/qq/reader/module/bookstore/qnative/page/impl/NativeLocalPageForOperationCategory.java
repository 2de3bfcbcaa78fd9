/*
 * Builds a category page's cards from a JSON array string and tags its stats with the category id.
 * Each entry names a card class, which is placed in the card factory's impl package when
 * unqualified. The entry takes its id from "cid" or from its "cids" map under this category. Its
 * "more" object is completed with defaults, and the card is then built and registered under its
 * card id.
 */
package com.qq.reader.module.bookstore.qnative.page.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.monitor.Log;
import com.qq.reader.common.stat.newstat.model.IStatInfo;
import com.qq.reader.common.stat.newstat.model.PageStatInfo;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.CardFactory;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForOperationCategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeLocalPageForOperationCategory extends NativeLocalGeneralPage
{
	private String categoryId;
	
	public NativeLocalPageForOperationCategory(Bundle bundle, String jsonKey, String categoryId)
	{
		super(bundle, jsonKey);
		this.categoryId = categoryId;
		// Set here, after categoryId is assigned, so the stat info carries the category id.
		statInfo = createStatInfo(bundle);
	}
	
	@Override
	protected IStatInfo createStatInfo(Bundle bundle)
	{
		return new PageStatInfo("pn_category", categoryId);
	}
	
	/**
	 * Fills only keys whose current value is missing or empty, creating the object when absent. An
	 * existing non-empty "action" such as "book" is kept; otherwise "column" is used. Returns null
	 * if a put fails.
	 */
	private JSONObject fillMoreDefaults(String cid, JSONObject more,
			JSONObject cardJson)
	{
		try
		{
			if (more == null)
			{
				more = new JSONObject();
			}
			if (TextUtils.isEmpty(more.optString("catetype")))
			{
				more.put("catetype", cardJson.optString("catetype"));
			}
			if (TextUtils.isEmpty(more.optString("actionId")))
			{
				more.put("actionId", cid);
			}
			if (TextUtils.isEmpty(more.optString("controllerTitle")))
			{
				more.put("controllerTitle", cardJson.optString("title"));
			}
			if (TextUtils.isEmpty(more.optString("action")))
			{
				more.put("action", "column");
			}
			if (TextUtils.isEmpty(more.optString("name")))
			{
				more.put("name", "更多");
			}

			if (TextUtils.isEmpty(more.optString("excludeSubcripts")))
			{
				more.put("excludeSubcripts", cardJson.optString("excludeSubcripts"));
			}
			return more;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void buildCards(String jsonStr)
	{
		try
		{
			JSONArray cardsJson = new JSONArray(jsonStr);
			for (int i = 0; i < cardsJson.length(); i++)
			{
				JSONObject cardJson = cardsJson.getJSONObject(i);
				String type = cardJson.optString("type");
				String cls=cardJson.optString("card");
				if(!cls.contains("."))
				{
					// A bare name like "ListCard" becomes "<factory package>.impl.ListCard".
					cls=CardFactory.class.getPackage().getName()+".impl."+cls;
				}
				BaseCard card = CardFactory.getInstance().createCardByClassName(this, getPageType(), cls, type);

				String id = cardJson.optString("cid");
				if (TextUtils.isEmpty(id))
				{
					JSONObject cids = cardJson.optJSONObject("cids");
					if (cids != null)
					{
						// Cards shared across categories look up their id by this page's category
						// id.
						id = cids.optString(categoryId);
					}
				}

				JSONObject more = cardJson.optJSONObject("more");
				more = fillMoreDefaults(id, more, cardJson);
				cardJson.put("more", more);
				
				card.build(cardJson);
				//推荐标签的卡片ID，使用类型
				if ("recCategory".equals(type))
				{
					// Recommended-tag cards use the type as their id and carry the category as
					// their value, so each such card is keyed "recCategory".
					card.setCardId(type);
					card.setValue(categoryId);
					
					JSONObject titles = cardJson.optJSONObject("titles");
					if(titles != null)
					{
						card.setConfigTitle(titles.optString(categoryId));
					}
				}
				// Falls back to the resolved cid only when the card has no id yet.
				if (TextUtils.isEmpty(card.getCardId()))
				{
					card.setCardId(id);
				}
				cards.add(card);
				cardMap.put(card.getCardId(), card);
			}
		}
		catch (Exception e)
		{
			// Any failure stops the loop, but cards built before it remain.
			Log.errorWithException("Native", "page build error!", e);
		}
	}
	
	@Override
	public Class getFragmentClass()
	{
		return NativePageFragmentForOperationCategory.class;
	}
}

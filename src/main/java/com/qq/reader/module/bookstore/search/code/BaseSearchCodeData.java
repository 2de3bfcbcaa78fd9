/*
 * Turns a search-code server response into a response code, toast, title, url and a bit set of
 * flags, then lets the subclass read its own fields through parseExtra and build a dialog for the
 * code. The flag queries only read the bits that parseFromJson set, so parsing must happen first.
 */
package com.qq.reader.module.bookstore.search.code;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.view.BaseDialog;

import org.json.JSONObject;

public abstract class BaseSearchCodeData
{
	/**
	 * response code，小于0为失败，2为重复使用
	 */
	public int code;
	/**
	 * response错误提示
	 */
	protected String toast;
	/**
	 * 标题
	 */
	protected String title;
	/**
	 * 点击后执行的url
	 */
	protected String url;
	/**
	 * 当前用户有无该码使用权限、是否通过活动获得、是否为重复使用
	 * 权限1活动2重复4
	 */
	protected int flags;

	/**
	 * @return 是否解析成功
	 */
	public boolean parseFromJson(JSONObject data)
	{
		if (data == null)
		{
			return false;
		}

		try
		{
			code = data.optInt("code");
			toast = data.optString("toast");
			// A negative code returns false before title, url or flags are read. Code 100 or a
			// logged-out user sets flags to 0, so every flag query then reports false.
			if (code < 0)
			{
				return false;
			}
			else if (code == 100 || !LoginManager.isLogin())
			{
				flags = 0;
			}
			else
			{
				// Bits are OR-ed into the current value. For example, activity=1 with code 2 gives
				// 1|2|4 = 7.
				flags |= 1;
				if (data.optInt("activity") == 1)
				{
					flags |= 2;
				}
				if (code == 2)
				{
					flags |= 4;
				}
			}

			title = data.optString("title");
			url = data.optString("qurl");

			parseExtra(data);

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Reached only when something throws, including parseExtra in a subclass.
		return false;
	}

	/**
	 * 此码是否为通过活动获取
	 */
	public boolean isActivity()
	{
		return (flags & 2) == 2;
	}

	/**
	 * 此码是否有使用权限
	 * 需已登录
	 */
	public boolean isAvailable()
	{
		// Login is checked again at query time, so a user who logged out after parsing reads as
		// unavailable even with bit 1 set.
		return (flags & 1) == 1 && LoginManager.isLogin();
	}

	public boolean isRepeat()
	{
		return (flags & 4) == 4;
	}

	protected abstract void parseExtra(JSONObject data) throws Exception;

	/**
	 * 创建Dialog
	 */
	public abstract BaseDialog createDialog(@NonNull Activity actrivity, @NonNull String text, @NonNull Handler refHandler)
			throws Exception;

}

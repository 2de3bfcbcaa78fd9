/*
 * Reads a chapter's title, body and two integer flags from a JSON object, then decides from them
 * whether the chapter can be shown.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.TextUtils;

import org.json.JSONObject;

public class ChapterContentItem extends Item
{

  private int abTest;
  private String content;
  private int form;
  private String title;

  public ChapterContentItem()
  {
  }

  public String getContent()
  {
    return content;
  }

  public String getTitle()
  {
    return title;
  }

  public boolean isValid()
  {
    // An absent abtest key reads as 0 through optInt, so such an item is never valid, whatever its
    // text.
    return abTest != 0 && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content);
  }

  public void parseData(JSONObject jsonobject)
  {
    if (jsonobject != null)
    {
      abTest = jsonobject.optInt("abtest");
      form = jsonobject.optInt("form");
      if (jsonobject.has("title"))
        title = jsonobject.optString("title");
      if (jsonobject.has("content"))
        content = jsonobject.optString("content");
    }
  }
}

/*
 * Adds comic fields parsed from JSON to a book entry and builds its display text from the comic id
 * plus a volume and chapter index. Those indexes are set separately and both start at 0, so
 * setVolumeAndChapter must run before getDisplayText for them to count.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.text.TextUtils;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;

import org.json.JSONObject;

public class ComicItem extends BookItem
{

  public long chapterNum;
  public long comicId;
  public String sortType;
  public String totalChapter;
  public String unit;
  private int chapterIndex;
  private int volumeIndex;

  public ComicItem()
  {
  }

  public void setEventListener(IEventListener listener)
  {
  }

  public void setVolumeAndChapter(int volumeIndex, int chapterIndex)
  {
    this.volumeIndex = volumeIndex;
    this.chapterIndex = chapterIndex;
  }

  @Override
  public String getDisplayText()
  {
    return Utility.getComicDisplayText(comicId, volumeIndex, chapterIndex);
  }

  public void parseData(JSONObject jsonobject)
  {
    // The base fields are filled first, then the comic ones from the same object.
    super.parseData(jsonobject);
    comicId = jsonobject.optLong("cmid");
    sortType = jsonobject.optString("sortType");
    String s = jsonobject.optString("num");
    totalChapter = jsonobject.optString("totalChapter");
    JSONObject extObject = jsonobject.optJSONObject("ext");
    if (extObject != null)
      unit = extObject.optString("unit");
    // An empty or absent num leaves chapterNum unchanged, while a non-numeric one makes
    // Long.parseLong throw NumberFormatException.
    if (!TextUtils.isEmpty(s))
      chapterNum = Long.parseLong(s);
  }

  /**
   * The chapter state the comic's bottom row reads: 1 when the comic is finished (the row says
   * "共N话"), else "至N话" up to its latest chapter.
   */
  public int getLatestChapter()
  {
    return getFinished();
  }
}

package com.qq.reader.module.readpage.loading;

import com.ixlefen.readbase.model.ReadPoint;
import com.qq.reader.readengine.kernel.PageIndex;

/**
 * An online chapter load that the reader posts to its own handler (message 1129, arg1 1000) when it fetches
 * a chapter off the main thread: the page index to show it on and the point to open it at.
 */
public class ChapterLoadParam {

    public PageIndex pageIndex;

    public ReadPoint point;
}

/*
 * Formats the chapter-load URL with the book id only. The task is built without a listener,
 * through the base class's no-argument constructor.
 */
package com.qq.reader.common.readertask.protocol;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/*
 * 查询章节的购买信息
 * */
public class QueryChapterBuyInfoTask extends ReaderProtocolJSONTask
{
	
    public QueryChapterBuyInfoTask(String bookId, int chapterId)
    {
        mUrl = String.format(ServerUrl.ReadPage.queryChapterLoadUrl, bookId);
    }

}

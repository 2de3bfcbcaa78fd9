/*
 * Fetches a fixed text file over plain HTTP and hands the result to the given listener; it adds no
 * headers, body or parsing.
 */
package com.qq.reader.common.readertask.protocol.debug;

import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ordinal.ReaderNetTaskListener;

public class DebugOnlineReadTask extends ReaderProtocolTask
{
	public DebugOnlineReadTask(ReaderNetTaskListener listener)
	{
		super(listener);
		mUrl = "http://downloads.example/DWN/monitors.txt";
	}

}

/*
 * Protocol task whose request URL is version.txt under the offline resource base URL; the response
 * goes to the listener passed in.
 */
package com.qq.reader.common.offline;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ordinal.ReaderNetTaskListener;

/**
 *	离线包版本检测 
 */
public class OfflineCheckVersionTask extends ReaderProtocolTask
{
	
	public  OfflineCheckVersionTask(ReaderNetTaskListener listener)
	{
		super(listener);
		mUrl = OldServerUrl.offlineResourceUrl+"/version.txt";
	}
}

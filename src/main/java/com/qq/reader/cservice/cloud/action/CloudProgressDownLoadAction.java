/*
 * Progress download action created with zero book id, timestamp, type and offset. Only other
 * instances of this class can compare equal to it.
 */
package com.qq.reader.cservice.cloud.action;

public class CloudProgressDownLoadAction extends CloudSyncSingleBookAction
{
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}

		if ((obj instanceof CloudProgressDownLoadAction))
			return this.timestamp == ((CloudSyncSingleBookAction)obj).getBookId();
		return false;
	}

	protected CloudProgressDownLoadAction()
	{
		super(0L, 0L, 0, 0L);
	}
}

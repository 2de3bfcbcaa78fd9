/*
 * Progress upload action with zero parent values and a progress field that starts at zero.
 */
package com.qq.reader.cservice.cloud.action;

public class CloudProgressUpLoadAction extends CloudSyncSingleBookAction
{
	private long progress;

	public long getProgress()
	{
		return this.progress;
	}

	protected CloudProgressUpLoadAction()
	{
		super(0L, 0L, 0, 0L);
	}
}

/*
 * Bridges the speech library's ILogger to the app Logger: each of the four levels passes tag and
 * message through unchanged and adds the same extra true argument.
 */
package com.xx.reader.ttsplay;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.wxtts.log.ILogger;

public class WxTtsLog implements ILogger {
	@Override
	public void d(String tag, String msg) {
		Logger.d(tag, msg, true);
	}

	@Override
	public void e(String tag, String msg) {
		Logger.e(tag, msg, true);
	}

	@Override
	public void i(String tag, String msg) {
		Logger.i(tag, msg, true);
	}

	@Override
	public void w(String tag, String msg) {
		Logger.w(tag, msg, true);
	}
}

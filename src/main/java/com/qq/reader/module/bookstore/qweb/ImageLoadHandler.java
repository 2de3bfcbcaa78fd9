/*
 * On message 100, decodes the owner's cached ad image file at the shared bitmap width and height
 * and shows it in the owner's image view; other messages are ignored.
 */
package com.qq.reader.module.bookstore.qweb;

import android.os.Handler;
import android.os.Message;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.utils.Utility;

class ImageLoadHandler extends Handler {
	WebPageAdvHandle owner;

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 100) {
			owner.imageView.setImageBitmap(Utility.decodeBitmap(owner.context,
					owner.buildImagePath(owner.webPageAdv.imageKey),
					CommonConstant.bitmapWidth, CommonConstant.bitmapHeight));
		}

	}
}

package com.ixlefen.baseutil;

import android.os.Handler;
import android.os.Message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class YWHandlerMsgUtil {

	/**
	 * Source retention: the compiler drops this annotation, so it cannot be read by reflection at
	 * runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface Op {

	}

	/** Sends an empty message of the code; false when there is no handler or it was not queued. */
	public static boolean sendEmptyMessage(Handler handler, int what) {
		return handler != null && handler.sendEmptyMessage(what);
	}

	/** Sends the message; false when there is no handler or it was not queued. */
	public static boolean sendMessage(Handler handler, Message message) {
		return handler != null && message != null && handler.sendMessage(message);
	}

	/** Builds a message of a handler: its code and its object. */
	public static class MessageBuilder {
		private final Handler handler;
		private final int what;
		private Object obj;

		public MessageBuilder(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}

		public MessageBuilder setObj(Object obj) {
			this.obj = obj;
			return this;
		}

		public Message build() {
			Message message = handler != null ? handler.obtainMessage(what) : Message.obtain();
			message.what = what;
			message.obj = obj;
			return message;
		}
	}
}

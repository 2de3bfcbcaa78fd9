package com.ixlefen.baseutil;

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

	public static class MessageBuilder {

	}
}

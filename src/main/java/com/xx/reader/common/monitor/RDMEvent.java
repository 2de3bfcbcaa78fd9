/*
 * Groups definitions of monitoring report event types.
 */
package com.xx.reader.common.monitor;

/**
 * 监控上报事件类型定义类
 */
public final class RDMEvent {
	public static final class FakePageId {
	}
}

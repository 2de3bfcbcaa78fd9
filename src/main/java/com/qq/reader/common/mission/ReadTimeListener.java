package com.qq.reader.common.mission;

/**
 * Listener of the read time that the reading page counts for the read-time missions. The reading
 * page imports it; nothing registers one yet, so it declares no callback.
 */
public interface ReadTimeListener {
}

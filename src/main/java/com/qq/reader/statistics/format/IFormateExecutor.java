/*
 * An Executor subtype that declares no methods of its own.
 */
package com.qq.reader.statistics.format;

import java.util.concurrent.Executor;

public interface IFormateExecutor extends Executor {
}

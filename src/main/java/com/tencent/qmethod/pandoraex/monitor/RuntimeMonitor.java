/*
 * Records the whole command string as the detail under "runtime", then runs it through the given
 * Runtime.
 */
package com.tencent.qmethod.pandoraex.monitor;

import java.io.IOException;

/** Shell commands, recorded. */
public class RuntimeMonitor {
    public static Process exec(Runtime runtime, String command) throws IOException {
        ApiCallRecorder.record("runtime", command);
        return runtime.exec(command);
    }
}

/*
 * Offers a static initBlockCanary entry point whose body does nothing.
 */
package com.qq.reader.common.monitor.debug;

import android.content.Context;

public class BlockCanaryUtil {

    public static void initBlockCanary(Context context) {
    }

}

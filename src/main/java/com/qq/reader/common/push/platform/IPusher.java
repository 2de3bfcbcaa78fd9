/*
 * Lets a push platform be given a context, initialised, then started.
 */
package com.qq.reader.common.push.platform;

import android.content.Context;

public interface IPusher {

    void init();

    void start();

    void attachContext(Context context);
}

/*
 * Runs a Runnable on the executor configured on PandoraEx, passing the delay unchanged. If none is
 * set, it posts to the default handler, delayed only when postDelay is positive; zero or negative
 * delays are posted without delay.
 */
package com.tencent.qmethod.pandoraex.utils;

import com.tencent.qmethod.pandoraex.api.IThreadExecutor;
import com.tencent.qmethod.pandoraex.api.PandoraEx;
import com.tencent.qmethod.pandoraex.core.DefaultThreadHandler;

public class ThreadUtils {

    public static void execute(Runnable runnable, long postDelay) {
        IThreadExecutor threadExecutor = PandoraEx.getThreadExecutor();
        if (null != threadExecutor) {
            threadExecutor.normalThreadExecute(runnable, postDelay);
        } else {
            if (postDelay > 0) {
                DefaultThreadHandler.getDefaultThreadHandler().postDelayed(runnable, postDelay);
            } else {
                DefaultThreadHandler.getDefaultThreadHandler().post(runnable);
            }
        }
    }
}

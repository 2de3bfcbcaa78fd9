// Stand-in for the privacy monitor's core (com.tencent.qmethod pandoraex, no registry serves it): the host's executor for its work.
package com.tencent.qmethod.pandoraex.api;

public interface IThreadExecutor {
    void normalThreadExecute(Runnable runnable, long delay);
}

package com.ixlefen.cooperate.adsdk.async.task.basic;

/**
 * Base of the tasks that go to the network: the url they fetch and the HTTP method (GET unless a
 * task says otherwise). Scheduled by AdTask priority like the others.
 */
public abstract class AdNetTask extends AdTask {
    protected String url;

    public String getUrl() {
        return url;
    }

    public String getRequestMethod() {
        return "GET";
    }
}

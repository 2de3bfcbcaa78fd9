/*
 * Adds a target URL and an HTTP method, GET by default, to a prioritised task.
 */
package com.qq.reader.apm.async.task.basic;

/**
 * 任务抽象类
 */
abstract public class APMNetTask extends ApmTask {

    private String url;
    private String method = "GET";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Tasks are equal when their URLs match ignoring case; a null URL on either side makes
     * distinct instances unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof APMNetTask) {
            String thisUrl = url;
            String thatUrl = ((APMNetTask) obj).getUrl();
            if (thisUrl != null && thatUrl != null && thisUrl.equalsIgnoreCase(thatUrl)) {
                return true;
            }
        }

        return false;
    }

}

// Stand-in for the A/B test SDK (com.qq.reader.abtest_sdk): the answer of one of its requests.
package com.qq.reader.abtest_sdk.task;

public interface BaseTaskListener<T> {
    void onSuccess(BaseTask task, T data);

    void onFailure(BaseTask task, Exception e);
}

// Stand-in for the A/B test SDK (com.qq.reader.abtest_sdk): one request of the SDK to its config server.
package com.qq.reader.abtest_sdk.task;

public class BaseTask {
}

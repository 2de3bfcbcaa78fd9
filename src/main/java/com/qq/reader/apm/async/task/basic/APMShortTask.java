package com.qq.reader.apm.async.task.basic;

/**
 * 短任务：很快跑完的本地任务（整理、记录、上报排队）
 */
public abstract class APMShortTask extends ApmTask {
}

package com.ixlefen.component.task;

import android.content.Context;

import com.xx.reader.base.BaseApplication;

import java.io.Serializable;

/**
 * A unit of work for {@link ReaderTaskHandler}. Either override run() or pass a Runnable.
 */
public abstract class ReaderTask implements Runnable, Serializable {
    public static final int TYPE_SHORT = 0;
    public static final int TYPE_LONG = 1;
    public static final int TYPE_IO = 2;
    public static final int TYPE_DB = 3;
    public static final int TYPE_NET = 4;
    public static final int TYPE_STAT = 5;

    protected transient Runnable mRunnable;
    private long mTid;
    private String mTaskKey;
    private int mPriority = Thread.NORM_PRIORITY;
    private int mFailedType;
    private int mMaxRetryTimes;
    private int mFailedTimes;
    private boolean mRetryTag;
    private transient volatile boolean mCancelled;

    public ReaderTask() {
    }

    public ReaderTask(Runnable runnable) {
        mRunnable = runnable;
    }

    /** Which executor of the handler runs this task. */
    public abstract int getTaskExecutorType();

    /** A name of the task for logs; subclasses name their job. */
    public String getTaskName() {
        return getClass().getSimpleName();
    }

    @Override
    public void run() {
        if (mRunnable != null) {
            mRunnable.run();
        }
    }

    public Context getContext() {
        return BaseApplication.getInstance();
    }

    public long getTid() {
        return mTid;
    }

    public void setTid(long tid) {
        mTid = tid;
    }

    public String generateTaskKey() {
        return getClass().getName() + "@" + System.identityHashCode(this);
    }

    public String getTaskKey() {
        if (mTaskKey == null) {
            mTaskKey = generateTaskKey();
        }
        return mTaskKey;
    }

    public boolean isSameKindofTask(ReaderTask task) {
        return task != null && getClass() == task.getClass();
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    /** type 1: kept by ReaderTaskFailedManager when it finally fails. */
    public void setFailedType(int type) {
        setFailedType(type, 0);
    }

    public void setFailedType(int type, int maxRetryTimes) {
        mFailedType = type;
        mMaxRetryTimes = maxRetryTimes;
    }

    public int getFailedType() {
        return mFailedType;
    }

    public int getMaxRetryTimes() {
        return mMaxRetryTimes;
    }

    public int getFailedTimes() {
        return mFailedTimes;
    }

    public void increaseFailedTimes() {
        mFailedTimes++;
    }

    /** Starts the count of failed automatic tries again from 0. */
    public void resetFaiedAutoTryedTime() {
        mFailedTimes = 0;
    }

    public void setRetryTag() {
        mRetryTag = true;
    }

    public boolean hasRetryTag() {
        return mRetryTag;
    }

    /** Subclasses answer true to keep the task on disk when it finally fails. */
    protected boolean isNeedSaveFailedTaskToDisk() {
        return false;
    }

    public final boolean needSaveFailedTaskToDisk() {
        return isNeedSaveFailedTaskToDisk();
    }

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}

/*
 * Base class for the cloud sync actions. It holds each action's method name, creation timestamp,
 * state, listener, priority and error code. Subclasses set `method` in their constructors and
 * implement `isSameAction`. `toJson` writes only the method key, and subclasses add their own
 * fields to it. Equality uses the method name and timestamp, while the hash uses the method name
 * alone, so any two equal actions still hash alike.
 */
package com.qq.reader.cservice.cloud.action;

import com.qq.reader.cservice.cloud.CloudActionEnum;
import com.qq.reader.cservice.cloud.CloudActionListener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CloudSyncAbstractAction {
    public int priority = 0;

    /**
     * Every action starts as Prepared and only changes state through setState.
     */
    protected CloudActionEnum state = CloudActionEnum.Prepared;

    protected CloudActionListener listener;

    protected long timestamp = 0;

    protected long sequence = 0;

    private int retries = 0;

    private int maxRetries = 0;

    protected String method = "";

    protected int errorCode = 0;

    protected int listenerTag = 0;

    public CloudSyncAbstractAction(long ts) {
        this.timestamp = ts;
    }

    /**
     * Each subclass decides what makes two actions redundant, separately from equals.
     */
    public abstract boolean isSameAction(Object o);

    /**
     * 序列化成json对象
     */
    public JSONObject toJson() {
        JSONObject js = new JSONObject();
        try {
            // If put fails, the exception is printed and the object is returned without the method
            // key.
            js.put("method", getMethod());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    public String getMethod() {
        return method;
    }

    /**
     * 得到当前命令的时间戳
     */
    public long getTimestamp() {
        return timestamp;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }

        // The concrete class is not compared, so two different action types with the same method
        // string and timestamp count as equal.
        if (o instanceof CloudSyncAbstractAction) {
            if (method.equals(((CloudSyncAbstractAction) o).getMethod())
                    && timestamp == ((CloudSyncAbstractAction) o).getTimestamp())
                return true;
        }
        return false;
    }

    public int getListenerTag() {
        return listenerTag;
    }

    public CloudActionListener getListener() {
        return listener;
    }

    public int getPriority() {
        return priority;
    }

    public CloudActionEnum getState() {
        return state;
    }

    @Override
    public int hashCode() {
        // Only method feeds the hash, which stays consistent with equals because equal actions
        // always share a method.
        return method.hashCode();
    }

    public void setListener(CloudActionListener l) {
        listener = l;
    }

    /**
     * 设置当前动作的状态
     */
    public void setState(CloudActionEnum s) {
        state = s;
    }

    public String toString() {
        return "method : " + method + "   @   " + getTimestamp();
    }
}

package com.qq.reader.common.qurl;

/**
 * How a jump starts its activity: the request code (-1 starts it without a result), the intent
 * flags and the qurl that caused it.
 */
public class JumpActivityParameter {

    private int requestCode = -1;
    private int flag = 0;
    private String qurl;
    private boolean activityTaskEmpty = false;

    public JumpActivityParameter setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public JumpActivityParameter setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    public int getFlag() {
        return flag;
    }

    public JumpActivityParameter setQurl(String qurl) {
        this.qurl = qurl;
        return this;
    }

    public String getQurl() {
        return qurl;
    }

    /** true when the jump comes from a screen that is the only one of its task (e.g. a push or deep link) */
    public boolean isActivityTaskEmpty() {
        return activityTaskEmpty;
    }

    public JumpActivityParameter setActivityTaskEmpty(boolean activityTaskEmpty) {
        this.activityTaskEmpty = activityTaskEmpty;
        return this;
    }
}

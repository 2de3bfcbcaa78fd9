/*
 * Outcome of one packet payment: the packet id fixed at construction, plus a result code and a
 * message set later.
 */
package com.qq.reader.cservice.buy.packet;

public class PacketPayResult {
    private String msg;
    private String mPid;
    /**
     * Taken from the server's code, where 0 means success; PacketPayWorker sets -1000 when the
     * request or its parsing fails.
     */
    private int rs;

    public PacketPayResult(String pId) {
        this.mPid = pId;
    }

    public int getCode() {
        return this.rs;
    }

    public String getPid() {
        return this.mPid;
    }

    public void setCode(int code) {
        this.rs = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

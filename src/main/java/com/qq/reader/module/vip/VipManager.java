package com.qq.reader.module.vip;

/**
 * The VIP state the reading page keeps for the book it shows. release() runs when the page
 * closes: the book's pay info is dropped so the next book starts without it.
 */
public class VipManager {

    private static volatile VipManager instance;

    public static VipManager getInstance() {
        if (instance == null) {
            synchronized (VipManager.class) {
                if (instance == null) {
                    instance = new VipManager();
                }
            }
        }
        return instance;
    }

    public void release() {
        VipPayInfoManager.getInstance().clear();
    }
}

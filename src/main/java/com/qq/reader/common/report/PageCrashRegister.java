/*
 * Lazily created singleton list of HandlePageCrash instances, which add themselves on construction
 * and remove themselves on release.
 */
package com.qq.reader.common.report;

import java.util.concurrent.CopyOnWriteArrayList;

public class PageCrashRegister {

    /**
     * Copy-on-write, so iterating stays consistent while pages register or unregister.
     */
    public CopyOnWriteArrayList<HandlePageCrash> listeners;
    public static PageCrashRegister getInstance(){
        return HOLDER.instance;
    }
    public static class HOLDER{
        public static PageCrashRegister instance = new PageCrashRegister();
    }

    public CopyOnWriteArrayList<HandlePageCrash> getListeners(){
        return listeners;
    }

    /**
     * Duplicates are not checked: registering twice adds two entries, and unregister removes one,
     * matched by identity because HandlePageCrash has no equals.
     */
    public void register(HandlePageCrash listener){
        if (null != listeners) {
            listeners.add(listener);
        }
    }

    public void unregister(HandlePageCrash listener) {
        if (null != listeners) {
            listeners.remove(listener);
        }
    }

    private PageCrashRegister() {
        if(null == listeners) {
            listeners = new CopyOnWriteArrayList<>();
        }
    }

}

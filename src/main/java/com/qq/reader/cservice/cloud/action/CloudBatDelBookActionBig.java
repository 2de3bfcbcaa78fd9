/*
 * Delete action whose equality ignores book ids: any two instances with the same method, type and
 * resType are equal. It keeps its own bookId field, returned by getBookId, which nothing here
 * sets, so it stays 0.
 */
package com.qq.reader.cservice.cloud.action;

public class CloudBatDelBookActionBig extends CloudSyncSingleBookAction {
    long bookId;

    protected CloudBatDelBookActionBig()
    {
        super(0L, 0L, 0, 0L);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof CloudBatDelBookActionBig)) {
            return false;
    }
        return (this.method.equals(((CloudSyncSingleBookAction)obj).getMethod())) && (this.type == ((CloudSyncSingleBookAction)obj).getType()) && (this.resType == ((CloudSyncSingleBookAction)obj).getSyncResType());
    }

    @Override
    public long getBookId()
    {
        return this.bookId;
    }
}

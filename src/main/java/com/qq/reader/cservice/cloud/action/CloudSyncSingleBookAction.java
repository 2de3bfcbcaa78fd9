package com.qq.reader.cservice.cloud.action;

/**
 * A cloud action about one book (or a batch, with bookId -1): the book, its type, the read offset and
 * the resource type; subType tells the server the kind of request.
 */
public class CloudSyncSingleBookAction extends CloudSyncAbstractAction {
    protected long bookId;
    protected int type;
    protected long offset;
    protected int resType;
    protected int subType = 0;
    private int isTop;
    private long bookshelfOperateTime;
    private long groupOperateTime;
    private int proxyHashCode;

    public CloudSyncSingleBookAction(long bookId, long timestamp, int type, long offset) {
        this(bookId, timestamp, type, offset, 0);
    }

    public CloudSyncSingleBookAction(long bookId, long timestamp, int type, long offset, int resType) {
        super(timestamp);
        this.bookId = bookId;
        this.type = type;
        this.offset = offset;
        this.resType = resType;
    }

    public long getBookId() {
        return bookId;
    }

    public int getType() {
        return type;
    }

    public long getOffset() {
        return offset;
    }

    public int getResType() {
        return resType;
    }

    /** The resource type sent to the server with the book. */
    public int getSyncResType() {
        return resType;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public long getBookshelfOperateTime() {
        return bookshelfOperateTime;
    }

    public void setBookshelfOperateTime(long bookshelfOperateTime) {
        this.bookshelfOperateTime = bookshelfOperateTime;
    }

    public long getGroupOperateTime() {
        return groupOperateTime;
    }

    public void setGroupOperateTime(long groupOperateTime) {
        this.groupOperateTime = groupOperateTime;
    }

    /** Hash of the proxy that queued the action, to know its own results again. */
    public int getProxyHashCode() {
        return proxyHashCode;
    }

    public void setProxyHashCode(int proxyHashCode) {
        this.proxyHashCode = proxyHashCode;
    }

    public int getSubType() {
        return subType;
    }

    @Override
    public boolean isSameAction(Object o) {
        if (!(o instanceof CloudSyncSingleBookAction)) {
            return false;
        }
        CloudSyncSingleBookAction other = (CloudSyncSingleBookAction) o;
        return method.equals(other.getMethod()) && bookId == other.getBookId() && type == other.getType();
    }
}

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

/*
 * Plain holder for a book in a batch add, with defaults of count 1, type 1 and status 0. Only the
 * id, operate time, count and type have setters; the other fields keep their defaults unless code
 * in this class's package or a subclass writes them.
 */
package com.xx.reader.bookshelf.model;

public class BatAddBookInfo {
    private long sortTime = 0; // 排序的时间
    private long bookId; // 书籍id
    private int status = 0; // 书籍入库状态
    /**
     * Starts at 1, so a new entry counts as a single occurrence until setCount changes it.
     */
    private long count = 1; // 数量 次数
    protected String bookName = ""; // 书籍名称
    private int type = 1; // 类型
    private long fileSize = 0; // 文件大小
    private long updateTime = 0; // 书籍的更新时间
    private long operateTime = 0; // 书籍操作的时间

    public long getBookId() {
        return bookId;
    }

    public long getOperateTime() {
        return operateTime;
    }

    public long getCount() {
        return count;
    }

    public String getBookName() {
        return bookName;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getSortTime() {
        return sortTime;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }


    public void setOperateTime(long operateTime) {
        this.operateTime = operateTime;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setType(int type) {
        this.type = type;
    }
}

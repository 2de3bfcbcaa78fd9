/*
 * Holds one book's update record as public fields for database use, with natural order by
 * updateTime.
 */
package com.xx.reader.bookshelf.model;

public class UpForDB implements Comparable<UpForDB> {
    public String bookId = "";
    public long updateTime = 0L;
    public String title = "";
    public int type = 0; // 0:有书籍信息更新 1：目前该条更新没有任何书籍信息
    public long offset;
    public long version;
    public int flag;
    public int status = -1;//用户当前的收录信息，0为取消收录，1为收录

    public UpForDB(String id, long time, String title, int type,
                   long offset, int version,int flag,int status) {
        this.bookId = id;
        this.updateTime = time;
        this.title = title;
        this.type = type;
        this.offset = offset;
        // version arrives as an int and widens to the long field.
        this.version = version;
        this.flag = flag;
        this.status = status;
    }

    @Override
    public int compareTo(UpForDB another) {
        // Explicit comparisons avoid subtraction, so long times cannot overflow an int result;
        // times 5 and 9 give -1, and older updates sort first.
        if (this.updateTime > another.updateTime)
            return 1;
        else if (this.updateTime < another.updateTime)
            return -1;
        else
            return 0;

    }

}

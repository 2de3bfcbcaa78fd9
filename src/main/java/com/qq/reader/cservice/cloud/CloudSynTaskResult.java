/*
 * Holds the outcome of one cloud sync task. The constructors record the task's type, timestamp,
 * count and ids. Setters later fill in the server message, sync time, page index, offset and a
 * list of CloudTag values. The tag list is rebuilt in place by setTags and read back only through
 * getFirstTag.
 */
package com.qq.reader.cservice.cloud;

import com.xx.reader.bookshelf.cloud.CloudTag;

import java.util.ArrayList;
import java.util.List;

public class CloudSynTaskResult
{
    private long syncTime;
    String message = "";
    private int pageSize = 0;
    private int retryCount = 0;

    private String name = "";
    private int version = 0;
    private int errorCode = 0;
    private int pageIndex = 0;

    /**
     * Starts as an empty list, so getFirstTag returns null until setTags supplies at least one
     * tag.
     */
    private ArrayList<CloudTag> tags = new ArrayList<>();
    int type;
    long timestamp;
    int count;
    long offset;
    long groupId;
    long taskId;
    int resType;
    String extra;

    public CloudSynTaskResult(int type, long timestamp, int count, long offset, long groupId, int resType, long taskId, String extra)
    {
        this.type = type;
        this.timestamp = timestamp;
        this.count = count;
        this.offset = offset;
        this.groupId = groupId;
        this.resType = resType;
        this.taskId = taskId;
        this.extra = extra;
    }

    public int getCount()
    {
        return this.count;
    }
    
    public String getMessage()
    {
        return this.message;
    }
    
    public CloudTag getFirstTag()
    {
        if ((this.tags != null) && (this.tags.size() > 0))
            return this.tags.get(0);
        return null;
    }

    public int getType()
    {
        return this.type;
    }

    public void setOffset(long offset)
    {
        this.offset = offset;
    }

    public void setSyncTime(long syncTime)
    {
        this.syncTime = syncTime;
    }

    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * Clears the existing list and then copies every element of tagList, so the result holds only
     * the latest tags. A null tagList makes addAll throw after the list has already been cleared.
     */
    public void setTags(List<CloudTag> tagList)
    {
        if (this.tags == null)
            this.tags = new ArrayList<>();
        else {
            this.tags.clear();
        }
        this.tags.addAll(tagList);
    }

    /**
     * This shorter form leaves offset, groupId and resType at zero and extra at null.
     */
    public CloudSynTaskResult(int type, long timestamp, int count, long taskId)
    {
        this.type = type;
        this.timestamp = timestamp;
        this.count = count;
        this.taskId = taskId;
    }
}

/*
 * Holds the metadata of one cloud-stored entry of a book, keyed for identity and ordering by
 * bookId, sortKey and sortOrder. Setters fill the fields, and several of them normalize their
 * input: a media type of 0 becomes 1, and a sort key of 0 becomes 1 unless the media type is 3.
 * Setting a file name also derives an empty book name. getSyncStatus remaps the stored status for
 * media types 2 and 3 when it is read, and buildFilePath composes a path under the download
 * directory.
 */
package com.xx.reader.bookshelf.cloud;

import com.xx.reader.common.Constant;
import com.xx.reader.common.utils.Utility;

import java.io.File;

public class CloudTag
    implements Comparable<CloudTag>
{

    private long bookId;

    /**
     * Package-private like coverUrl and previewUrl, so code in this package can reach these fields
     * without accessors.
     */
    long cloudId;

    private int mediaType;

    /**
     * Starts empty; buildFilePath or setFilePath replaces it, and subclasses can read it directly
     * since it is protected.
     */
    protected String filePath = "";

    private long localId;

    private long sortKey;

    /** 排序字段*/
    private int sortOrder;

    private String bookName = "";

    private String author = "";

    private String hash = "";

    private String fileName;

    private String fileName2 = "";

    private String displayName;

    String coverUrl;

    String previewUrl;

    private String description;

    private String summary;

    private int version;

    private long lastSyncTime;

    private long serverTime;

    private int bookType;

    private long addTime;

    private long modifyTime;

    private long createTime;

    private int flag;

    private int syncStatus;

    private String url = null;

    private int pageCount;

    private int chapterCount;

    private int permission;

    private int readState;

    private String tagName = "";
    
    private long fileSize = 0;

    private String extraInfo = "";
    
    /**
     * Starts at -1 and changes only through setDownloadState.
     */
    private int downloadState = -1;
    
    private long readTime = 0;
    
    public CloudTag(long bookId, long cloudId, int mediaType)
    {
        super();
        this.bookId = bookId;
        this.cloudId = cloudId;
        // 媒体类型为0时按1处理
        if(mediaType==0){
            this.mediaType = 1;
        }else{
            this.mediaType = mediaType;
        }
        
    }

    @Override
    public int compareTo(CloudTag rhs)
    {
        // Tags of different books compare as 0, so only tags sharing a bookId are ordered, first
        // by sortKey and then by sortOrder; for example, keys 4 and 9 give a negative result
        // before sortOrder is looked at.
        if (this.bookId != rhs.getBookId())
        {
            return 0;
        }
        int comState = Long.compare(this.sortKey, rhs.getSortKey());
        if (comState != 0)
            return comState;
        // The int difference is widened to long and reduced to -1, 0 or 1; sortOrder 2 against 7
        // gives -5, which returns -1.
        long temp = this.sortOrder - rhs.getSortOrder();
        if (temp > 0)
            return 1;
        else if (temp == 0)
            return 0;
        else
            return -1;
    }

    public long getBookId()
    {
        return bookId;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getBookName()
    {
        return bookName;
    }

    public long getCloudId() {
        return cloudId;
    }

    public String getAuthor()
    {
        return author;
    }

    public long getSortKey()
    {
        return sortKey;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public static boolean isSpecialType(int cloudType)
    {
        // True only for the value 5; every other value gives false.
        return cloudType == 5;
    }

    public int getMediaType()
    {
        return mediaType;
    }

    public void setCloudId(long id)
    {
        this.cloudId = id;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public int getFlag()
    {
        return flag;
    }

    public void setFlag(int flag)
    {
        this.flag = flag;
    }

    /**
     * 由文件名与后缀名构造下载目录下的文件路径
     * @param md5Hash  本地存放的文件名
     * @param fileExtName 本地存放文件后缀名
     */
    public void buildFilePath(String md5Hash, String fileExtName)
    {
        // For md5Hash abc and extension txt the name is abc.txt, placed under
        // Constant.downloadBooksDir with the platform separator; a null argument is appended as
        // the text null.
        StringBuffer sbFilePath = new StringBuffer().append(md5Hash).append(".").append(fileExtName);
        this.filePath = Constant.downloadBooksDir + File.separator + sbFilePath.toString();
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public String getDisplayKey()
    {
        return "";
    }

    public String getDisplayName()
    {
        // A null or empty name is replaced with a fixed placeholder and stored back, so the field
        // itself changes on first read.
        if (displayName==null || displayName.length() == 0)
        {
            displayName = "匿名";
        }
        return displayName;
    }

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getFileName2() {
		return fileName2;
	}

	public String getSummary() {
		return summary;
	}

    public String getFilePath()
    {
        return filePath;
    }

    public long getLocalId()
    {
        return localId;
    }


    public long getAddTime()
    {
        return addTime;
    }

    public void setAddTime(long addTime)
    {
        this.addTime = addTime;
    }

    public int getBookType()
    {
        return bookType;
    }

    public void setBookType(int bookType)
    {
        this.bookType = bookType;
    }

    public long getModifyTime()
    {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime)
    {
        this.modifyTime = modifyTime;
    }

    public int getSyncStatus()
    {
		// 媒体类型为2或3时，同步状态2按1返回，1按0返回
		if (mediaType == 2 || mediaType == 3) {
			// Only the returned value changes; the field keeps what setSyncStatus wrote, and any
			// status other than 1 or 2 passes through unchanged.
			if( syncStatus == 2){
				return 1;
			}else if(syncStatus == 1){
				return 0;
			}
		}
        return syncStatus;
    }

    public long getServerTime()
    {
        return serverTime;
    }

    public void setServerTime(long serverTime)
    {
        this.serverTime = serverTime;
    }

    public int getPageCount()
    {
        return pageCount;
    }

    public void setPageCount(int pageCount)
    {
        this.pageCount = pageCount;
    }

    public int getChapterCount()
    {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount)
    {
        this.chapterCount = chapterCount;
    }

    public void setSyncStatus(int syncStatus)
    {
        this.syncStatus = syncStatus;
        
    }

    public int getPermission()
    {
        return permission;
    }

    public void setPermission(int permission)
    {
        this.permission = permission;
    }

    public int getReadState()
    {
        return readState;
    }

    public void setReadState(int readState)
    {
        this.readState = readState;
    }

    public String getTagName()
    {
        return tagName;
    }

    public void setTagName(String tagName)
    {
        this.tagName = tagName;
    }
    
    public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public long getReadTime() {
		return readTime;
	}

	public long getLastSyncTime() {
		return lastSyncTime;
	}

	public void setFileName(String fileName) {
		// The file name is always stored, but a later call made when bookName is already set
		// leaves bookName alone.
		this.fileName = fileName;
        // 书名为空时，取文件名去掉后缀后的部分
        if (this.bookName == null || this.bookName.length() == 0) {
            if (this.fileName != null) {
                // The last dot splits off the extension: a.b.epub yields a.b, a name with no dot
                // is used whole, and a null file name leaves bookName as it was.
                int index = this.fileName.lastIndexOf(".");
                String tempBookName = index != -1 ? this.fileName.substring(0, index) : this.fileName;
                this.bookName = Utility.removeInvalidChars(new StringBuffer(tempBookName));
            }
          
        }
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLastSyncTime(long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setMediaType(int mediaType) {
        // Same normalization as the constructor, so mediaType is never stored as 0.
        if (mediaType == 0) {
            this.mediaType = 1;
        }else{
            this.mediaType = mediaType;
        }
        
	}
	
    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public void setSortKey(long sortKey)
    {
        // 媒体类型不为3时，排序键0改为1
        if (this.getMediaType() != 3 && sortKey == 0)
        {
            sortKey = 1;
        }
        this.sortKey = sortKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof CloudTag)) return false;

        CloudTag cloudTag = (CloudTag) o;

        // Uses the same three fields as hashCode. Because setSortKey and setSortOrder change them,
        // a tag should not be modified while it sits in a hash-based collection.
        return (this.getBookId() == cloudTag.getBookId()) &&
                (this.getSortKey() == cloudTag.getSortKey()) &&
                this.getSortOrder() == cloudTag.getSortOrder();
    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XOR-ing its high and low halves, then combines the parts
        // with 31; bookId 5, sortKey 1 and sortOrder 2 give 36, then 1117, then 34629.
        int result = 31 + (int) (this.bookId ^ (this.bookId >>> 32));
        result = 31 * result + (int) (this.sortKey ^ (this.sortKey >>> 32));
        result = 31 * result + this.sortOrder;
        return result;
    }
}

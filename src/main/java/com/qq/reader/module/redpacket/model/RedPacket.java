/*
 * Holds one red packet's data as a mutable bean and lets it travel between Android components
 * through Parcelable. writeToParcel flattens the fields in a fixed sequence, and CREATOR rebuilds
 * an instance through the Parcel constructor, which reads them back in that same sequence. Because
 * a Parcel carries no field names, the write order and the read order are the only contract
 * between the two methods and must always change together. The int constants give named values for
 * status and flag codes; this class does not reference them itself.
 */
package com.qq.reader.module.redpacket.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RedPacket implements Parcelable {
    /**
     * Named codes in the 2 to 4 range plus 0/1 top flags; nothing in this class checks that stored
     * fields hold only these values.
     */
    public static final int PACKET_STATUS_EMPTY = 3;
    public static final int PACKET_STATUS_EXPIRE = 4;
    public static final int PACKET_STATUS_NORMAL = 2;
    public static final int PACKET_TOP_FALSE = 0;
    public static final int PACKET_TOP_TRUE = 1;
    /**
     * Named codes from -1 to 10; the constructors' default of -1 for mStatue equals
     * STATUE_OTHER_ERROR.
     */
    public static final int STATUE_BOOK_IN_BLACKLIST = 10;
    public static final int STATUE_EXPIRED = 2;
    public static final int STATUE_MONTH_VOTE_NOT_ENOUGH = 5;
    public static final int STATUE_MONTH_VOTE_USED_MAX = 6;
    public static final int STATUE_NORMAL = 0;
    public static final int STATUE_OPERATE_FREQUENt = 8;
    public static final int STATUE_OTHER_ERROR = -1;
    public static final int STATUE_RECEIVED = 3;
    public static final int STATUE_RECEIVED_MAX = 7;
    public static final int STATUE_RECEIVE_ALL = 1;
    public static final int STATUE_RECOMMEND_VOTE_NOT_ENOUGH = 4;
    public static final int STATUE_USER_IN_BLACKLIST = 9;

    /**
     * Required static factory for Parcelable; createFromParcel delegates all decoding to the
     * Parcel constructor, and newArray only allocates a null-filled array of the requested size.
     */
    public static final Parcelable.Creator<RedPacket> CREATOR = new Parcelable.Creator<RedPacket>() {
        @Override
        public RedPacket createFromParcel(Parcel source) {
            return new RedPacket(source);
        }

        @Override
        public RedPacket[] newArray(int size) {
            return new RedPacket[size];
        }
    };
    private int mActivitylevel;
    private long mBid;
    private String mBookName;
    private long mCreateTime;
    private String mDetailUrl;
    private long mEmptyTimeFromCreate;
    private long mExpireTime;
    private int mFanlevel;
    private boolean mIsAdv;
    private int mIsOffical;
    private int mIsTop;
    private int misVip;
    private long mPacketCbid;
    private long mPacketId;
    private String mPacketDes;
    private String mPacketName;
    private String mPacketPicUrl;
    private String mPacketSenderName;
    private String mPacketSenderPicUrl;
    private int mPacketStatus;
    private int mPacketType;
    private int mSenderType;
    private int mStatue;
    private int mPacketOnline;
    private String mStatueMessage;

    /**
     * Starts mStatue at -1, mSenderType at 0 and mPacketOnline at 1; every other field keeps the
     * Java default of zero, false or null until a setter runs.
     */
    public RedPacket() {
        this.mStatue = -1;
        this.mSenderType = 0;
        this.mPacketOnline = 1;
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. Reading an int where a long was
     * written, or skipping a field, shifts every later read and yields wrong values rather than an
     * immediate error.
     */
    protected RedPacket(Parcel in) {
        this.mStatue = -1;
        this.mSenderType = 0;
        this.mPacketOnline = 1;
        // Sequence: mStatue, four longs (id, bid, create time, expire time), five strings, three
        // ints, two strings, five ints, one long, then one int. For example, mPacketType is the
        // first read after the five strings.
        mStatue = in.readInt();
        mPacketId = in.readLong();
        mBid = in.readLong();
        mCreateTime = in.readLong();
        mExpireTime = in.readLong();
        // Parcel.readString returns null when writeString was given null, so null strings survive
        // the round trip.
        mPacketPicUrl = in.readString();
        mBookName = in.readString();
        mPacketDes = in.readString();
        mDetailUrl = in.readString();
        mPacketName = in.readString();
        mPacketType = in.readInt();
        mIsTop = in.readInt();
        mIsOffical = in.readInt();
        mPacketSenderName = in.readString();
        mPacketSenderPicUrl = in.readString();
        misVip = in.readInt();
        mSenderType = in.readInt();
        mFanlevel = in.readInt();
        mPacketStatus = in.readInt();
        mPacketOnline = in.readInt();
        mEmptyTimeFromCreate = in.readLong();
        mActivitylevel = in.readInt();
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    public int describeContents() {
        return 0;
    }

    public int getActivitylevel() {
        return this.mActivitylevel;
    }

    public long getBid() {
        return this.mBid;
    }

    public String getBookName() {
        return this.mBookName;
    }

    public long getCreateTime() {
        return this.mCreateTime;
    }

    public String getDetailUrl() {
        return this.mDetailUrl;
    }

    public long getEmptyTimeFromCreate() {
        return this.mEmptyTimeFromCreate;
    }

    public long getExpireTime() {
        return this.mExpireTime;
    }

    public int getFanlevel() {
        return this.mFanlevel;
    }

    public long getPacketCbid() {
        return this.mPacketCbid;
    }

    public String getPacketDes() {
        return this.mPacketDes;
    }

    public long getPacketId() {
        return this.mPacketId;
    }

    public String getPacketName() {
        return this.mPacketName;
    }

    public int getPacketOnline() {
        return this.mPacketOnline;
    }

    public String getPacketPicUrl() {
        return this.mPacketPicUrl;
    }

    public String getPacketSenderName() {
        return this.mPacketSenderName;
    }

    public String getPacketSenderPicUrl() {
        return this.mPacketSenderPicUrl;
    }

    public int getPacketStatus() {
        return this.mPacketStatus;
    }

    public int getPacketType() {
        return this.mPacketType;
    }

    public int getSenderType() {
        return this.mSenderType;
    }

    public int getStatue() {
        return this.mStatue;
    }

    public String getStatueMessage() {
        return this.mStatueMessage;
    }

    /**
     * Returns the stored boolean; it stays false unless setIsAdv sets it.
     */
    public boolean isIsAdv() {
        return this.mIsAdv;
    }

    /**
     * Returns the stored int as is, without converting it to a boolean, so callers compare the
     * value themselves.
     */
    public int isOffical() {
        return this.mIsOffical;
    }

    /**
     * Returns the raw int flag, which starts at 0 unless a setter or the Parcel constructor
     * assigns it.
     */
    public int isTop() {
        return this.mIsTop;
    }

    /**
     * Returns the raw int held in misVip, which setIsVip and the Parcel constructor fill.
     */
    public int isVip() {
        return this.misVip;
    }

    public void setActivitylevel(int activitylevel) {
        this.mActivitylevel = activitylevel;
    }

    public void setBid(long bid) {
        this.mBid = bid;
    }

    public void setBookName(String bookName) {
        this.mBookName = bookName;
    }

    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    public void setDetailUrl(String detailUrl) {
        this.mDetailUrl = detailUrl;
    }

    public void setEmptyTimeFromCreate(long emptyTimeFromCreate) {
        this.mEmptyTimeFromCreate = emptyTimeFromCreate;
    }

    public void setExpireTime(long expireTime) {
        this.mExpireTime = expireTime;
    }

    public void setFanlevel(int fanlevel) {
        this.mFanlevel = fanlevel;
    }

    public void setIsAdv(boolean isAdv) {
        this.mIsAdv = isAdv;
    }

    public void setIsOffical(int isOffical) {
        this.mIsOffical = isOffical;
    }

    public void setIsTop(int isTop) {
        this.mIsTop = isTop;
    }

    public void setIsVip(int isVip) {
        this.misVip = isVip;
    }

    public void setPacketCbid(long packetCbid) {
        this.mPacketCbid = packetCbid;
    }

    public void setPacketDes(String packetDes) {
        this.mPacketDes = packetDes;
    }

    public void setPacketId(long packetId) {
        this.mPacketId = packetId;
    }

    public void setPacketName(String packetName) {
        this.mPacketName = packetName;
    }

    public void setPacketOnline(int packetOnline) {
        this.mPacketOnline = packetOnline;
    }

    public void setPacketPicUrl(String packetPicUrl) {
        this.mPacketPicUrl = packetPicUrl;
    }

    public void setPacketSenderName(String packetSenderName) {
        this.mPacketSenderName = packetSenderName;
    }

    public void setPacketSenderPicUrl(String packetSenderPicUrl) {
        this.mPacketSenderPicUrl = packetSenderPicUrl;
    }

    public void setPacketStatus(int packetStatus) {
        this.mPacketStatus = packetStatus;
    }

    public void setPacketType(int packetType) {
        this.mPacketType = packetType;
    }

    public void setSenderType(int senderType) {
        this.mSenderType = senderType;
    }

    public void setStatue(int statue) {
        this.mStatue = statue;
    }

    public void setStatueMessage(String statueMessage) {
        this.mStatueMessage = statueMessage;
    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them. Any field added here
     * needs a matching read at the same position there. The flags argument is not used, so every
     * write takes the same path.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.mStatue);
        parcel.writeLong(this.mPacketId);
        parcel.writeLong(this.mBid);
        parcel.writeLong(this.mCreateTime);
        parcel.writeLong(this.mExpireTime);
        // writeString accepts null strings, so the five string fields here may be unset.
        parcel.writeString(this.mPacketPicUrl);
        parcel.writeString(this.mBookName);
        parcel.writeString(this.mPacketDes);
        parcel.writeString(this.mDetailUrl);
        parcel.writeString(this.mPacketName);
        parcel.writeInt(this.mPacketType);
        parcel.writeInt(this.mIsTop);
        parcel.writeInt(this.mIsOffical);
        parcel.writeString(this.mPacketSenderName);
        parcel.writeString(this.mPacketSenderPicUrl);
        parcel.writeInt(this.misVip);
        parcel.writeInt(this.mSenderType);
        parcel.writeInt(this.mFanlevel);
        parcel.writeInt(this.mPacketStatus);
        parcel.writeInt(this.mPacketOnline);
        // This long sits between two ints; the reader must call readLong at this same position, or
        // mActivitylevel comes back wrong.
        parcel.writeLong(this.mEmptyTimeFromCreate);
        parcel.writeInt(this.mActivitylevel);
    }
}

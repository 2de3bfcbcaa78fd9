/*
 * Carries the user's editable profile (id, name, signature, gender, review status and its icon,
 * days left before a rename) between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order and types, because a Parcel
 * stores no field names. CREATOR is what the platform calls to rebuild the object on the receiving
 * side.
 */
package com.qq.reader.module.usercenter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户可编辑的个人资料
 */
public class UserEditorInfo  implements Parcelable {

    private int checkStatus;
    private String userId;// 用户id
    private String name;//用户名
    private String checkIcon;// 审核状态 icon 地址
    private String signature;// 个人签名
    private int renameRemainDay;
    private int gender;

    public String getCheckIcon() {
        return checkIcon;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public int getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public int getRenameRemainDay() {
        return renameRemainDay;
    }

    public String getSignature() {
        return signature;
    }

    public String getUserId() {
        return userId;
    }

    public void setCheckIcon(String checkIcon) {
        this.checkIcon = checkIcon;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRenameRemainDay(int renameRemainDay) {
        this.renameRemainDay = renameRemainDay;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.checkStatus);
        dest.writeString(this.userId);
        dest.writeString(this.name);
        dest.writeString(this.checkIcon);
        dest.writeString(this.signature);
        dest.writeInt(this.renameRemainDay);
        dest.writeInt(this.gender);
    }

    public UserEditorInfo() {
    }

    /**
     * Reads back in the write order. Reading a string where an int was written would shift every
     * later field to the wrong value.
     */
    protected UserEditorInfo(Parcel in) {
        this.checkStatus = in.readInt();
        this.userId = in.readString();
        this.name = in.readString();
        this.checkIcon = in.readString();
        this.signature = in.readString();
        this.renameRemainDay = in.readInt();
        this.gender = in.readInt();
    }

    /**
     * The platform looks this field up by the name CREATOR; newArray serves it when a whole array
     * of profiles is unparcelled.
     */
    public static final Parcelable.Creator<UserEditorInfo> CREATOR = new Parcelable.Creator<UserEditorInfo>() {
        @Override
        public UserEditorInfo createFromParcel(Parcel source) {
            return new UserEditorInfo(source);
        }

        @Override
        public UserEditorInfo[] newArray(int size) {
            return new UserEditorInfo[size];
        }
    };
}

package com.tencent.qcloud.tuikit.tuicontact.bean;

import java.io.Serializable;

/**
 * One contact (a role that can be mentioned in a chat): its id, name and avatar.
 */
public class ContactItemBean implements Serializable {
    private String id;
    private String nickName;
    private String avatarUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}

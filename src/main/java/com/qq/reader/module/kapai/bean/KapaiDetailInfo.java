package com.qq.reader.module.kapai.bean;

/** A collectible card as the card service describes it (JSON): id, name, role and picture. */
public class KapaiDetailInfo {

    private long id;
    private String name;
    private String roleName;
    private String img;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getImg() {
        return img;
    }
}

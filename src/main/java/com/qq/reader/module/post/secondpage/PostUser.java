/*
 * A plain mutable holder with a getter and setter per field and no checks. Every value starts at
 * Java's default (null, false or 0) until it is set.
 */
package com.qq.reader.module.post.secondpage;

/** The author of a post or reply, as the server describes it. */
public class PostUser {
    private String uid;
    private String nickname;
    private String icon;
    /**
     * A separate flag from authorId; neither setter touches the other, so the caller sets each one
     * on its own.
     */
    private boolean author;
    private String authorId;
    private boolean admin;
    private boolean banned;
    /**
     * A numeric level stored next to its name in fansname; the two are set independently.
     */
    private int fanslevel;
    private String fansname;
    /**
     * Stored the same way: a number here and its name in activename, each with its own setter.
     */
    private int activelevel;
    private String activename;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public boolean isAuthor() { return author; }
    public void setAuthor(boolean author) { this.author = author; }
    public String getAuthorId() { return authorId; }
    public void setAuthorId(String authorId) { this.authorId = authorId; }
    public boolean isAdmin() { return admin; }
    public void setAdmin(boolean admin) { this.admin = admin; }
    public boolean isBanned() { return banned; }
    public void setBanned(boolean banned) { this.banned = banned; }
    public int getFanslevel() { return fanslevel; }
    public void setFanslevel(int fanslevel) { this.fanslevel = fanslevel; }
    public String getFansname() { return fansname; }
    public void setFansname(String fansname) { this.fansname = fansname; }
    public int getActivelevel() { return activelevel; }
    public void setActivelevel(int activelevel) { this.activelevel = activelevel; }
    public String getActivename() { return activename; }
    public void setActivename(String activename) { this.activename = activename; }
}

/*
 * Holds the profile of the user attached to a comment, reply or post as public fields, filled
 * either from server JSON through parseData or rebuilt from a Parcel. The JSONObject constructor
 * just calls parseData. The Parcel constructor and writeToParcel form a pair that must handle the
 * same fields in the same order, with isColorfulNickname last as a single byte.
 */
package com.qq.reader.module.bookstore.qnative.item;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The user under a comment, reply or post: name, ids, icon and the levels and marks shown beside
 * the name, read from the "user" object of the server's JSON.
 */
public class UserNode implements Parcelable {
    public String username = "";
    public String uid = "";
    public String authorId = "";
    public String usericon = "";
    // 1 作者本人
    public int isauthor;
    // 大神作者
    public int isManito;
    public int istopuser;
    public int black;
    public int adminLevel;
    public int userlevel;
    /**
     * Stays -1 both before parsing and when the JSON has no "fanslevel", so a missing level is
     * kept apart from level 0.
     */
    public int fanslevel = -1;
    public String fanslevelname = "";
    public int activitylevel;
    public int monthVipLevel;
    public String kols = "";
    /**
     * Stays -10010 when the JSON has no "showAuthorTag"; parseData passes the same default to
     * optInt.
     */
    public int showAuthorTag = -10010;
    public boolean isColorfulNickname;
    public String fansGiftId = "";
    public String fansGiftName = "";
    public String fansGiftImgUrl = "";

    public UserNode() {
    }

    public UserNode(JSONObject json) {
        parseData(json);
    }

    /**
     * A null json leaves every field as it was. Otherwise each field is overwritten, with "" or 0
     * for absent keys. The three gift fields are the exception: they change only when a "fansGift"
     * object is present.
     */
    public void parseData(JSONObject json) {
        if (json == null) {
            return;
        }
        // Prefers "nickname", then "username", then "". For example,
        // {"nickname":"b","username":"a"} gives "b" and {"username":"a"} gives "a".
        username = json.optString("nickname", json.optString("username"));
        uid = json.optString("uid");
        authorId = json.optString("authorId");
        // Uses the same fallback as the name: "icon" first, then "usericon".
        usericon = json.optString("icon", json.optString("usericon"));
        isauthor = json.optInt("isauthor");
        isManito = json.optInt("isManito");
        istopuser = json.optInt("istopuser");
        black = json.optInt("black");
        adminLevel = json.optInt("adminLevel");
        userlevel = json.optInt("userlevel");
        fanslevel = json.optInt("fanslevel", -1);
        fanslevelname = json.optString("fanslevelname");
        activitylevel = json.optInt("activitylevel");
        monthVipLevel = json.optInt("monthVipLevel");
        kols = json.optString("kols");
        showAuthorTag = json.optInt("showAuthorTag", -10010);
        // Only the number 1 gives true; 0, 2 or a missing key give false.
        isColorfulNickname = json.optInt("isColorfulNickname") == 1;
        JSONObject gift = json.optJSONObject("fansGift");
        if (gift != null) {
            fansGiftId = gift.optString("id");
            fansGiftName = gift.optString("name");
            fansGiftImgUrl = gift.optString("imgUrl");
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added or moved on one side must be
     * matched on the other, or every later value lands in the wrong field.
     */
    protected UserNode(Parcel in) {
        username = in.readString();
        uid = in.readString();
        authorId = in.readString();
        usericon = in.readString();
        isauthor = in.readInt();
        isManito = in.readInt();
        istopuser = in.readInt();
        black = in.readInt();
        adminLevel = in.readInt();
        userlevel = in.readInt();
        fanslevel = in.readInt();
        fanslevelname = in.readString();
        activitylevel = in.readInt();
        monthVipLevel = in.readInt();
        kols = in.readString();
        showAuthorTag = in.readInt();
        fansGiftId = in.readString();
        fansGiftName = in.readString();
        fansGiftImgUrl = in.readString();
        isColorfulNickname = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(uid);
        dest.writeString(authorId);
        dest.writeString(usericon);
        dest.writeInt(isauthor);
        dest.writeInt(isManito);
        dest.writeInt(istopuser);
        dest.writeInt(black);
        dest.writeInt(adminLevel);
        dest.writeInt(userlevel);
        dest.writeInt(fanslevel);
        dest.writeString(fanslevelname);
        dest.writeInt(activitylevel);
        dest.writeInt(monthVipLevel);
        dest.writeString(kols);
        dest.writeInt(showAuthorTag);
        dest.writeString(fansGiftId);
        dest.writeString(fansGiftName);
        dest.writeString(fansGiftImgUrl);
        // Written as one byte, 1 for true, because the Parcel constructor reads it back with
        // readByte() != 0.
        dest.writeByte(isColorfulNickname ? (byte) 1 : (byte) 0);
    }

    /**
     * Used by the Parcelable framework to rebuild a UserNode through the Parcel constructor.
     */
    public static final Creator<UserNode> CREATOR = new Creator<UserNode>() {
        @Override
        public UserNode createFromParcel(Parcel in) {
            return new UserNode(in);
        }

        @Override
        public UserNode[] newArray(int size) {
            return new UserNode[size];
        }
    };
}

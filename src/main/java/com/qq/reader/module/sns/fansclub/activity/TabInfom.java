package com.qq.reader.module.sns.fansclub.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tab of a sticky tab page (NativeBookStoreStickyBaseActivity): its title and the name of the
 * native page it shows, handed over in the extras list "local_tab_info".
 */
public class TabInfom implements Parcelable {

    private String title;
    private String pageName;

    public TabInfom(String title, String pageName) {
        this.title = title;
        this.pageName = pageName;
    }

    protected TabInfom(Parcel in) {
        title = in.readString();
        pageName = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getPageName() {
        return pageName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(pageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TabInfom> CREATOR = new Creator<TabInfom>() {
        @Override
        public TabInfom createFromParcel(Parcel in) {
            return new TabInfom(in);
        }

        @Override
        public TabInfom[] newArray(int size) {
            return new TabInfom[size];
        }
    };
}

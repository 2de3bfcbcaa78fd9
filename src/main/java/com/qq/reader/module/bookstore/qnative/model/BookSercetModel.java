/*
 * Parcelable holder for a book id and an integer property. writeToParcel writes the id and then
 * the int, and the Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package com.qq.reader.module.bookstore.qnative.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BookSercetModel implements Parcelable {
	private String mBid;
	private int mPrivateProperty;
	public BookSercetModel() {
		
	}
	public BookSercetModel(Parcel source) {
		mBid = source.readString();
		mPrivateProperty = source.readInt();
	}
	/**
	 * Android uses this to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<BookSercetModel> CREATOR = new Creator<BookSercetModel>() {

		@Override
		public BookSercetModel[] newArray(int size) {
			return new BookSercetModel[size];
		}

		@Override
		public BookSercetModel createFromParcel(Parcel source) {
			return new BookSercetModel(source);
		}
	};

	public String getBid() {
		return mBid;
	}
	public int getPrivateProperty() {
		return mPrivateProperty;
	}
	public void setBid(String bid) {
		this.mBid = bid;
	}
	public void setPrivateProperty(int privateProperty) {
		this.mPrivateProperty = privateProperty;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mBid);
		dest.writeInt(mPrivateProperty);
	}

}

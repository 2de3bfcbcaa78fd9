/*
 * Holds one book entry of a book list as Gson binds it from JSON: cover, name, author, type, link,
 * and display extras such as category, heat, score and word count. buildQurlByBook turns a type
 * and an id into an in-app detail link for a text, audio or comic book. Parcelling carries only
 * eight core fields in a fixed order. collect fills a statistics DataSet with the book id.
 */
package com.qq.reader.module.booklist.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;

public class BookListBook implements Parcelable, IComponentData {
    //type 1=txt, 2=听书 3=漫画
    @SerializedName("bookId")
    private long mBookId;
    @SerializedName("coverUrl")
    private String mCoverUrl;
    @SerializedName("bookName")
    private String mBookName;
    @SerializedName("bookAuthor")
    private String mBookAuthor;
    @SerializedName("recommendReason")
    private String mRecommendReason;
    /**
     * Meant to hold one of the BOOK_TYPE_* values. buildQurlByBook maps any value other than 2 or
     * 3 to the text-book link.
     */
    @SerializedName("bookType")
    private int mBookType;
    @SerializedName("bookIntro")
    private String mBookIntro;
    /**
     * Link as bound from JSON. Nothing in this class fills it from buildQurlByBook.
     */
    @SerializedName("qurl")
    private String mQurl;
    @SerializedName("createTime")
    private String mCreateTime;

    /**
     * The fields from here to totalWords, and mCreateTime, come only from JSON. They are not
     * written to a parcel, so a parcelled copy has them as null, false or zero.
     */
    @SerializedName("categoryName")
    private String categoryName;
    @SerializedName("categoryNameV3")
    private String categoryNameV3;
    @SerializedName("hotValue")
    private String hotValue;
    @SerializedName("isOnBookShelf")
    private boolean isOnBookShelf;
    @SerializedName("finished")
    private int finished;
    @SerializedName("form")
    private int form;
    /**
     * Bound from the key "bookScore", not "score".
     */
    @SerializedName("bookScore")
    private float score;
    @SerializedName("totalWords")
    private String totalWords;


    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryNameV3() {
        return categoryNameV3;
    }

    public String getHotValue() {
        return hotValue;
    }

    public boolean isOnBookShelf() {
        return isOnBookShelf;
    }

    public int getFinished() {
        return finished;
    }

    public int getForm() {
        return form;
    }

    public float getScore() {
        return score;
    }

    public String getTotalWords() {
        return totalWords;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryNameV3(String categoryNameV3) {
        this.categoryNameV3 = categoryNameV3;
    }

    public void setHotValue(String hotValue) {
        this.hotValue = hotValue;
    }

    public void setOnBookShelf(boolean onBookShelf) {
        isOnBookShelf = onBookShelf;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public void setForm(int form) {
        this.form = form;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setTotalWords(String totalWords) {
        this.totalWords = totalWords;
    }


    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public static final int BOOK_TYPE_TXT = 1;
    public static final int BOOK_TYPE_LISTEN = 2;
    public static final int BOOK_TYPE_COMIC = 3;

    /**
     * Type 2 builds an audio link keyed by mediaId, and type 3 builds a comic link keyed by cid.
     * Any other value, including 1, builds the text detail link keyed by bid. For example, type 3
     * with id 42 ends in "comic/detail?cid=42", while type 9 with id 42 ends in
     * "book/detail?bid=42".
     */
    public static String buildQurlByBook(int bookType, long bookId) {
        switch (bookType) {
            case BOOK_TYPE_LISTEN:
                return "uniteqqreader://nativepage/book/audiodetail?mediaId=" + bookId;
            case BOOK_TYPE_COMIC:
                return "uniteqqreader://nativepage/comic/detail?cid=" + bookId;
            // default sits just above case BOOK_TYPE_TXT and has no return of its own, so unknown
            // types fall through into the text case.
            default:
            case BOOK_TYPE_TXT:
                return "uniteqqreader://nativepage/book/detail?bid=" + bookId;
        }
    }


    public String getCoverUrl() {
        return mCoverUrl;
    }

    public long getBookId() {
        return mBookId;
    }

    public String getBookIntro() {
        return mBookIntro;
    }

    public String getBookName() {
        return mBookName;
    }

    public String getBookAuthor() {
        return mBookAuthor;
    }

    public String getRecommendReason() {
        return mRecommendReason;
    }

    public int getBookType() {
        return mBookType;
    }

    public String getQurl() {
        return mQurl;
    }


    public BookListBook() {
    }


    /**
     * Parcelable needs this CREATOR. createFromParcel hands off to the protected Parcel
     * constructor.
     */
    public static final Creator<BookListBook> CREATOR = new Creator<BookListBook>() {
        @Override
        public BookListBook createFromParcel(Parcel source) {
            return new BookListBook(source);
        }

        @Override
        public BookListBook[] newArray(int size) {
            return new BookListBook[size];
        }
    };


    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

    public void setBookId(long bookId) {
        mBookId = bookId;
    }

    public void setBookIntro(String bookIntro) {
        mBookIntro = bookIntro;
    }

    public void setBookName(String bookName) {
        mBookName = bookName;
    }

    public void setBookAuthor(String bookAuthor) {
        mBookAuthor = bookAuthor;
    }

    public void setRecommendReason(String recommendReason) {
        this.mRecommendReason = recommendReason;
    }

    public void setBookType(int bookType) {
        mBookType = bookType;
    }

    public void setQurl(String qurl) {
        mQurl = qurl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eight values in this order: id as a long, cover, name, author, reason, type as an
     * int, intro and link. The Parcel constructor must read them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mBookId);
        dest.writeString(this.mCoverUrl);
        dest.writeString(this.mBookName);
        dest.writeString(this.mBookAuthor);
        dest.writeString(this.mRecommendReason);
        dest.writeInt(this.mBookType);
        dest.writeString(this.mBookIntro);
        dest.writeString(this.mQurl);
    }


    /**
     * Reads in exactly the write order. A mismatch, such as readInt for the long id, would shift
     * every later field.
     */
    protected BookListBook(Parcel in) {
        this.mBookId = in.readLong();
        this.mCoverUrl = in.readString();
        this.mBookName = in.readString();
        this.mBookAuthor = in.readString();
        this.mRecommendReason = in.readString();
        this.mBookType = in.readInt();
        this.mBookIntro = in.readString();
        this.mQurl = in.readString();
    }

    /**
     * Marks the data as a book id and stores the id as decimal text. For example, book 987 gives
     * did "987".
     */
    @Override
    public void collect(DataSet data) {
        data.put("dt", "bid");
        data.put("did", String.valueOf(getBookId()));
    }
}

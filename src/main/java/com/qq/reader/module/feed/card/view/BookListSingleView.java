/*
 * Renders a book list card: three stacked covers, author avatar and name, book count, collect
 * count, honour tags, title, intro and recommend reason. setBookListInfo stores the BookList,
 * fills the non-text parts through setBookListInfoWithoutTitleAndIntro, then sets the name, title,
 * intro and reason. The intro is parsed for emoticons and kept in a field. It is applied later in
 * a posted runnable, once the title has a layout whose line count decides whether the intro gets
 * one or two lines. The constructor calls inflateLayout and then findViews, so subclasses can
 * override both to supply another layout with the same ids.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.common.Honour;
import com.qq.reader.module.booklist.square.card.BookListTagUtility;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.QRImageView;
import com.qq.reader.widget.kol.KOLLayout;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BookListSingleView extends HookLinearLayout {
    private ImageView authorAvatar;
    protected TextView bookListTittle;
    protected TextView bookListIntroTips;
    /**
     * Holds the parsed intro until updateLineSpacing puts it on the TextView after layout.
     */
    protected CharSequence bookListIntro;
    private TextView authorName;
    private TextView bookNumTv;
    private TextView collectCountText;
    private TextView recommendReason;
    private ImageView honorIcon;
    private QRImageView bookCover1;
    private QRImageView bookCover2;
    private QRImageView bookCover3;
    protected BookList bookList;
    protected Context mContext;

    public KOLLayout kolLayout;

    public BookListSingleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        inflateLayout(context, attrs);
        findViews();
    }

    /**
     * Maps a book type to a cover URL. Type 1 uses UniteCover, type 2 uses Utility with size 150,
     * and type 3 asks for a 59x79 dp cover converted to pixels. Any other type returns an empty
     * string.
     */
    private String getCoverUrl(long bookid, int type) {
        switch (type) {
            case 1: {
                return UniteCover.getCoverUrl(bookid);
            }
            case 2: {
                return Utility.getCoverUrl(bookid, false, 150);
            }
            case 3: {
                return Utility.getSizedCoverUrl(bookid,
                        YWCommonUtil.dpToPx(59f), YWCommonUtil.dpToPx(79f));
            }
        }
        return "";
    }

    protected void findViews() {
        bookCover1 = (QRImageView) findViewById(R.id.book_list_book1);
        bookCover2 = (QRImageView) findViewById(R.id.book_list_book2);
        bookCover3 = (QRImageView) findViewById(R.id.book_list_book3);
        authorAvatar = (ImageView) findViewById(R.id.iv_author_avatar);
        bookListTittle = (TextView) findViewById(R.id.tv_book_list_title);
        bookListIntroTips = (TextView) findViewById(R.id.tv_book_list_intro);
        authorName = (TextView) findViewById(R.id.tv_author_name);
        bookNumTv = (TextView) findViewById(R.id.concept_tag_1);
        collectCountText = (TextView) findViewById(R.id.concept_tag_2);
        recommendReason = (TextView) findViewById(R.id.tv_recommend_reason);
        honorIcon = (ImageView) findViewById(R.id.iv_honor);
        kolLayout = (KOLLayout) findViewById(R.id.kollayout);
    }

    protected void updateLineSpacing() {
        // Does nothing until a book list is set and the title has been laid out. Before that
        // getLayout() is null, and the intro text is not applied on that pass.
        if (bookList != null && bookListTittle.getLayout() != null) {
            int lineCount = bookListTittle.getLayout().getLineCount();
            // For example, a title that wraps to 2 lines limits the intro to 1 line, while a
            // single-line title lets the intro use 2.
            if (lineCount >= 2) {
                //书单故事最多一行
                bookListIntroTips.setMaxLines(1);
            } else {
                bookListIntroTips.setMaxLines(2);
            }
            bookListIntroTips.setText(bookListIntro);

            bookListIntroTips.setLineSpacing(YWCommonUtil.dpToPx(5f), 1f);

            // The tighter 3dp title spacing applies only on screens of at least 560 dpi, with a
            // title of two or more lines and at least one honour. Every other case uses 5dp.
            if (getResources().getDisplayMetrics().densityDpi >= 560 && lineCount >= 2
                    && bookList.getHonors() != null && bookList.getHonors().size() > 0) {
                bookListTittle.setLineSpacing(YWCommonUtil.dpToPx(3f), 1f);
            } else {
                bookListTittle.setLineSpacing(YWCommonUtil.dpToPx(5f), 1f);
            }

        }
    }

    protected void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.book_list_single_info_big_cover, this, true);
    }

    /**
     * The book list, its title and its description must be non-null, because trim() is called on
     * both strings.
     */
    public void setBookListInfo(BookList bookList) {
        this.bookList = bookList;
        setBookListInfoWithoutTitleAndIntro(bookList);
        setBsAuthorName(this.bookList.getBookListAuthorName());
        setBookListTittle(this.bookList.getTitle().trim());
        setBookListIntro(this.bookList.getDes().trim());
        setRecommendReason(this.bookList.getRecommendReason());
    }

    /**
     * 设置书单信息,除标题和简介
     */
    public void setBookListInfoWithoutTitleAndIntro(BookList bookList) {
        this.bookList = bookList;
        ArrayList<BookListBook> list = bookList.getBookListModelList();
        // Covers are loaded only when there are at least three books. Fewer books leave the cover
        // views with their previous images. The order is reversed: the first book goes into
        // bookCover3 and the third into bookCover1.
        if (list != null && list.size() >= 3) {
            YWImageLoader.loadImage(bookCover3, getCoverUrl(list.get(0).getBookId(), list.get(0).getBookType()), YWImageOptionUtil.getInstance().defaultConfig());
            YWImageLoader.loadImage(bookCover2, getCoverUrl(list.get(1).getBookId(), list.get(1).getBookType()), YWImageOptionUtil.getInstance().defaultConfig());
            YWImageLoader.loadImage(bookCover1, getCoverUrl(list.get(2).getBookId(), list.get(2).getBookType()), YWImageOptionUtil.getInstance().defaultConfig());
        }

        YWImageLoader.loadImage(authorAvatar, bookList.getBookListAuthorAvator(), YWImageOptionUtil.getInstance().authorPageCircleConfig());

        bookNumTv.setText(bookList.getBookNum() + "本");
        String collectCount = bookList.getCollectCount();
        // The count is hidden when it is empty or exactly "0收藏", and shown with its text
        // otherwise.
        if (TextUtils.isEmpty(collectCount) || "0收藏".equals(collectCount)) {
            collectCountText.setVisibility(View.GONE);
        } else {
            collectCountText.setText(collectCount);
            collectCountText.setVisibility(View.VISIBLE);
        }

        List<Honour> honours = this.bookList.getHonors();
        LinearLayout tagContainerLayout = (LinearLayout) ViewHolder.findCachedView(this, R.id.tag_container_layout);
        // The old tags are cleared first, so binding again does not duplicate them.
        tagContainerLayout.removeAllViews();

        // A non-null but empty list still makes the container visible, with no children.
        if (honours != null) {
            tagContainerLayout.setVisibility(VISIBLE);
            for (int index = 0; index < honours.size(); index++) {
                Honour tag = honours.get(index);
                // Level-2 honours become red tags inserted at index 0, so they come before all
                // blue tags and in reverse order. For example, blue A, then red B, then red C
                // gives C, B, A.
                if (tag.level == 2) {
                    View redTagView = BookListTagUtility.createRedTag(tag.name, mContext);
                    redTagView.setId(R.id.booklist_detail_tag);
                    tagContainerLayout.addView(redTagView, 0);
                } else {
                    View blueTagView = BookListTagUtility.createBlueTag(tag.name, mContext);
                    tagContainerLayout.addView(blueTagView);
                }
            }
        } else {
            tagContainerLayout.setVisibility(GONE);
        }


        // The honour icon is shown only when getHaveHonor() returns exactly 1.
        honorIcon.setVisibility(this.bookList.getHaveHonor() == 1 ? VISIBLE : GONE);
    }

    public void setBookListIntro(CharSequence bookListIntro) {
        // Emoticons are drawn at 0.8 times the intro's text size.
        this.bookListIntro = EmoUtils.parseEmotion(mContext, bookListIntro, bookListIntroTips.getTextSize(), 0.8f, 3);
        // Posting the update lets the pending layout pass finish first, so the title has a Layout
        // for updateLineSpacing to measure.
        bookListIntroTips.post(new Runnable() {
            @Override
            public void run() {
                updateLineSpacing();
            }
        });
    }

    public void setBookListTittle(CharSequence spreadTitle) {
        spreadTitle = EmoUtils.parseEmotion(mContext, spreadTitle, bookListTittle.getTextSize(), 0.8f, 3);
        bookListTittle.setText(spreadTitle);
    }

    public void setBsAuthorName(CharSequence authorName) {
        this.authorName.setText(authorName);
    }

    public void setRecommendReason(CharSequence reason) {
        // A null or empty reason hides the view instead of showing blank text.
        if (TextUtils.isEmpty(reason)) {
            recommendReason.setVisibility(GONE);
        } else {
            recommendReason.setVisibility(VISIBLE);
            recommendReason.setText(reason);
        }
    }
}

/*
 * A card for one book list in an information stream. setBookListInfo fills three covers, the
 * author's avatar and name, a book count tag, an optional collect count tag, and the title.
 * Whether the intro appears depends on how many lines the title wraps to, which is only known
 * after layout. So the parsed intro is kept in introText and applied later by adjustIntroLines
 * from a posted Runnable. Views and state are protected so subclasses can override initView or
 * adjustIntroLines and reuse them.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.QRImageView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;

public class SingleBookListForInfoStream extends HookLinearLayout {
    private QRImageView bookCover1View;
    private QRImageView bookCover2View;
    private QRImageView bookCover3View;
    private ImageView authorAvatarView;
    protected TextView titleView;
    protected TextView introView;
    private TextView authorNameView;
    private TextView conceptTag1View;
    private TextView conceptTag2View;
    protected BookList bookList;
    protected CharSequence introText;
    protected Context context;
    
    /**
     * This is the only constructor, so code that builds the view directly must pass an
     * AttributeSet, which may be null.
     */
    public SingleBookListForInfoStream(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Assigned before initView because initView inflates with this field.
        this.context = context;
        initView();
    }

    /**
     * Maps a book's type to a cover URL: type 1 goes through UniteCover, type 2 asks for a
     * size-150 cover, type 3 asks for a 59 by 79 dp cover converted to pixels, and any other type
     * gives an empty URL to the image loader.
     */
    private String getBookCoverUrl(long bookId, int bookType) {
        switch (bookType) {
            case 1:
                return UniteCover.getCoverUrl(bookId);
            case 2:
                return Utility.getCoverUrlBySize(bookId, false, 150);
            case 3:
                return Utility.getCoverUrl(bookId, YWCommonUtil.dpToPx(59.0F), YWCommonUtil.dpToPx(79.0F));
            default:
                return "";
        }
    }

    protected void initView() {
        LayoutInflater.from(context).inflate(R.layout.single_booklist_infostream_layout, this, true);

        bookCover1View = findViewById(R.id.book_list_book1);
        bookCover2View = findViewById(R.id.book_list_book2);
        bookCover3View = findViewById(R.id.book_list_book3);
        authorAvatarView = findViewById(R.id.iv_author_avatar);
        titleView = findViewById(R.id.tv_book_list_title);
        introView = findViewById(R.id.tv_book_list_intro);
        authorNameView = findViewById(R.id.tv_author_name);
        conceptTag1View = findViewById(R.id.concept_tag_1);
        conceptTag2View = findViewById(R.id.concept_tag_2);
    }

    protected void adjustIntroLines() {
        // Acts only once setBookListInfo has stored a list and the title has been laid out; before
        // layout getLayout() is null and the call does nothing.
        if (bookList != null && !(titleView.getLayout() == null)) {
            if (titleView.getLayout().getLineCount() >= 2) {//标题2行，简介显示0行
                introView.setVisibility(GONE);
            } else {//标题1行，简介显示1行
                // The intro is capped at one line and its text is set only here, so it never shows
                // before the title's line count is known.
                introView.setMaxLines(1);
                introView.setVisibility(VISIBLE);
                introView.setText(introText);
            }
        }
    }

    public void setBookListInfo(BookList bookList) {
        if (bookList == null)
            return;
        this.bookList = bookList;

        ArrayList<BookListBook> models = bookList.getBookListModelList();
        if (models != null) {
            int size = models.size();
            // Covers are filled only when there are at least three books, and in reverse order:
            // entry 0 goes to the third cover view and entry 2 to the first. With fewer books the
            // cover views keep whatever they showed before.
            if (size >= 3) {
                YWImageLoader.displayImageWithConfig(bookCover3View, getBookCoverUrl(models.get(0).getBookId(), models.get(0).getBookType()), YWImageOptionUtil.getInstance().defaultConfig());
                YWImageLoader.displayImageWithConfig(bookCover2View, getBookCoverUrl(models.get(1).getBookId(), models.get(1).getBookType()), YWImageOptionUtil.getInstance().defaultConfig());
                YWImageLoader.displayImageWithConfig(bookCover1View, getBookCoverUrl(models.get(2).getBookId(), models.get(2).getBookType()), YWImageOptionUtil.getInstance().defaultConfig());
            }
        }
        YWImageLoader.displayImageWithConfig(authorAvatarView, bookList.getBookListAuthorAvator(),
                YWImageOptionUtil.getInstance().authorPageCircleConfig());
        authorNameView.setText(bookList.getBookListAuthorName());
        // The count tag is the book number followed by a fixed suffix character.
        conceptTag1View.setText(bookList.getBookNum() + "\u672c");
        String collectCount = bookList.getCollectCount();
        // The collect tag is hidden when the count is empty or equals one fixed zero-count string;
        // any other value is shown as given.
        if (TextUtils.isEmpty(collectCount) || "0\u6536\u85cf".equals(collectCount)) {
            conceptTag2View.setVisibility(GONE);
        } else {
            conceptTag2View.setText(collectCount);
            conceptTag2View.setVisibility(VISIBLE);
        }
        // getTitle() and getDes() must be non-null because both are trimmed; emoticons are scaled
        // from each view's current text size.
        titleView.setText(EmoUtils.parseEmotion(context, this.bookList.getTitle().trim(), titleView.getTextSize(), 0.8f, 3));
        introText = EmoUtils.parseEmotion(context, this.bookList.getDes().trim(), introView.getTextSize(), 0.8f, 3);
        // Posting queues the check behind the layout pass triggered by the new title text, so the
        // title has a Layout with a line count when adjustIntroLines runs.
        introView.post(new Runnable() {
            @Override
            public void run() {
                adjustIntroLines();
            }
        });
    }
}

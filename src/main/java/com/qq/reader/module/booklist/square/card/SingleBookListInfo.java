/*
 * Renders one book list as a card: three covers, author avatar and name, book-count and collect
 * tags, honour and ordinary tags, a title, an intro and a recommendation reason. The constructor
 * inflates the layout and then looks up the child views, so a subclass that overrides
 * inflateLayout must supply the same view ids. setViewData fills everything in a fixed order. The
 * intro is not shown directly: it is stored, and updateTitleLineSpacing applies it once the title
 * has a layout, because the intro's line limit depends on how many lines the title took.
 */
package com.qq.reader.module.booklist.square.card;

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
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.common.Honour;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.qq.reader.view.QRImageView;
import com.qq.reader.widget.kol.KOLLayout;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SingleBookListInfo extends HookLinearLayout implements IComponentView {
    private QRImageView bookCover1;
    private QRImageView bookCover2;
    private QRImageView bookCover3;
    private ImageView honorIcon;
    private ImageView authorAvatar;
    protected TextView titleView;
    protected TextView introView;
    private TextView authorNameView;
    private TextView conceptTag1View;
    private TextView conceptTag2View;
    private TextView recommendReasonView;
    protected BookList bookList;
    protected Context context;
    /**
     * Intro after emotion parsing. setBookListIntro sets it, and it reaches introView only inside
     * updateTitleLineSpacing.
     */
    protected CharSequence introText;

    //KOL内容布局
    public KOLLayout kolLayout;

    //常规标签与荣誉标签的容器
    LinearLayout tagContainer;

    /**
     * Inflating must come before initViews, because every findViewById there needs the inflated
     * children.
     */
    public SingleBookListInfo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout(context, attrs);
        initViews();
    }

    /**
     * Picks the cover URL builder by the book's type. Type 3 asks for a cover sized 59×79 dp,
     * converted to pixels. Type 1 goes through UniteCover. Type 2 calls Utility.getCoverUrl with
     * false and 150. Any other type leaves the URL empty.
     */
    private String getCoverUrl(long bookId, int type) {
        String url = "";
        switch (type) {
            case 3:
                url = Utility.getCoverUrlWithSize(bookId, YWCommonUtil.dpToPx(59F), YWCommonUtil.dpToPx(79F));
                break;
            case 1:
                url = UniteCover.getCoverUrl(bookId);
                break;
            case 2:
                url = Utility.getCoverUrl(bookId, false, 150);
                break;
            default:
                break;
        }
        return url;
    }

    protected void initViews() {
        bookCover1 = findViewById(R.id.book_list_book1);
        bookCover2 = findViewById(R.id.book_list_book2);
        bookCover3 = findViewById(R.id.book_list_book3);
        authorAvatar = findViewById(R.id.iv_author_avatar);
        titleView = findViewById(R.id.tv_book_list_title);
        introView = findViewById(R.id.tv_book_list_intro);
        authorNameView = findViewById(R.id.tv_author_name);
        conceptTag1View = findViewById(R.id.concept_tag_1);
        conceptTag2View = findViewById(R.id.concept_tag_2);
        recommendReasonView = findViewById(R.id.tv_recommend_reason);
        honorIcon = findViewById(R.id.iv_honor);
        kolLayout = findViewById(R.id.kollayout);
        tagContainer = findViewById(R.id.tag_container_layout);
    }

    /**
     * Does nothing until a book list is set and the title has a layout. In that second case the
     * stored intro text is not applied either, so the intro keeps its old text.
     */
    protected void updateTitleLineSpacing() {

        if (bookList == null){
            return;
        }

        // 设置标题行间距
        if (titleView.getLayout() != null) {
            // 标题超过 1 行时，将摘要最大行数设置为 1，否则设置为 2
            int lineCounts = titleView.getLayout().getLineCount();

            // A title on two or more lines limits the intro to one line. A one-line title allows
            // two.
            if (lineCounts >= 2){
                introView.setMaxLines(1);
            } else {
                introView.setMaxLines(2);
            }

            introView.setText(introText);
            introView.setLineSpacing(YWCommonUtil.dpToPx(5F), 1.0F);

            // 高密度屏幕上多行标题且有荣誉标签时缩小行间距
            int screenDensity = getResources().getDisplayMetrics().densityDpi;
            // The tighter 3 dp title spacing needs all three conditions: densityDpi of at least
            // 560, a title on two or more lines, and at least one honour. For example, 640 dpi
            // with 2 lines and one honour gives 3 dp, while the same case at 480 dpi gives 5 dp.
            if (screenDensity < 560
                    || lineCounts < 2
                    || bookList.getHonors() == null
                    || bookList.getHonors().size() <= 0){
                titleView.setLineSpacing(YWCommonUtil.dpToPx(5F), 1.0F);
            } else {
                titleView.setLineSpacing(YWCommonUtil.dpToPx(3F), 1.0F);
            }

        }
    }

    protected void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.book_list_single_info_big_cover, this, true);
    }

    /**
     * 填充书单中除标题和摘要以外的信息
     */
    public void setBookListInfoWithoutTitleAndIntro(BookList mBookList) {
        // Stored so that updateTitleLineSpacing can read the honours later.
        bookList = mBookList;
        ArrayList<BookListBook> bookListBooks = mBookList.getBookListModelList();
        // Covers load only when at least three books exist; with fewer, the cover views are left
        // untouched. The order is reversed: the first book goes to bookCover3 and the third to
        // bookCover1. Only the first three books are used.
        if (bookListBooks != null && bookListBooks.size() >= 3) {
            // 倒序填充封面图片
            YWImageLoader.loadImage(bookCover3, getCoverUrl(bookListBooks.get(0).getBookId(), bookListBooks.get(0).getBookType()),
                    YWImageOptionUtil.getInstance().bookStoreCoverConfig());
            YWImageLoader.loadImage(bookCover2, getCoverUrl(bookListBooks.get(1).getBookId(), bookListBooks.get(1).getBookType()),
                    YWImageOptionUtil.getInstance().bookStoreCoverConfig());
            YWImageLoader.loadImage(bookCover1, getCoverUrl(bookListBooks.get(2).getBookId(), bookListBooks.get(2).getBookType()),
                    YWImageOptionUtil.getInstance().bookStoreCoverConfig());

            //夜间模式处理
            NightModeUtil.applyNightFilter(bookCover1);
            // The night filter is applied to every cover right after its load is started.
            NightModeUtil.applyNightFilter(bookCover2);
            NightModeUtil.applyNightFilter(bookCover3);

        }

        // The avatar always loads, even when there are no covers.
        YWImageLoader.loadImage(authorAvatar, mBookList.getBookListAuthorAvator(),
                YWImageOptionUtil.getInstance().defaultAvatarCachedConfig());
        // For example, 12 books give "·12本".
        conceptTag1View.setText("·" + mBookList.getBookNum() + "本");
        String collectNumText = mBookList.getCollectCount();

        // 收藏数为空或 "0收藏" -> 隐藏
        if (TextUtils.isEmpty(collectNumText) || "0收藏".equals(collectNumText)) {
            // The collect tag is hidden when its text is null, empty, or exactly the zero-count
            // string. Any other text is shown with a leading dot.
            conceptTag2View.setVisibility(GONE);
        } else {
            conceptTag2View.setText("·" + collectNumText);
            conceptTag2View.setVisibility(VISIBLE);
        }


        //设置荣誉标签与常规标签的展示
        List<Honour> tags = bookList.getHonors();
        // Cleared first so that a reused card does not keep tags from the previous book list.
        tagContainer.removeAllViews();

        // A null list hides the container. An empty list leaves it visible with no children.
        if (tags != null) {
            tagContainer.setVisibility(VISIBLE);
            for (int j = 0; j < tags.size(); j++) {
                Honour honour = tags.get(j);
                //荣誉标签
                if (honour.level == 2) {
                    // Level 2 honours become red tags inserted at index 0, and all others are
                    // appended as blue tags. For example, [blue A, red B, red C] ends as C, B, A.
                    // Every red tag gets the same view id.
                    View view = BookListTagUtility.createRedTag(honour.name, context);
                    view.setId(R.id.booklist_detail_tag);
                    tagContainer.addView(view,0);
                } else {
                    View view = BookListTagUtility.createBlueTag(honour.name, context);
                    tagContainer.addView(view);
                }
            }
        } else { 
            tagContainer.setVisibility(GONE);
        }


        // The honour icon is shown only when getHaveHonor returns exactly 1.
        honorIcon.setVisibility(bookList.getHaveHonor() == 1 ? VISIBLE : GONE);

    }


    /**
     * Emotions are parsed at the intro's current text size, with the factors 0.8 and 3 that the
     * title also uses.
     */
    public void setBookListIntro(CharSequence bookListDesc) {
        introText = EmoUtils.parseEmotion(context, bookListDesc,
                introView.getTextSize(), 0.8F, 3);
        // Deferred with post so it runs after the current message, when the title set just before
        // may already be laid out. If it is not, updateTitleLineSpacing applies nothing.
        introView.post(new Runnable() {
            @Override
            public void run() {
                updateTitleLineSpacing();
            }
        });
    }

    public void setBookListTittle(CharSequence bookListTitle) {
        titleView.setText(EmoUtils.parseEmotion(context, bookListTitle,
                titleView.getTextSize(), 0.8F, 3));
    }

    public void setBsAuthorName(CharSequence authorName) {
        authorNameView.setText(authorName);
    }

    public void setRecommendReason(CharSequence recommendReason) {
        // A null or empty reason hides the view instead of showing blank text.
        if (TextUtils.isEmpty(recommendReason)) {
            recommendReasonView.setVisibility(GONE);
        } else {
            recommendReasonView.setVisibility(VISIBLE);
            recommendReasonView.setText(recommendReason);
        }
    }

    @Override
    public void setViewData(IComponentData data) {
        // Data that is not a BookList throws ClassCastException here.
        BookList bookList = (BookList) data;
        setViewData(bookList);
    }

    /**
     * The order matters here. setBookListInfoWithoutTitleAndIntro sets bookList, which the later
     * calls read. The title is set before the intro so that the posted spacing update measures the
     * new title. Title and description are trimmed, and tracking runs last with the filled view.
     */
    public void setViewData(BookList bookList) {
        this.bookList = bookList;
        setBookListInfoWithoutTitleAndIntro(bookList);
        setBsAuthorName(this.bookList.getBookListAuthorName());
        setBookListTittle(this.bookList.getTitle().trim());
        setBookListIntro(this.bookList.getDes().trim());
        setRecommendReason(this.bookList.getRecommendReason());
        EventTrackAgent.trackViewData(this, bookList);
    }
}

/*
 * Shows one book entry in a book-list detail page: parsing its JSON, binding cover, title, rating,
 * tags and recommendation text, and handling taps on the entry and its add-to-shelf button.
 * parseData builds a BookListBook, appends it to the page's shared BookList and merges the book id
 * into the statistics source. attachView then runs bindCover, bindData and bindListeners in that
 * order, because the listeners use view fields that bindData looks up. The expanded flag is shared
 * by the layout check and the two description click handlers. Adding to the shelf may first route
 * through login, then refreshes the button from the local shelf database.
 */
package com.qq.reader.module.booklist.detail.card;

import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.qq.reader.common.emotion.EmoUtils;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.common.widget.ReaderRatingBar;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;
import com.qq.reader.module.booklist.detail.activity.BookListDetailActivity;
import com.qq.reader.module.booklist.detail.page.BookListDetailPage;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.RoundTagView;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A card bound to a BookListDetailPage. The constructor casts the page to that type, so any other
 * NativeBasePage fails at construction.
 */
public class ItemBookCard extends BaseCard {
    /**
     * Flipped by the description and arrow clicks and reset by updateExpandVisibility. When true,
     * the next click removes the line limit. When false, the next click restores the limit of six
     * lines.
     */
    private boolean expanded = true;
    TextView titleView;
    TextView authorView;
    TextView descView;
    ImageView triangleView;
    TextView timeView;
    ImageView quoteView;
    TextView tag1View;
    TextView tag2View;
    TextView tag3View;
    TextView addButton;
    RelativeLayout descContainer;
    LinearLayout ratingContainer;

    /**
     * Set in attachView from the event listener's activity. addToBookShelf builds its helper from
     * it, so attachView must run before any add.
     */
    private BookListDetailActivity activity;

    /**
     * Created lazily on the first add and then reused for later adds from this card.
     */
    private JSAddToBookShelf bookShelfHelper;
    private BookListDetailPage detailPage;
    private BookList bookList;
    /**
     * Optional JSON text. If set before parseData, parseData rewrites it to carry the book id as
     * "itemid", and both stat methods send it as the event value.
     */
    private String statSource;

    public ItemBookCard(NativeBasePage nativeBasePage, String str) {
        super(nativeBasePage, str);
        this.detailPage = (BookListDetailPage) nativeBasePage;
        // The card keeps the page's BookList so that parseData can append each parsed book to the
        // list the whole page shares.
        this.bookList = this.detailPage.bookList;
    }

    /**
     * Sets the cover and the corner badges by book type, and stores a detail URL on the book. A
     * book type other than 1, 2 or 3 leaves the tip, the tag and the stored URL unchanged.
     */
    private void bindCover() {
        QRImageView cover = (QRImageView) ViewHolder.get(getCardRootView(), R.id.iv_book_cover);
        TextView tip = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_book_tag);
        final RoundTagView tagView = (RoundTagView) ViewHolder.get(getCardRootView(), R.id.iv_sound_itembook);
        setImage(cover, book.getCoverUrl(), null);
        switch (book.getBookType()) {
            case 1:
                tagView.setVisibility(View.GONE);
                // When form is not 0, the tip's visibility is not touched here and keeps whatever
                // state the view already had.
                if (book.getForm() == 0) {
                    if (book.getFinished() == 1) {
                        tip.setVisibility(View.VISIBLE);
                        Utility.BookTagUtils.applyTag(tip, 13);
                    } else {
                        tip.setVisibility(View.GONE);
                    }
                }
                book.setQurl("uniteqqreader://nativepage/book/detail?bid=" + book.getBookId());
                break;
            case 2:
                tip.setVisibility(View.GONE);
                tagView.setVisibility(View.VISIBLE);
                book.setQurl("uniteqqreader://nativepage/client/listenpage?mediaId=" + book.getBookId());
                break;
            case 3:
                tip.setVisibility(View.GONE);
                tagView.setVisibility(View.VISIBLE);
                // Only type 3 sets an image on the tag view. Type 2 shows the tag with whatever
                // image the layout or an earlier bind gave it.
                tagView.setImageResId(com.xx.pay.R.drawable.skin_gray0);
                book.setQurl("uniteqqreader://nativepage/comic/detail?cid=" + book.getBookId());
                break;
        }
    }

    /**
     * Looks up every child view once, storing them in fields that bindListeners and
     * updateAddButton rely on, then fills rating, text, tags and shelf state from the parsed book.
     */
    private void bindData() {
        titleView = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_title_itembook);
        authorView = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_author_itembook);
        descView = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_desc_itembook);
        triangleView = (ImageView) ViewHolder.get(getCardRootView(), R.id.iv_triangle_itembook);
        timeView = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_time_itembook);
        quoteView = (ImageView) ViewHolder.get(getCardRootView(), R.id.iv_quote_itembook);
        tag1View = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_tag1_itembook);
        tag2View = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_tag2_itembook);
        tag3View = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_tag3_itembook);
        addButton = (TextView) ViewHolder.get(getCardRootView(), R.id.tv_add_itembook);
        descContainer = (RelativeLayout) ViewHolder.get(getCardRootView(), R.id.rl_desc_item_book);
        ratingContainer = (LinearLayout) ViewHolder.get(getCardRootView(), R.id.rating_container);

        // A score below 1, including the 0 default that parseData uses when "bookScore" is absent,
        // hides the rating row entirely.
        if (book.getScore() < 1) {
            ratingContainer.setVisibility(View.GONE);
        } else {
            ratingContainer.setVisibility(View.VISIBLE);
            ReaderRatingBar booklist_ratingbar = (ReaderRatingBar) ViewHolder.get(getCardRootView(), R.id.booklist_ratingbar);
            String[] rating_score_intro = ReaderApplication.getApplicationImp().getResources().getStringArray(R.array.rating_score_intro);
            booklist_ratingbar.setRatingText((TextView) ViewHolder.get(getCardRootView(), R.id.booklist_ratingbar_text), rating_score_intro);
            booklist_ratingbar.setRating(book.getScore());
        }

        titleView.setText(book.getBookName());
        authorView.setText(book.getBookAuthor());

        // With no recommendation text the bottom padding is 14dp. With text it is 12dp, so the
        // spacing stays consistent whether or not the description block shows.
        if (TextUtils.isEmpty(book.getRecommendReason())) {
            descContainer.setVisibility(View.GONE);
            getCardRootView().setPadding(0, 0, 0, YWCommonUtil.dpToPx(14));
        } else {
            descContainer.setVisibility(View.VISIBLE);
            quoteView.setVisibility(View.VISIBLE);
            // The text is trimmed and emoticon codes are turned into images sized to the
            // description's text size. The arrow's visibility is then decided after layout by
            // updateExpandVisibility.
            descView.setText(EmoUtils.parseEmotion(getEvnetListener().getFromActivity(), book.getRecommendReason().trim(), descView.getTextSize()));
            updateExpandVisibility(descView);
            getCardRootView().setPadding(0, 0, 0, YWCommonUtil.dpToPx(12));
        }

        timeView.setText(book.getCreateTime());

        // Tag rules: a type 1 book with form 0 shows its category and "·<words>字". A type 1 book
        // with another form shows its category and "·<categoryNameV3>". Every other type shows
        // only categoryNameV3 in the first tag and hides the second. An empty value hides its tag.
        if (book.getBookType() == 1) {
            tag2View.setVisibility(View.VISIBLE);

            if (book.getForm() == 0) {
                if (!TextUtils.isEmpty(book.getCategoryName())) {
                    tag1View.setVisibility(View.VISIBLE);
                    tag1View.setText(book.getCategoryName());
                } else {
                    tag1View.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(book.getTotalWords())) {
                    tag2View.setVisibility(View.VISIBLE);
                    tag2View.setText("·" + book.getTotalWords() + "字");
                } else {
                    tag2View.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(book.getCategoryName())) {
                    tag1View.setVisibility(View.VISIBLE);
                    tag1View.setText(book.getCategoryName());
                } else {
                    tag1View.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(book.getCategoryNameV3())) {
                    tag2View.setVisibility(View.VISIBLE);
                    tag2View.setText("·" + book.getCategoryNameV3());
                } else {
                    tag2View.setVisibility(View.GONE);
                }
            }
        } else {
            tag2View.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(book.getCategoryNameV3())) {
                tag1View.setVisibility(View.VISIBLE);
                tag1View.setText(book.getCategoryNameV3());
            } else {
                tag1View.setVisibility(View.GONE);
            }
        }

        // The hot value is parsed as an int and shown only from 100 up. For example, 5000 becomes
        // "·5000读过", and 25000 becomes "·2万播放" for type 2. Integer division truncates, so 19999
        // shows as 1万.
        if (!TextUtils.isEmpty(book.getHotValue())) {
            int hotValue = Integer.parseInt(book.getHotValue());
            if (hotValue < 100) {
                tag3View.setVisibility(View.GONE);
            } else {
                tag3View.setVisibility(View.VISIBLE);
                if (hotValue >= 100 && hotValue < 10000) {
                    if (book.getBookType() == 2) {
                        tag3View.setText("·" + hotValue + "播放");
                    } else {
                        tag3View.setText("·" + hotValue + "读过");
                    }
                } else if (hotValue >= 10000) {
                    if (book.getBookType() == 2) {
                        tag3View.setText("·" + hotValue / 10000 + "万播放");
                    } else {
                        tag3View.setText("·" + hotValue / 10000 + "万读过");
                    }
                }
            }
        } else {
            // An empty hot value hides the third tag without parsing anything.
            tag3View.setVisibility(View.GONE);
        }

        //书架状态
        updateAddButton(book.getBookId());
    }

    /**
     * Wires the clicks. It needs bindData to have run first, because triangleView, descView and
     * addButton are null until then.
     */
    private void bindListeners() {
        triangleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expanded) {
                    expanded = false;
                    descView.setMaxLines(Integer.MAX_VALUE);
                } else {
                    expanded = true;
                    descView.setMaxLines(6);
                }
                EventTrackAgent.onClick(view);
            }
        });

        // Tapping the text behaves exactly like tapping the arrow, so both toggle the same
        // expanded flag and line limit.
        descView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expanded) {
                    expanded = false;
                    descView.setMaxLines(Integer.MAX_VALUE);
                } else {
                    expanded = true;
                    descView.setMaxLines(6);
                }
                EventTrackAgent.onClick(view);
            }
        });

        // Type 1 opens the book detail activity and logs the click. Type 2 runs an audio-detail
        // URL, and any exception from that is only printed. Other types navigate nowhere but still
        // send every statistic, with "type" set to 0.
        getCardRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int type = 0;
                if (book.getBookType() == 1) {
                    statBookClick();
                    JumpActivityUtil.goBookDetail(getEvnetListener().getFromActivity(), String.valueOf(book.getBookId()), null, null, null);
                } else if (book.getBookType() == 2) {
                    type = 2;
                    String soundUrl = "uniteqqreader://nativepage/book/audiodetail?mediaId=" + String.valueOf(book.getBookId());
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), soundUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The "type" value is 0 for book type 1 and for unhandled types, and 2 for audio.
                Map<String, String> map = new HashMap<>();
                map.put("type", String.valueOf(type));

                RDM.stat("event_D268", map, ItemBookCard.this.getEvnetListener().getFromActivity());

                statItemClick("jump", "bid", (book.getBookId() + ""), -1);

                EventTrackAgent.onClick(view);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAddClick();
                EventTrackAgent.onClick(view);
            }
        });

        // Binds the book as tracking data to both the card and the button, so
        // EventTrackAgent.onClick can report which book was tapped.
        StatisticsBinder.bind(getCardRootView(), book);

        StatisticsBinder.bind(addButton, book);
    }

    /**
     * Works only when the host activity is a BookListDetailActivity; on any other host the tap
     * does nothing. A logged-out user gets a pending task registered before login starts, and that
     * task adds the book only when login reports status 1.
     */
    private void handleAddClick() {
        if (getEvnetListener().getFromActivity() instanceof BookListDetailActivity) {
            ReaderBaseActivity activity = (BookListDetailActivity) getEvnetListener().getFromActivity();
            if (!LoginManager.isLogin()) {
                activity.setLoginNextTask(new ILoginNextTask() {
                    @Override
                    public void onNextStep(int status) {
                        if (status == 1) {
                            //更新书架状态
                            addToBookShelf();
                        }
                    }
                });
                activity.startLogin();
            } else {
                addToBookShelf();
            }
        }
    }

    /**
     * Sends the click event with statSource as its value, so the "itemid" added in parseData rides
     * along when statSource was set.
     */
    private void statBookClick() {
        Map<String, String> dt = new HashMap<>();
        dt.put("event_booklistdetailbook_click", statSource);
        StatisticsManager.getInstance().statEvent("event_booklistdetailbook_click", dt, 114, false);
    }

    /**
     * Called from attachView on each bind, so every attach counts as one exposure, both in the
     * statistics manager and through statItemExposure.
     */
    private void statBookExposure() {
        Map<String, String> dt = new HashMap<>();
        dt.put("event_booklistdetailbook_exposure", statSource);
        StatisticsManager.getInstance().statEvent("event_booklistdetailbook_exposure", dt, 114, false);

        statItemExposure("jump", "bid", (book.getBookId() + ""), -1);
    }

    /**
     * Null until parseData succeeds. Every bind and click method reads it without a check, so
     * parseData must run before attachView.
     */
    private BookListBook book;

    /**
     * Marks the card's data as loaded by setting the base class state directly to 1001.
     */
    public void markDataLoaded() {
        mDataState = 1001;
    }

    /**
     * Must be called before parseData, because parseData rewrites this value once to include the
     * book id.
     */
    public void setStatSource(String statSource) {
        this.statSource = statSource;
    }

    @Override
    public void attachView() {
        // Casts the host to BookListDetailActivity without a check, so this card must be shown
        // inside that activity.
        activity = (BookListDetailActivity) getEvnetListener().getFromActivity();

        bindCover();
        bindData();
        bindListeners();

        //分割线
        View v = ViewHolder.get(getCardRootView(), com.xx.pay.R.id.divider);
        // The divider is hidden when the card before this one is a BookSizerCard or an
        // AuthorInfoCard, and shown after any other card.
        v.setVisibility(!mLastCardName.equals(BookSizerCard.class.getSimpleName()) &&
                !mLastCardName.equals(AuthorInfoCard.class.getSimpleName()) ?
                View.VISIBLE : View.GONE);
        statBookExposure();
    }

    @Override
    public boolean parseData(JSONObject jSONObject) {
        if (jSONObject == null) {
            return false;
        }
        book = new BookListBook();
        // The "id" field must hold a decimal long. It becomes the book id used for URLs, covers,
        // stats and the shelf lookup.
        long bid = Long.parseLong(jSONObject.optString("id"));
        int categoryId = jSONObject.optInt("categoryId");
        setCategoryType(categoryId);
        String cover = jSONObject.optString("cover");
        int bookType = jSONObject.optInt("bookType");
        String title = jSONObject.optString("title");
        String author = jSONObject.optString("author");
        String intro = jSONObject.optString("intro");
        String timeIntro = jSONObject.optString("timeIntro");
        float score = (float) jSONObject.optDouble("bookScore", 0);
        // Which fields are read depends on bookType and form, and they match the tag rules in
        // bindData. A form 0 book reads word count and finished state. Another form reads
        // categoryNameV3. A non-type-1 book reads only categoryNameV3 and the hot value.
        if (bookType == 1) {
            int form = jSONObject.optInt("form");
            book.setForm(form);
            if (form == 0) {
                String categoryName = jSONObject.optString("categoryName");
                JSONObject totalWordsIntro = jSONObject.optJSONObject("totalWordsIntro");
                // The word-count text is the "count" and "unit" strings joined with no separator.
                // bindData then appends "字" after it.
                String totalWords = totalWordsIntro.optString("count") + totalWordsIntro.optString("unit");
                String hotValue = jSONObject.optString("hotValue");
                int isOver = jSONObject.optInt("finished");

                book.setCategoryName(categoryName);
                book.setTotalWords(totalWords);
                book.setHotValue(hotValue);
                book.setFinished(isOver);
            } else {
                String categoryName = jSONObject.optString("categoryName");
                String categoryNameV3 = jSONObject.optString("categoryNameV3");
                String hotValue = jSONObject.optString("hotValue");
                book.setCategoryName(categoryName);
                book.setCategoryNameV3(categoryNameV3);
                book.setHotValue(hotValue);
            }
        } else {
            String categoryNameV3 = jSONObject.optString("categoryNameV3");
            String hotValue = jSONObject.optString("hotValue");
            book.setCategoryNameV3(categoryNameV3);
            book.setHotValue(hotValue);
        }
        // The same object is appended before its id, score and type are set, so those later
        // setters still show up in the shared list.
        bookList.getBookListModelList().add(book);
        book.setBookId(bid);
        book.setScore(score);
        book.setBookType(bookType);

        // For types 1, 2 and 3 the JSON "cover" is replaced by a URL built from the book id. Only
        // other types keep the server-supplied cover.
        if (book.getBookType() == 1) {
            cover = UniteCover.getCoverUrl(bid);
        } else if (book.getBookType() == 2) {
            cover = Utility.getAudioCoverUrl(bid, false, 150);
        } else if (book.getBookType() == 3) {
            cover = Utility.getComicCoverUrl(bid);
        }
        book.setCoverUrl(cover);
        book.setBookName(title);
        book.setBookAuthor(author);
        book.setRecommendReason(intro);
        book.setCreateTime(timeIntro);

        // Parses statSource as JSON and adds "itemid" with the book id. If parsing fails, the
        // error is logged and statSource is left unchanged.
        try {
            if (!TextUtils.isEmpty(statSource)) {
                JSONObject jo = new JSONObject(statSource);
                jo.put("itemid", book.getBookId());
                statSource = jo.toString();
            }
        } catch (Exception e) {
            Logger.e("ItemBookCard", e.getMessage());
        }

        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_booklist_item_book;
    }

    /**
     * Type 1 is added as a regular book and type 2 as an audio book. Other types make no request,
     * yet the "加书架" item statistic below is still sent for every type.
     */
    private void addToBookShelf() {
        if (bookShelfHelper == null) {
            bookShelfHelper = new JSAddToBookShelf(activity);
        }

        if (book.getBookType() == 1) {
            bookShelfHelper.addByIdWithCallBack(String.valueOf(book.getBookId()), "1", new JSAddToBookShelf.AddToBookShelfBehiviorListener() {
                @Override
                public void onFailed() {
                    // Any failure shows one fixed error toast, and the button keeps its current
                    // text.
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), R.string.author_edit_fenda_server_error, 0).show();
                }

                @Override
                public void onSuccess() {
                    Map<String, String> map = new HashMap<>();
                    map.put("bid", Long.toString(book.getBookId()));

                    RDM.stat("event_D267", map, ItemBookCard.this.getEvnetListener().getFromActivity());

                    // After a successful add, the button is refreshed from the shelf database
                    // instead of being set directly, so it shows "已在书架" only once the book can be
                    // found there.
                    updateAddButton(book.getBookId());
                }
            });
        } else if (book.getBookType() == 2) {
            bookShelfHelper.addAudioBookByIdWithCallBack(String.valueOf(book.getBookId()), new JSAddToBookShelf.AddToBookShelfBehiviorListener() {
                @Override
                public void onFailed() {
                    ReaderToast.makeText(ReaderApplication.getApplicationImp(), R.string.author_edit_fenda_server_error, 0).show();
                }

                @Override
                public void onSuccess() {
                    Map<String, String> map = new HashMap<>();
                    map.put("bid", Long.toString(book.getBookId()));

                    RDM.stat("event_D267", map, ItemBookCard.this.getEvnetListener().getFromActivity());

                    updateAddButton(book.getBookId());
                }
            });
        }

        //add to bookshelf
        statItemExposure("加书架", "bid", String.valueOf(book.getBookId()), -1);
    }

    /**
     * 更新书架状态
     */
    private void updateAddButton(long bid) {
        // A book id of 0 skips the lookup and is treated as not on the shelf. A book already on
        // the shelf turns the button into a non-clickable "已在书架".
        Object bookShelfItem = null;

        if (bid != 0) {
            bookShelfItem = BookmarkHandle.getInstance().getBookById(String.valueOf(bid));
        }

        if (bookShelfItem == null) {
            addButton.setText("加入书架");
            addButton.setClickable(true);
        } else {
            addButton.setText("已在书架");
            addButton.setClickable(false);
        }
    }

    /**
     * Posting to the view's queue defers the check until after layout, when getLayout is no longer
     * null. If the layout is still null or has no lines, neither the arrow nor the flag changes.
     */
    private void updateExpandVisibility(final TextView targetView) {
        targetView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = targetView.getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    if (lines > 0) {
                        // show the expand arrow only when the text is longer than six lines or cut off
                        if (lines > 6 || (lines == 6 && layout.getEllipsisCount(5) > 0)) {
                            expanded = true;
                            triangleView.setVisibility(View.VISIBLE);
                        } else {
                            expanded = false;
                            triangleView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }
}

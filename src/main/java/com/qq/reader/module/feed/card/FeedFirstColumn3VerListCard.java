/*
 * Shows a feed card with three vertically stacked books, built from one server JSON object.
 * parseData reads the title, the styling image lists, the link and the book list, and picks a
 * random starting offset into the books. attachView fills three book views from that offset,
 * wrapping to the start of the list, and chooses the title style, right-hand action and optional
 * nine-patch background. refresh moves the offset forward by three, so the next attachView shows
 * the following window. parseData must succeed before attachView, because attachView reads the
 * arrays and books it sets and reports the books it shows as one exposure event.
 */
package com.qq.reader.module.feed.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelByBookItemAdapter;
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.CardChangeListener;
import com.qq.reader.module.feed.util.FeedDataUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.skinengine.NinePatchChunk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedFirstColumn3VerListCard extends FeedMultiClickBaseCard  implements CardChangeListener {

    /**
     * Filled by parseData with optString, so a missing key gives an empty string rather than null.
     */
    private String title,topDesc,refreshDesc,refreshScene,topicTypeId;
    private JSONObject cardData;
    /**
     * Comma-separated URL pairs: index 0 is used in light mode and index 1 in dark mode, and a
     * length above one switches on the matching title or background style.
     */
    private String[] backgroundImages, titleImages, iconImages;
    /**
     * redStartIndex is where the red span of the title starts, and redEndIndex is used as its
     * length: start 2 and end 3 colour characters 2 up to 5.
     */
    private int redStartIndex, redEndIndex;
    private int sourceType;
    /**
     * A value of 7 selects the refresh-style right action in attachView; the value is also mapped
     * to the category type passed to the book adapter.
     */
    private int cardType;
    private ArrayList<JSONObject> jsonItems = new ArrayList<>();
    /**
     * Only the first entry is shown, as the title's subtitle.
     */
    private ArrayList<String> pushNames = new ArrayList<>();
    /**
     * Replaced only when a parsed bookList has entries; otherwise the previous books are kept.
     */
    private ArrayList<BookItem> bookItems = new ArrayList<>();
    /**
     * Index in bookItems of the book shown in the first slot; parseData and rotateBooks keep it
     * within 0 to size-1.
     */
    private int bookOffset;
    /**
     * Books bound in the last attachView, reset on each call and read by reportExposure.
     */
    private List<BookItem> exposedBooks = new ArrayList<>();

    /**
     * Uses the fixed card name "Column3VerListCard" and keeps the source and card types passed in.
     */
    public FeedFirstColumn3VerListCard(NativeBasePage bindPage, int type, int cardType) {
        super(bindPage, "Column3VerListCard");
        sourceType = type;
        this.cardType = cardType;
    }

    /**
     * Leaves cardType at 0, so attachView takes the look-more branch rather than the refresh
     * branch.
     */
    public FeedFirstColumn3VerListCard(NativeBasePage bindPage, String cardName) {
        super(bindPage, cardName);
    }

    @Override
    public void refresh() {
        // Only moves the offset; the views change on the next attachView.
        rotateBooks();
    }

    /**
     * Builds one string with a "bid:1|alg|" entry per exposed book, joined by commas: books 100
     * with alg "a" and 200 with alg "b" give "100:1|a|,200:1|b|".
     */
    private void reportExposure() {
        int N = this.exposedBooks.size();
        StringBuilder bookInfoBuilder = new StringBuilder();
        for (int i = 0; i < N; i++) {
            BookItem book = this.exposedBooks.get(i);
            long bid = book.getBookId();
            String alg = book.getAlg();
            if (i == 0) {
                bookInfoBuilder.append(bid).append(":").append(1).append("|").append(alg).append("|");
            } else {
                bookInfoBuilder.append(",").append(bid).append(":").append(1).append("|").append(alg).append("|");
            }
        }
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("event_feed_exposure", bookInfoBuilder.toString());
        StatisticsManager.getInstance().reportEvent("event_feed_exposure", dataMap);
    }

    public void rotateBooks() {
        // Modulo keeps the offset inside the list: with 10 books and offset 8, (8 + 3) % 10 = 1,
        // so books 1, 2 and 3 show next.
        bookOffset = (bookOffset + 3) % bookItems.size();

    }

    @Override
    public void attachView() {
        // Title style is chosen in order: an icon image pair, then a title image pair, then server
        // style 1, else a plain title with a red span.
        UnifyCardTitle cardTitle = ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        if(iconImages.length > 1) {
            cardTitle.setStyle(19);
            cardTitle.setTitleLeftIconUrl(NightModeUtil.isDarkMode() ? iconImages[1] : iconImages[0]);
            cardTitle.setTitle(title);
        } else if (titleImages.length > 1) {
            cardTitle.setStyle(20);
            cardTitle.setTitle("");
            cardTitle.setTitleLeftIconUrl(NightModeUtil.isDarkMode() ? titleImages[1] : titleImages[0]);
        } else if (mServerTitleStyle == 1) {
            cardTitle.setStyle(13);
            cardTitle.setTitle(this.title);
            ViewHolder.findCachedView(getCardRootView(), R.id.id_card_divider).setVisibility(View.GONE);
        } else {
            // Highlights redEndIndex characters starting at redStartIndex in the red500 colour.
            cardTitle.setSpannableText(this.title, getEvnetListener().getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_red500), redStartIndex, redStartIndex + redEndIndex);
        }
        if (pushNames.size() > 0) {
            cardTitle.setSubTitle(pushNames.get(0));
        }

        final List<SingleBookItemView> bookViews = new ArrayList<>();

        bookViews.add(ViewHolder.<SingleBookItemView>findCachedView(getCardRootView(), R.id.single_book_content1));
        bookViews.add(ViewHolder.<SingleBookItemView>findCachedView(getCardRootView(), R.id.single_book_content2));
        bookViews.add(ViewHolder.<SingleBookItemView>findCachedView(getCardRootView(), R.id.single_book_content3));

        // Cleared first so the exposure report covers only the books bound in this call.
        this.exposedBooks.clear();
        // Walks the list from the offset and wraps to 0: with 4 books and offset 3, the slots get
        // books 3, 0 and 1.
        int readPosition = bookOffset;
        for (int i = 0; i < 3; i++) {
            final SingleBookItemView itemView = bookViews.get(i);

            // A missing view is skipped without advancing readPosition, so the next view gets that
            // book instead.
            if (itemView != null) {
                final int index = i;
                final BookItem book = bookItems.get(readPosition);
                SingleBookModelByBookItemAdapter adapter = new SingleBookModelByBookItemAdapter();
                itemView.setViewData(adapter.buildModel(book, getCategoryType(), FeedDataUtil.getCardParams(cardData), true));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the slot index, not the book's position in the list.
                        statItemClick("bid", String.valueOf(book.getBookId()), index);
                        try {
                            doItemClick(book.getQurl(), String.valueOf(book.getBookId()), book.getStatParamString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        EventTrackAgent.onClick(view);
                    }
                });
                this.exposedBooks.add(book);

                readPosition++;
                if (readPosition >= bookItems.size()) {
                    readPosition = 0;
                }
            }
        }

        if (cardType == 7) {  //换一换
            // The refresh action is shown only when both its label and its scene were parsed.
            if (!TextUtils.isEmpty(refreshDesc) && !TextUtils.isEmpty(refreshScene)) {
                cardTitle.setRightPartVisibility(View.VISIBLE);
                cardTitle.setRightIconRefresh();
                cardTitle.setRightText(refreshDesc);
            } else {
                cardTitle.setRightPartVisibility(View.GONE);
            }

            // Spins the right icon a full turn counter-clockwise about its centre every 800 ms; a
            // repeat count of -1 repeats it without end, and fill-after keeps the last frame.
            final Animation animation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(800);
            animation.setRepeatCount(-1);
            animation.setFillAfter(true);

            // The click starts the spin before refreshCards runs; any exception is logged so the
            // click tracking after it still runs.
            cardTitle.setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        statItemClick("jump", null, -1);
                        final ImageView imageView = ViewHolder.<ImageView>findCachedView(getCardRootView(), R.id.iv_right_icon);
                        imageView.startAnimation(animation);
                        refreshCards();
                    } catch (Exception e) {
                        Logger.w("FeedFirestColumn3VerListCard", e.getMessage());
                    }
                    EventTrackAgent.onClick(v);
                }
            });
            //bottom检索全部
            TextView bottomTv = ViewHolder.findCachedView(getCardRootView(), R.id.common_bottom_tv);
            final View arrow = ViewHolder.findCachedView(getCardRootView(), R.id.arrow_v);
            if (bottomTv != null) {
                // The bottom link and its arrow are shown or hidden together, depending on whether
                // a link was parsed.
                if (TextUtils.isEmpty(mQURL)) {
                    bottomTv.setVisibility(View.GONE);
                    arrow.setVisibility(View.GONE);
                } else {
                    bottomTv.setVisibility(View.VISIBLE);
                    arrow.setVisibility(View.VISIBLE);
                    bottomTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQURL, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            EventTrackAgent.onClick(view);
                        }
                    });
                }
            }
        } else {    //查看更多
            // The look-more action needs both a link and its label; when shown, the bottom link
            // and arrow are hidden so only the title action leads to the link.
            if (!TextUtils.isEmpty(mQURL) && !TextUtils.isEmpty(topDesc)) {
                cardTitle.setRightPartVisibility(View.VISIBLE);
                cardTitle.setRightIconLookMore();
                cardTitle.setRightText(topDesc);
                cardTitle.setRightIconClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            statItemClick("jump", null, -1);
                            URLCenter.excuteURL(getEvnetListener().getFromActivity(), mQURL, null);
                        } catch (Exception e) {
                            Logger.w("FeedFirestColumn3VerListCard", e.getMessage());
                        }
                        EventTrackAgent.onClick(v);
                    }
                });

                //bottom检索全部
                TextView bottomTv = ViewHolder.findCachedView(getCardRootView(), R.id.common_bottom_tv);
                bottomTv.setVisibility(View.GONE);
                View arrow = ViewHolder.findCachedView(getCardRootView(), R.id.arrow_v);
                arrow.setVisibility(View.GONE);
            } else {
                cardTitle.setRightPartVisibility(View.GONE);
            }
        }

        // Right-hand items are red400 for server style 2 or a background pair, otherwise gray600
        // and gray300.
        if (mServerTitleStyle == 2 || backgroundImages.length > 1) {
            cardTitle.setRightItmesColor(getEvnetListener().getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_red400), getEvnetListener().getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_red400));
        } else {
            cardTitle.setRightItmesColor(getEvnetListener().getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_gray600), getEvnetListener().getFromActivity().getResources().getColor(com.xx.pay.R.color.common_color_gray300));
        }

        final ImageView bg_iv = getCardRootView().findViewById(R.id.card_bg);
        // With a background pair, the card decoration's side padding is set to zero (see
        // isNeedCustomCardDecoration), so the page padding, converted from dp, is applied to the
        // title and books instead and the container padding is cleared.
        if (backgroundImages.length > 1 && bg_iv != null) {
            bg_iv.setVisibility(View.VISIBLE);
            cardTitle.setPadding(YWCommonUtil.dpToPx(getBindPage().getDecoration().getPaddingLeft()), 0, YWCommonUtil.dpToPx(getBindPage().getDecoration().getPaddingRight()), 0);
            ViewHolder.findCachedView(getCardRootView(), R.id.books).setPadding(YWCommonUtil.dpToPx(getBindPage().getDecoration().getPaddingLeft()), 0, YWCommonUtil.dpToPx(getBindPage().getDecoration().getPaddingRight()), 0);
            ViewHolder.findCachedView(getCardRootView(), R.id.ll_container).setPadding(0, 0, 0, 0);
            // Loaded as a File and decoded with BitmapFactory so that any nine-patch chunk carried
            // in the image can be read from the bitmap.
            Glide.with(getEvnetListener().getFromActivity()).asFile().load(NightModeUtil.isDarkMode() ? backgroundImages[1] : backgroundImages[0]).into(new CustomTarget<File>() {
                @Override
                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    // The stream is closed in finally whether decoding succeeds or not; close
                    // failures are only logged.
                    Bitmap bitmap = null;
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(resource);
                        bitmap = BitmapFactory.decodeStream(fis);
                    } catch (IOException e) {
                        Logger.e("Column3VerListCard", e.getLocalizedMessage());
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                Logger.e("Column3VerListCard",e.getLocalizedMessage());
                            }
                        }
                    }
                    if(bitmap != null) {
                        byte[] chunk = bitmap.getNinePatchChunk();
                        // Only images with a valid nine-patch chunk are shown; otherwise the
                        // background is left unchanged and the case is logged.
                        if (NinePatch.isNinePatchChunk(chunk)) {
                            // The callback runs after the load finishes, so the listener and
                            // activity are checked again before their resources are used.
                            if (getEvnetListener() != null && getEvnetListener().getFromActivity() != null) {
                                // Stretch padding is taken from the chunk itself, deserialized by
                                // NinePatchChunk.
                                NinePatchDrawable mNinePatchDrawable = new NinePatchDrawable(getEvnetListener().getFromActivity().getResources(), bitmap, chunk, NinePatchChunk.deserialize(chunk).padding, null);
                                bg_iv.setImageDrawable(mNinePatchDrawable);
                            }
                        } else {
                            Logger.e("Column3VerListCard", "chunk is null");
                        }
                    } else {
                        Logger.e("Column3VerListCard", "bitmap is null");
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        } else if(bg_iv != null){
            bg_iv.setVisibility(View.GONE);
        }

        // Runs after all three slots are bound, so exposedBooks holds the books currently shown.
        reportExposure();
        cardExposure();
    }

    @Override
    public void cardExposure() {

    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_vertical_three;
    }

    private void refreshCards() {
    }

    @Override
    protected boolean parseData(JSONObject dataObj) throws Exception {
        // A null object rejects the card before any field is touched.
        if (dataObj == null) {
            return false;
        }
        cardData = dataObj;
        // The same cid sets both the column id and the card's stat info.
        setColumnId(dataObj.optString("cid"));
        title = dataObj.optString("title");
        topDesc = dataObj.optString("topDesc");
        backgroundImages = dataObj.optString("backgroundImage").split(",");
        titleImages = dataObj.optString("titleImage").split(",");
        iconImages = dataObj.optString("iconImage").split(",");
        // Values 1 and 2 change the title and right-item styling in attachView; a missing key
        // gives 0.
        mServerTitleStyle = dataObj.optInt("topStyle", 0);
        redStartIndex = dataObj.optInt("redStartIndex", 0);
        redEndIndex = dataObj.optInt("redEndIndex", 0);
        mQURL = dataObj.optString("qurl");
        mCardStatInfo = new CardStatInfo(dataObj.optString("cid"));

        JSONArray pushArr = dataObj.optJSONArray("pushName");
        refreshDesc = dataObj.optString("refreshDesc");
        refreshScene = dataObj.optString("refreshScene");
        topicTypeId = dataObj.optString("topicTypeId");

        // Cleared so names from an earlier parse do not carry over.
        pushNames.clear();
        if (pushArr != null && pushArr.length() > 0) {
            for (int i = 0; i < pushArr.length(); i++) {
                pushNames.add(pushArr.getString(i));
            }
        }
        JSONArray bookListArray = dataObj.optJSONArray("bookList");

        // An absent or empty bookList keeps the books from an earlier parse.
        if (bookListArray != null) {
            int N = bookListArray.length();
            if (N > 0) {
                if (bookItems.size() > 0) {
                    bookItems.clear();
                }
                for (int i = 0; i < N; i++) {
                    JSONObject jsonBook = bookListArray.getJSONObject(i);
                    BookItem bookItem = new BookItem();
                    bookItem.parseData(jsonBook);
                    bookItems.add(bookItem);
                }
            }
        }

        // Starts each parse at a random book: with 5 books the offset is 0 to 4.
        bookOffset = bookItems.size() > 0 ? new Random().nextInt(bookItems.size()) : 0;

        // At least three books are required, because attachView reads three positions from the
        // list.
        return bookItems != null && bookItems.size() >= 3;
    }

    @Override
    public int getCategoryType() {
        return FeedDataUtil.getCategoryType(cardType);
    }

    @Override
    public boolean isNeedCustomCardDecoration() {
        // A background pair zeroes the left, right and top decoration padding so the background
        // spans the card; attachView puts the side padding back on the title and books.
        if (backgroundImages.length > 1) {
            //设置item的padding
            CardDecorationModel model = getBindPage().getDecoration().build();
            model.setPaddingLeft(0);
            model.setPaddingRight(0);
            model.setPaddingTop(0);
            setCardDecorationModel(model);

            return true;
        }
        return super.isNeedCustomCardDecoration();
    }

    @Override
    public boolean swipeEnable() {
        // Swiping is turned off for this card.
        return false;
    }
}

/*
 * Builds a feed card that shows recommended books under a title. The books appear either as up to
 * three items placed left, center and right, or as one full-size item, and the title's red
 * highlight and right and middle parts are optional and clickable. parseData fills the book list
 * and flags. attachView then builds the item views and calls refreshMoreButtons, which caches the
 * views and binds each item's more button to a dislike popup. A dislike removes that slot's view
 * and book and slides the remaining items left, using positions captured after layout;
 * refreshMoreButtons then runs again so views, childCount and books stay aligned by index. A
 * replacement book offered by the popup goes through addBookFromJson into the next free slot.
 * Title clicks may start a login first and send a refresh action to the page's event listener once
 * login reports success.
 */
package com.qq.reader.module.feed.card;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.common.stat.newstat.model.CardStatInfo;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.CardDecorationModel;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.card.model.GuessLikeBookModel;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.widget.FeedRecommendGuessLikeBookItemView;
import com.qq.reader.module.feed.widget.FeedRecommendGuessLikeMoreContentView;
import com.qq.reader.module.feed.widget.FeedRecommendGuessLikeSingleBookItemView;
import com.qq.reader.module.feed.widget.MaskPopupWindow;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.hook.view.HookView;
import com.qq.reader.view.ReaderToast;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedRecommendGuessLikeCard extends FeedBaseCard implements View.OnClickListener {

    private String title;
    private String topDescText;
    private String jumpUrl;
    private String subtitle;
    private int subType;

    /**
     * Start offset of the red part of the title. attachView highlights only when this is 0 or more
     * and redEndIndex is above 0; a missing key parses as 0.
     */
    private int redStartIndex;
    /**
     * Read as a length, not an end offset: attachView ends the span at redStartIndex +
     * redEndIndex. So a start of 2 with a value of 3 colors characters 2 to 4.
     */
    private int redEndIndex;

    /**
     * Models in slot order. Index i must match child i of bookGroupLayout, because each dislike
     * removes the same index from both and slot i's popup binds books.get(i).
     */
    private ArrayList<GuessLikeBookModel> books;
    private LinearLayout containerLayout;

    private String cardId;

    /**
     * Row holding the item views; the order of its children is the slot order.
     */
    private RelativeLayout bookGroupLayout;

    /**
     * Number of item views seen by the last refreshMoreButtons. The dislike handlers read it right
     * after a removal to decide which items slide, so at that point it still holds the count from
     * before the removal.
     */
    private int childCount = 3;
    /**
     * Replaced by a new set on each dislike, so an earlier set's plays and listener do not carry
     * over.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Left positions of the three slots, read in posted runnables after layout. They are the from
     * and to x values when items slide one slot left.
     */
    private float firstItemLeft;
    private float secondItemLeft;
    private float thirdItemLeft;
    /**
     * Children 0, 1 and 2 of bookGroupLayout as cached by refreshMoreButtons; a slot is null when
     * it is empty.
     */
    private View firstItemView;
    private View secondItemView;
    private View thirdItemView;


    /**
     * True only when the last non-empty bookList parsed to exactly one book. It makes a first-slot
     * dislike slide the view off screen, and it makes addBookFromJson swap the single view instead
     * of filling a slot.
     */
    private boolean singleBook = false;

    /**
     * The type argument is not read; the base card always gets the fixed card name string.
     */
    public FeedRecommendGuessLikeCard(NativeBasePage bindPage, String type) {
        super(bindPage, "FeedRecommendGuessLikeCard");
        mDataState = 1001;
        books = new ArrayList<>();
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_recommend_guess_like;
    }

    @Override
    protected void analysisStatData(JSONObject responseObj) {
        super.analysisStatData(responseObj);
    }

    /**
     * Builds a decoration with a top margin of 10 and stores it on every call before returning
     * true, so asking the question also applies the margin.
     */
    @Override
    public boolean isNeedCustomCardDecoration() {
        CardDecorationModel cardDecorationModel = new CardDecorationModel.Builder().build();
        cardDecorationModel.setMarginTop(10);
        setCardDecorationModel(cardDecorationModel);
        return true;
    }

    @Override
    public void cardExposure() {
        super.cardExposure();
    }

    /**
     * Attaches a click listener that opens the book. Exceptions from onBookClicked are swallowed
     * so the click is still tracked.
     */
    private void bindItemClick(View bookView, GuessLikeBookModel mBook) {

        bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    onBookClicked(mBook);
                } catch (Exception e) {

                }
                EventTrackAgent.onClick(view);

            }
        });
    }

    /**
     * Uses opt getters, so missing keys become empty strings or 0 instead of throwing. It returns
     * false only for null input.
     */
    @Override
    protected boolean parseData(JSONObject detailJson) throws Exception {
        if(detailJson == null) {
            return false;
        }
        title = detailJson.optString("title");
        topDescText = detailJson.optString("topDesc");
        jumpUrl = detailJson.optString("qurl");
        subtitle = detailJson.optString("desc");
        subType = detailJson.optInt("subType");
        if (detailJson != null) {

            // The cid becomes the stat id of every parsed book and the cl value in the more-button
            // and title stats.
            cardId = detailJson.optString("cid");
            redStartIndex = detailJson.optInt("redStartIndex");
            redEndIndex = detailJson.optInt("redEndIndex");
            JSONArray booklist = detailJson.optJSONArray("bookList");
            // The list is cleared only when a non-empty bookList arrives, so a missing or empty
            // list keeps the earlier books and singleBook.
            if (booklist != null && booklist.length() > 0) {
                books.clear();
                for (int i = 0; i < booklist.length(); i++) {
                    JSONObject data = booklist.optJSONObject(i);
                    GuessLikeBookModel model = parseBookModel(data);
                    // Entries that parse to null are dropped, so books can be shorter than
                    // bookList.
                    if (model != null) {
                        model.setStatId(cardId);
                        books.add(model);
                    }
                }

                // Counted after the dropped entries: a bookList of three in which two fail to
                // parse still sets singleBook.
                if (books.size() == 1) {
                    singleBook = true;
                } else {
                    singleBook = false;
                }
            }
        }

        // The stat info and column id come from the first book's reason; with no books both keep
        // their earlier values.
        if (books != null && books.size() > 0) {
            String reason = books.get(0).getReason();
            mCardStatInfo = new CardStatInfo(reason);
            setColumnId(reason);
        }

        return true;
    }

    /** The entries of the card json's "data" list. */
    public ArrayList<JSONObject> getDataList() {
        // Entries that are not JSON objects are skipped, and a missing data array gives an empty
        // list.
        ArrayList<JSONObject> list = new ArrayList<>();
        JSONArray array = getDataSourceObj().optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    private void loadFeedConfig() {
        Config.FeedRecommendConfig.load();
    }

    /**
     * Rebuilds the book row from books. removeAllViews runs first so a repeated attach does not
     * stack new items on top of old ones.
     */
    private void buildBookViews() {
        bookGroupLayout = (RelativeLayout) ViewHolder.findCachedView(getCardRootView(), R.id.rl_feed_recommend_guess_book_group);
        bookGroupLayout.removeAllViews();

        // The three-slot layout is used for the common type or for any count other than one.
        // Example: the common type with one book gets one left item, while another type with one
        // book takes the else branch and gets the full-size single view. Zero books in a
        // non-common type also land here and add nothing.
        if (getType().equals("GUESS_LIKE_COMMON") || books.size() != 1) {
            if (books.size() > 0) {
                // Items are built with the event listener's activity as their context, so the
                // listener must be set before this runs.
                FeedRecommendGuessLikeBookItemView firstItemView = new FeedRecommendGuessLikeBookItemView(getEvnetListener().getFromActivity());
                GuessLikeBookModel book = books.get(0);
                firstItemView.setViewData(book);
                bindItemClick(firstItemView, book);
                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Each slot gets a 16dp bottom margin; the left, center and right placement comes
                // from the parent-left, center-horizontal and parent-right rules.
                itemParams.setMargins(0, 0, 0, YWCommonUtil.dpToPx(16.0F));
                bookGroupLayout.addView(firstItemView, itemParams);

                // getLeft is only meaningful after layout, so it is read in a posted runnable. The
                // slide animations use this value later.
                firstItemView.post(new Runnable() {
                    @Override
                    public void run() {
                        firstItemLeft = firstItemView.getLeft();
                    }
                });

            }

            if (books.size() > 1) {
                FeedRecommendGuessLikeBookItemView secondItem = new FeedRecommendGuessLikeBookItemView(getEvnetListener().getFromActivity());
                GuessLikeBookModel book2 = books.get(1);
                secondItem.setViewData(book2);
                bindItemClick(secondItem, book2);
                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                itemParams.setMargins(0, 0, 0, YWCommonUtil.dpToPx(16.0F));
                bookGroupLayout.addView(secondItem, itemParams);
                secondItem.post(new Runnable() {
                    @Override
                    public void run() {
                        secondItemLeft = secondItem.getLeft();
                    }
                });
            }

            if (books.size() > 2) {
                FeedRecommendGuessLikeBookItemView thirdItem = new FeedRecommendGuessLikeBookItemView(getEvnetListener().getFromActivity());
                GuessLikeBookModel book3 = books.get(2);
                thirdItem.setViewData(book3);
                bindItemClick(thirdItem, book3);
                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                itemParams.setMargins(0, 0, 0, YWCommonUtil.dpToPx(16.0F));
                bookGroupLayout.addView(thirdItem, itemParams);
                // This read happens before the new view is laid out; the posted read below
                // replaces it with the real position.
                thirdItemLeft = thirdItem.getLeft();
                thirdItem.post(new Runnable() {
                    @Override
                    public void run() {
                        thirdItemLeft = thirdItem.getLeft();
                    }
                });
            }
        } else {
            // One book outside the common type: a single view fills the group with no margins, and
            // its left position is stored as firstItemLeft.
            FeedRecommendGuessLikeSingleBookItemView mSingleBookView = new FeedRecommendGuessLikeSingleBookItemView(getEvnetListener().getFromActivity());
            GuessLikeBookModel book = books.get(0);
            mSingleBookView.setViewData(book);
            bindItemClick(mSingleBookView, book);
            RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            itemParams.setMargins(0, 0, 0, 0);
            bookGroupLayout.addView(mSingleBookView, itemParams);
            mSingleBookView.post(new Runnable() {
                @Override
                public void run() {
                    firstItemLeft = mSingleBookView.getLeft();
                }
            });
        }
    }

    /**
     * Animates the absolute x property between the two values; a null view yields null instead of
     * an animator.
     */
    private ObjectAnimator createXAnimator(View ownView, float fromX, float toX) {
        if (ownView == null)
            return null;
        return ObjectAnimator.ofFloat(ownView, "x", fromX, toX);
    }


    /**
     * Shared end listener for every slide. Once the items reach their new places,
     * refreshMoreButtons recaches the views and rebinds the more buttons to the new child order.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            refreshMoreButtons();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    // Caches the current item views and wires the dislike popup to each item's more button.
    private void refreshMoreButtons() {
        // Must run after each change to bookGroupLayout's children, because each more-button
        // handler works on a fixed slot index and reads the cached views and childCount set here.
        ImageView moreBtn = null;
        firstItemView = null;
        secondItemView = null;
        thirdItemView = null;
        // The cached views are reset above and childCount is recounted here, so slots that no
        // longer exist stay null.
        childCount = bookGroupLayout.getChildCount();

        // An empty group is hidden; addBookFromJson shows it again when it fills the left slot.
        if (childCount == 0) {
            bookGroupLayout.setVisibility(View.GONE);
        }

        if (childCount > 0) {
            firstItemView = bookGroupLayout.getChildAt(0);
            moreBtn = firstItemView.findViewById(R.id.iv_book_more);

            // When tracked, each more button reports the card id with a fixed text label.
            StatisticsBinder.bindStatistical(moreBtn, new IStatistical() {
                @Override
                public void collect(DataSet dataSet) {
                    dataSet.put("cl", cardId);
                    dataSet.put("dt", "text");
                    dataSet.put("did", "负反馈");
                }
            });
            // The common type hides the button, but the click listener below is still attached.
            if (getType().equals("GUESS_LIKE_COMMON")) {
                moreBtn.setVisibility(View.GONE);
            }
            // Opens the dislike popup for the left slot; without an event listener or an activity,
            // only the click is tracked.
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IEventListener listener = getEvnetListener();
                    if (listener == null) {
                        EventTrackAgent.onClick(view);
                        return;
                    }

                    Activity activity = listener.getFromActivity();
                    if (activity == null) {
                        EventTrackAgent.onClick(view);
                        return;
                    }
                    // Each click builds a new popup and content view. The left slot inflates its
                    // own layout here, and the center and right slots use theirs.
                    MaskPopupWindow popup = new MaskPopupWindow(activity);
                    View contentView = LayoutInflater.from(activity).inflate(R.layout.feed_recommend_guess_like_left_popupview_down_layout, null);
                    FeedRecommendGuessLikeMoreContentView contentRL = (FeedRecommendGuessLikeMoreContentView) contentView.findViewById(R.id.rl_feed_recommend_guess_like_more_content);

                    // Popup callbacks: a dislike removes this slot, a supplied book refills the
                    // row, and a shelf action only closes the popup.
                    contentRL.setListener(new FeedRecommendGuessLikeMoreContentView.IFeedRecommendMoreContentListener() {
                        @Override
                        public void onDislike(boolean isSuccess, String bookId, String bookTitle, String message) {
                            if (isSuccess) {

                                // The server's message is toasted only when it is not empty.
                                if (!TextUtils.isEmpty(message)) {
                                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), message, Toast.LENGTH_SHORT).show();
                                }

                                animatorSet = new AnimatorSet();
                                // In the multi-book case the first view and first book are removed
                                // at once. The former second and third children become indexes 0
                                // and 1, while the cached views and left positions still describe
                                // the old slots for the slide below.
                                if (!singleBook) {
                                    if (firstItemView != null) {
                                        firstItemView.setVisibility(View.GONE);
                                    }

                                    if (bookGroupLayout.getChildCount() > 0) {
                                        bookGroupLayout.removeViewAt(0);
                                    }
                                    if (books.size() > 0) {
                                        books.remove(0);
                                    }
                                } else {
                                    // A single book is not removed: it slides from x 0 to -1080
                                    // over 500 ms, and the end listener then refreshes.
                                    ObjectAnimator objectAnimator = createXAnimator(firstItemView, 0.0F, -1080.0F);
                                    animatorSet.play(objectAnimator);
                                    animatorSet.setDuration(500);
                                    animatorSet.start();
                                    animatorSet.addListener(animatorListener);
                                }

                                // childCount is the count from before this removal. Example with
                                // 3: the second view slides from secondItemLeft to firstItemLeft
                                // and the third from thirdItemLeft to secondItemLeft, together
                                // over 500 ms, and then the end listener rebinds the buttons to
                                // the new indexes.
                                if (childCount == 1) {
                                    if (!singleBook) {
                                        // With one item and no single-book case there is nothing
                                        // left to slide, so the refresh runs now and hides the
                                        // emptied group.
                                        refreshMoreButtons();
                                    }
                                } else if (childCount == 2) {
                                    ObjectAnimator secondAnim = createXAnimator(secondItemView, secondItemLeft, firstItemLeft);
                                    animatorSet.play(secondAnim);
                                    animatorSet.setDuration(500);
                                    animatorSet.start();
                                    animatorSet.addListener(animatorListener);
                                } else if (childCount == 3) {
                                    ObjectAnimator firstAnim = createXAnimator(secondItemView, secondItemLeft, firstItemLeft);
                                    ObjectAnimator secondAnim = createXAnimator(thirdItemView, thirdItemLeft, secondItemLeft);
                                    animatorSet.play(firstAnim).with(secondAnim);
                                    animatorSet.setDuration(500);
                                    animatorSet.start();
                                    animatorSet.addListener(animatorListener);
                                }
                                // Closes the popup, tells the page a book was removed, and reports
                                // the disliked book.
                                if (popup != null) {
                                    popup.dismiss();
                                }
                                Bundle data = new Bundle();
                                data.putString("KEY_ACTION", "action_feed_recommend_guess_like_remove");
                                listener.doFunction(data);
                                // Every popup stat in this card passes index -1 to statItemClick.
                                statItemClick(bookTitle, "bid", bookId, -1);
                            }
                        }

                        @Override
                        public boolean shouldSupplyBook() {
                            return true;
                        }

                        @Override
                        public void onSupplyBook(JSONObject book) {

                            // Places the supplied book in the next free slot.
                            addBookFromJson(book);

                        }

                        @Override
                        public void onShelfAction(boolean isSuccess, String bookId, String bookTitle) {
                            // A shelf action changes no view or list; it only closes the popup and
                            // reports the stat.
                            if (isSuccess) {
                                if (popup != null) {
                                    popup.dismiss();
                                }
                                statItemClick(bookTitle, "bid", bookId, -1);
                            }
                        }
                    });
                    // Binds the left slot's model. An empty books list throws here; the exception
                    // is printed and the popup still opens.
                    try {
                        contentRL.bindModelAtPosition(books.get(0), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    View maskView = new HookView(activity);
                    // A half-transparent dark mask is shown behind the popup.
                    maskView.setBackgroundColor(0x80141414);
                    popup.setMaskView(maskView);
                    popup.show(view.getWindowToken());
                    popup.setContentView(contentView);
                    popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                    popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    popup.setOutsideTouchable(true);
                    popup.setFocusable(true);
                    popup.setBackgroundDrawable(new BitmapDrawable());
                    // Drops the popup below the button, shifted left by 32 pixels plus 57dp and up
                    // by 6dp. The center and right slots shift further left, by 131dp and 201dp.
                    popup.showAsDropDown(view, -(32 + YWCommonUtil.dpToPx(57.0F)), -YWCommonUtil.dpToPx(6.0F));

                    EventTrackAgent.onClick(view);
                }
            });
        }
        // Same wiring for the center slot, which uses index 1.
        if (childCount > 1) {
            secondItemView = bookGroupLayout.getChildAt(1);
            moreBtn = secondItemView.findViewById(R.id.iv_book_more);
            StatisticsBinder.bindStatistical(moreBtn, new IStatistical() {
                @Override
                public void collect(DataSet dataSet) {
                    dataSet.put("cl", cardId);
                    dataSet.put("dt", "text");
                    dataSet.put("did", "负反馈");
                }
            });
            if (getType().equals("GUESS_LIKE_COMMON")) {
                moreBtn.setVisibility(View.GONE);
            }
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IEventListener listener = getEvnetListener();
                    if (listener == null) {
                        EventTrackAgent.onClick(view);
                        return;
                    }
                    Activity activity = listener.getFromActivity();
                    if (activity == null) {
                        EventTrackAgent.onClick(view);
                        return;
                    }
                    MaskPopupWindow popup = new MaskPopupWindow(activity);
                    View contentView = LayoutInflater.from(activity).inflate(R.layout.feed_recommend_guess_like_center_popupview_down_layout, null);
                    FeedRecommendGuessLikeMoreContentView contentRL = (FeedRecommendGuessLikeMoreContentView) contentView.findViewById(R.id.rl_feed_recommend_guess_like_more_content);

                    contentRL.setListener(new FeedRecommendGuessLikeMoreContentView.IFeedRecommendMoreContentListener() {
                        @Override
                        public void onDislike(boolean isSuccess, String bookId, String bookTitle, String message) {
                            if (isSuccess) {

                                if (!TextUtils.isEmpty(message)) {
                                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), message, Toast.LENGTH_SHORT).show();
                                }

                                secondItemView.setVisibility(View.GONE);
                                // Removes child 1 and book 1, so a former third item becomes index
                                // 1.
                                if (bookGroupLayout.getChildCount() > 1) {
                                    bookGroupLayout.removeViewAt(1);
                                }

                                if (books.size() > 1) {
                                    books.remove(1);
                                }

                                animatorSet = new AnimatorSet();
                                // With two items before the removal only the left item remains, so
                                // the refresh runs at once. With three, the right view slides from
                                // thirdItemLeft to secondItemLeft and the refresh waits for the
                                // end listener.
                                if (childCount == 2) {
                                    refreshMoreButtons();
                                } else if (childCount == 3) {
                                    ObjectAnimator secondAnim = createXAnimator(thirdItemView, thirdItemLeft, secondItemLeft);
                                    animatorSet.play(secondAnim);
                                    animatorSet.setDuration(500);
                                    animatorSet.start();
                                    animatorSet.addListener(animatorListener);
                                }
                                if (popup != null) {
                                    popup.dismiss();
                                }
                                Bundle data = new Bundle();
                                data.putString("KEY_ACTION", "action_feed_recommend_guess_like_remove");
                                listener.doFunction(data);
                                statItemClick(bookTitle, "bid", bookId, -1);
                            }
                        }

                        @Override
                        public boolean shouldSupplyBook() {
                            return true;
                        }

                        @Override
                        public void onSupplyBook(JSONObject book) {

                            addBookFromJson(book);

                        }

                        @Override
                        public void onShelfAction(boolean isSuccess, String bookId, String bookTitle) {
                            if (isSuccess) {
                                if (popup != null) {
                                    popup.dismiss();
                                }
                                statItemClick(bookTitle, "bid", bookId, -1);
                            }
                        }
                    });
                    try {
                        // Binds index 1 so the popup acts on the book behind child 1.
                        contentRL.bindModelAtPosition(books.get(1), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    View maskView = new HookView(activity);
                    maskView.setBackgroundColor(0x80141414);
                    popup.setMaskView(maskView);
                    popup.show(view.getWindowToken());
                    popup.setContentView(contentView);
                    popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                    popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    popup.setOutsideTouchable(true);
                    popup.setFocusable(true);
                    popup.setBackgroundDrawable(new BitmapDrawable());
                    popup.showAsDropDown(view, -(32 + YWCommonUtil.dpToPx(131.0F)), -YWCommonUtil.dpToPx(6.0F));

                    EventTrackAgent.onClick(view);
                }
            });
        }
        // Right slot, index 2. No item sits to its right, so a dislike here never animates.
        if (childCount > 2) {
            thirdItemView = bookGroupLayout.getChildAt(2);
            moreBtn = thirdItemView.findViewById(R.id.iv_book_more);
            StatisticsBinder.bindStatistical(moreBtn, new IStatistical() {
                @Override
                public void collect(DataSet dataSet) {
                    dataSet.put("cl", cardId);
                    dataSet.put("dt", "text");
                    dataSet.put("did", "负反馈");
                }
            });
            if (getType().equals("GUESS_LIKE_COMMON")) {
                moreBtn.setVisibility(View.GONE);
            }
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IEventListener listener = getEvnetListener();
                    if (listener == null) {
                        EventTrackAgent.onClick(view);
                        return;
                    }
                    Activity activity = listener.getFromActivity();
                    if (activity == null) {
                        EventTrackAgent.onClick(view);
                        return;
                    }
                    MaskPopupWindow popup = new MaskPopupWindow(activity);
                    View contentView = LayoutInflater.from(activity).inflate(R.layout.feed_recommend_guess_like_right_popupview_down_layout, null);
                    FeedRecommendGuessLikeMoreContentView contentRL = (FeedRecommendGuessLikeMoreContentView) contentView.findViewById(R.id.rl_feed_recommend_guess_like_more_content);

                    contentRL.setListener(new FeedRecommendGuessLikeMoreContentView.IFeedRecommendMoreContentListener() {
                        @Override
                        public void onDislike(boolean isSuccess, String bookId, String bookTitle, String message) {
                            if (isSuccess) {

                                if (!TextUtils.isEmpty(message)) {
                                    ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), message, Toast.LENGTH_SHORT).show();
                                }

                                if (thirdItemView != null) {
                                    thirdItemView.setVisibility(View.GONE);
                                }

                                // Removes child 2 and book 2, then sends the remove action and
                                // refreshes at once, since nothing needs to slide.
                                if (bookGroupLayout.getChildCount() > 2) {
                                    bookGroupLayout.removeViewAt(2);
                                }

                                if (books.size() > 2) {
                                    books.remove(2);
                                }
                                Bundle data = new Bundle();
                                data.putString("KEY_ACTION", "action_feed_recommend_guess_like_remove");
                                listener.doFunction(data);
                                refreshMoreButtons();
                                if (popup != null) {
                                    popup.dismiss();
                                }
                                statItemClick(bookTitle, "bid", bookId, -1);
                            }
                        }

                        @Override
                        public boolean shouldSupplyBook() {
                            return true;
                        }

                        @Override
                        public void onSupplyBook(JSONObject book) {

                            addBookFromJson(book);

                        }

                        @Override
                        public void onShelfAction(boolean isSuccess, String bookId, String bookTitle) {
                            if (isSuccess) {
                                if (popup != null) {
                                    popup.dismiss();
                                }
                                statItemClick(bookTitle, "bid", bookId, -1);
                            }
                        }
                    });
                    try {
                        // Binds index 2; a list shorter than three throws, and the exception is
                        // printed.
                        contentRL.bindModelAtPosition(books.get(2), 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    View maskView = new HookView(activity);
                    maskView.setBackgroundColor(0x80141414);
                    popup.setMaskView(maskView);
                    popup.show(view.getWindowToken());
                    popup.setContentView(contentView);
                    popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                    popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    popup.setOutsideTouchable(true);
                    popup.setFocusable(true);
                    popup.setBackgroundDrawable(new BitmapDrawable());
                    popup.showAsDropDown(view, -(32 + YWCommonUtil.dpToPx(201.0F)), -YWCommonUtil.dpToPx(6.0F));
                    EventTrackAgent.onClick(view);
                }
            });
        }
    }

    /**
     * Reports a book click: onBookIdClicked receives the stat params, then StatManager sends the
     * click stat for this card.
     */
    private FeedRecommendGuessLikeBookItemView.IGuessLikeBookStat bookStatListener = new FeedRecommendGuessLikeBookItemView.IGuessLikeBookStat() {
        @Override
        public void onBookStat(GuessLikeBookModel model) {
            onBookIdClicked(model.getStatParams());
            StatManager.reportClickByStat(FeedRecommendGuessLikeCard.this);
        }
    };

    /**
     * The book that a gallery cover must match by origin before its click opens it.
     */
    private GuessLikeBookModel currentBook;

    /**
     * Opens the book from its cover, origin and stat params. A failure there is printed, and the
     * stat is still reported.
     */
    private void onBookClicked(GuessLikeBookModel book) {
        try {
            doItemClick(book.getCover(), book.getOrigin(), book.getStatParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
        bookStatListener.onBookStat(book);
    }

    private void onBookIdClicked(String statParams) {
    }

    /**
     * Holder for one cover in the gallery. bindBook sizes the item, sets the tag and cover, and
     * wires the click.
     */
    private class BookCoverHolder extends RecyclerView.ViewHolder {


        public BookCoverHolder(View itemView) {
            super(itemView);
        }

        public void bindBook(final GuessLikeBookModel book) {
            if (book != null) {
                // The item's size comes from the gallery cover width and height dimensions.
                itemView.setLayoutParams(new ViewGroup.MarginLayoutParams(ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.feed_page_gallery_item_cover_width), ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.feed_page_gallery_item_cover_height)));
                ImageView cover = (ImageView) itemView.findViewById(R.id.iv_book_cover);
                TextView mTagIv = (TextView) itemView.findViewById(R.id.tv_book_tag);
                mTagIv.getPaint().setAntiAlias(true);
                ViewGroup.LayoutParams layoutParams = mTagIv.getLayoutParams();
                if (null != layoutParams) {
                    layoutParams.width = YWCommonUtil.dpToPx(28.0F);
                    mTagIv.setLayoutParams(layoutParams);
                }
                // The tag depends on the book's position; see setBookTag.
                setBookTag(mTagIv, book.getPosition());
                ImageView mask = (ImageView) itemView.findViewById(R.id.img_mask);
                mask.setVisibility(View.GONE);
                // The cover URL is built from the origin parsed as a long, so a non-numeric origin
                // throws NumberFormatException.
                YWImageLoader.displayImageWithConfig(cover, UniteCover.getCoverUrl(Long.parseLong(book.getOrigin())), YWImageOptionUtil.getInstance().defaultConfig());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a cover whose origin equals currentBook's opens the book; other
                        // covers only track the click.
                        if (book.getOrigin().equals(currentBook.getOrigin())) {
                            onBookClicked(book);
                        }
                        EventTrackAgent.onClick(view);
                    }
                });
            }
        }
    }

    /**
     * Gallery adapter that repeats the books. getItemCount counts the owner card's books, while
     * getBookAt reads this adapter's own list and wraps the position with modulo.
     */
    private class BookCoverAdapter extends RecyclerView.Adapter<BookCoverHolder> {
        private ArrayList<GuessLikeBookModel> books;
        FeedRecommendGuessLikeCard owner;

        /**
         * Wraps pos with modulo: with 3 books, position 7 gives index 1. A null or empty list
         * gives null, which bindBook ignores.
         */
        public GuessLikeBookModel getBookAt(int pos) {
            if (books != null && books.size() > 0) {
                return books.get(pos % books.size());
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(BookCoverHolder holder, int position) {
            holder.bindBook(getBookAt(position));
        }

        @Override
        public BookCoverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return owner.new BookCoverHolder(View.inflate(ReaderApplication.getApplicationImp(), R.layout.fancy_gallery_item_layout, null));
        }

        @Override
        public int getItemCount() {
            // Forty items per book of the owner card; 3 books give 120 positions.
            return owner.books.size() * 40;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so repeated copies of one book get distinct ids.
            return position;
        }
    }

    /**
     * Maps position to a tag: 0 hides the view, 1, 2 and 3 give tag ids 10, 12 and 14, and
     * anything else gives 0.
     */
    private void setBookTag(TextView moreBtn, int position) {
        if (position == 0) {
            moreBtn.setVisibility(View.GONE);
        } else {
            int tagId = 0;
            if (position == 1) {
                tagId = 10;
            } else if (position == 2) {
                tagId = 12;
            } else if (position == 3) {
                tagId = 14;
            } else {
                tagId = 0;
            }
            Utility.BookTagUtils.applyTag(moreBtn, tagId);
        }
    }

    @Override
    public void attachView() {

        containerLayout = (LinearLayout) ViewHolder.findCachedView(getCardRootView(), R.id.container_rl);

        UnifyCardTitle titleView = (UnifyCardTitle)ViewHolder.findCachedView(getCardRootView(), R.id.card_title);
        // The right text and the middle subtitle are set here; the right icon shows only when a
        // jump URL exists.
        titleView.setRightText(topDescText);
        titleView.setMiddleTitle(subtitle);
        if (TextUtils.isEmpty(jumpUrl)) {
            titleView.setRightIconVisibility(View.GONE);
        } else {
            titleView.setRightIconVisibility(View.VISIBLE);
        }
        titleView.setStyle(21);

        // The highlight needs a start of 0 or more and a positive length. parseData's default of 0
        // for both gives a plain title.
        if (redStartIndex >= 0 && redEndIndex > 0) {
            titleView.setSpannableText(title, getEvnetListener().getFromActivity().getResources().getColor(
                    com.xx.pay.R.color.common_color_red500),
                    redStartIndex, redStartIndex + redEndIndex);
        } else {
            titleView.setTitle(title);
        }

        // The stats for the right text, and for the middle part when a subtitle exists, carry the
        // card id and the shown text.
        StatisticsBinder.bindStatistical(titleView.findViewById(R.id.tv_right_txt), new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("dt", "text");
                dataSet.put("did", topDescText);
                dataSet.put("cl", cardId);
            }
        });
        if (!TextUtils.isEmpty(subtitle)) {
            View middleView = titleView.findViewById(R.id.ll_question);
            if (middleView != null) {
                StatisticsBinder.bindStatistical(middleView, new IStatistical() {
                    @Override
                    public void collect(DataSet dataSet) {
                        dataSet.put("dt", "text");
                        dataSet.put("did", subtitle);
                        dataSet.put("cl", cardId);
                    }
                });
            }
        }


        // When jumpUrl is empty, a click on the right text is only tracked.
        titleView.setRightTextClickListener(view -> {

            if (!TextUtils.isEmpty(jumpUrl)) {
                try {
                    // subType 2 takes the login-aware path; any other value opens jumpUrl
                    // directly.
                    if (subType == 2) {
                        Logger.d("FeedRecommendGuessLikeCard", "qual=" + jumpUrl);
                        try {
                            final Bundle data = new Bundle();
                            data.putString("jumpQual", jumpUrl);
                            // Not logged in: a next task is registered on the activity and login
                            // starts, and the unlogin refresh is sent only when that task gets
                            // code 1. The cast throws if the activity is not a ReaderBaseActivity,
                            // and the outer catch prints it.
                            if (!isLogin()) {
                                ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                                if (activity != null) {
                                    activity.setLoginNextTask(new ILoginNextTask() {
                                        @Override
                                        public void onNextStep(int type) {
                                            if (type == 1) {
                                                data.putString("KEY_ACTION", "action_feed_unlogin_question_refresh");
                                                if (getEvnetListener() != null) {
                                                    getEvnetListener().doFunction(data);
                                                }
                                                Logger.d("FeedRecommendGuessLikeCard", "ILoginNextTask.TYPE_SUCCESS");
                                            }
                                        }
                                    });
                                    activity.startLogin();
                                }
                            } else {
                                // Logged in: sends the login refresh action with jumpQual, then
                                // opens jumpUrl.
                                data.putString("KEY_ACTION", "action_feed_login_question_refresh");
                                if (getEvnetListener() != null) {
                                    getEvnetListener().doFunction(data);
                                }
                                try {
                                    URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumpUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumpUrl);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            EventTrackAgent.onClick(view);
        });

        // The middle click runs the same login flow as subType 2, but without checking subType or
        // whether jumpUrl is empty.
        titleView.setMiddleClickListener(view -> {
            Logger.d("FeedRecommendGuessLikeCard", "qual=" + jumpUrl);
            try {
                final Bundle data = new Bundle();
                data.putString("jumpQual", jumpUrl);
                if (!isLogin()) {
                    ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                    if (activity != null) {
                        activity.setLoginNextTask(new ILoginNextTask() {
                            @Override
                            public void onNextStep(int type) {
                                if (type == 1) {
                                    data.putString("KEY_ACTION", "action_feed_unlogin_question_refresh");
                                    if (getEvnetListener() != null) {
                                        getEvnetListener().doFunction(data);
                                    }
                                    Logger.d("FeedRecommendGuessLikeCard", "ILoginNextTask.TYPE_SUCCESS");
                                }
                            }
                        });
                        activity.startLogin();
                    }
                } else {
                    data.putString("KEY_ACTION", "action_feed_login_question_refresh");
                    if (getEvnetListener() != null) {
                        getEvnetListener().doFunction(data);
                    }
                    try {
                        URLCenter.excuteURL(getEvnetListener().getFromActivity(), jumpUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventTrackAgent.onClick(view);
        });

        // The views are built before refreshMoreButtons, which reads the children created here.
        buildBookViews();

        // Sends function_type 19 to the event listener once the row is built.
        Bundle data = new Bundle();
        data.putInt("function_type", 19);
        getEvnetListener().doFunction(data);

        loadFeedConfig();
        if (getType().equals("GUESS_LIKE_COMMON")) {
            setupCommonLayout();
        }

        // Binds the more buttons to the built children, then reports exposure.
        refreshMoreButtons();
        cardExposure();
    }

    private void setupCommonLayout() {
    }

    public GuessLikeBookModel parseBookModel(JSONObject detailJSonObj) {

        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
        // No view id has its own case, so every click is only tracked.
        EventTrackAgent.onClick(view);
    }

    /**
     * Adds a book supplied by the popup. It returns without any change when no listener or
     * activity is available.
     */
    private void addBookFromJson(JSONObject book) {
        IEventListener listener = getEvnetListener();
        if (listener == null) {
            return;
        }
        Activity activity = listener.getFromActivity();
        if (activity == null) {
            return;
        }

            GuessLikeBookModel model = parseBookModel(book);

            // A null model leaves the row and the list unchanged.
            if (model != null) {
                // Single-book case: the current single view and book 0 are replaced by a new
                // single view that fades in from alpha 0 to 1 over 500 ms, and then the refresh
                // rebinds its button.
                if (singleBook) {
                    firstItemView.setVisibility(View.GONE);
                    bookGroupLayout.removeViewAt(0);
                    if (books.size() > 0) {
                        books.remove(0);
                    }
                    FeedRecommendGuessLikeSingleBookItemView mSingleBookView = new FeedRecommendGuessLikeSingleBookItemView(activity);
                    mSingleBookView.setViewData(model);
                    bindItemClick(mSingleBookView, model);
                    RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    itemParams.setMargins(0, 0, 0, 0);
                    mSingleBookView.setAlpha(0.0f);
                    bookGroupLayout.addView(mSingleBookView, itemParams);
                    mSingleBookView.animate().alpha(1f).setDuration(500);
                    books.add(model);
                    refreshMoreButtons();

                    return;
                }

                // Counts the children left after a removal. No remaining child puts the new book in
                // the left slot and shows the group again, one gets it in the center slot, and two
                // get it in the right slot.
                childCount = bookGroupLayout.getChildCount();
                if (childCount == 0) {
                    FeedRecommendGuessLikeBookItemView itemView = new FeedRecommendGuessLikeBookItemView(activity);
                    itemView.setViewData(model);
                    bindItemClick(itemView, model);
                    RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    itemParams.setMargins(0, 0, 0, YWCommonUtil.dpToPx(16.0F));
                    bookGroupLayout.addView(itemView, itemParams);
                    bookGroupLayout.setVisibility(View.VISIBLE);
                } else if (childCount == 1) {
                    FeedRecommendGuessLikeBookItemView itemView = new FeedRecommendGuessLikeBookItemView(activity);
                    itemView.setViewData(model);
                    bindItemClick(itemView, model);
                    RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    itemParams.setMargins(0, 0, 0, YWCommonUtil.dpToPx(16.0F));
                    bookGroupLayout.addView(itemView, itemParams);
                } else if (childCount == 2) {
                    FeedRecommendGuessLikeBookItemView itemView = new FeedRecommendGuessLikeBookItemView(activity);
                    itemView.setViewData(model);
                    bindItemClick(itemView, model);
                    RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    itemParams.setMargins(0, 0, 0, YWCommonUtil.dpToPx(16.0F));
                    bookGroupLayout.addView(itemView, itemParams);
                }
                // The book is appended last so its index matches the child just added; the refresh
                // then binds that child's more button.
                books.add(model);
                refreshMoreButtons();
            }

    }
}

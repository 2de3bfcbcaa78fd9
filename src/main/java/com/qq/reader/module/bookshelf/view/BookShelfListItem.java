package com.qq.reader.module.bookshelf.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qq.reader.common.Init;
import com.qq.reader.common.stat.RDMStatMapUtil;
import com.qq.reader.common.utils.DateTimeUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookshelf.internalbook.InternalBookHandler;
import com.qq.reader.module.bookshelf.model.BookShelfCouponInfoModel;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.BookShelfNode;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.ixlefen.component.rdm.RDM;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * List-row form of a bookshelf item. It fills the chapter and update lines for a single book
 * (Mark) or for a category (BookShelfBookCategory).
 */
public class BookShelfListItem extends BookShelfItem {
    public TextView chapterInfoView;
    public TextView updateInfoView;
    public TextView preCollectionView;
    public LinearLayout bottomInfoLayout;

    /**
     * Empty or null text hides the line with GONE, so it takes no space. The text is set in both
     * cases, so a reused view never keeps the previous book's chapter.
     */
    private void setChapterInfo(String chapterInfo) {
        if (TextUtils.isEmpty(chapterInfo)) {
            chapterInfoView.setVisibility(View.GONE);
        } else {
            chapterInfoView.setVisibility(View.VISIBLE);
        }
        chapterInfoView.setText(chapterInfo);
    }

    /**
     * Does nothing in this row type, so the chapter text keeps the size from the layout.
     */
    @Override
    public void setChapterTextSize(int size) {
    }


    /**
     * Same rule as setChapterInfo: empty text hides the line, and the text is always replaced.
     */
    private void setUpdateInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            updateInfoView.setVisibility(View.GONE);
        } else {
            updateInfoView.setVisibility(View.VISIBLE);
        }
        updateInfoView.setText(info);
    }

    /**
     * Does nothing here. The keep_gold500 call in bindSubtitle for local books therefore leaves
     * the colour unchanged in this row.
     */
    @Override
    public void setChapterColor(int colorId) {
    }

    /**
     * Takes a colour resource id, not a resolved colour value.
     */
    public void setUpdateTextColor(int colorId) {
        updateInfoView.setTextColor(context.getResources().getColor(colorId));
    }

    public BookShelfListItem(View contentView, Context context) {
        super(contentView, context);
        bottomInfoLayout = contentView.findViewById(R.id.xx_ll_bottom_info);
        chapterInfoView = contentView.findViewById(R.id.bookshelf_chapter_info_linear);
        updateInfoView = contentView.findViewById(R.id.bookshelf_chapter_update_info);
        preCollectionView = contentView.findViewById(R.id.xx_tv_pre_collection);
    }

    /**
     * Binds the representative book of a category. A null mark returns before touching any view,
     * so the previous bottom text stays. Unlike bindSubtitle, an unfinished book with no update
     * time still shows "更新".
     */
    private void bindMarkInfo(Mark mark) {
        if (mark == null) {
            return;
        }
        StringBuilder latestBuilder = new StringBuilder();
        StringBuilder markBuilder = new StringBuilder();


        String lastChapterName = mark.getLastUpdateChapter();
        String lastReadChapterName = mark.getLastReadChapterName();
        long updateTime = mark.getLastUpdateTime();
        Date date = new Date(updateTime);
        // The formatter only feeds the debug log below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int isFinish = mark.getIsFinish();
        String author = mark.getAuthor();
        String bookName = mark.getBookName();
        Logger.d("BookShelfListItem", "setBookCategoryInfo lastChapterName " + lastChapterName + " lastReadChapterName " + lastReadChapterName + " time " + simpleDateFormat.format(date) + " isFinish " + isFinish + " author " + author + " book " + bookName);
        // Only 0 counts as still updating. Any other value shows "完本".
        if (isFinish == 0) {
            if (updateTime > 0) {
                String formatUpdateTime = DateTimeUtil.formatTime(updateTime);
                latestBuilder.append(formatUpdateTime);
                latestBuilder.append("更新");
            } else {
                latestBuilder.append("更新");
            }
        } else {
            latestBuilder.append("完本");
        }

        // INVISIBLE, not GONE, so the row height stays the same whichever of the two views is
        // shown.
        bottomInfoLayout.setVisibility(View.VISIBLE);
        preCollectionView.setVisibility(View.INVISIBLE);
        setUpdateInfo(latestBuilder.toString());

        if (!TextUtils.isEmpty(lastChapterName)) {
            markBuilder.append(" · ");
            markBuilder.append(lastChapterName);
        }
        setChapterInfo(markBuilder.toString());
        // Resets to the normal colour. In bindSubtitle, setHighlight(true) runs after this call
        // and switches it to the highlight colour, so that order must stay.
        setUpdateTextColor(com.xx.pay.R.color.surface6);
    }

    @Override
    protected void bindDetail(BookShelfNode node, List<BookShelfCouponInfoModel> infoModels, boolean isCombinedItem) {
        // Combined items hide the status tip and operate time after the base binding, overriding
        // whatever the base set.
        super.bindDetail(node, infoModels, isCombinedItem);
        if (isCombinedItem) {
            statusTip.setVisibility(View.GONE);
            operateTime.setVisibility(View.GONE);
        }
    }

    @Override
    protected String formatLimitTip(String freeTime) {
        // Prefixes "限免" to the resource template after filling it with freeTime. The template
        // needs one string placeholder for the format call to use freeTime.
        return "限免" + String.format(ReaderApplication.getApplicationImp().getResources().getString(R.string.bookshelf_time_limit_tip), freeTime);
    }

    @Override
    protected void applyMarkStatus(Mark mark, boolean isLocalBook, boolean hasReadEnd) {
        // Runs after the base decides operateTime visibility. Both branches override the
        // visibility set by setChapterInfo and setUpdateInfo, so this must run after them.
        super.applyMarkStatus(mark, isLocalBook, hasReadEnd);
        if (operateTime.getVisibility() == View.VISIBLE) {
            chapterInfoView.setVisibility(View.GONE);
            updateInfoView.setVisibility(View.GONE);
        } else {
            chapterInfoView.setVisibility(View.VISIBLE);
            updateInfoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setHighlight(boolean highlight) {
        // The new-content icon and the update colour always switch together.
        if (highlight) {
            updateNewIcon.setVisibility(View.VISIBLE);
            setUpdateTextColor(com.xx.pay.R.color.secondary0);
        } else {
            updateNewIcon.setVisibility(View.GONE);
            setUpdateTextColor(com.xx.pay.R.color.surface6);
        }
    }

    @Override
    public void updateCheckState(boolean isCheck) {
        // The checked drawable is picked by the dark-mode state at call time. The event_A3 stat
        // fires on every check, never on uncheck.
        if (isCheck) {
            if (NightModeUtil.isDarkMode()) {
                checkBox.setBackground(ContextCompat.getDrawable(checkBox.getContext(), R.drawable.xx_bookshelf_ic_checked_new_dark));
            } else {
                checkBox.setBackground(ContextCompat.getDrawable(checkBox.getContext(), R.drawable.xx_bookshelf_ic_checked_new_light));
            }
            Map<String, String> params = RDMStatMapUtil.getZeroParams();
            params.put("x2", "3");
            RDM.stat("event_A3", params, Init.applicationContext);

        } else {
            checkBox.setBackground(ContextCompat.getDrawable(checkBox.getContext(), R.drawable.ic_xx_bookshelf_ic_unchecked));
        }
    }

    @Override
    protected void bindSubtitle(BookShelfNode data, List<BookShelfCouponInfoModel> couponInfoList) {
        StringBuilder authorBuilder = new StringBuilder();
        StringBuilder markBuilder = new StringBuilder();
        StringBuilder timeBuilder = new StringBuilder();

        if (data instanceof Mark) {
            Mark mark = (Mark) data;
            boolean isLocalBook = InternalBookHandler.isInternalBookId(String.valueOf(mark.getBookId()));
            String lastChapterName = mark.getLastUpdateChapter();
            String lastReadChapterName = mark.getLastReadChapterName();
            long updateTime = mark.getLastUpdateTime();
            Date date = new Date(updateTime);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int isFinish = mark.getIsFinish();
            String author = mark.getAuthor();
            String bookName = mark.getBookName();
            Logger.d("BookShelfListItem", "lastChapterName " + lastChapterName + " lastReadChapterName " + lastReadChapterName + " time " + simpleDateFormat.format(date) + " isFinish " + isFinish + " author " + author + " book " + bookName);
            // No tag means no stored progress. All counters then stay 0 and the book counts as
            // unread.
            OnlineTag onlineTag = OnlineTagHandle.getInstance().getOnlineTag(String.valueOf(mark.getBookId()));
            if (!TextUtils.isEmpty(author)) {
                authorBuilder.append(author);
                authorBuilder.append(" · ");
            }

            // Unlike bindMarkInfo, an unfinished book with no update time gets empty text, which
            // hides the update line.
            if (isFinish == 0) {
                if (updateTime > 0) {
                    String formatUpdateTime = DateTimeUtil.formatTime(updateTime);
                    timeBuilder.append(formatUpdateTime);
                    timeBuilder.append("更新");
                }
            } else {
                timeBuilder.append("完本");
            }
            setUpdateInfo(timeBuilder.toString());

            if (!TextUtils.isEmpty(lastChapterName)) {
                markBuilder.append(" · ");
                markBuilder.append(lastChapterName);
            }
            setChapterInfo(markBuilder.toString());

            // Clears the new marker and colour first, so a reused row doesn't keep an earlier
            // highlight.
            setUpdateNewVisible(false);
            setUpdateTextColor(com.xx.pay.R.color.surface6);

            int currentChapterId = 0;
            long currentCCID = 0;
            long currentPos = 0;
            int totalChapterCount = 0;

            if (onlineTag != null) {
                currentChapterId = onlineTag.getCurChapterId();
                currentCCID = onlineTag.getCurCCID();
                currentPos = onlineTag.getLastReadPoint();
                totalChapterCount = onlineTag.getTotalChapterCount();
            }
            // Any positive progress value counts as read, even with chapter id 0.
            boolean hasRead = currentChapterId > 0 || currentCCID > 0 || currentPos > 0;
            if (hasRead || mark.hasNewContent()) {
                // Example: total 120, current chapter 100 gives "20章未读". If unread but with new
                // content, the whole total is counted. A negative result is clamped to 0, and then
                // nothing is appended.
                if (totalChapterCount != currentChapterId) {
                    int leftCount = totalChapterCount - (hasRead ? currentChapterId : 0);
                    if (leftCount < 0) {
                        leftCount = 0;
                    }
                    if (leftCount > 0) {
                        authorBuilder.append(leftCount);
                        authorBuilder.append("章未读");
                    }
                    // The new marker shows only when the book was read and also has new content.
                    if (hasRead && mark.hasNewContent()) {
                        setUpdateNewVisible(true);
                        setUpdateTextColor(com.xx.pay.R.color.secondary0);
                    }

                } else {
                    //已读到最新章
                    if (mark.getIsFinish() == 1) {
                        authorBuilder.append("已读完整本");
                    } else {
                        authorBuilder.append("已读至最新章");
                        if (!TextUtils.isEmpty(lastReadChapterName)) {
                            authorBuilder.append(lastReadChapterName);
                        }
                    }
                }
            } else {
                // Unread local books show their description instead of "未读", if they have one.
                if (isLocalBook && !TextUtils.isEmpty(mark.getDescriptionStr())) {
                    authorBuilder.append(mark.getDescriptionStr());
                    setChapterColor(com.xx.pay.R.color.keep_gold500);
                } else {
                    authorBuilder.append("未读");
                }
            }
            // Example result: "author · 20章未读". Without an author only the progress part remains.
            setChapterName(authorBuilder.toString());

            // Must follow setUpdateInfo and setChapterInfo, because it overrides their visibility.
            applyMarkStatus(mark, isLocalBook, hasRead);

            // Runs after applyMarkStatus and switches the whole bottom container. A pre-collection
            // book then hides the chapter and update lines whatever their own visibility is.
            if (mark.getmIsPrecollection() == 1) {
                bottomInfoLayout.setVisibility(View.INVISIBLE);
                preCollectionView.setVisibility(View.VISIBLE);
            } else {
                bottomInfoLayout.setVisibility(View.VISIBLE);
                preCollectionView.setVisibility(View.INVISIBLE);
            }

        } else if (data instanceof BookShelfBookCategory) {
            BookShelfBookCategory category = (BookShelfBookCategory) data;
            setStatusDrawable(0);
            setStatusTextColor(context.getResources().getColor(com.xx.pay.R.color.keep_gray0));

            StringBuilder bookNum = new StringBuilder();
            // Example: a category of 5 books gives "共5本".
            bookNum.append("共" + category.getSize() + "本");
            setStatusTip("", -1);
            // Sorted before the representative book is picked, so getUpdateBook and get(0) see the
            // sorted order.
            category.doSort();
            if (category.isAllPreCollectionBook()) {
                setHighlight(false);
                bottomInfoLayout.setVisibility(View.INVISIBLE);
                preCollectionView.setVisibility(View.VISIBLE);
            } else {
                Mark updateBook = category.getUpdateBook();
                if (updateBook == null) {
                    setHighlight(false);
                    // Assumes the category holds at least one node and that the first one is a
                    // Mark. An empty list or a nested category would throw.
                    Mark markData = category.getMarkList().get(0);
                    bindMarkInfo(markData);
                } else {
                    // bindMarkInfo sets the normal colour first, then setHighlight(true) replaces
                    // it with the highlight colour.
                    bindMarkInfo(updateBook);
                    setHighlight(true);
                }
            }
            // The title line shows the book count instead of an author or progress text.
            setChapterName(bookNum.toString());

            setOperateTime("");
            setTipVisible(false);
        }
    }

    @Override
    protected void setTypeLabel(String type) {
        super.setTypeLabel(type);
        // A non-empty type is upper-cased at 8dip. A null or empty type falls back to the app name
        // at 6dip. This runs after super, so these values win.
        if (type != null && type.length() > 0) {
            bookType.setText(type.toUpperCase());
            bookType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        } else {
            String typeUP = ReaderApplication.getApplicationImp().getString(com.xx.pay.R.string.app_name);
            bookType.setText(typeUP);
            bookType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
        }
    }

}

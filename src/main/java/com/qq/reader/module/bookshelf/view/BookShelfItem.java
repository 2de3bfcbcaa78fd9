/*
 * Abstract view holder for one bookshelf entry, which is either a single book (Mark) or a category
 * of books (BookShelfBookCategory). bind is the entry point. It sets pin and edit state, resets
 * the chapter color and download overlay, and fills name and tag for the node type. It then calls
 * bindDetail, which by default runs bindSubtitle; for a book, that derives reading progress from
 * its stored online tag and passes it to applyMarkStatus. Subclasses must supply formatLimitTip
 * and may override applyMarkStatus and the hooks setHighlight, setTipVisible, setTypeLabel and
 * isGridLayout. Finally, bind records the id for statistics and attaches an exposure stat to the
 * item view.
 */
package com.qq.reader.module.bookshelf.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.core.content.ContextCompat;

import com.qq.reader.common.Init;
import com.qq.reader.common.db.handle.StatParamsHandler;
import com.qq.reader.common.stat.RDMStatMapUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.bookshelf.internalbook.InternalBookHandler;
import com.qq.reader.module.bookshelf.model.BookShelfCouponInfoModel;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.model.DynamicItemStat;
import com.qq.reader.view.RoundProgressBar;
import com.qq.reader.view.RoundTagView;
import com.qq.reader.view.classifyview.QRBookCategoryGridLayout;
import com.qq.reader.view.classifyview.QRBookCategoryLayout;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.bookshelf.model.BookShelfBookCategory;
import com.xx.reader.bookshelf.model.BookShelfNode;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.List;
import java.util.Map;

public abstract class BookShelfItem {
    protected Context context;
    protected View itemView;
    public ImageView coverImage;
    public TextView bookName;
    public TextView chapterName;
    public TextView statusTip;
    public TextView operateTime;
    public TextView bookType;
    public View downloadStatusBg;
    public ImageView downloadStatus;
    public RoundProgressBar downloadProgressBar;
    public TextView downloadProgressText;
    /**
     * Inflated lazily by inflateDownloadView; the download views stay null until then.
     */
    private ViewStub downloadStatusStub;
    public ImageView updateNewIcon;
    private RoundTagView markTypeTag;
    private RelativeLayout couponInfoLayout;
    private TextView couponInfoTip;
    /**
     * Assigned only by subclasses that have a mask; may be null here.
     */
    protected View maskView;
    private QRBookCategoryGridLayout categoryGridLayout;
    private QRBookCategoryLayout categoryLayout;
    protected TextView checkBox;
    /**
     * Stays -1 until setBookKey stores the hash of a book's short name.
     */
    private int bookKeyHash = -1;
    private ImageView fixTopIcon;
    private View leftPart;
    private int displayMode = 1;

    /**
     * Views are looked up by id once. bind null-checks only fixTopIcon; it uses
     * categoryGridLayout, categoryLayout, leftPart and the other views directly, so any layout
     * used with this holder must contain them.
     */
    public BookShelfItem(View view, Context context) {
        this.context = context;
        this.itemView = view;
        coverImage = (ImageView) view.findViewById(R.id.bookshelf_bookcover);
        bookName = (TextView) view.findViewById(R.id.bookshelf_bookname);
        chapterName = (TextView) view.findViewById(R.id.bookshelf_chaptername);
        statusTip = (TextView) view.findViewById(R.id.bookshelf_book_status_tip);
        operateTime = (TextView) view.findViewById(R.id.bookshelf_operate_time);
        bookType = (TextView) view.findViewById(R.id.bookshelf_book_type);
        downloadStatusStub = (ViewStub) view.findViewById(R.id.download_status_bg_stub);
        updateNewIcon = (ImageView) view.findViewById(R.id.bookshelf_update_new);
        markTypeTag = (RoundTagView) view.findViewById(R.id.bookshelf_mark_type_tag);
        couponInfoLayout = view.findViewById(R.id.rl_bookshelf_coupon_info_tip);
        couponInfoTip = view.findViewById(R.id.tv_bookshelf_coupon_info_tip);
        categoryGridLayout = (QRBookCategoryGridLayout) view.findViewById(R.id.qr_book_category_grid_layout);
        categoryLayout = (QRBookCategoryLayout) view.findViewById(R.id.qr_book_category);
        checkBox = (TextView) view.findViewById(R.id.qr_category_check_box);
        fixTopIcon = view.findViewById(R.id.iv_fix_top);
        leftPart = view.findViewById(R.id.bookshelf_left_part);
    }

    /**
     * Types 8 and 10 are centred in the parent. Every other type sits at the bottom-left with 3dp
     * left and bottom margins.
     */
    private RelativeLayout.LayoutParams createTagLayoutParams(int markType) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (markType == 8 || markType == 10) {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.leftMargin = YWCommonUtil.dpToPx(3.0F);
            layoutParams.bottomMargin = YWCommonUtil.dpToPx(3.0F);
        }
        return layoutParams;
    }

    /**
     * Turns the remaining-time text of a limit-free book into the text shown for it; each concrete
     * item defines the wording.
     */
    abstract String formatLimitTip(String s);

    public void setStatusTextColor(int textColor) {
        statusTip.setTextColor(textColor);
    }

    /**
     * Empty text hides the tip. A drawable of zero or less keeps the current background, so
     * callers pass -1 when clearing.
     */
    public void setStatusTip(String tip, int drawable){
        if (TextUtils.isEmpty(tip)){
            statusTip.setVisibility(View.GONE);
        }else {
            statusTip.setText(tip);
            if (drawable > 0){
                statusTip.setBackgroundResource(drawable);
            }
            statusTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters: edit state and resets run before the per-type fill, and bindDetail runs after
     * names and tags are set. position is only used for categories. A node of neither type is
     * bound with an empty bid and no name.
     */
    public void bind(BookShelfNode node, List<BookShelfCouponInfoModel> bookShelfCouponInfoModelList, boolean isEdit,int position) {
        if (fixTopIcon != null) {
            fixTopIcon.setVisibility(node.isFixedAtTop() ?  View.VISIBLE : View.GONE);
        }
        setEditMode(node, isEdit);
        // Reset to gray, because later steps only change the color in some branches and the view
        // may have been bound before.
        setChapterColor(com.xx.pay.R.color.common_color_gray400);
        // Hides an existing download overlay without inflating the stub.
        setDownloadVisible(View.GONE);
        String bid = "";
        boolean isInternal = false;
        if (node instanceof Mark) {
            Mark mark = (Mark) node;
            bid = String.valueOf(mark.getBookId());
            isInternal = InternalBookHandler.isInternalBookId(bid);
            updateMarkTag(mark.getType());
            setBookName(mark.getBookShortName());
            // Hashes the short name, so a Mark must have a non-null short name here.
            setBookKey(mark.getBookShortName());
            categoryGridLayout.setVisibility(View.INVISIBLE);
            leftPart.setVisibility(View.VISIBLE);
        } else if (node instanceof BookShelfBookCategory) {
            BookShelfBookCategory category = (BookShelfBookCategory) node;
            bid = node.getId();
            setBookName(node.getName());
            markTypeTag.setVisibility(View.GONE);
            categoryGridLayout.setVisibility(View.VISIBLE);
            // Fills the category preview using the position and the number of books in the
            // category.
            categoryLayout.fillItems(position, category.getMarkList().size());
            leftPart.setVisibility(View.GONE);

        }
        bindDetail(node, bookShelfCouponInfoModelList, isEdit);
        StatParamsHandler.getInstance().recordBid(bid);
        // Final copies so the anonymous stat object can capture them.
        final String finalBid = bid;
        final boolean finalIsInternal = isInternal;
        // Binds an exposure stat keyed by bid. The extra always carries x2=2 and adds cl only for
        // internal books; any exception from put is printed and ignored.
        StatisticsBinder.bindStatistical(itemView, new DynamicItemStat("bid") {
            @Override
            public String getDataId() {
                return finalBid;
            }

            @Override
            public void collectExtra(DataSet data) {
                try {
                    if (finalIsInternal) {
                        data.put("cl", "29767");
                    }
                    data.put("x2", "2");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void bindDetail(BookShelfNode node, List<BookShelfCouponInfoModel> bookShelfCouponInfoModelList, boolean isEdit) {
        bindSubtitle(node, bookShelfCouponInfoModelList);
    }

    /**
     * The stub is inflated only on the first call, since a ViewStub can be inflated once.
     * downloadStatus is found in the inflated root. downloadStatusBg is then replaced by the inner
     * background view, and the progress bar and text are looked up under it. The non-null field
     * guards against a second inflate.
     */
    public View inflateDownloadView() {
        if (downloadStatusBg == null) {
            downloadStatusBg = downloadStatusStub.inflate();
            downloadStatus = (ImageView) downloadStatusBg.findViewById(R.id.download_status);
            downloadStatusBg = downloadStatusBg.findViewById(R.id.download_status_bg);
            downloadProgressBar = (RoundProgressBar) downloadStatusBg.findViewById(R.id.download_progressbar);
            downloadProgressText = (TextView) downloadStatusBg.findViewById(R.id.download_progress_text);
        }
        return downloadStatusBg;
    }

    /**
     * Resets drawable, colors and tip first. A limit-free book shows the red tip and a countdown
     * in operate time. Otherwise, a VIP countdown shows the yellow tip, and an internal unread
     * book shows the recommendation tip. An empty time hides operate time at the end.
     */
    protected void applyMarkStatus(Mark mark, boolean isInternal, boolean isRead) {
        String time = "";
        setStatusDrawable(0);
        setStatusTextColor(context.getResources().getColor(com.xx.pay.R.color.keep_gray0));
        setOperateTimeColor(context.getResources().getColor(com.xx.pay.R.color.common_color_gray400));

        setStatusTip("", -1);
        if (mark.isLimitFree()) {
            //限免
            String tip = Utility.getLimitFreeLeftTime(mark.getLimitFreeEndTime());
            if (!TextUtils.isEmpty(tip)) {
                setStatusTip("\u9650\u514d", isGridLayout() ? R.drawable.shape_round_rect_bookgrid_tip_red :R.drawable.shape_round_rect_booklist_tip_red);
                time = formatLimitTip(tip);
                setOperateTimeColor(context.getResources().getColor(com.xx.pay.R.color.common_color_red500));
            }else{
                setStatusTip("", -1);
            }
            // Reported for every limit-free book, even when its countdown is already empty.
            RDM.stat("event_F313",null,context);
        } else {
            //出会员库
            String featuredSubject = Utility.getVipFreeLeftTime(15,mark);
            if (!TextUtils.isEmpty(featuredSubject)) {
                setStatusTip("\u51fa\u4f1a\u5458\u5e93", isGridLayout() ? R.drawable.shape_round_rect_bookgrid_tip_yellow : R.drawable.shape_round_rect_booklist_tip_yellow);
                setStatusTextColor(context.getResources().getColor(com.xx.pay.R.color.keep_gray900));
                time =  String.format(ReaderApplication.getApplicationImp().getResources().getString(R.string.bookshelf_time_limit_tip), featuredSubject);
                setOperateTimeColor(context.getResources().getColor(com.xx.pay.R.color.common_color_gold400));
            }else if (isInternal && !isRead) {
                //推荐
                setStatusTip("\u63a8\u8350", isGridLayout() ? R.drawable.xx_bookshelf_recommend_icon : R.drawable.xx_bookshelf_recommend_icon);
            }else{
                setStatusTip("", -1);
            }
        }

        setOperateTime(time);
    }

    public void hideBookType() {
        bookType.setVisibility(View.GONE);
    }

    /**
     * Type 9 keeps the round background with a 16dp icon at the bottom-left. Types 8 and 10 drop
     * the background, are centred, and get a 28dp icon set after the 16dp default. Any other type
     * hides the tag.
     */
    public void updateMarkTag(int markType) {
        markTypeTag.setDefaultRoundBg();
        markTypeTag.setImageResSize(YWCommonUtil.dpToPx(16.0F), YWCommonUtil.dpToPx(16.0F));
        if (markType == 9) {
            markTypeTag.setImageResId(com.xx.pay.R.drawable.skin_gray0);
            markTypeTag.setLayoutParams(createTagLayoutParams(markType));
            markTypeTag.setVisibility(View.VISIBLE);
        } else if (markType == 8 || markType == 10) {
            markTypeTag.removeBackground();
            markTypeTag.setImageResId(com.xx.pay.R.drawable.skin_gray0);
            markTypeTag.setLayoutParams(createTagLayoutParams(markType));
            markTypeTag.setVisibility(View.VISIBLE);
            markTypeTag.setImageResSize(YWCommonUtil.dpToPx(28.0F), YWCommonUtil.dpToPx(28.0F));
        } else {
            markTypeTag.setVisibility(View.GONE);
        }
    }

    /**
     * The check-box drawable is picked by check state and by dark mode. A checked state also sends
     * a stat event with x2=3, and because setEditMode calls this on every bind, a checked node
     * reports again each time it is bound.
     */
    public void updateCheckState(boolean isCheck){
        if (isCheck) {
            if (NightModeUtil.isDarkMode()) {
                checkBox.setBackground(ContextCompat.getDrawable(checkBox.getContext(), R.drawable.xx_bookshelf_ic_checked_new_dark));
            } else {
                checkBox.setBackground(ContextCompat.getDrawable(checkBox.getContext(), R.drawable.xx_bookshelf_ic_checked_new_light));
            }
            Map<String, String> map = RDMStatMapUtil.getZeroParams();
            map.put("x2", "3");
            RDM.stat("event_A3", map, Init.applicationContext);
        } else {
            if (NightModeUtil.isDarkMode()) {
                checkBox.setBackground(ContextCompat.getDrawable(checkBox.getContext(), R.drawable.xx_bookshelf_ic_unchecked_new_dark));
            } else {
                checkBox.setBackground(ContextCompat.getDrawable(checkBox.getContext(), R.drawable.xx_bookshelf_ic_unchecked_new_light));
            }
        }
    }

    /**
     * The suffix is the text after the last dot, so "/books/a.epub" gives "epub" and a path with
     * no dot or a null path gives null. The cover is always reset to the default image; the path
     * is only used for the suffix.
     */
    public void bindCover(String imgPath) {
        String suffix = null;
        if (imgPath != null) {
            int index = imgPath.lastIndexOf(".");
            if (index != -1) {
                suffix = imgPath.substring(index + 1);
            }
        }
        coverImage.setImageResource(R.drawable.skin_book_default_cover);
        setTypeLabel(suffix);
    }

    /**
     * VISIBLE only inflates the overlay if needed; any other value hides an existing overlay and
     * never inflates it.
     */
    public void setDownloadVisible(int visible) {
        if (visible == View.VISIBLE) {
            inflateDownloadView();
        } else {
            if (downloadStatusBg != null) {
                downloadStatusBg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Overrides must call super, because the check box is shown, hidden and given its state only
     * here.
     */
    @CallSuper
    protected void setEditMode(BookShelfNode node, boolean isEdit) {
        if (isEdit) {
            checkBox.setVisibility(View.VISIBLE);
            updateCheckState(node.isChecked());
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    public void setUpdateNewVisible(boolean visible) {
        updateNewIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Guards against layouts whose subclass never assigned a mask.
     */
    public void setMaskVisible(boolean isVisible) {
        if (maskView == null) {
            return;
        }
        if (isVisible) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * Any exception from setText is printed and swallowed, so binding continues.
     */
    public void setChapterName(String text) {
        try {
            chapterName.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a color resource id and resolves it. setStatusTextColor and setOperateTimeColor take
     * already resolved color ints instead.
     */
    public void setChapterColor(int textColor) {
        chapterName.setTextColor(context.getResources().getColor(textColor));
    }

    /**
     * Takes a dimension resource id; its pixel value is applied in px units.
     */
    public void setChapterTextSize(int textSize) {
        chapterName.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(textSize));
    }

    public void setBookName(String name) {
        try {
            bookName.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOperateTime(String text) {
        if (TextUtils.isEmpty(text)) {
            operateTime.setVisibility(View.GONE);
        } else {
            operateTime.setText(text);
            operateTime.setVisibility(View.VISIBLE);
        }
    }

    public void setOperateTimeColor(int color) {
        operateTime.setTextColor(color);
    }

    /**
     * A book counts as read if its online tag has a positive chapter id, CCID or last read point;
     * with no tag it is unread. An unread book without new content shows its description in gold
     * (internal books) or its author at a smaller size. Otherwise, the subtitle reports progress.
     */
    protected void bindSubtitle(BookShelfNode mark, List<BookShelfCouponInfoModel> couponInfoModelList) {
        StringBuilder builder = new StringBuilder();
        if (mark instanceof Mark) {
            Mark item = (Mark) mark;
            long bookId = item.getBookId();
            boolean isInternal = InternalBookHandler.isInternalBookId(String.valueOf(bookId));
            OnlineTag data = OnlineTagHandle.getInstance().getOnlineTag(String.valueOf(bookId));
            setChapterTextSize(com.xx.pay.R.dimen.text_size_class_1);
            long curCCID = 0;
            long lastReadPoint = 0;
            int chapterId = 0;
            if (data != null) {
                chapterId = data.getCurChapterId();
                curCCID = data.getCurCCID();
                lastReadPoint = data.getLastReadPoint();
            }
            boolean isRead = (chapterId > 0 || curCCID > 0 || lastReadPoint > 0);
            if (!isRead && !item.hasNewContent()) {
                if (isInternal && !TextUtils.isEmpty(item.getDescriptionStr())) {
                    builder.append(item.getDescriptionStr());
                    setChapterColor(com.xx.pay.R.color.keep_gold500);
                } else {
                    builder.append(item.getAuthor());
                    setChapterTextSize(com.xx.pay.R.dimen.text_size_class_2);
                }
            } else if (data != null) {
                // The current chapter equals the total, so the finished text or the latest-chapter
                // text is chosen by the finish flag being 1.
                if (data.getTotalChapterCount() == data.getCurChapterId()) {
                    if (item.getIsFinish() == 1) {
                        builder.append("\u5df2\u8bfb\u5b8c\u6574\u672c");
                    } else {
                        builder.append("\u5df2\u8bfb\u81f3\u6700\u65b0\u7ae0");
                    }
                } else {
                    // For a read book with 120 chapters at chapter 45, this gives 75 unread. An
                    // unread book with new content counts all chapters. A negative result is
                    // clamped to 0, and 0 leaves the subtitle empty.
                    int unReadCount = (data.getTotalChapterCount() - (isRead ? data.getCurChapterId() : 0));
                    if (unReadCount < 0) {
                        unReadCount = 0;
                    }
                    if (unReadCount > 0) {
                        builder.append(unReadCount);
                        builder.append("\u7ae0\u672a\u8bfb");
                    }
                }
            }
            setChapterName(builder.toString());
            // Runs after the subtitle is set, so applyMarkStatus can replace it or read it.
            applyMarkStatus(item, isInternal, isRead);
        } else if (mark instanceof BookShelfBookCategory) {
            // A category shows its book count between fixed text. It is highlighted only when its
            // update count is positive, and operate time and the extra tips are hidden.
            BookShelfBookCategory item = (BookShelfBookCategory) mark;
            setStatusDrawable(0);
            setStatusTextColor(context.getResources().getColor(com.xx.pay.R.color.keep_gray0));
            builder.append("\u5171" + item.getSize() + "\u672c");
            setStatusTip("", -1);
            if (item.getUpdateCount() > 0) {
                setHighlight(true);
            } else {
                setHighlight(false);
            }
            setChapterName(builder.toString());
            setOperateTime("");
            setTipVisible(false);
        }
    }

    public void setStatusDrawable(int drawable) {
        // Sets the left compound drawable of the status tip; 0 removes it.
        statusTip.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
    }

    /**
     * No-op hook; the grid subclass overrides it.
     */
    public void setHighlight(boolean isBold) {
    }

    /**
     * No-op hook; the grid subclass overrides it to toggle its two tip labels.
     */
    public void setTipVisible(boolean visible) {
    }

    public void setBookKey(String fileName) {
        // String.hashCode, so a null name throws here.
        this.bookKeyHash = fileName.hashCode();
    }

    protected void setTypeLabel(String url) {
        // The base item never shows the type label; the grid subclass overrides this.
        bookType.setVisibility(View.GONE);
    }

    protected boolean isGridLayout() {
        return false;
    }
}

/*
 * Grid-cell variant of the bookshelf item: it keeps the base binding flow and overrides the hooks
 * that paint the status tips, highlight, selection mask and type label for a grid cell. The base
 * bind calls bindDetail, whose bindSubtitle writes the chapter line and then calls applyMarkStatus
 * here, so the subtitle this class reads and may overwrite is already set when it runs.
 * applyMarkStatus first clears both tip labels, the new-content icon and the title-layout
 * background, so binding the same view again starts from a known state.
 */
package com.qq.reader.module.bookshelf.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.bookshelf.model.BookShelfCouponInfoModel;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.model.BookShelfNode;
import com.xx.reader.bookshelf.model.Mark;

import java.util.List;

public class BookShelfGridItem extends BookShelfItem {
    private ImageView newGridIcon;
    private LinearLayout updateTitleLayout;
    private TextView statusTip1;
    private TextView statusTip2;

    public BookShelfGridItem(View view, Context context) {
        super(view, context);
        // maskView is declared in the base class but only looked up here; the base setMaskVisible
        // null-checks it for layouts that lack it.
        maskView = view.findViewById(R.id.mask_view);

        statusTip1 = (TextView) view.findViewById(R.id.bookshelf_book_status_tip_1);
        statusTip2 = (TextView) view.findViewById(R.id.bookshelf_book_status_tip_2);
        updateTitleLayout = (LinearLayout) view.findViewById(R.id.update_title_layout);
        newGridIcon = (ImageView) view.findViewById(R.id.bookshelf_update_new_grid);
    }

    /**
     * Empty or null text hides the label. The color argument is used as a background drawable
     * resource id, and only values above zero replace it, so callers passing -1 keep whatever
     * background the label already had.
     */
    public void setTipText(TextView tipTv, String text, int color){
        if (TextUtils.isEmpty(text)){
            tipTv.setVisibility(View.GONE);
        }else {
            tipTv.setText(text);
            if (color > 0){
                tipTv.setBackgroundResource(color);
            }
            tipTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindDetail(BookShelfNode node, List<BookShelfCouponInfoModel> bookShelfCouponInfoModelList, boolean isEdit) {
        super.bindDetail(node, bookShelfCouponInfoModelList,isEdit);
    }

    @Override
    protected String formatLimitTip(String timeStr) {
        // Fills the time-limit string resource with timeStr and puts the fixed label in front; the
        // result replaces the subtitle in applyMarkStatus.
        String format = ReaderApplication.getApplicationImp().getResources().getString(R.string.bookshelf_time_limit_tip);
        return "\u9650\u514d" + String.format(format, timeStr);
    }

    @Override
    protected void applyMarkStatus(Mark mark, boolean isInternal, boolean isRead) {
        String time = "";
        // Clear every decoration this method may set, so a state left by an earlier bind does not
        // carry over to a book that no longer qualifies.
        setTipVisible(false);
        newGridIcon.setVisibility(View.GONE);
        updateTitleLayout.setBackgroundResource(0);
        setTipText(statusTip1, "", -1);
        // Limit-free takes precedence over discount. Either one only shows when the remaining-time
        // text is non-empty, so an expired offer leaves the tip hidden and the subtitle unchanged.
        if (mark.isLimitFree()) {
            //限免
            String tip = Utility.getGridLimitFreeLeftTime(mark.getLimitFreeEndTime());
            if (!TextUtils.isEmpty(tip)) {
                setTipText(statusTip1, "\u9650\u514d", R.drawable.limit_free_icon);
                time = formatLimitTip(tip);
                setChapterColor(com.xx.pay.R.color.common_color_orange500);
            }
        } else if (mark.hasDiscount()) {
            //折扣
            String timeDiscount = Utility.getGridLimitFreeLeftTime(mark.getLimitFreeEndTime());
            if (!TextUtils.isEmpty(timeDiscount)) {
                String tip = mark.getDiscountStr();
                setTipText(statusTip1, tip, R.drawable.limit_free_icon);
                // The discount text is built inline rather than through formatLimitTip, because it
                // uses a different fixed prefix with the same resource format.
                time = "\u6298\u6263" + String.format(ReaderApplication.getApplicationImp().getResources().getString(R.string.bookshelf_time_limit_tip), timeDiscount);
                setChapterColor(com.xx.pay.R.color.common_color_orange500);
            }
        }
        // Internal books not yet read get the recommendation tip in the second label, which leaves
        // the first label free for an offer.
        if (isInternal && !isRead) {

            setTipText(statusTip2,"\u63a8\u8350",R.drawable.xx_bookshelf_recommend_icon);

            if (chapterName.getText().equals("\u672a\u8bfb")){
                updateTitleLayout.setBackgroundResource(R.drawable.normal_text_background);
            }
        }
        // Final background: read with new content gets the update background, the icon and orange
        // text. Any other case gets the normal background, except unread without new content,
        // where the background is then removed below.
        if (isRead && mark.hasNewContent()) {
            updateTitleLayout.setBackgroundResource(R.drawable.update_background);
            newGridIcon.setVisibility(View.VISIBLE);
            setChapterColor(com.xx.pay.R.color.common_color_orange500);
        } else {
            newGridIcon.setVisibility(View.GONE);
            updateTitleLayout.setBackgroundResource(R.drawable.normal_text_background);
        }
        boolean keepPadding = true;
        if (!isRead && !mark.hasNewContent()) {
            updateTitleLayout.setBackgroundResource(0);
            keepPadding = false;
        }
        // An active offer countdown replaces the progress subtitle that bindSubtitle wrote.
        if (!TextUtils.isEmpty(time)) {
            setChapterName(time);
        }
        if (!keepPadding) {
            // Padding is only zeroed in the no-background case; it is not restored here in the
            // other cases.
            updateTitleLayout.setPadding(0, 0, 0, 0);
        }
        // Applied last, so a pre-collection value of 1 overrides both the countdown and the
        // progress text.
        if(mark.getmIsPrecollection() == 1){
            setChapterName("\u5f85\u5f00\u66f4");
        }
    }

    @Override
    public void setHighlight(boolean isBold) {
        if (isBold) {
            setChapterColor(com.xx.pay.R.color.common_color_red500);
            updateTitleLayout.setBackgroundResource(R.drawable.update_background);
            newGridIcon.setVisibility(View.VISIBLE);
        } else {
            newGridIcon.setVisibility(View.GONE);
            setChapterColor(com.xx.pay.R.color.common_color_gray400);
            updateTitleLayout.setBackgroundResource(R.drawable.normal_text_background);
        }
    }

    @Override
    public void updateCheckState(boolean isCheck) {
        super.updateCheckState(isCheck);
        if (isCheck){
            maskView.setVisibility(View.VISIBLE);
        }else {
            maskView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setEditMode(BookShelfNode node, boolean isEdit) {
        super.setEditMode(node,isEdit);
        if (isEdit) {
            if (node.isChecked()) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }else {
            maskView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTipVisible(boolean visible) {
        statusTip1.setVisibility(visible ? View.VISIBLE : View.GONE);
        statusTip2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setTypeLabel(String url) {
        super.setTypeLabel(url);
        if (url != null && url.length() > 0) {
            bookType.setText(url.toUpperCase());
            bookType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        } else {
            bookType.setText(ReaderApplication.getApplicationImp().getString(com.xx.pay.R.string.app_name));
            bookType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }
    }

    @Override
    protected boolean isGridLayout() {
        return true;
    }
}

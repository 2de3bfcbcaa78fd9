/*
 * Renders one detailed row of a hot-search card: a cover image, the name, a rank badge and a
 * one-line info text. setViewData first stores the card, because setRankBadge reads it to decide
 * whether the badge is shown. It then loads the cover from the word's bid through UniteCover and
 * YWImageLoader, sets the name and badge, and builds the info line. The info line is laid out one
 * way when getForm() is 0 (a book) and another way for every other form (an author).
 */
package com.qq.reader.module.bookstore.search;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.StringFormatUtil;
import com.qq.reader.common.utils.UniteCover;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.search.bean.SearchCard;
import com.qq.reader.statistics.hook.view.HookConstraintLayout;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.imageloader.YWImageLoader;

public class SearchCardSimpleItemViewWithMoreInfo extends HookConstraintLayout {
    /**
     * Assigned at the start of each setViewData call and read by setRankBadge. While it is null,
     * the badge stays visible.
     */
    private SearchCard card;
    /**
     * Tint colors for rank badges at positions 0 to 2. Entry 3 is used for every later position.
     */
    private final int[] rankColors = new int[]{R.color.common_color_red500, R.color.common_color_orange400, R.color.common_color_yellow700, R.color.common_color_gray400};

    public SearchCardSimpleItemViewWithMoreInfo(Context context) {
        this(context, null);
    }

    public SearchCardSimpleItemViewWithMoreInfo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchCardSimpleItemViewWithMoreInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(com.xx.reader.R.layout.layout_search_card_simple_item_more_info, this, true);

        setClipChildren(false);
    }

    /**
     * Builds the info text with "·" as the separator. For a book whose category is C, finished
     * flag is 0 and word count is positive, the result is C, then the serial label, then the
     * formatted count. The category part is skipped when the category is empty, and the count part
     * is skipped when the count is 0 or less.
     */
    private void setInfoText(SearchHotWords hotword, TextView infoView, int index) {
        if (infoView == null) {
            return;
        }
        infoView.setVisibility(VISIBLE);

        StringBuilder sb = new StringBuilder();

        if (hotword.getForm() == 0) {// 书籍
            if (!TextUtils.isEmpty(hotword.getCategory())) {
                sb.append(hotword.getCategory());
                sb.append("·");
            }

            // A finished value of 0 selects the serial label. Any other value selects the finished
            // label.
            if (hotword.getFinished() == 0) {
                sb.append("连载");
            } else {
                sb.append("完结");
            }
            if (hotword.getTotalwords() > 0) {
                sb.append("·");
                // The total is cast to int before StringFormatUtil.formatWordCount formats it.
                sb.append(StringFormatUtil.formatWordCount((int) hotword.getTotalwords()));
            }

        } else {// 作者
            // For authors, the author name comes first and the category follows it.
            if (!TextUtils.isEmpty(hotword.getAuthor())) {
                sb.append(hotword.getAuthor());
                sb.append("·");
            }

            if (!TextUtils.isEmpty(hotword.getCategory())) {
                sb.append(hotword.getCategory());
            }
        }
        infoView.setText(sb.toString());
    }

    /**
     * For cards of type 1 the badge is hidden, but its text and tint are still updated. For any
     * other card, or a null card, the badge is visible.
     */
    private void setRankBadge(TextView infoView, int index) {
        if (infoView == null) {
            return;
        }
        if (card != null && card.getType() == 1) {
            infoView.setVisibility(GONE);
        } else {
            infoView.setVisibility(VISIBLE);
        }
        infoView.setText(String.valueOf(index + 1));
        infoView.setTypeface(Utility.getTypeface("100", true));

        // The rank color is applied to the badge's background drawable, not to the text. SRC_IN
        // keeps the drawable's shape and fills it with the color. When the view has no background,
        // no tint is applied.
        Drawable background = infoView.getBackground();

        if (background != null) {
            if (index < 3) {
                background.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(ReaderApplication.getApplicationImp(), rankColors[index]), PorterDuff.Mode.SRC_IN));

            } else {
                background.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(ReaderApplication.getApplicationImp(), rankColors[3]), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * The card must be stored before setRankBadge runs, since the badge visibility depends on its
     * type. hotword.getBid() goes through Long.valueOf to build the cover URL.
     */
    public void setViewData(SearchCard card, SearchHotWords hotword, int pos) {
        this.card = card;
        final TextView infoView = (TextView) ViewHolder.findCachedView(this, com.xx.reader.R.id.iv_rank_index);
        final TextView nameView = (TextView) ViewHolder.findCachedView(this, com.xx.reader.R.id.tv_book_name);
        TextView categoryView = (TextView) ViewHolder.findCachedView(this, com.xx.reader.R.id.tv_category);

        ImageView cover = (ImageView) ViewHolder.findCachedView(this, com.xx.reader.R.id.iv_book_cover);
        YWImageLoader.displayImageWithConfigAndListener(cover, UniteCover.getCoverUrl(Long.valueOf(hotword.getBid())), YWImageOptionUtil.getInstance().defaultConfig(), null);

        nameView.setText(hotword.getKeyWord());
        setRankBadge(infoView, pos);

        setInfoText(hotword, categoryView, pos);
    }
}

/*
 * Renders one book as a row with the cover on the left, filling it from a SingleBookModel in
 * setViewData. setViewData fills the cover, tags, title, intro and author, then picks the bottom
 * and right-top sub-views. For each of those areas it asks every candidate sub-view whether it
 * accepts the model's type, shows the ones that do and hides the rest. The bound model and the
 * chosen bottom sub-view are kept in fields, so refreshData and refreshBottomComponent can later
 * rebind without a new model. setBottomLabels is a separate call that shows up to two label chips
 * and forces the intro onto one line.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.card.bookcomponent.IBookComponent;
import com.qq.reader.module.bookstore.qnative.card.model.BaseBookComponentModel;
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookModel;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.CustomTailIconTextView;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.IComponentView;
import com.qq.reader.view.RoundTagView;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWStringUtils;
import com.ixlefen.component.imageloader.YWImageLoader;

import org.json.JSONObject;

/**
 * Features：左边是封面的单本书样式
 */
public class SingleBookItemView extends HookRelativeLayout implements IComponentView {
    /**
     * The last model passed to setViewData, stored even when it is null; refreshData and
     * refreshBottomComponent read it back.
     */
    private SingleBookModel bookModel;
    /**
     * The last sub-view in bottomComponentIds that accepted the bottom model's type during a bind.
     * It keeps its earlier value when no sub-view accepts, and stays null until some bind finds
     * one.
     */
    private IBookComponent bottomComponent;
    /**
     * Candidate ids are checked in this order on every bind. If more than one accepts the type,
     * all of them are shown and the later one ends up in bottomComponent.
     */
    protected final int[] bottomComponentIds = new int[]{R.id.bottom_common, R.id.bottom_two_right_text,
            R.id.bottom_button, R.id.bottom_two_right_variable_text};
    /**
     * Chosen the same way as bottomComponent, but from the right-top ids; nothing in this class
     * reads it afterwards.
     */
    private IBookComponent rightTopComponent;
    private final int[] rightTopComponentIds = new int[]{R.id.component_right_top_text};

    public SingleBookItemView(Context context) {
        this(context, null, 0);
    }

    public SingleBookItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleBookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * Inflates with attachToRoot true, so the layout's children become direct children of this
     * view. An override that inflates another layout must still provide every id this class looks
     * up. Turning off child and padding clipping lets children draw into the 8dp padding.
     */
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.qr_layout_left_cover_book_view, this, true);
        // 设置上下padding8
        setPadding(0, YWCommonUtil.dpToPx(8.0F), 0, YWCommonUtil.dpToPx(8.0F));
        setClipChildren(false);
        setClipToPadding(false);
    }

    // 类型6：简介单行显示；类型7：标题加大行距，自定义标题最多两行
    private void applyLayoutStyle(final int layoutStyle) {
        // Runs during a bind with the bottom type and again with the right-top type, always after
        // setBookIntro. Because of that order, style 6 wins over the two-line intro set there. Any
        // other style value changes nothing here.
        if (layoutStyle == 6) {
            TextView intro = (TextView) ViewHolder.findCachedView(this, R.id.item_title);
            intro.setSingleLine();
        } else if (layoutStyle == 7) {
            TextView title = (TextView) ViewHolder.findCachedView(this, R.id.concept_title);
            title.setLineSpacing(0.0f, 1.3f);
            CustomTailIconTextView customTailIconTextView = (CustomTailIconTextView) ViewHolder.findCachedView(this,
                    R.id.custom_title);
            customTailIconTextView.setMaxlines(2);
        }
    }

    /**
     * Pushes the model's bottomComponent field into the sub-view chosen at the last bind. It needs
     * an earlier setViewData in which some bottom sub-view accepted the type.
     */
    public void refreshBottomComponent() {
        bottomComponent.setData(bookModel.bottomComponent);
    }

    /**
     * Shows a label row holding a colored top-list chip, a read count and a flavor count, with at
     * most two of them visible. The type picks the chip colors.
     */
    public void setBottomLabels(int type, String topList, String readNum, String flavorNum) {
        View labelLyt = findViewById(R.id.bottom_label_lyt);
        // The row is hidden only when type is 0 and all three strings are empty. For example, type
        // 0 with a non-empty topList still shows the row, but the switch default then hides the
        // chip.
        if (type == 0 &&  TextUtils.isEmpty(topList) && TextUtils.isEmpty(readNum) && TextUtils.isEmpty(flavorNum)) {
            labelLyt.setVisibility(GONE);
        } else {
            labelLyt.setVisibility(VISIBLE);
            TextView intro = (TextView) ViewHolder.findCachedView(this, R.id.item_title);
            // Showing labels makes the intro single-line. The next setBookIntro call sets it back
            // to two lines.
            intro.setSingleLine();
            // 最多显示两个标签
            int labelCount = 0;
            View topListLyt = findViewById(R.id.top_list_lyt);
            ImageView topListIconIv = (ImageView)findViewById(R.id.top_list_icon_iv);
            TextView topListTv = (TextView)findViewById(R.id.top_list_tv);
            if (!TextUtils.isEmpty(topList)) {
                labelCount++;
                topListLyt.setVisibility(VISIBLE);
                topListTv.setText(topList);

                // Colors are set on the chip's existing background, so the layout must give it a
                // GradientDrawable or this cast fails.
                GradientDrawable bg = (GradientDrawable)topListLyt.getBackground();
                switch (type) {
                    case 1:
                        bg.setColor(getResources().getColor(com.xx.pay.R.color.common_color_blue50));
                        topListTv.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_blue500));
                        break;
                    case 2:
                        bg.setColor(getResources().getColor(com.xx.pay.R.color.common_color_green50));
                        topListTv.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_green500));
                        break;
                    case 3:
                        bg.setColor(getResources().getColor(com.xx.pay.R.color.common_color_red50));
                        topListTv.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_red500));
                        break;
                    case 5:
                        bg.setColor(getResources().getColor(com.xx.pay.R.color.common_color_green50));
                        topListTv.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_green500));
                        break;
                    case 7:
                        bg.setColor(getResources().getColor(com.xx.pay.R.color.common_color_gold50));
                        topListTv.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_gold500));
                        break;
                    default:
                        // Types 1, 2, 3, 5 and 7 are the only ones with colors. Any other type
                        // hides the chip and takes back its count, so it does not use up one of
                        // the two slots.
                        topListLyt.setVisibility(GONE);
                        labelCount--;
                        break;
                }
            } else {
                topListLyt.setVisibility(GONE);
            }
            TextView readNumTv = (TextView)findViewById(R.id.read_num_tv);
            if (!TextUtils.isEmpty(readNum)) {
                labelCount++;
                readNumTv.setVisibility(VISIBLE);
                readNumTv.setText(readNum);
            } else {
                readNumTv.setVisibility(GONE);
            }

            TextView flavorNumTv = (TextView)findViewById(R.id.flavor_num_tv);
            // The flavor count shows only if fewer than two labels are already visible. With
            // topList "A" at type 1 and readNum "B", labelCount is 2 and flavor is hidden. With
            // type 4 the chip is taken back, labelCount ends at 1 and flavor shows.
            if (!TextUtils.isEmpty(flavorNum) && labelCount < 2) {
                flavorNumTv.setVisibility(VISIBLE);
                flavorNumTv.setText(flavorNum);
            } else {
                flavorNumTv.setVisibility(GONE);
            }
        }
    }

    /**
     * Rebinds the stored model. If that model is null, only the tracking call runs.
     */
    public void refreshData() {
        setViewData(bookModel);
    }

    private void setBookCover(String coverUrl) {
        ImageView cover = (ImageView) ViewHolder.findCachedView(this, R.id.iv_book_cover);
        // An empty URL leaves whatever image the cover already shows.
        if (!TextUtils.isEmpty(coverUrl) && cover != null) {
            YWImageLoader.displayImageWithConfig(cover, coverUrl, YWImageOptionUtil.getInstance().defaultConfig());
        }
    }

    private void setBookCoverTag(int tag) {
        TextView tagTv = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_tag);
        if (tagTv != null) {
            // Tag 0 hides the tag view. Any other value is passed to BookTagUtils, which decides
            // what the tag shows.
            if (tag == 0) {
                tagTv.setVisibility(View.GONE);
            } else {
                Utility.BookTagUtils.setBookTag(tagTv, tag);
            }
        }
    }

    protected void setBookIntro(String text) {
        TextView intro = (TextView) ViewHolder.findCachedView(this, R.id.item_title);
        if (intro != null) {
            if (!TextUtils.isEmpty(text)) {
                // Every non-empty intro is reset to wrapping text with at most two lines. This
                // undoes a single-line setting left by setBottomLabels or by style 6 on an earlier
                // bind.
                intro.setSingleLine(false);
                intro.setMaxLines(2);
                intro.setText(text);
                intro.setVisibility(View.VISIBLE);
            } else {
                intro.setVisibility(View.GONE);
            }
        }
    }

    private void setBookName(CharSequence text) {
        // Passes icon id 0, so only the title text is set.
        setConceptTitle(text, 0);
    }

    private void setBookNameRightText(String text) {
        TextView bookCategory = (TextView) ViewHolder.findCachedView(this, R.id.tv_category);
        // An empty or null author hides the category view, so it takes no space.
        if (!TextUtils.isEmpty(text)) {
            bookCategory.setText(text);
            bookCategory.setVisibility(View.VISIBLE);
        } else {
            bookCategory.setVisibility(View.GONE);
        }
    }

    protected void hideTypeTag() {
        // The type tag is hidden on every bind, since setViewData calls this unconditionally.
        RoundTagView tvType = (RoundTagView) ViewHolder.findCachedView(this, R.id.type_tag_tv);
        tvType.setVisibility(GONE);
    }

    private void setBoutique(boolean isBoutique) {
        TextView tvBoutiqueIcon = (TextView) ViewHolder.findCachedView(this, R.id.boutique_tag_name_qr);

        // 精品文表示
        if (isBoutique) {
            tvBoutiqueIcon.setVisibility(View.VISIBLE);
        } else {
            tvBoutiqueIcon.setVisibility(View.GONE);
        }
    }

    protected void setBookRankTag(JSONObject json) {
        // Delegates to BookRankTagUtils, which reads the model's JSON to decide how the rank tag
        // looks.
        TextView rankTag = (TextView) ViewHolder.findCachedView(this, R.id.iv_book_rankTag);
        Utility.BookRankTagUtils.setRankTag(rankTag, json);
    }

    public IBookComponent getSingleBookBottomComponent() {
        return bottomComponent;
    }

    public SingleBookModel getSingleBookModel() {
        return bookModel;
    }

    private void setConceptTitle(CharSequence text, int drawable) {
        TextView title = (TextView) ViewHolder.findCachedView(this, R.id.concept_title);
        // Empty text leaves the previous title in place. The icon branch runs only for a non-zero
        // drawable id, and setBookName always passes 0.
        if (title != null && !TextUtils.isEmpty(text)) {
            title.setText(text);
            if (drawable != 0) {
                Drawable icon = getResources().getDrawable(drawable);
                if (icon != null) {
                    title.setCompoundDrawables(null, null, icon, null);
                }
            }
        }
    }

    @Override
    public void setViewData(IComponentData data) {
        // Any IComponentData that is not a SingleBookModel throws ClassCastException here; null
        // passes through to the typed overload.
        setViewData((SingleBookModel) data);
    }

    public void setViewData(SingleBookModel bookModel) {
        this.bookModel = bookModel;
        if (bookModel != null) {
            // The cover URL comes from the model's text field and the cover tag from position. For
            // the intro below, a null or empty title is replaced by "" so formatParagraphs is
            // never given null.
            setBookCover(bookModel.text);
            setBookCoverTag(bookModel.position);
            setBookRankTag(bookModel.json);
            setBookName(bookModel.subtitle);
            setBoutique(bookModel.getSelected());
            // 显示书的简介
            setBookIntro(YWStringUtils
                    .formatParagraphs(!TextUtils.isEmpty(bookModel.getTitle()) ? bookModel.getTitle() : "", false));
            setBookNameRightText(bookModel.getAuthor());

            // 不显示类型标签
            hideTypeTag();
            // The layout style comes from the bottom model's type. Here that type both picks which
            // sub-view shows and adjusts the title and intro.
            BaseBookComponentModel bottomModel = bookModel.getBottomComponent();
            if (bottomModel != null) {
                int showType = bottomModel.type;
                applyLayoutStyle(showType);
                for (int bottomComponentId : bottomComponentIds) {
                    IBookComponent component = (IBookComponent) ViewHolder.findCachedView(this, bottomComponentId);
                    if (component.applyStyle(showType)) {
                        bottomComponent = component;
                        component.setVisibility(VISIBLE);
                        component.setData(bottomModel);
                    } else {
                        component.setVisibility(GONE);
                    }
                }
            } else {
                // Without a bottom model every candidate is hidden, but bottomComponent keeps the
                // sub-view from an earlier bind.
                for (int bottomComponentId : bottomComponentIds) {
                    IBookComponent component = (IBookComponent) ViewHolder.findCachedView(this, bottomComponentId);
                    component.setVisibility(GONE);
                }
            }
            // Unlike the bottom area, a missing right-top model leaves the right-top sub-views
            // with whatever visibility they already had.
            BaseBookComponentModel rightTopModel = bookModel.getRightComponent();
            if (rightTopModel != null) {
                int showType = rightTopModel.type;
                applyLayoutStyle(showType);
                for (int rightTopComponentId : rightTopComponentIds) {
                    IBookComponent component = (IBookComponent) ViewHolder.findCachedView(this, rightTopComponentId);
                    if (component.applyStyle(showType)) {
                        rightTopComponent = component;
                        component.setVisibility(VISIBLE);
                        component.setData(rightTopModel);
                    } else {
                        component.setVisibility(GONE);
                    }
                }
            }
        }

        // Tracking runs on every call, including one with a null model.
        EventTrackAgent.trackViewData(this, bookModel);
    }
}

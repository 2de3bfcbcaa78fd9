/*
 * Renders a single book row with the cover on the left and an add-to-shelf button. setViewData
 * fills the row's text and cover, looks up the button and sets its label from the local bookshelf
 * database, then shows the bottom sub-views that accept the model's type. setAddVisable and
 * setButtonEnable change the button from outside. They use the button reference that only
 * setViewData assigns, so a bind with a non-null model must come before them.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.xx.reader.ReaderApplication;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.imageloader.YWImageLoader;

import org.json.JSONObject;

public class SingleBookItemViewWithAddShelf extends HookRelativeLayout implements IComponentView {

    /**
     * The last model passed to setViewData, possibly null; refreshAddShelfButton reads its origin.
     */
    private SingleBookModel bookModel;

    /**
     * Three candidate bottom sub-views, checked in this order; a later one that also accepts the
     * type ends up in bottomComponent.
     */
    private int[] bottomComponentIds = new int[] { R.id.bottom_common, R.id.bottom_two_right_text, R.id.bottom_button };

    private IBookComponent bottomComponent;

    /**
     * Stays null until setViewData runs with a non-null model. setAddVisable and setButtonEnable
     * dereference it without a check.
     */
    private Button addShelfButton = null;

    public SingleBookItemViewWithAddShelf(Context context) {
        this(context, null, 0);
    }

    public SingleBookItemViewWithAddShelf(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleBookItemViewWithAddShelf(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(
                R.layout.qr_layout_left_cover_book_view_addshelf, this, true);
        // Adds 16dp horizontal and 12dp vertical padding and a selector background, so the whole
        // row gives pressed-state feedback.
        setPadding(YWCommonUtil.dpToPx(16.0F), YWCommonUtil.dpToPx(12.0F),
                YWCommonUtil.dpToPx(16.0F), YWCommonUtil.dpToPx(12.0F));
        setBackground(getResources().getDrawable(
                R.drawable.concept_card_bg_selector));
        setClipChildren(false);
        setClipToPadding(false);
    }

    // 类型6：简介单行显示；类型7：标题加大行距，自定义标题最多两行
    private void applyLayoutStyle(final int layoutStyle) {
        // Style 6 makes the intro single-line and style 7 widens the title line spacing and limits
        // the custom title to two lines. setBookIntro here does not reset line settings, so a
        // single-line intro stays that way on later binds of this view.
        if (layoutStyle == 6) {
            TextView intro = (TextView) ViewHolder.findCachedView(this, R.id.item_title);
            intro.setSingleLine();
        } else if (layoutStyle == 7) {
            TextView title = (TextView) ViewHolder
                    .findCachedView(this, R.id.concept_title);
            title.setLineSpacing(0.0f, 1.3f);

            CustomTailIconTextView customTailIconTextView = (CustomTailIconTextView) ViewHolder.findCachedView(
                    this, R.id.custom_title);
            customTailIconTextView.setMaxlines(2);
        }
    }

    private void refreshAddShelfButton() {
        if (addShelfButton != null) {
            // The origin must parse as a long; a non-numeric value throws NumberFormatException
            // out of setViewData. Converting back with String.valueOf normalizes the key, so
            // origin "0123" is looked up as "123".
            long origin = Long.parseLong(bookModel.getOrigin());
            // Origin 0 leaves the button's text and enabled state as they were from any earlier
            // bind.
            if (origin != 0) {
                // No bookmark for that id means the book is not on the shelf, so the button reads
                // "加书架" and can be tapped. Otherwise it reads "在书架" and is disabled.
                if (BookmarkHandle.getInstance().queryBookMark(String.valueOf(origin)) == null) {
                    addShelfButton.setText("加书架");
                    addShelfButton.setEnabled(true);
                } else {
                    addShelfButton.setText("在书架");
                    addShelfButton.setEnabled(false);
                }
            }
        }

    }

    private void setBookCover(String coverUrl) {
        ImageView cover = (ImageView) ViewHolder.findCachedView(this, R.id.iv_book_cover);
        // An empty URL leaves the cover's current image.
        if (!TextUtils.isEmpty(coverUrl) && cover != null) {
            YWImageLoader.displayImageWithConfig(cover, coverUrl, YWImageOptionUtil.getInstance().defaultConfig());
        }
    }

    private void setBookCoverTag(int tag) {
        TextView tagTv = (TextView) ViewHolder.findCachedView(this, R.id.tv_book_tag);
        if (tagTv != null) {
            // Tag 0 hides the view; other values go to BookTagUtils.
            if (tag == 0) {
                tagTv.setVisibility(View.GONE);
            } else {
                Utility.BookTagUtils.setBookTag(tagTv, tag);
            }
        }
    }

    private void setBookIntro(String text) {
        TextView intro = (TextView) ViewHolder.findCachedView(this, R.id.item_title);
        if (intro != null) {
            // Sets only the text and visibility; an empty intro is hidden.
            if (!TextUtils.isEmpty(text)) {
                intro.setText(text);
                intro.setVisibility(View.VISIBLE);
            } else {
                intro.setVisibility(View.GONE);
            }
        }
    }

    private void setBookName(CharSequence text) {
        // Passes icon id 0, so only the title text changes.
        setConceptTitle(text, 0);
    }

    private void setBookNameRightText(String text) {
        TextView bookCategory = (TextView) ViewHolder.findCachedView(this, R.id.tv_category);
        if (!TextUtils.isEmpty(text)) {
            bookCategory.setText(text);
            bookCategory.setVisibility(View.VISIBLE);
        } else {
            bookCategory.setVisibility(View.GONE);
        }
    }

    private void setBookRankTag(JSONObject json) {
        TextView rankTag = (TextView) ViewHolder.findCachedView(this, R.id.iv_book_rankTag);
        Utility.BookRankTagUtils.setRankTag(rankTag, json);
    }

    protected void hideTypeTag() {
        RoundTagView tvType = (RoundTagView) ViewHolder.findCachedView(this,
                R.id.type_tag_tv);
        tvType.setVisibility(GONE);
    }

    public IBookComponent getSingleBookBottomComponent() {
        return bottomComponent;
    }

    public SingleBookModel getSingleBookModel() {
        return bookModel;
    }

    private void setConceptTitle(CharSequence text, int drawable) {
        TextView title = (TextView) ViewHolder.findCachedView(this, R.id.concept_title);
        // Empty text leaves the previous title. The icon is added only for a non-zero id, and
        // setBookName never passes one.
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
        // Non-SingleBookModel data throws ClassCastException at this cast.
        setViewData((SingleBookModel) data);
    }

    public void setViewData(SingleBookModel bookModel) {
        this.bookModel = bookModel;
        if (bookModel != null) {
            setBookCover(bookModel.text);
            setBookCoverTag(bookModel.position);
            setBookRankTag(bookModel.json);
            setBookName(bookModel.subtitle);
            setBookIntro(bookModel.getTitle());
            setBookNameRightText(bookModel.getAuthor());

            // 不显示类型标签
            hideTypeTag();

            // The button is looked up again on each bind, and its label is set before the bottom
            // sub-views are chosen.
            addShelfButton = (Button) findViewById(R.id.bt_add_shelf);
            refreshAddShelfButton();

            BaseBookComponentModel bottomModel = bookModel
                    .getBottomComponent();
            // There is no else branch, so a model without a bottom component leaves the bottom
            // sub-views as the previous bind set them.
            if (bottomModel != null) {
                int showType = bottomModel.type;
                applyLayoutStyle(showType);
                for (int id : bottomComponentIds) {
                    IBookComponent component = (IBookComponent) ViewHolder.findCachedView(
                            this, id);
                    if (component.applyStyle(showType)) {
                        bottomComponent = component;
                        component.setVisibility(VISIBLE);
                        component.setData(bottomModel);
                    } else {
                        component.setVisibility(GONE);
                    }
                }
            }
        }

        // Tracking runs even when the model is null.
        EventTrackAgent.trackViewData(this, bookModel);
    }

    /**
     * Shows or hides the add button. It throws NullPointerException if no bind with a non-null
     * model has happened yet.
     */
    public void setAddVisable(boolean b) {
        if (b == true) {
            addShelfButton.setVisibility(VISIBLE);
        } else {
            addShelfButton.setVisibility(GONE);
        }
    }

    /**
     * true sets the singlecard_addshelf_already text and enables the button; false sets the
     * singlecard_addshelf_finish text and disables it. This can overwrite the label that
     * refreshAddShelfButton chose during the bind.
     */
    public void setButtonEnable(boolean addshelf) {
        if (addshelf == true) {
            addShelfButton.setText(ReaderApplication
                    .getApplicationImp()
                    .getResources()
                    .getString(R.string.singlecard_addshelf_already));
            addShelfButton.setEnabled(true);

        } else {
            addShelfButton.setText(ReaderApplication
                    .getApplicationImp()
                    .getResources()
                    .getString(R.string.singlecard_addshelf_finish));
            addShelfButton.setEnabled(false);
        }
    }
}

/*
 * Video-feed card for one book. setViewData maps a SingleBookModel onto the cover, corner tag,
 * title and category text, and hides the type tag. It then passes the model's bottom component to
 * the view at bottom_common. The bottom model's type sets the title's line style and decides
 * whether that view accepts the style; only an accepted style makes the view visible and bound.
 * The bound model and the accepted component are kept for the two getters.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import com.ixlefen.component.imageloader.YWImageLoader;

public class FeedVideoSingleBookView extends HookRelativeLayout implements IComponentView {
    private IBookComponent bookComponent;
    private SingleBookModel singleBookModel;

    public FeedVideoSingleBookView(Context context) {
        this(context, null, 0);
    }

    public FeedVideoSingleBookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedVideoSingleBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.qr_layout_feedvideo_left_cover_book_view, this, true);
        setBackground(getResources().getDrawable(R.drawable.singlebook_radius));
        // Clipping is off for both children and padding, so children may draw past this view's
        // bounds.
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Type 6 forces a single-line title. Type 7 sets 1.3x line spacing and limits the custom title
     * to two lines. Other types leave the title as it was.
     */
    private void setTitleStyle(int styleType) {
        if (styleType == 6) {
            ViewHolder.<TextView>findCachedView(this, R.id.concept_title).setSingleLine();
        } else if (styleType == 7) {
            ViewHolder.<TextView>findCachedView(this, R.id.concept_title).setLineSpacing(0,1.3f);
            ViewHolder.<CustomTailIconTextView>findCachedView(this, R.id.custom_title).setMaxlines(2);
        }
    }

    private void setConceptTitle(CharSequence text, int iconRes) {
        TextView title = ViewHolder.findCachedView(this, R.id.concept_title);
        // A missing view or empty text leaves the title untouched. An iconRes of 0 means no
        // trailing icon.
        if (title == null || TextUtils.isEmpty(text)) {
            return;
        }
        title.setText(text);
        if(iconRes != 0) {
            Drawable drawable = getResources().getDrawable(iconRes);
            if (drawable != null) {
                title.setCompoundDrawables(null, null, drawable, null);
            }
        }
    }

    private void setBookCover(String url) {
        ImageView iv = ViewHolder.findCachedView(this, R.id.iv_book_cover);
        if (!TextUtils.isEmpty(url) && iv != null) {
            YWImageLoader.displayImageWithConfig(iv, url, YWImageOptionUtil.getInstance().defaultConfig());
        }
    }

    private void setBookCoverTag(int position) {
        TextView tv = ViewHolder.findCachedView(this, R.id.tv_book_tag);
        if (tv != null) {
            // Position 0 hides the corner tag; any other value goes to BookTagUtils for styling.
            if(position == 0){
                tv.setVisibility(GONE);
                return;
            }
            Utility.BookTagUtils.setBookTag(tv, position);
        }
    }

    private void setBookName(CharSequence text) {
        setConceptTitle(text,0);
    }

    private void setBookNameRightText(String leftTv) {
        TextView tv = ViewHolder.findCachedView(this, R.id.tv_category);
        if (!TextUtils.isEmpty(leftTv)) {
            tv.setText(leftTv);
            tv.setVisibility(VISIBLE);
        } else {
            tv.setVisibility(GONE);
        }
    }

    protected void hideTypeTag() {
        RoundTagView mTypeTagTv = ViewHolder.findCachedView(this, R.id.type_tag_tv);
        mTypeTagTv.setVisibility(GONE);
    }


    public IBookComponent getSingleBookBottomComponent() {
        // Null until setViewData binds a bottom component whose style is accepted. A later
        // rejected style keeps the earlier component.
        return bookComponent;
    }

    public SingleBookModel getSingleBookModel() {
        return singleBookModel;
    }

    @Override
    public void setViewData(IComponentData data) {
        setViewData((SingleBookModel) data);
    }

    public void setViewData(SingleBookModel tempModel) {
        singleBookModel = tempModel;
        // The model's text field is used as the cover URL, subtitle as the title, and the author
        // as the category text.
        if (tempModel != null) {
            setBookCover(tempModel.text);
            setBookCoverTag(tempModel.position);
            setBookName(tempModel.subtitle);
            setBookNameRightText(tempModel.getAuthor());
            hideTypeTag();
            BaseBookComponentModel bottomModel = tempModel.getBottomComponent();
            // With no bottom model, the component's visibility is left as before.
            if (bottomModel != null) {
                int styleType = bottomModel.type;
                setTitleStyle(styleType);
                IBookComponent component = ViewHolder.findCachedView(this, R.id.bottom_common);
                // A false result hides the component without binding data or changing
                // bookComponent.
                if (component.applyStyle(styleType)) {
                    bookComponent = component;
                    component.setVisibility(VISIBLE);
                    component.setData(bottomModel);
                } else {
                    component.setVisibility(GONE);
                }
            }
        }
        // Tracking runs even when tempModel is null.
        EventTrackAgent.trackViewData(this,tempModel);
    }
}

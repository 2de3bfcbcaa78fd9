/*
 * Shows one book-list entry as a cover image, a title and a description, with a divider that
 * callers can hide. The constructor inflates the layout first and only then resolves the child
 * views into fields, because findViewById finds nothing before inflation.
 * setBookCollectListItemData and setDividerVisible both rely on those fields.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.bookstore.qnative.item.ListBookCollectItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class FeedHotBooklistView extends HookLinearLayout {
    private ImageView mConceptImg;
    private TextView mConceptTitle;
    private TextView mConceptDesc;

    private View mDivider;

    public FeedHotBooklistView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
        initViews();
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.concept_feedhotbooklistview, this, true);
    }

    private void initViews() {
        this.mConceptImg = ((ImageView)findViewById(R.id.concept_cover_img));
        this.mConceptTitle = ((TextView)findViewById(R.id.concept_title));
        this.mConceptDesc = ((TextView)findViewById(R.id.concept_desc));

        this.mDivider = findViewById(R.id.concept_divider);
    }

    /**
     * Copies the item's cover URL, title and description straight into the views, so each call
     * replaces what a previous item showed.
     */
    public void setBookCollectListItemData(ListBookCollectItem listBookCollectItem){
        YWImageLoader.displayImageWithConfig(mConceptImg, listBookCollectItem.getCoverUrl(), YWImageOptionUtil.getInstance().defaultConfig());
        mConceptTitle.setText(listBookCollectItem.getTitle());
        mConceptDesc.setText(listBookCollectItem.getDescription());
    }

    /**
     * GONE takes the divider out of layout, so the entry reserves no space for it while it is
     * hidden.
     */
    public void setDividerVisible(boolean needShow){
        if(needShow){
            mDivider.setVisibility(VISIBLE);
        } else {
            mDivider.setVisibility(GONE);
        }
    }
}

/*
 * Shows one audio book as a row: the constructor inflates the listen layout into this view and
 * caches its children. setBookInfo then writes the title, info and anchor text and loads the cover
 * image, and setDividerVisible toggles the bottom divider.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class SingleListenBookInfo extends HookRelativeLayout {
    private ImageView cover;
    private TextView title;
    private TextView anchor;
    private TextView info;
    private View divider;

    public SingleListenBookInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initViews, because the lookups there only find views that are already
        // attached to this layout.
        LayoutInflater.from(context).inflate(R.layout.single_bookitem_listen_layout, this, true);
        initViews();
    }

    private void initViews() {
        cover = findViewById(R.id.concept_cover_img);
        title = findViewById(R.id.concept_title);
        anchor = findViewById(R.id.concept_anchor);
        info = findViewById(R.id.concept_info);
        divider = findViewById(R.id.localstore_adv_divider);
    }

    public void setDividerVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden divider takes no space in the row.
        divider.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setBookInfo(BookItem bookItem){
        title.setText(bookItem.getTitle());
        info.setText(bookItem.getInfo());
        anchor.setText(bookItem.getAnchor());
        YWImageLoader.loadImage(cover, bookItem.getCoverUrl(), YWImageOptionUtil.getInstance().bookStoreCoverConfig());
    }
}

/*
 * Fills a book row inflated from its own layout with one BookItem. The constructor inflates the
 * layout and caches the child views, then setBookInfo writes the title, info and author text and
 * loads the cover through YWImageLoader with the book-store cover config. The first tag shows the
 * original price struck through, only when a price string is present. The second tag gets the same
 * red label on every call. getRlBookContainer hands the book container view to callers.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class SingleFreeBookInfo extends HookLinearLayout {
    private RelativeLayout bookContainer;
    private ImageView cover;
    private ImageView coverTag;
    private TextView title;
    private TextView author;
    private TextView info;
    private TextView firstTag;
    private TextView secondTag;
    private TextView thirdTag;
    private View divider;
    private Context context;

    public SingleFreeBookInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with attachToRoot true makes the layout's views children of this view, so it
        // must run before initViews, whose findViewById lookups search those children.
        LayoutInflater.from(context).inflate(R.layout.single_free_bookitem_layout, this, true);
        initViews();
    }

    private void initViews() {
        bookContainer = (RelativeLayout) findViewById(R.id.rl_book_container);
        cover = findViewById(R.id.concept_cover_img);
        coverTag = (ImageView) findViewById(R.id.img_concept_cover_tag);
        title = (TextView) findViewById(R.id.concept_title);
        author = (TextView) findViewById(R.id.concept_author);
        info = (TextView) findViewById(R.id.concept_info);
        divider = findViewById(R.id.localstore_adv_divider);
        firstTag = (TextView) findViewById(R.id.concept_tag_1);
        secondTag = (TextView) findViewById(R.id.concept_tag_2);
        thirdTag = findViewById(R.id.concept_tag_3);
    }

    public RelativeLayout getRlBookContainer() {
        return bookContainer;
    }

    public void setBookInfo(BookItem bookItem){
        title.setText(bookItem.getTitle());
        info.setText(bookItem.getInfo());
        author.setText(bookItem.getAuthor());
        YWImageLoader.loadImage(cover, bookItem.getCoverUrl(), YWImageOptionUtil.getInstance().bookStoreCoverConfig());
        // TextUtils.isEmpty is true for both null and "", so an item with no original price takes
        // the else branch.
        if(!TextUtils.isEmpty(bookItem.getOriginalPrice())){
            firstTag.setVisibility(View.VISIBLE);
            firstTag.setText(bookItem.getOriginalPrice());
            // setFlags replaces every paint flag with exactly these two, giving antialiased text
            // with a line through it.
            firstTag.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        else{
            // GONE removes the tag from layout, and it also undoes a VISIBLE set by an earlier
            // call on this same view.
            firstTag.setVisibility(View.GONE);
        }
        // The second tag's color and text do not depend on the BookItem.
        secondTag.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_red500));
        secondTag.setText("免费");
    }
}

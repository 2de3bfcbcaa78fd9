/*
 * A single tag chip that inflates its layout into itself, fixes its own height, and shows the tag
 * name from a BaseSingleTagItemModel.
 */
package com.qq.reader.module.feed.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.module.bookstore.qnative.card.model.BaseSingleTagItemModel;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;

public class SingleBookItemButtonTagsView extends HookRelativeLayout {
    private TextView tagNameView;

    public SingleBookItemButtonTagsView(Context context) {
        super(context);
        initView(context);
    }

    public SingleBookItemButtonTagsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SingleBookItemButtonTagsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With a non-null root, inflate attaches the layout and returns that root, so view here is
        // this chip itself and the params below size the chip rather than an inner child.
        View view = LayoutInflater.from(context).inflate(R.layout.item_single_book_bottom_tag, this);
        // The height is the common_dp_18 dimension in pixels, read from the application's
        // resources rather than the passed context; the width wraps the tag text.
        int height = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(com.xx.pay.R.dimen.common_dp_18);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, height);
        view.setLayoutParams(params);
        tagNameView = view.findViewById(R.id.tv_tagname);
    }

    public void setViewData(BaseSingleTagItemModel data) {
        // A null model leaves whatever tag name was shown before.
        if (data == null) {
            return;
        }

        if (tagNameView != null) {
            tagNameView.setText(data.getTagName());
        }
    }
}

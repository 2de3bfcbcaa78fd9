/*
 * A relative layout that inflates the tag-item layout into itself and shows one tag's name in its
 * tv_tag_name text view. setData writes the name and does nothing for a null model. applySkin,
 * part of SkinnableView, re-applies the skin color resource to the same text view.
 */
package com.qq.reader.module.bookstore.qnative.card.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.card.model.TagModel;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;
import com.ixlefen.skinengine.SkinnableView;

public class TagItemView extends HookRelativeLayout implements SkinnableView {

    public TagItemView(Context context) {
        // Both shorter constructors chain to the three-argument one, so the layout is inflated
        // whichever is used.
        this(context, null);
    }

    public TagItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.qr_card_layout_tagitem,this, true);
        // Lets the inflated children draw outside this layout's bounds.
        setClipChildren(false);
    }

    @Override
    public void applySkin() {
        TextView textView = findViewById(R.id.tv_tag_name);
        textView.setTextColor(getResources().getColor(R.color.skin_set_profile_account_charge_btn_textcolor));
    }

    public void setData(TagModel data){
        if (data == null){
            return;
        }
        TextView textView = findViewById(R.id.tv_tag_name);
        textView.setText(data.getName());
    }

}

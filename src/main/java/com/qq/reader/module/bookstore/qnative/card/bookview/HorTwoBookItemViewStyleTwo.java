/*
 * The same two-slot book row, built from an alternative layout resource. Data binding and click
 * handling come unchanged from the base class.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;

import com.xx.reader.R;

public class HorTwoBookItemViewStyleTwo extends HorTwoBookItemView {

    public HorTwoBookItemViewStyleTwo(Context context, @org.jetbrains.annotations.Nullable @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from the base constructor in place of the base inflation. The second layout must use
     * the same section_1 and section_2 ids, because the base setters use these fields.
     */
    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.qr_layout_2hor_book_2, this, true);
        firstCoverView = findViewById(R.id.section_1);
        secondCoverView = findViewById(R.id.section_2);
        firstCoverView.setLocation(0);
        secondCoverView.setLocation(1);
    }
}

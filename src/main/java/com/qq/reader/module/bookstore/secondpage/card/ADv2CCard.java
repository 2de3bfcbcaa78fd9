/*
 * Shows at most two ads of the shared ad list side by side, each as an image item of equal width
 * and fixed height.
 */
package com.qq.reader.module.bookstore.secondpage.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.xx.reader.R;

/**
 * Two-column ad card of a second page (type 3): the first two ads side by side, one image each.
 */
public class ADv2CCard extends ADvBaseCard {

    public ADv2CCard(NativeBasePage bindPage, String cardId) {
        super(bindPage, cardId);
    }

    @Override
    protected int getMaxShowCount() {
        // With five ads in the list, only the first two get a view.
        return 2;
    }

    @Override
    protected View createItemView(ViewGroup container) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.store_second_adv_img_item, container, false);
        // Width 0 with weight 1 makes each of the two items take an equal share of the row's
        // width, whatever the image size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                container.getResources().getDimensionPixelSize(R.dimen.store_second_adv_height), 1);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.store_second_adv_2c_card;
    }
}

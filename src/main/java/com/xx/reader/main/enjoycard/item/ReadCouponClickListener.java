/*
 * Forwards a click on a coupon item to ReadCouponViewBindItem.dispatchCalendarClick. It passes the
 * bind item, activity, view holder, item list and position captured at construction, plus the
 * clicked view. The fields are final, so a listener always reports the position it was created
 * with.
 */
package com.xx.reader.main.enjoycard.item;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.qq.reader.pageframe.CommonViewHolder;

import java.util.List;

public final class ReadCouponClickListener implements View.OnClickListener {
    public final ReadCouponViewBindItem viewBindItem;
    public final FragmentActivity activity;
    public final CommonViewHolder viewHolder;
    public final List items;
    public final int position;

    public ReadCouponClickListener(ReadCouponViewBindItem viewBindItem, FragmentActivity activity, CommonViewHolder viewHolder, List items, int position) {
        this.viewBindItem = viewBindItem;
        this.activity = activity;
        this.viewHolder = viewHolder;
        this.items = items;
        this.position = position;
    }
    @Override
    public final void onClick(View it) {
        ReadCouponViewBindItem.dispatchCalendarClick(this.viewBindItem, this.activity, this.viewHolder, this.items, this.position, it);
    }

}

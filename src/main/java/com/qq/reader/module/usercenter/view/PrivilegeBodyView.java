package com.qq.reader.module.usercenter.view;

import android.view.View;

import com.qq.reader.module.usercenter.model.PrivilegeItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class PrivilegeBodyView extends HookLinearLayout {
    /**
     * Must be set through setOnItemClick before any item is clicked, because the item click
     * handler calls it without a null check.
     */
    onItemClick itemClickListener;

    public interface onItemClick {
        void onItemClicked(View view, int i, PrivilegeItem privilegeItem);
    }

    protected PrivilegeBodyView() {
        super(null);
    }

    public void setOnItemClick(onItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

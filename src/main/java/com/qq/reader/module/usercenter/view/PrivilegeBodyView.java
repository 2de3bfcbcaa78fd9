package com.qq.reader.module.usercenter.view;

import android.app.Activity;
import android.widget.LinearLayout;

import com.qq.reader.module.usercenter.model.PrivilegeInfo;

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

    /** Privileges a row of a tier's page. */
    private static final int COLUMNS = 3;

    /**
     * The page of one tier: its privileges in rows of three, each a PrivilegeItemView that reports
     * a tap to the item listener; a tier above the user's level shows its privileges dimmed.
     */
    public PrivilegeBodyView(Activity activity, int userLevel, PrivilegeInfo info) {
        super(activity);
        setOrientation(VERTICAL);
        if (info == null) {
            return;
        }
        LinearLayout row = null;
        for (int i = 0; i < info.items.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            PrivilegeItem item = info.items.get(i);
            PrivilegeItemView itemView = new PrivilegeItemView(activity);
            itemView.setUiData(item);
            if (info.level > userLevel) {
                itemView.setAlpha(0.4f);
            }
            PrivilegeItemClickListener click = new PrivilegeItemClickListener();
            click.bodyView = this;
            click.item = item;
            click.position = i;
            itemView.setOnClickListener(click);
            row.addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnItemClick(onItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

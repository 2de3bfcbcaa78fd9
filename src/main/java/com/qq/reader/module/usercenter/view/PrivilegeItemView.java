/*
 * One privilege cell. Its layout is inflated on construction, and then setUiData fills the name
 * text and loads the icon image from the item's subtitle, which serves as the image address.
 */
package com.qq.reader.module.usercenter.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.usercenter.model.PrivilegeItem;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class PrivilegeItemView extends HookLinearLayout {
    private Context context;
    private TextView nameView;
    private ImageView iconView;

    public PrivilegeItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Both constructors call this, so nameView and iconView are found before setUiData can use
     * them.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.user_grade_privilege_single, this);
        this.nameView = (TextView) findViewById(R.id.privilege_name);
        this.iconView = (ImageView) findViewById(R.id.privilege_icon);
    }

    public ImageView getImageView() {
        if (this.iconView != null) {
            return this.iconView;
        }
        return null;
    }

    /**
     * A null item leaves the cell untouched. An empty title keeps whatever text the name view
     * already shows, while for any non-null item the icon load is still requested with the
     * subtitle as its address, even when that subtitle is empty.
     */
    public void setUiData(PrivilegeItem privilegeItem) {
        if (privilegeItem != null) {
            if (!TextUtils.isEmpty(privilegeItem.getTitle())) {
                this.nameView.setText(privilegeItem.getTitle());
            }
            YWImageLoader.displayImageWithConfig(this.iconView, privilegeItem.getSubtitle(), YWImageOptionUtil.getInstance().defaultConfig());
        }
    }

    public PrivilegeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}

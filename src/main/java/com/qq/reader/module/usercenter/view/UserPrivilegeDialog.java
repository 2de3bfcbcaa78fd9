package com.qq.reader.module.usercenter.view;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.component.imageloader.YWImageLoader;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.module.usercenter.model.PrivilegeItem;
import com.qq.reader.view.BaseDialog;
import com.xx.reader.R;

/**
 * One privilege of a tier shown over the grow-level page: its icon and name, closed by its
 * button (UserPrivilegeCloseClickListener).
 */
public class UserPrivilegeDialog extends BaseDialog {

    public UserPrivilegeDialog(Activity activity) {
        initDialog(activity, null, R.layout.user_privilege_dialog_layout, 0, true);
        UserPrivilegeCloseClickListener close = new UserPrivilegeCloseClickListener();
        close.dialog = this;
        findViewById(R.id.user_privilege_close).setOnClickListener(close);
    }

    public void setPrivilegeItem(PrivilegeItem item) {
        if (item == null) {
            return;
        }
        ((TextView) findViewById(R.id.user_privilege_name)).setText(item.getTitle());
        // the item's subtitle is its icon address
        YWImageLoader.displayImageWithConfig((ImageView) findViewById(R.id.user_privilege_icon), item.getSubtitle(),
                YWImageOptionUtil.getInstance().defaultConfig());
    }
}

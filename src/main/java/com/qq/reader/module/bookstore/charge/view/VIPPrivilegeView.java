/*
 * Draws a single privilege tile as an image and a name. The three-argument constructor, which the
 * other two delegate to, inflates the layout and then finds both views. Subclasses may override
 * getLayoutId to supply another layout, but it must contain the same two ids. getLayoutId runs
 * during construction, before any subclass fields are initialized.
 */
package com.qq.reader.module.bookstore.charge.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;

public class VIPPrivilegeView extends HookLinearLayout {

    private ImageView privilegeImage;
    private TextView privilegeName;

    public VIPPrivilegeView(Context context) {
        this(context, null);
    }

    public VIPPrivilegeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VIPPrivilegeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews();
    }

    protected int getLayoutId() {
        return R.layout.layout_vip_privilege;
    }

    private void initViews() {
        privilegeImage = findViewById(R.id.iv_privilege_image);
        privilegeName = findViewById(R.id.tv_privilege_name);
    }

    public void setPrivilegeImage(@DrawableRes int imageRes) {
        // A negative id is ignored and the previous image stays. The image is set as the view's
        // background rather than its source, and an id of 0 clears the background.
        if (imageRes < 0) {
            return;
        }
        privilegeImage.setBackgroundResource(imageRes);
    }

    public void setPrivilegeName(String privilegeName) {
        // A null or empty name leaves the current text unchanged.
        if (TextUtils.isEmpty(privilegeName)) {
            return;
        }
        this.privilegeName.setText(privilegeName);
    }
}

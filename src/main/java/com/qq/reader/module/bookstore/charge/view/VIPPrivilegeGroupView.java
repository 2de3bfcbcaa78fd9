/*
 * Shows up to four privilege tiles in a fixed layout and makes each one open a link.
 * bindPrivileges puts the i-th bean on the i-th tile id and sets its image and name. A click opens
 * jumpPrefix plus the bean's target and reports event_G6 with the target as the origin. Tiles
 * without a bean are made invisible.
 */
package com.qq.reader.module.bookstore.charge.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

public class VIPPrivilegeGroupView extends HookLinearLayout {

    /**
     * Each id must resolve to a VIPPrivilegeView in vip_privilege_group_layout, or the cast in
     * bindPrivileges fails. Beans beyond the fourth are never shown.
     */
    private int[] privilegeIds = new int[]{
            R.id.privilege1,
            R.id.privilege2,
            R.id.privilege3,
            R.id.privilege4,
    };

    public VIPPrivilegeGroupView(Context context) {
        super(context);
        initView(context);
    }

    public VIPPrivilegeGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VIPPrivilegeGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.vip_privilege_group_layout, this);
    }

    /**
     * A null or empty target sends nothing. Every '#' is removed, so "#vip" reports "vip" and
     * "a#b#" reports "ab".
     */
    private void reportPrivilegeClick(String target) {
        if(!TextUtils.isEmpty(target)) {
            String orign = target;
            if(target.contains("#")) {
                orign = target.replace("#", "");
            }
            Map<String, String> map = new HashMap<>();
            map.put("origin", orign);
            RDM.stat("event_G6", map, ReaderApplication.getApplicationImp());
        }
    }

    public boolean bindPrivileges(Activity activity, VIPPrivilegeBean[] privileges, String jumpPrefix) {
        // Returns false without touching any tile when there is no activity or no bean; otherwise
        // it returns true after binding.
        if(activity == null || privileges == null || privileges.length == 0) {
            return false;
        }

        for (int i = 0; i < privilegeIds.length; i++) {
            VIPPrivilegeView privilegeView = (VIPPrivilegeView) ViewHolder.findCachedView(this, privilegeIds[i]);
            if(i < privileges.length) {
                VIPPrivilegeBean bean = privileges[i];
                privilegeView.setVisibility(View.VISIBLE);
                privilegeView.setPrivilegeImage(bean.imageRes);
                privilegeView.setPrivilegeName(bean.name);
                privilegeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The link is built by string concatenation, so a null prefix or null
                        // target appears as the text "null" in the URL.
                        JumpActivityUtil.goToUrl(activity, jumpPrefix + bean.target, null);
                        reportPrivilegeClick(bean.target);

                        EventTrackAgent.onClick(view);
                    }
                });
            } else {
                // INVISIBLE, unlike GONE, keeps the tile's space, so the shown tiles stay in their
                // fixed positions.
                privilegeView.setVisibility(INVISIBLE);
            }
        }
        return true;
    }

    public static class VIPPrivilegeBean {
        @DrawableRes
        public int imageRes;
        public String name;
        public String target;
    }
}

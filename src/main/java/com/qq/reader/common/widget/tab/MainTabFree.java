/*
 * Implements the free-books main tab. initTabInfo sets its id, title, index -1, non-default status
 * and skin-dependent text colors, and turns PAG off. setTipVisibility maps a tip type to whether
 * the badge should show, and updateDiscoveryPoint turns that into either a text bubble or a plain
 * dot, based on red-dot record "204663" from RedDotManager. setTextColor applies colors to the
 * title text view when it exists.
 */
package com.qq.reader.common.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.reddot.RedDot;
import com.qq.reader.common.reddot.RedDotManager;
import com.qq.reader.common.utils.BookStoreTableIds;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvertisementRedPointHandler;
import com.xx.reader.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabFree extends MainTabPagLayout {

    public MainTabFree(Context context) {
        super(context);
    }

    public MainTabFree(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabFree(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initTabInfo(MainTabInfo info) {
        info.setTabIndex(-1);
        info.setTabId(BookStoreTableIds.MainTab.FREE);
        info.setDefaultTab(false);
        info.setTitle(getResources().getString(R.string.tabfree));
        ColorStateList textColorStateList = null;
        // Skins "1000" and "99999999" get the free-tab skin color, and every other skin uses the
        // shared main-tab selector. getCurrentSkinId is called twice, and a null result would make
        // equals throw.
        if (!Config.UserConfig.getCurrentSkinId(getContext()).equals("1000") && !Config.UserConfig.getCurrentSkinId(getContext()).equals("99999999")) {
            textColorStateList =
                    ResourcesCompat.getColorStateList(getResources(), R.color.selector_maintab_textcolor, null);
        } else {
            textColorStateList =
                    ResourcesCompat.getColorStateList(getResources(), R.color.skin_set_maintab_free_textcolor, null);
        }
        info.setColorStateList(textColorStateList);
        info.setUsePag(false);
    }

    @Override
    protected void setTipVisibility(int type) {
        // Type 1 requests the badge, type 2 hides it, and type 4 defers to the advertisement
        // red-point handler. Any other type leaves the current badge untouched.
        if (type == 2) {
            updateDiscoveryPoint(false);
        } else if (type == 1) {
            updateDiscoveryPoint(true);
        }else if(type == 4){
            //展示红点
            updateDiscoveryPoint(shouldShowAdRedPoint());
        }
    }

    @Override
    protected void setTextColor(ColorStateList colorStateList) {
        TextView tv = getText();
        if (tv == null) {
            Logger.e("MainTabFree", "setTextColor textView == null");
        } else {
            tv.setTextColor(colorStateList);
        }
    }

    private void updateDiscoveryPoint(boolean show) {
        // The requested visibility is only an upper bound: without a valid red-dot record the
        // badge is hidden regardless of show.
        boolean isShowRedDot = show;

        RedDot redDot = RedDotManager.getInstance().getValidDot("204663");
        String strRedDomAction = "";

        if (redDot != null) {
            try {
                // The bubble text comes from the record's extra JSON. Malformed JSON is printed
                // and leaves the text empty, which sends the badge down the plain-dot path.
                strRedDomAction = new JSONObject(redDot.getExtra()).optString("redbubbleText", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            isShowRedDot = false;
        }

        TextView textView = getHotView();
        View view = getTip();
        // If either view is missing, the method returns without changing visibility. Both log
        // messages name hotView, even the one for the tip view.
        if(textView == null) {
            Logger.e("MainTabFree", "updateDiscoveryPoint hotView == null");
            return;
        }
        if(view == null) {
            Logger.e("MainTabFree", "updateDiscoveryPoint hotView == null");
            return;
        }
        // With bubble text, the dot is removed and the text is shown or made invisible while still
        // taking space. Without text, the bubble is removed and the dot is shown or made
        // invisible. Example: redbubbleText "New" with show true yields a visible "New" and a gone
        // dot.
        if (!TextUtils.isEmpty(strRedDomAction)) {
            textView.setText(strRedDomAction);
            view.setVisibility(View.GONE);
            if (isShowRedDot) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.INVISIBLE);
            }
        }else{
            textView.setVisibility(View.GONE);
            if (isShowRedDot) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean shouldShowAdRedPoint(){
        return AdvertisementRedPointHandler.shouldShowRedPoint();
    }
}

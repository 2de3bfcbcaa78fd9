/*
 * Draws the header of a wind-vane tag page: title, book count and a background chosen from a color
 * code. parseData only stores three strings from JSON. attachView binds them, sends a function
 * bundle to the event listener, then pads the header so its content starts below the title bar and
 * status bar.
 */
package com.qq.reader.module.feed.card;

import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.util.WindVaneUtils;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWDeviceUtil;

import org.json.JSONObject;

public class FeedWindVaneTagsHeaderCard extends FeedWindVaneBaseCard {
    /**
     * Kept as the string optString returns; a missing key gives an empty string, so the label then
     * shows only its suffix.
     */
    private String bookCount;
    private String title;
    private String colorCode;

    public FeedWindVaneTagsHeaderCard(NativeBasePage bindPage, String bindDataType) {
        super(bindPage, "FeedWindVaneTagsHeaderCard");
    }

    @Override
    public void attachView() {
        TextView titleTextView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.feed_windvane_header_title);
        TextView bookCountTextView = (TextView) ViewHolder.findCachedView(getCardRootView(), R.id.feed_windvane_header_bookcount);
        LinearLayout headerLayout = (LinearLayout) ViewHolder.findCachedView(getCardRootView(), R.id.feed_windvane_header_header_ll);
        RelativeLayout rootView = (RelativeLayout) ViewHolder.findCachedView(getCardRootView(), R.id.feed_windvane_header_root);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        if (bookCountTextView != null) {
            // Appends a fixed label to the raw count string.
            bookCountTextView.setText(bookCount + "本书");
        }
        // WindVaneUtils.getDefaultColor maps the stored code to a background resource id.
        headerLayout.setBackgroundResource(WindVaneUtils.getDefaultColor(colorCode));
        Bundle bundle = new Bundle();
        // Sends function_type 19 to the event listener's doFunction on every attach.
        bundle.putInt("function_type", 19);
        getEvnetListener().doFunction(bundle);
        int statusBarHeight = 0;
        // Top padding is title bar height plus status bar height (KitKat and later only, else 0)
        // plus 8dp; e.g. 144px + 72px + 24px = 240px at density 3. Bottom padding is fixed at
        // 24dp, while side padding keeps its layout values.
        int padding = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(com.xx.pay.R.dimen.bookstore_titlerbar_height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = YWDeviceUtil.getStatusBarHeight();
        }
        padding += statusBarHeight;
        padding += YWCommonUtil.dpToPx(8);
        headerLayout.setPadding(headerLayout.getPaddingLeft(), padding, headerLayout.getPaddingRight(), YWCommonUtil.dpToPx(24));
    }

    @Override
    protected boolean parseData(JSONObject obj) throws Exception {
        if (obj == null) {
            return false;
        }
        title = obj.optString("title");
        bookCount = obj.optString("bookCount");
        colorCode = obj.optString("colorCode");
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.qr_card_layout_feed_windvane_header;
    }
}

/*
 * A text view that shows an advertisement's title and opens the ad's jump URL when tapped. Each
 * tap on a set ad reports the ad click and appends the common server query parameters to the URL.
 * The URL then runs as an in-app link when it matches the app's URL scheme; otherwise it opens in
 * the in-app web browser screen. A click event is tracked in both the empty and the set case.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.cservice.adv.Advertisement;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookTextView;

public class PageAdvertismentView extends HookTextView implements View.OnClickListener {
    private Context context;
    private Activity activity;
    private Advertisement advertisement;

    public PageAdvertismentView(Context context) {
        super(context);
        this.context = context;
        setOnClickListener(this);
    }

    public PageAdvertismentView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        setOnClickListener(this);
    }

    /** The screen that shows this view; in-app links run from it. */
    public void setCallback(Activity activity) {
        this.activity = activity;
    }

    /** The advertisement the view shows (its title) and opens on a click; null clears it. */
    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
        setText(advertisement != null ? advertisement.getTitle() : null);
    }

    public void onClick(View view) {
        if (this.advertisement == null) {
            EventTrackAgent.onClick(view);
            return;
        }
        Intent intent = new Intent();
        this.advertisement.onClicked();
        String url = this.advertisement.getJumpUrl();
        if (url == null) {
            url = "";
        }
        // Chooses the separator: "a?x=1" becomes "a?x=1&" plus the parameters, "a" and "a?" both
        // become "a?" plus the parameters, and a null URL becomes "?" plus the parameters.
        if (url.indexOf("=") != -1) {
            url = url + "&" + OldServerUrl.getCommonParams(this.context);
        } else if (!url.endsWith("?")) {
            url = url + "?" + OldServerUrl.getCommonParams(this.context);
        } else {
            url = url + OldServerUrl.getCommonParams(this.context);
        }
        if (URLCenter.isMatchQURL(url)) {
            try {
                // Runs from the activity given to setCallback rather than from the context. Errors
                // are printed and the click is still tracked.
                URLCenter.excuteURL(this.activity, url);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            intent.setClass(this.context, WebBrowserForContents.class);
            // CLEAR_TOP brings an existing browser screen to the top instead of stacking another
            // copy on it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.xx.reader.WebContent", url);
            this.context.startActivity(intent);
        }
        EventTrackAgent.onClick(view);
    }
}

/*
 * Base class for the pay page cards. Its constructor inflates the subclass's layout into itemView
 * and then calls initViews, so subclasses look up their views as soon as they are constructed.
 * setData is the hook for pushing a response string into the card.
 */
package com.xx.pay.card;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xx.pay.R;

public class FrameItemCard {

    protected int position;
    public final Context context;
    public View itemView;
    private final Handler handler;

    public FrameItemCard(Context context, ViewGroup parent, Handler handler, int position) {
        this.position = position;
        this.context = context;
        this.handler = handler;
        // Inflated with attachToRoot false: parent supplies layout params only, and the caller
        // must add itemView to a container itself.
        itemView = LayoutInflater.from(context).inflate(getLayoutResId(), parent, false);
        // Overrides run before the subclass's own field initializers and constructor body. A field
        // set in initViews that also had an initializer would be overwritten afterwards.
        initViews();
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns null when the card was built with a non-Activity context, and callers pass the
     * result on unchecked.
     */
    public Activity getActivity() {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    public int getLayoutResId() {
        return R.layout.frame_item;
    }

    public void initViews() {

    }

    public void setData(String responseData) {
    }
}

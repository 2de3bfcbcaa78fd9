/*
 * Builds the whole dialog panel in code in the constructor, with every part hidden until a setter
 * gives it content; each setter then shows or hides its part by whether that content is empty. The
 * Builder records setter calls as steps and replays them, in order, on a new dialog at create(),
 * so a later call to the same setter wins. A button click calls its listener with the button's
 * DialogInterface code and then dismisses. The constructor makes the Dialog itself instead of
 * going through BaseDialog.initDialog, so BaseDialog holds no activity and getActivity is answered
 * from the context.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The app's alert dialog: icon, title, message, an optional custom view and up to two buttons,
 * built in code. Style 1 puts the buttons side by side with the positive one on the right.
 */
public class AlertDialog extends BaseDialog {
    private final Context mContext;
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mMessage;
    private final FrameLayout mCustom;
    private final LinearLayout mButtons;
    private final Button mPositive;
    private final Button mNegative;
    private final LinearLayout mRoot;

    /**
     * Protected, so code outside this package and its subclasses gets its dialogs from
     * Builder.create().
     */
    protected AlertDialog(Context context) {
        mContext = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 20dp on the sides and top; the bottom gets 12dp under the button row.
        int pad = dp(20);
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setPadding(pad, pad, pad, dp(12));
        // The window wraps its content, and a column counts only the width of its children that don't fill it
        // (here the icon): the panel takes a dialog's width so the message and the buttons' words show.
        mRoot.setMinimumWidth(dp(280));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        mRoot.setBackground(bg);
        mIcon = new ImageView(context);
        mIcon.setVisibility(View.GONE);
        // The icon keeps a fixed 48x48dp box whatever the image's own size.
        mRoot.addView(mIcon, new LinearLayout.LayoutParams(dp(48), dp(48)));
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setVisibility(View.GONE);
        mRoot.addView(mTitle, matchWrap());
        mMessage = new TextView(context);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mMessage.setTextColor(0xFF333333);
        mMessage.setPadding(0, dp(10), 0, dp(10));
        mMessage.setVisibility(View.GONE);
        mRoot.addView(mMessage, matchWrap());
        mCustom = new FrameLayout(context);
        mCustom.setVisibility(View.GONE);
        mRoot.addView(mCustom, matchWrap());
        mButtons = new LinearLayout(context);
        mButtons.setOrientation(LinearLayout.HORIZONTAL);
        mButtons.setGravity(Gravity.END);
        mNegative = new Button(context);
        mNegative.setVisibility(View.GONE);
        mPositive = new Button(context);
        mPositive.setVisibility(View.GONE);
        // Both buttons have width 0 and weight 1, so the visible ones share the row equally; a
        // GONE button takes no share. The negative one is added first, so it sits on the left.
        mButtons.addView(mNegative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mButtons.addView(mPositive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mRoot.addView(mButtons, matchWrap());
        // The tree is complete before it goes in, so every setter only toggles visibility or
        // content on views that already exist.
        dialog.setContentView(mRoot);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the panel's rounded white corners show instead
            // of the window's own rectangle.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Every way of closing (a button, back, a touch outside) goes through this, so onDismiss()
        // runs once per dismissal.
        dialog.setOnDismissListener(d -> onDismiss());
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int v) {
        // Rounds to the nearest pixel, e.g. at density 2.75 dp(20) = 20 * 2.75 + 0.5 = 55.5,
        // truncated to 55.
        return (int) (v * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public Activity getActivity() {
        // Null for a context that is not an Activity, such as an application context.
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        // TextUtils.isEmpty treats null and "" alike, so setTitle(null) hides the title.
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setTitle(int resId) {
        // Resolved at once, so an unknown id throws Resources.NotFoundException here.
        setTitle(mContext.getString(resId));
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
        mMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(int resId) {
        setMessage(mContext.getString(resId));
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
        // 0 is never a valid resource id, so setIcon(0) clears and hides the icon.
        mIcon.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
    }

    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
        mIcon.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    public void setView(View view) {
        // Replaces any earlier custom view; passing null only empties and hides the area.
        mCustom.removeAllViews();
        if (view != null) {
            mCustom.addView(view);
        }
        mCustom.setVisibility(view == null ? View.GONE : View.VISIBLE);
    }

    private void setButton(final Button button, final int which, CharSequence text,
                           final DialogInterface.OnClickListener listener) {
        button.setText(text);
        // Empty or null text hides the button even when a listener is given.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // The listener runs before dismiss(), so it can still read the dialog's views; the dialog
        // then closes whether or not a listener was set.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(dialog, which);
            }
            dismiss();
        });
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(mPositive, DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        setPositiveButton(mContext.getString(resId), listener);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(mNegative, DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        setNegativeButton(mContext.getString(resId), listener);
    }

    public Button getButton(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            return mPositive;
        }
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            return mNegative;
        }
        // Any other code, e.g. BUTTON_NEUTRAL, has no button here, so setButtonBackground and
        // setButtonIcon ignore it.
        return null;
    }

    public void setButtonBackground(int which, int drawableRes) {
        Button b = getButton(which);
        if (b != null) {
            b.setBackgroundResource(drawableRes);
        }
    }

    /** Puts an icon before the text of the button (which: DialogInterface.BUTTON_*). */
    public void setButtonIcon(int which, int drawableRes) {
        Button b = getButton(which);
        if (b != null) {
            // Only the start-side drawable is set, at its own size; passing 0 removes the icon.
            b.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
            b.setCompoundDrawablePadding(dp(4));
        }
    }

    public void setDialogHeight(int height) {
        // The height is in pixels. With layout params the panel gets exactly this height; without
        // them only a minimum is set, which taller content can exceed.
        ViewGroup.LayoutParams lp = mRoot.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            mRoot.setLayoutParams(lp);
        } else {
            mRoot.setMinimumHeight(height);
        }
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        dialog.setOnShowListener(listener);
    }

    /** Places the message text within its area. */
    public void setGravity(int gravity) {
        mMessage.setGravity(gravity);
    }

    /** Style 1: buttons side by side, negative left; other styles keep the default end-aligned bar. */
    public void setStyle(int style) {
        mButtons.setGravity(style == 1 ? Gravity.CENTER : Gravity.END);
    }

    /**
     * Keeps what it is given and makes the dialog at create()/show(), as the platform's Builder does, so a
     * Builder filled off the UI thread makes its dialog on the thread that creates it.
     */
    public static class Builder {
        private final Context mContext;
        /**
         * Setter calls waiting to run, in call order, on the dialog that create() makes.
         */
        private final List<Consumer<AlertDialog>> mSteps = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        private Builder keep(Consumer<AlertDialog> step) {
            mSteps.add(step);
            return this;
        }

        /**
         * Values are captured now, but resource ids are only looked up at create(), through the
         * dialog's context.
         */
        public Builder setTitle(CharSequence title) { return keep(d -> d.setTitle(title)); }
        public Builder setTitle(int resId) { return keep(d -> d.setTitle(resId)); }
        public Builder setMessage(CharSequence message) { return keep(d -> d.setMessage(message)); }
        public Builder setMessage(int resId) { return keep(d -> d.setMessage(resId)); }
        public Builder setIcon(int resId) { return keep(d -> d.setIcon(resId)); }
        public Builder setIcon(Drawable drawable) { return keep(d -> d.setIcon(drawable)); }
        public Builder setView(View view) { return keep(d -> d.setView(view)); }
        public Builder setStyle(int style) { return keep(d -> d.setStyle(style)); }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) {
            return keep(d -> d.setPositiveButton(text, l));
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener l) {
            return keep(d -> d.setPositiveButton(resId, l));
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) {
            return keep(d -> d.setNegativeButton(text, l));
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener l) {
            return keep(d -> d.setNegativeButton(resId, l));
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener l) {
            // BaseDialog's setOnCancelListener and setCancelable do nothing without a dialog;
            // replayed in create() after the constructor, they always find one.
            return keep(d -> d.setOnCancelListener(l));
        }

        public Builder setCancelable(boolean cancelable) {
            return keep(d -> d.setCancelable(cancelable));
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext);
            // Each create() makes a new dialog and replays all steps, so one Builder can make
            // several identical dialogs.
            for (Consumer<AlertDialog> step : mSteps) {
                step.accept(dialog);
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            // With no activity held by BaseDialog, show() displays the dialog whenever it exists,
            // without checking the host's state.
            dialog.show();
            return dialog;
        }
    }
}

/*
 * Builds and shows a custom toast from an inflated layout with an icon slot and a message line,
 * usually created through static factory methods that set icon, text and duration. Showing is
 * throttled across all instances through static last-message state. On API level 25 the toast's
 * internal handler is wrapped by reflection, so exceptions thrown during message dispatch are
 * caught.
 */
package com.qq.reader.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.common.Init;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.UIElementIdentify;
import com.qq.reader.statistics.data.model.DefaultItemStat;
import com.qq.reader.statistics.hook.HookToast;
import com.xx.reader.basic.R;

import java.lang.reflect.Field;

public class ReaderToast {
    private Context context;
    private Drawable icon = null;
    private CharSequence message = null;
    private int duration = 0;
    private Resources resources;
    ImageView iconView;
    TextView messageView;
    View toastView;
    private LayoutInflater inflater;
    private Toast toast;

    public ReaderToast(Context context) {
        this(context,0);
    }

    /**
     * A null context falls back to the application context. A topOffset of 0 uses
     * CENTER_HORIZONTAL only, and any other value pins the toast to the top at that offset.
     */
    public ReaderToast(Context context, int topOffset) {
        if (context == null) {
            context = Init.applicationContext;
        }
        this.context = context;
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
        initView(topOffset);
    }

    /**
     * Maps every icon resource to -1, so each factory call ends with no icon.
     */
    public static int resolveIconRes(int iconRes) {
        return -1;
    }

    private void initView(int topOffset) {
        // The toast is created with the application context, while inflation uses the given
        // context's inflater.
        toast = new HookToast(context.getApplicationContext());
        final int layoutRes = R.layout.reader_toast_layout;
        toastView = inflater.inflate(layoutRes, null, false);
        try {
            // icon is still null here because initView runs from the constructor before any
            // setter, so the icon view is hidden; later calls to setIconDrawable only store the
            // field.
            if (icon != null) {
                iconView = toastView.findViewById(R.id.toast_icon);
                iconView.setImageDrawable(icon);
            } else {
                iconView = toastView.findViewById(R.id.toast_icon);
                iconView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageView = toastView.findViewById(R.id.toast_msg);
        if (topOffset == 0) {
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        }else {
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, topOffset);
        }
        toast.setView(toastView);
    }

    // Wraps the toast's internal handler so that exceptions thrown while dispatching are swallowed
    private void hookHandler(Toast toast2) {
        // The reflected fields are resolved once in the static block; if either lookup failed they
        // stay null and the hook is skipped. Any reflection error here is ignored, and the toast
        // is then shown unwrapped.
        try {
            if (needsHandlerHook() && toastTnField != null && toastHandlerField != null) {
                Object mTN = toastTnField.get(toast2);
                Handler orignHandler = (Handler) toastHandlerField.get(mTN);
                toastHandlerField.set(mTN, new QrSafehandlerWarpper(orignHandler));
            }
        } catch (Exception e) {
        }
    }

    public static boolean needsHandlerHook() {
        return Build.VERSION.SDK_INT == 25;
    }

    /**
     * Shared by all instances, so a repeated identical toast is suppressed app-wide.
     */
    private static String lastMessage = "";
    private static long lastShowTime;

    private static Field toastTnField;
    private static Field toastHandlerField;

    static {
        // Field lookups happen only on API level 25; failures are logged and leave both fields
        // null.
        try {
            if (needsHandlerHook()) {
                toastTnField = Toast.class.getDeclaredField("mTN");
                toastTnField.setAccessible(true);
                toastHandlerField = toastTnField.getType().getDeclaredField("mHandler");
                toastHandlerField.setAccessible(true);
            }
        } catch (Exception e) {
            Logger.d("Toast", e.getMessage());
        }
    }

    public static ReaderToast makeText(Context context1, int messageRes1, int duration1) {
        return makeTextWithIcon(context1, -1, messageRes1, duration1);
    }

    public static ReaderToast makeTextWithIcon(Context context1, int iconRes1, int messageRes1, int duration1) {
        ReaderToast toastEx = new ReaderToast(context1);
        toastEx.setIconRes(resolveIconRes(iconRes1));
        toastEx.setMessageRes(messageRes1);
        toastEx.setDuration(duration1);
        return toastEx;
    }

    public static ReaderToast makeText(Context context1, CharSequence message1, int duration1) {
        return makeTextWithMessage(context1, message1, duration1);
    }

    public static ReaderToast makeTextWithMessage(Context context1, CharSequence message1, int duration1) {
        return makeTextWithIconAndMessage(context1, -1, message1, duration1);
    }

    public static ReaderToast makeTextWithIconAndMessage(Context context1, int iconRes1, CharSequence message1, int duration1) {
        ReaderToast toastEx = new ReaderToast(context1);
        toastEx.setIconRes(resolveIconRes(iconRes1));
        toastEx.setMessage(message1);
        toastEx.setDuration(duration1);
        return toastEx;
    }

    public void cancel() {
        toast.cancel();
    }

    public void setDuration(int duration1) {
        duration = duration1;
        toast.setDuration(duration);
    }

    public void setMessageRes(int messageRes1) {
        setMessage(resources.getString(messageRes1));
    }

    public void setMessage(CharSequence message1) {
        message = message1;
        // A null message is stored but leaves the view text unchanged.
        if (message == null) {
            return;
        }
        if (messageView == null) {
            return;
        }
        messageView.setText(message);
        // The message text doubles as the toast's statistics identity, with "none" used for an
        // empty string.
        String toastPageName = this.message.toString();
        if (TextUtils.isEmpty(this.message)) {
            toastPageName = "none";
        }
        UIElementIdentify.bindViewIdentity(toastView, "this.is.toast.page.path", toastPageName);
        StatisticsBinder.bindStatistical(toastView,new DefaultItemStat());
    }

    /**
     * -1 means no icon; any other value is loaded as a drawable.
     */
    public void setIconRes(int iconRes1) {
        if (-1 == iconRes1) {
            setIconDrawable(null);
        } else {
            setIconDrawable(resources.getDrawable(iconRes1));
        }
    }

    public void setIconDrawable(Drawable iconDrawable) {
        icon = iconDrawable;
    }

    public void show() {
        // Suppresses a repeat of the last shown text within one second. Showing "Saved" at 0 ms
        // and again at 600 ms drops the second call, while a call at 1200 ms shows it.
        // lastShowTime changes only when a toast is actually shown.
        if (TextUtils.equals(message, lastMessage) && System.currentTimeMillis() - lastShowTime < 1000) {
            return;
        }
        try {
            // Empty or null messages are never shown and do not update the throttle state.
            if (!TextUtils.isEmpty(message)) {
                lastShowTime = System.currentTimeMillis();
                lastMessage = message.toString();
                hookHandler(toast);
                toast.show();
            }
        } catch (Throwable t) {
            Logger.e("ReaderToast", "show error: " + t.getMessage());
        }
    }

    /**
     * Runs the wrapped handler's logic but catches any Exception from dispatch, so a failing toast
     * message is dropped instead of propagating.
     */
    public static class QrSafehandlerWarpper extends Handler {
        private Handler wrappedHandler;

        public QrSafehandlerWarpper(Handler orignHandler) {
            wrappedHandler = orignHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            // Posted runnables run directly in dispatchMessage; other messages are forwarded here
            // to the original handler.
            wrappedHandler.handleMessage(msg);
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
            }
        }
    }

}

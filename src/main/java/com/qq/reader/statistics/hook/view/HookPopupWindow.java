/*
 * PopupWindow that tags its content view for event tracking. Each non-null setContentView derives
 * a page name, binds it as the page id and stores "generate_" plus its hash as the page data id.
 * It then marks the view as a page root and registers a StatisticData collector that supplies
 * "pdid" and then this window's collect. Every constructor takes the platform dismiss callback, so
 * the caller's listener is reached through onDismiss.
 */
package com.qq.reader.statistics.hook.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.TagBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.statistics.utils.WindowPageUtil;

import java.lang.ref.WeakReference;

public class HookPopupWindow extends PopupWindow implements IStatistical, PopupWindow.OnDismissListener {

    /**
     * Null until a non-null content view has been named without error; StatisticData sends
     * whatever value this holds.
     */
    private String generatePageId;

    private OnDismissListener dismissListener;

    private View contentView;

    @Override
    public void onDismiss() {
        if(dismissListener != null) {
            dismissListener.onDismiss();
        }
    }


    @Override
    public void setContentView(View contentView) {
        // A null view reaches only the superclass; the earlier tags and fields stay as they were.
        super.setContentView(contentView);
        if (contentView != null) {
            try {
                String name = TagBinder.getCustomLayoutName(contentView, false);
                if (TextUtils.isEmpty(name)) {
                    name = TagBinder.getLayoutName(contentView);
                }

                final StringBuilder builder = new StringBuilder();
                // With no name, the view structure alone becomes the page id. With a name, the
                // page id is the name plus "#", e.g. "popup_share#", and the data id is
                // "generate_" plus the hash of that string.
                if (TextUtils.isEmpty(name)) {
                    WindowPageUtil.appendViewStructure(contentView, builder);
                } else {
                    builder.append(name).append("#");
                }

                generatePageId = "generate_"+builder.toString().hashCode();
                TagBinder.bindPageId(contentView, builder.toString());
            } catch (Exception e) {
                // A naming failure is printed and skipped, but the view is still stored, marked
                // and registered below.
                e.printStackTrace();
            }

            this.contentView = contentView;
            TagBinder.markPageRoot(contentView);
            // A new collector is registered on each call, bound to the new content view.
            EventTrackAgent.bindStatistical(contentView, new StatisticData(this));
        }
    }

    /**
     * Holds the window weakly; once the reference is cleared, or if none was set, collect adds
     * nothing.
     */
    private static final class StatisticData implements IStatistical {

        private WeakReference<HookPopupWindow> windowRef;

        public StatisticData(HookPopupWindow window) {
            this.windowRef = new WeakReference<>(window);
        }

        @Override
        public void collect(DataSet data) {
            if (windowRef != null) {
                final HookPopupWindow window = windowRef.get();
                if (window != null) {
                    data.put("pdid", window.generatePageId);
                    window.collect(data);
                }
            }
        }
    }

    @Override
    public void collect(DataSet data) {

    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        // Stores the caller's listener rather than replacing this window, which the constructors
        // registered with the platform.
        this.dismissListener = onDismissListener ;
    }

    // Necessary constructors

    public HookPopupWindow() {
        super();
        // Every constructor does this, so each dismissal goes through onDismiss to the stored
        // listener.
        super.setOnDismissListener(this);
    }

    public HookPopupWindow(Context context) {
        super(context);
        super.setOnDismissListener(this);
    }

    public HookPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnDismissListener(this);
    }

    public HookPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnDismissListener(this);
    }

    public HookPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        super.setOnDismissListener(this);
    }

    public HookPopupWindow(View contentView) {
        super(contentView);
        super.setOnDismissListener(this);
    }

    public HookPopupWindow(int width, int height) {
        super(width, height);
        super.setOnDismissListener(this);
    }

    public HookPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        super.setOnDismissListener(this);
    }

    public HookPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        super.setOnDismissListener(this);
    }
}

package com.qq.reader.statistics.hook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.statistics.hook.view.HookEditText;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.statistics.hook.view.HookListView;
import com.qq.reader.statistics.hook.view.HookProgressBar;
import com.qq.reader.statistics.hook.view.HookRadioButton;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.statistics.hook.view.HookTextView;
import com.qq.reader.statistics.hook.view.HookView;

/**
 * Creates the tracked (Hook) version of a plain framework view named in a layout, so its attach,
 * detach and visibility reach the statistics engine. Other names give null: the inflater then
 * creates the view itself.
 */
public class HookViewBuilder {
    public View createView(View parent, String name, Context context, AttributeSet attrs) {
        switch (name) {
            case "View": return new HookView(context, attrs);
            case "TextView": return new HookTextView(context, attrs);
            case "ImageView": return new HookImageView(context, attrs);
            case "EditText": return new HookEditText(context, attrs);
            case "LinearLayout": return new HookLinearLayout(context, attrs);
            case "FrameLayout": return new HookFrameLayout(context, attrs);
            case "RelativeLayout": return new HookRelativeLayout(context, attrs);
            case "ListView": return new HookListView(context, attrs);
            case "ProgressBar": return new HookProgressBar(context, attrs);
            case "RadioButton": return new HookRadioButton(context, attrs);
            default: return null;
        }
    }
}

/*
 * List row for choosing a font, showing a title and a check image. Neither constructor assigns
 * titleView or checkBox, so the code that creates the row must set them before the setters are
 * called.
 */
package com.qq.reader.view.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;

public class FontAdapterItem extends HookRelativeLayout {

    TextView titleView;
    ImageView checkBox = null;

    public FontAdapterItem(Context context) {
        super(context);
    }


    public FontAdapterItem(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    /**
     * Swaps the check image's background between the on and add drawables. It throws if checkBox
     * is still null.
     */
    public void setChoice(boolean choice) {
        if (choice) {
            checkBox.setBackgroundResource(R.drawable.skin_checkbox_on);
        } else {
            checkBox.setBackgroundResource(R.drawable.sort_list_add_button);
        }
    }

    public void setText(String text) {
        // Null text is ignored, leaving the previous title shown.
        if (text != null) {
            titleView.setText(text);
        }
    }

}

package com.tencent.qcloud.tuicore.component.interfaces;

import android.view.View;
import android.widget.TextView;

/**
 * Title bar of the chat screens: a back area on the left, a title in the middle, an action on the right.
 */
public interface ITitleBarLayout {
    enum Position {
        LEFT,
        MIDDLE,
        RIGHT
    }

    void setOnLeftClickListener(View.OnClickListener listener);

    void setOnRightClickListener(View.OnClickListener listener);

    void setTitle(String title, Position position);

    TextView getMiddleTitle();
}

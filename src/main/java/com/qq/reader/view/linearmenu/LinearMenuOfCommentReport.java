package com.qq.reader.view.linearmenu;

import android.app.Activity;

/**
 * The report menu of a comment or book list: the reasons (items the caller adds) under the report
 * title, across the bottom of the screen; the chosen reason goes to the menu listener.
 */
public class LinearMenuOfCommentReport extends LinearMenuOfBottom {
    public LinearMenuOfCommentReport(Activity activity) {
        super(activity);
    }
}

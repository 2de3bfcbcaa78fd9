package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.xx.reader.search.weight.XXSearchFlowLayout;

/**
 * The flow layout of the search-history tags: the search page's flow layout (placing the tags left
 * to right with wrapping), which can be held to one line and shows its expand view while tags are
 * cut off; a tap on the expand view lifts the line limit.
 */
public class SearchFlowLayout extends XXSearchFlowLayout {

    private View expandView;

    public SearchFlowLayout(Context context) {
        super(context);
    }

    public SearchFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** true holds the tags to one line, false lets them take as many lines as they need. */
    public void setSingleLineMode(boolean singleLine) {
        setNeedLimit(singleLine);
        setLimitLines(singleLine ? 1 : 0);
    }

    public void setExpandView(View view) {
        expandView = view;
        if (expandView != null) {
            expandView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSingleLineMode(false);
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (expandView != null) {
            final int visibility = getStatus() == 1 ? View.VISIBLE : View.GONE;
            if (expandView.getVisibility() != visibility) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        expandView.setVisibility(visibility);
                    }
                });
            }
        }
    }
}

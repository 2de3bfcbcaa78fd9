/*
 * Shows the load-more row under a list. setState maps one of the seven state codes to which parts
 * are visible and to the hint's text and colour, and getState returns the last code set. The
 * constructors read the text colours first and then call initView, which inflates the layout and
 * finds the views that setState changes. A subclass that overrides initView must therefore fill
 * contentView, hintView and progressBar before setState is called.
 */
package com.qq.reader.view.pullupdownlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xx.reader.R;

/**
 * Footer of XListView. States: 0 normal, 1 ready, 2 loading, 3 no more data, 4 load failed,
 * 5 empty (content hidden), 6 unavailable in this version. Subclasses inflate their own layout in
 * initView and fill the fields below.
 */
public class XListViewFooter extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_NO_MORE = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_EMPTY = 5;
    public static final int STATE_UNAVAILABLE = 6;

    protected Context context;
    protected View contentView;
    protected View progressBar;
    protected TextView hintView;
    protected View dividerView;
    protected View noneDataView;
    protected int state = STATE_NORMAL;
    protected int normalTextColor;
    protected int hintTextColor;
    protected int errorTextColor;

    public XListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        normalTextColor = getResources().getColor(R.color.listview_footer_normal_color);
        hintTextColor = normalTextColor;
        errorTextColor = getResources().getColor(R.color.listview_footer_fail_color);
        // Runs last, after the colours are read, so an overriding initView can already use them.
        initView(context);
    }

    protected void initView(Context context) {
        this.context = context;
        // Inflated with this view as parent but not attached, so the layout's root params apply;
        // addView then attaches it once.
        View v = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
        addView(v);
        contentView = v.findViewById(R.id.xlistview_footer_content);
        progressBar = v.findViewById(R.id.xlistview_footer_progressbar);
        hintView = v.findViewById(R.id.xlistview_footer_hint_textview);
        dividerView = v.findViewById(R.id.xlistview_footer_divider);
        noneDataView = v.findViewById(R.id.xlistview_footer_none_data);
    }

    public void setState(int state) {
        // Each call first resets to one base look: content and hint visible, hint in the normal
        // colour, progress hidden. Nothing from the previous state, such as the error colour or
        // hidden content, carries over.
        contentView.setVisibility(VISIBLE);
        hintView.setVisibility(VISIBLE);
        hintView.setTextColor(normalTextColor);
        progressBar.setVisibility(GONE);
        switch (state) {
            case STATE_LOADING:
                progressBar.setVisibility(VISIBLE);
                hintView.setText(R.string.xlistview_header_hint_loading);
                break;
            case STATE_NO_MORE:
                hintView.setText(R.string.xlistview_footer_hint_nonedata);
                break;
            case STATE_FAILED:
                hintView.setTextColor(errorTextColor);
                hintView.setText(R.string.xlistview_footer_hint_errordata);
                break;
            case STATE_EMPTY:
                // Only this state hides the whole content; the hint text is left as it was.
                contentView.setVisibility(GONE);
                break;
            case STATE_UNAVAILABLE:
                hintView.setText(R.string.xlistview_footer_hint_unavailable);
                break;
            default:
                // STATE_NORMAL, STATE_READY and any unknown code land here. They show the same
                // hint text as STATE_LOADING, but without the progress bar.
                hintView.setText(R.string.xlistview_header_hint_loading);
                break;
        }
        // The code is stored as given, even an unknown one, so getState returns it unchanged.
        this.state = state;
    }

    public int getState() {
        return state;
    }
}

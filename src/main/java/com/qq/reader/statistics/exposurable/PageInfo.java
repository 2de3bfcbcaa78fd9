/*
 * Page-level exposure record: it keeps all ExposureInfo behaviour, its overrides only delegate,
 * and it additionally carries the page's View through setView and getView.
 */
package com.qq.reader.statistics.exposurable;

import android.graphics.Rect;
import android.view.View;

public class PageInfo extends ExposureInfo {

    private View view;
    private Rect bounds=new Rect();

    public PageInfo(Object target) {
        super(target);
    }

    @Override
    public void markUnexposed() {
        super.markUnexposed();
    }

    @Override
    public void onDisappear() {
        super.onDisappear();
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}

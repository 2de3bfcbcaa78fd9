/*
 * Groups four nested listener interfaces: two have no methods, and the others declare one callback
 * each.
 */
package com.qq.reader.module.bookshelf;

public class BookShelfScroll {

    public interface onGetHeightListener {

    }

    public interface OnScrollableListener {

    }

    public interface OnAdapterChangedListener{
        public void onAdapterChanged();
    }

    public interface  onResumeListener{
        public void onResume();
    }

}

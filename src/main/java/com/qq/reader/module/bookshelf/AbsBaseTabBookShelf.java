/*
 * Base for bookshelf tab implementations that handle item long-clicks, list scrolling and event
 * callbacks. It hands the held activity to event senders, ignores doFunction bundles and leaves
 * reload to subclasses.
 */
package com.qq.reader.module.bookshelf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.view.classifyview.ClassifyView;

public abstract class AbsBaseTabBookShelf
        implements AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, IEventListener, ClassifyView.ScrollParent {
    protected Activity activity;

    public AbsBaseTabBookShelf() {

    }

    @Override
    public Activity getFromActivity() {
        return this.activity;
    }

    @Override
    public void doFunction(Bundle bundle) {
    }

    public abstract void reload();
}

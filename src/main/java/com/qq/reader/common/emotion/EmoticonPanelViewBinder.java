package com.qq.reader.common.emotion;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.xx.reader.R;

import java.util.LinkedList;

/**
 * Binder of emoticon grid pages: each page is an EmoticonLinearLayout taken from a small pool (so
 * pages the pager drops are reused) and filled by bindView. The background and the delete key's
 * icon of the pages are those of the panel's day or night look.
 */
public abstract class EmoticonPanelViewBinder extends EmoticonViewBinder {

    /** Background of the panel pages as the bgType asks for (0: the panel's own). */
    protected int backgroundRes;

    /** Icon of the delete key. */
    protected int deleteIconRes = R.drawable.delete_emo_icon;

    /** Pool of page views by view type. */
    protected ViewPool viewPool;

    protected final int bgType;

    /**
     * @param poolSize number of page views prepared ahead for each view type
     * @param bgType   background style of the pages; 0 leaves the pages transparent
     */
    public EmoticonPanelViewBinder(Context context, int poolSize, int bgType) {
        super(context);
        this.bgType = bgType;
        this.viewPool = new ViewPool(poolSize);
    }

    protected abstract int getViewType(int position);

    protected abstract void bindView(View view, int position);

    /** Creates the view of a page of the type. */
    protected View createView(int viewType) {
        EmoticonLinearLayout layout = new EmoticonLinearLayout(context);
        layout.setViewType(viewType);
        return layout;
    }

    @Override
    public View getView(int position) {
        int viewType = getViewType(position);
        View view = viewPool.obtain(viewType);
        if (backgroundRes != 0) {
            view.setBackgroundResource(backgroundRes);
        }
        if (view instanceof EmoticonLinearLayout) {
            ((EmoticonLinearLayout) view).setDeleteIconRes(deleteIconRes);
        }
        bindView(view, position);
        return view;
    }

    @Override
    public void recycleView(View view) {
        viewPool.recycle(view);
    }

    /** Page views kept for reuse, by view type. */
    public class ViewPool {
        private final int size;
        private final SparseArray<LinkedList<View>> views = new SparseArray<>();

        ViewPool(int size) {
            this.size = size;
        }

        /** Creates the views of the first page's type ahead of use. */
        public void prepare() {
            if (getCount() <= 0) {
                return;
            }
            int viewType = getViewType(0);
            LinkedList<View> list = list(viewType);
            while (list.size() < size) {
                list.add(createView(viewType));
            }
        }

        View obtain(int viewType) {
            LinkedList<View> list = list(viewType);
            View view = list.poll();
            return view != null ? view : createView(viewType);
        }

        void recycle(View view) {
            if (view instanceof EmoticonLinearLayout) {
                LinkedList<View> list = list(((EmoticonLinearLayout) view).getViewType());
                if (list.size() < size && !list.contains(view)) {
                    list.add(view);
                }
            }
        }

        private LinkedList<View> list(int viewType) {
            LinkedList<View> list = views.get(viewType);
            if (list == null) {
                list = new LinkedList<>();
                views.put(viewType, list);
            }
            return list;
        }
    }
}

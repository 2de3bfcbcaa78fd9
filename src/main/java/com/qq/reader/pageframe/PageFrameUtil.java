package com.qq.reader.pageframe;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.reader.zebra.BaseViewBindItem;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the page frame views. */
public class PageFrameUtil {

    /** The view with the id when it is of the class, else null (also for id 0). */
    public static <T> T findView(View root, int id, Class<T> type) {
        if (root == null || id == 0) {
            return null;
        }
        View view = root.findViewById(id);
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /** A copy of the adapter's rows without those of the given classes. */
    public static List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> copyDataExcluding(
            QuickRecyclerViewAdapter adapter, Class<?>... excluded) {
        List<BaseViewBindItem<?, ? extends RecyclerView.ViewHolder>> out = new ArrayList<>();
        if (adapter == null) {
            return out;
        }
        for (BaseViewBindItem<?, ? extends RecyclerView.ViewHolder> item : adapter.getData()) {
            boolean skip = false;
            for (Class<?> c : excluded) {
                if (c.isInstance(item)) {
                    skip = true;
                    break;
                }
            }
            if (!skip) {
                out.add(item);
            }
        }
        return out;
    }
}

/*
 * Supplies metro items for the category index; the constructor keeps neither argument and
 * getMetroItems returns a new empty list on every call.
 */
package com.qq.reader.module.bookshelf.sub.category;

import android.content.Context;
import android.os.Handler;

import com.qq.reader.view.metro.MetroItem;

import java.util.ArrayList;

public class CategoryHandler
{
    /**
     *
     * @param context 上下文
     */
    public CategoryHandler(Context context, Handler mHandler) {

    }

    public ArrayList<MetroItem> getMetroItems() {
        ArrayList<MetroItem> list = new ArrayList<>();
        return list;
    }
}

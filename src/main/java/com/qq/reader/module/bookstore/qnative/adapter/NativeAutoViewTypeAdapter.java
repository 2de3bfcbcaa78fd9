/*
 * A list adapter whose view types come from a CardViewTypeGenerate sized at construction; its
 * bucketSize gives the type count.
 */
package com.qq.reader.module.bookstore.qnative.adapter;

import com.qq.reader.module.bookstore.qnative.card.CardViewTypeGenerate;
import com.qq.reader.widget.NotifyErrorLoggedAdapter;

public abstract class NativeAutoViewTypeAdapter extends NotifyErrorLoggedAdapter {
    public CardViewTypeGenerate viewTypeGenerator;

    public NativeAutoViewTypeAdapter(int size) {
        viewTypeGenerator = new CardViewTypeGenerate(size);
    }

    @Override
    public int getItemViewType(int position) {
        int type = viewTypeGenerator.getViewType(getItem(position));
        // Types of 0 or below fold into 1.
        if (type <= 0) {
            type = 1;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeGenerator.bucketSize;
    }
}

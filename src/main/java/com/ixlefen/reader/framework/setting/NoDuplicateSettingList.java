/*
 * An ArrayList of line settings that keeps at most one entry per line type when it is filled
 * through add or addAll; a new entry replaces older ones of its type and goes to the end.
 */
package com.ixlefen.reader.framework.setting;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class NoDuplicateSettingList<T extends ReadLineInfoSetting> extends ArrayList<T> {

    @Override
    public boolean addAll(@NonNull Collection<? extends T> collection) {
        boolean result = false;
        for (T t : collection) {
            // Each element goes through add, so duplicates inside the collection collapse to the
            // last one.
            result |= add(t);
        }
        return result;
    }

    @Override
    public boolean add(T newSetting) {
        Iterator<T> it = iterator();
        while (it.hasNext()) {
            T t = it.next();
            if (t.getLineType() == newSetting.getLineType()) {
                // Removing through the iterator avoids a ConcurrentModificationException; for
                // example, [text, title] plus a new text setting becomes [title, newText].
                it.remove();
            }
        }
        return super.add(newSetting);
    }
}

package com.qq.reader.module.bookstore.qnative.adapter;

import android.content.Context;
import android.widget.SectionIndexer;

import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.item.Item;

import java.util.HashMap;
import java.util.List;

/**
 * The rows of a list card with a letter index beside them: letterIndex maps a letter's character
 * code ('a' to 'z', then '#') to the position where the rows of that letter start, so a fast
 * scroller can jump to a letter. Without an index every letter goes to the top.
 */
public class NativeBookStroeAdapterIndexer extends NativeBookStoreListAdapter implements SectionIndexer {
    private static final String[] SECTIONS = new String[27];

    static {
        for (int i = 0; i < 26; i++) {
            SECTIONS[i] = String.valueOf((char) ('A' + i));
        }
        SECTIONS[26] = "#";
    }

    private final HashMap<Integer, Integer> letterIndex;

    public NativeBookStroeAdapterIndexer(Context context, ListCardCommon card, List<Item> items,
                                         HashMap<Integer, Integer> letterIndex) {
        super(context, card, false);
        this.items = items;
        this.letterIndex = letterIndex;
    }

    @Override
    public Object[] getSections() {
        return SECTIONS;
    }

    /** The first row of the letter at sectionIndex ('#' is the last section). */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (letterIndex == null || sectionIndex < 0 || sectionIndex >= SECTIONS.length) {
            return 0;
        }
        Integer position = letterIndex.get(sectionCode(sectionIndex));
        return position == null ? 0 : position;
    }

    /** The last letter whose rows start at or before the position. */
    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        if (letterIndex == null) {
            return section;
        }
        for (int i = 0; i < SECTIONS.length; i++) {
            Integer start = letterIndex.get(sectionCode(i));
            if (start != null && start <= position) {
                section = i;
            }
        }
        return section;
    }

    private static int sectionCode(int sectionIndex) {
        return sectionIndex < 26 ? 'a' + sectionIndex : '#';
    }
}

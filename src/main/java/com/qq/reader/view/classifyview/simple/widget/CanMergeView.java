package com.qq.reader.view.classifyview.simple.widget;

import com.qq.reader.view.classifyview.simple.ChangeInfo;
import com.qq.reader.view.classifyview.simple.PrimitiveSimpleAdapter;

/**
 * A shelf entry that other entries can be merged into (a category): it shows the sub items the
 * adapter gives it and runs the expand, collapse and merge animations.
 */
public interface CanMergeView {
    void onCountChanged(int fromCount, int toCount);

    void expand();

    void collapse();

    void updateItems(int startPos, int size);

    void animateMerge(int duration);

    void setAdapter(PrimitiveSimpleAdapter adapter);

    ChangeInfo getMergeInfo();

    void resetScale();
}

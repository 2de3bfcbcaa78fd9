// Stand-in for MagicIndicator (net.lucode.hackware): adapter of a CommonNavigator (obfuscated names a/b/c/e
// and the plain ones; either may be overridden).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class CommonNavigatorAdapter {
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    /**
     * In the library this method, getTitleView and getIndicator are abstract. Here they give 0 and
     * null when not overridden, which leaves the navigator empty.
     */
    public int getCount() { return 0; }
    public IPagerTitleView getTitleView(Context context, int index) { return null; }
    public IPagerIndicator getIndicator(Context context) { return null; }
    public float getTitleWeight(Context context, int index) { return 1; }

    public int a() { return getCount(); }
    public IPagerIndicator b(Context context) { return getIndicator(context); }
    public IPagerTitleView c(Context context, int index) { return getTitleView(context, index); }

    public final void registerDataSetObserver(DataSetObserver observer) { mDataSetObservable.registerObserver(observer); }
    public final void unregisterDataSetObserver(DataSetObserver observer) { mDataSetObservable.unregisterObserver(observer); }
    public final void notifyDataSetChanged() { mDataSetObservable.notifyChanged(); }
    public final void e() { notifyDataSetChanged(); }
}

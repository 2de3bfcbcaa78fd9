/*
 * Writes a page id under pdid, preferring the id from a weakly held provider and falling back to
 * this object's own getDynamicPageId when the provider's id is empty.
 */
package com.qq.reader.statistics.data.model;

import android.text.TextUtils;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;

import java.lang.ref.WeakReference;

public abstract class DynamicPageIdStat implements IStatistical, DynamicPageIdProvider {

    /**
     * Held weakly so this stat does not keep the provider alive; once the provider is collected,
     * collect writes nothing.
     */
    private WeakReference<DynamicPageIdProvider> providerRef;

    public DynamicPageIdStat(DynamicPageIdProvider provider) {
        providerRef = new WeakReference<>(provider);
    }

    @Override
    public void collect(DataSet data) {
        if (providerRef != null) {
            DynamicPageIdProvider provider = providerRef.get();
            if (provider != null) {
                String pdid = provider.getDynamicPageId();
                if (!TextUtils.isEmpty(pdid)) {
                    data.put("pdid", pdid);
                } else {
                    data.put("pdid", this.getDynamicPageId());
                }
            }
        }
    }

    @Override
    public abstract String getDynamicPageId();

}

/*
 * Decides whether a View is tracked and builds layer and overlay Views.
 */
package com.qq.reader.statistics.heat;

import android.content.Context;
import android.view.View;

public interface HeatmapManager {
    boolean isTrackable(View trackedView);

    View createLayer(Context context);

    View createOverlay(Context context);

}

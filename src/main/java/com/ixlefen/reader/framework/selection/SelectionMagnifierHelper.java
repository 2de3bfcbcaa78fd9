/*
 * Static lookup for a magnifier view that returns null for every controller passed in, including
 * null.
 */
package com.ixlefen.reader.framework.selection;

import com.ixlefen.reader.framework.view.MagnifierView;

public final class SelectionMagnifierHelper {

    public static MagnifierView getMagnifierView(ISelectionController iSelectionController) {
        return null;
    }


}

/*
 * Extends a text-line configuration (line type, optional line-break parameters, drawer) with a
 * click interceptor kept alongside them. NoDuplicateSettingList treats two settings with the same
 * line type as one slot.
 */
package com.ixlefen.reader.framework.setting;

import androidx.annotation.Nullable;

import com.ixlefen.reader.framework.controller.event.impl.AbsLineClickInterceptor;

import format.txt.TextLineConfiguration;
import format.txt.draw.textline.linedraw.ILineDrawer;
import format.txt.layout.LineBreakParams;

public class ReadLineInfoSetting extends TextLineConfiguration {

    private final AbsLineClickInterceptor clickInterceptor;

    public ReadLineInfoSetting(int lineType, @Nullable LineBreakParams lineBreakParams, ILineDrawer lineDrawer,
                               AbsLineClickInterceptor clickInterceptor) {
        super(lineType, lineBreakParams, lineDrawer);
        this.clickInterceptor = clickInterceptor;
    }

    public AbsLineClickInterceptor getClickInterceptor() {
        return clickInterceptor;
    }
}

// Stand-in for the privacy monitor's core (com.tencent.qmethod pandoraex, no registry serves it): its helpers; no stack-info provider is
// registered, so the extra stack info is empty.
package com.tencent.qmethod.pandoraex.core;

import com.tencent.qmethod.pandoraex.core.data.ReportItem;

public class Utils {
    public static String getStackInfoFromProvider(ReportItem reportItem) {
        return "";
    }
}

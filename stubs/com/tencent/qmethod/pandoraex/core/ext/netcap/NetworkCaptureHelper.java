// Stand-in for the privacy monitor's core (com.tencent.qmethod pandoraex, no registry serves it): the package names and clipboard texts
// that watched calls saw, which network capture looks for in requests. Nothing here wraps those calls, so the sets stay empty.
package com.tencent.qmethod.pandoraex.core.ext.netcap;

import java.util.HashSet;
import java.util.LinkedHashSet;

public class NetworkCaptureHelper {
    public static final LinkedHashSet<String> sBroadcastPkgSet = new LinkedHashSet<>();
    public static final HashSet<String> sClipBoardSet = new HashSet<>();
    public static final LinkedHashSet<String> sGetPackageInfoPkgSet = new LinkedHashSet<>();
}

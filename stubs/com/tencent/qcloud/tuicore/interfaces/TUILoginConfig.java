// Stand-in for the IM SDK's login options (TUICore's TUILoginConfig); the IM service is outside this build.
package com.tencent.qcloud.tuicore.interfaces;

public class TUILoginConfig {
    public TUILoginConfig() {
    }
}

/*
 * Shadow container activity for plugin activities. It resolves its delegate through the "SAMPLE"
 * provider key and forwards each window focus change to Matrix's AppMethodBeat tracing.
 */
package com.tencent.shadow.sample.plugin.runtime;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.tencent.shadow.core.runtime.container.PluginContainerActivity;

public class PluginDefaultProxyActivity extends PluginContainerActivity {
    @Override
    protected String getDelegateProviderKey() {
        return "SAMPLE";
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppMethodBeat.at(this,hasFocus);
    }
}

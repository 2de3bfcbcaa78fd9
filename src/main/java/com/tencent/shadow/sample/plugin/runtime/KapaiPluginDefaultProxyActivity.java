/*
 * Container activity that hosts a plugin activity through Shadow. It selects the delegate provider
 * registered under "KAPAI" and reports window focus changes to Matrix's AppMethodBeat tracer.
 */
package com.tencent.shadow.sample.plugin.runtime;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.tencent.shadow.core.runtime.container.PluginContainerActivity;

public class KapaiPluginDefaultProxyActivity extends PluginContainerActivity {
    @Override
    protected String getDelegateProviderKey() {
        return "KAPAI";
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppMethodBeat.at(this,hasFocus);
    }
}

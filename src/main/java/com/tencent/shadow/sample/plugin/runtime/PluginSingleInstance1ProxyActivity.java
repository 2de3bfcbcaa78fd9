/*
 * Shadow container activity that uses the "SAMPLE" delegate provider key. After the normal focus
 * handling, it passes window focus changes to Matrix's AppMethodBeat tracer.
 */
package com.tencent.shadow.sample.plugin.runtime;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.tencent.shadow.core.runtime.container.PluginContainerActivity;

public class PluginSingleInstance1ProxyActivity extends PluginContainerActivity {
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

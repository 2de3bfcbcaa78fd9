// Stand-in for Tencent Shadow (plugin loader, com.tencent.shadow): the host activity that would run a plugin's
// activity; with no plugin loaded it finishes at once.
package com.tencent.shadow.core.runtime.container;

import android.app.Activity;
import android.os.Bundle;

public abstract class PluginContainerActivity extends Activity {
    /** Key of the delegate provider that serves this container. */
    protected abstract String getDelegateProviderKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

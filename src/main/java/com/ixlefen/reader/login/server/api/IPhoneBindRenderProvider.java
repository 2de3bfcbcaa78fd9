package com.ixlefen.reader.login.server.api;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the host app's phone-bind screen.
 */
public interface IPhoneBindRenderProvider {
    void startPhoneBind(Activity activity, Bundle info, IPhoneBindCallback callback);
}

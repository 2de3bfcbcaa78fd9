// Stand-in for vivo push (com.vivo.push): not rebuilt; turning push on fails, no registration id.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}

// Stand-in for the O-star device-id SDK (com.ola.star): not rebuilt; it gives no id (init answers false, no token).
package com.ola.star.sdk;

public interface IObserver {
    void onLog(String log);
}

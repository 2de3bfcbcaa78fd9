/*
 * Callback through which the hook layer hands over each NetWorkCallIssue.
 */
package com.qq.reader.apm.netmonitor.listeners;

import com.qq.reader.apm.netmonitor.hook.NetWorkCallIssue;

public interface NetworkListener {
    void onNetWorkIssue(NetWorkCallIssue issue);
}

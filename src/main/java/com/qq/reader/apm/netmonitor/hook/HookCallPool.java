/*
 * Keeps one process-wide registry that maps each tracked OkHttp call to its NetWorkCallIssue and
 * passes finished issues to registered listeners. A call is added when tracking starts and looked
 * up by the event hooks while it runs. It is removed on finish, which is the single point where
 * listeners are told. Entries are keyed by the call's hashCode, so the same Call object must be
 * passed at every step.
 */
package com.qq.reader.apm.netmonitor.hook;

import com.qq.reader.apm.netmonitor.listeners.NetworkListener;
import com.tencent.matrix.util.MatrixLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import okhttp3.Call;

public class HookCallPool {
    private static final HookCallPool INSTANCE = new HookCallPool();
    /**
     * Wrapped in synchronizedMap because calls start, report events and finish on different
     * threads. Adding a call whose hash code is already present replaces the earlier issue.
     */
    private final Map<Integer, NetWorkCallIssue> issueMap;
    private final HashSet<NetworkListener> listeners = new HashSet<>();

    private HookCallPool() {
        //用线程安全的map，以防并发问题
        issueMap = Collections.synchronizedMap(new HashMap<>(256));
    }

    public static void addCall(Call call,NetWorkCallIssue issue) {
        INSTANCE.putIssue(call,issue);
    }

    public static void finishCall(Call call) {
        INSTANCE.removeIssue(call);
    }

    public static NetWorkCallIssue getIssue(Call call) {
        return INSTANCE.findIssue(call);
    }

    private void putIssue(Call call,NetWorkCallIssue issue) {
        issueMap.put(call.hashCode(), issue);
        MatrixLog.d("YAPM.HookCallPool","call %1s %2s added,current count:%3s",
                call.hashCode(),call.request().url(),issueMap.size());
    }

    /**
     * Only a removal that actually finds an entry notifies listeners, so finishing the same call
     * twice reports it once and the second time only logs.
     */
    private void removeIssue(Call call) {
       NetWorkCallIssue netWorkCallIssue = issueMap.remove(call.hashCode());
       if(netWorkCallIssue!=null) {
           MatrixLog.d("YAPM.HookCallPool","call %1s %2s finished,current count:%3s.",
                   call.hashCode(),call.request().url(),issueMap.size());
           notifyListeners(netWorkCallIssue);
       }else {
           MatrixLog.d("YAPM.HookCallPool","call %s netWorkCallIssue is null!",call.hashCode());
       }
    }
    /**
     * Copies the set under the lock, then calls the listeners outside it. A listener can therefore
     * register or unregister during its callback without a ConcurrentModificationException and
     * without holding the lock.
     */
    private void notifyListeners(NetWorkCallIssue netWorkCallIssue) {
        HashSet<NetworkListener> snapshot;
        synchronized (listeners) {
            snapshot = new HashSet<>(listeners);
        }
        for(NetworkListener listener:snapshot) {
            listener.onNetWorkIssue(netWorkCallIssue);
        }
    }

    private NetWorkCallIssue findIssue(Call call) {
        return issueMap.get(call.hashCode());
    }

    public static void registerListener(NetworkListener listener) {
        MatrixLog.i("YAPM.HookCallPool", "register networkListener");
        INSTANCE.addListener(listener);
    }

    public static void unregisterListener(NetworkListener listener) {
        MatrixLog.i("YAPM.HookCallPool", "unregister networkListener");
        INSTANCE.removeListener(listener);
    }

    public void addListener(NetworkListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
            MatrixLog.i("YAPM.HookCallPool", "listeners.size():%d", listeners.size());
        }
    }

    public void removeListener(NetworkListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}

/*
 * Implements the IRDM statistics interface by sending each event to the Beacon reporting SDK. stat
 * either hands the work to the configured thread provider or runs it on the calling thread.
 * doReport echoes the event to logcat and a broadcast in debug mode, adds a statcode parameter
 * when the filter asks for one, and skips the report when network checking is requested and no
 * network is available. Otherwise it builds and sends a Beacon event. The filter and the thread
 * provider come from setters and may stay null.
 */
package com.qq.reader.common.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qq.reader.common.monitor.debug.EventModel;
import com.qq.reader.component.logger.Logger;
import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.event.open.EventType;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.ixlefen.baseutil.YWNetUtil;
import com.ixlefen.component.rdm.IRDM;

import java.util.HashMap;
import java.util.Map;

public class RDMDelegate implements IRDM {

    /**
     * A class-wide switch, off by default and set through setDebugEnabled. While it is on, every
     * instance logs and broadcasts each event.
     */
    private static boolean debugEnabled = false;
    
    private IRDMEventFilter eventFilter;
    
    private IRDMThreadProvider threadProvider;
    
    /**
     * Any Throwable raised while building or sending the event is caught and logged, so a report
     * failure never reaches stat's caller.
     */
    private void doReport(String key, boolean valResult,
                          long valPerTime, long nValueRate,
                          Map<String, String> mapParams, boolean bRollBackIFOffNet,
                          boolean bImmediately, boolean dbTransfer, Context context) {
        
        try {
            if (debugEnabled) {
                StringBuilder sbAll = new StringBuilder();
                sbAll.append(key);

                EventModel eventModel = new EventModel();

                eventModel.setEventName(key);

                if (mapParams != null) {
                    sbAll.append("#").append(mapParams);
                    // The routing keys are removed from a copy, so they are dropped only from the
                    // debug broadcast payload and still go to Beacon.
                    Map<String, String> exceptParams = new HashMap<String, String>(mapParams);
                    exceptParams.remove("SRC_VPATH");
                    exceptParams.remove("SRC_PPATH");
                    exceptParams.remove("SRC_DPPATH");
                    exceptParams.remove("uiname");
                    exceptParams.remove("pn");
                    eventModel.setParameter(exceptParams.toString());
                }

                if (valPerTime > 0) {
                    sbAll.append("#elapse = ").append(valPerTime);
                }
                android.util.Log.d("rdmstat", sbAll.toString());

                // The logcat line is always written in debug mode, but the broadcast goes out only
                // when a context is given.
                Intent intent = new Intent("com.qq.reader.common.monitor.event");
                Bundle bundle = new Bundle();
                bundle.putSerializable("event", eventModel);

                intent.putExtras(bundle);
                if (context != null) {
                	RelationBootMonitor.sendBroadcast(context, intent);
                }
            }

            // When the filter selects this key, statcode is put into the caller's own map, or into
            // a new map if none was passed, so the caller's map gains the entry.
            if (eventFilter != null && eventFilter.needStatCode(key)) {
                if (mapParams == null) {
                    mapParams = new HashMap<String, String>();
                }
                mapParams.put("statcode", String.valueOf(eventFilter.getStatCode()));
            }
            
            boolean isReport = true;
            // With bRollBackIFOffNet set and no network, the event is not reported. With it unset,
            // the report goes out whatever the connectivity.
            if (bRollBackIFOffNet) {
                if (!YWNetUtil.isNetworkAvailable(context)) {
                    isReport = false;
                }
            }
            if (isReport) {
                BeaconEvent.Builder builder = BeaconEvent.builder();
                // bImmediately picks the REALTIME event type, and otherwise NORMAL.
                builder.withCode(key).withIsSucceed(valResult).withParams(mapParams).withType(bImmediately ? EventType.REALTIME : EventType.NORMAL);
                BeaconReport.getInstance().report(builder.build());
            }
        } catch (Throwable e) {
            Logger.e("RDM", "onUserAction error : " + e);
        }
    }
    
    public static void setDebugEnabled(boolean debug) {
        
        debugEnabled = debug;
    }
    
    @Override    
    public void stat(final String code, final boolean succeeded,
            final long elapse, final long extra, final Map<String, String> params, final boolean checkNetwork,
            final boolean realtime, final boolean reserved, final Context context) {

        // With a thread provider, reporting runs later on another thread, so the params map may
        // gain statcode after stat returns. Without one, reporting runs inline.
        if (threadProvider != null) {
            threadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    doReport(code, succeeded, elapse, extra, params, checkNetwork, realtime, reserved, context);
                }
            });
        } else {
            doReport(code, succeeded, elapse, extra, params, checkNetwork, realtime, reserved, context);
        }
    }

    public void setEventFilter(IRDMEventFilter eventFilter) {
        this.eventFilter = eventFilter;
    }

    public void setThreadProvider(IRDMThreadProvider threadProvider) {
        this.threadProvider = threadProvider;
    }
}

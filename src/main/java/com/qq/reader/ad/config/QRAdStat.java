/*
 * Forwards each ad SDK statistics event and its parameter map to RDM.stat, using the application
 * instance as context.
 */
package com.qq.reader.ad.config;

import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.cooperate.adsdk.stat.AdStat;

import java.util.Map;

public class QRAdStat implements AdStat.AdStatImp {
    @Override
    public void report(String eventKey, Map<String, String> params) {
        RDM.stat(eventKey,params, ReaderApplication.getApplicationImp());
    }
}

/*
 * Reports that the monthly savings dialog appeared. It sends event_G12 for a level of zero or
 * below and event_G14 otherwise, each with the dialog's origin code, matching the level split used
 * by the button listener.
 */
package com.qq.reader.module.bookstore.charge.dialog;

import android.content.DialogInterface;

import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

class MonthlySaveShowListener
        implements DialogInterface.OnShowListener
{
    MonthlySaveDialog dialog;

    @Override
    public void onShow(DialogInterface dialoginterface)
    {
        Map<String, String> hashmap = new HashMap<>();
        hashmap.put("origin", dialog.getOrigin());
        String s;
        if (dialog.level <= 0)
            s = "event_G12";
        else
            s = "event_G14";
        RDM.stat(s, hashmap, ReaderApplication.getApplicationImp());
    }
}

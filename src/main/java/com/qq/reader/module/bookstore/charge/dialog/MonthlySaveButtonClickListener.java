/*
 * Runs when the main button of the monthly savings dialog is clicked. With a level of zero or
 * below it closes the dialog and reports event_G13; otherwise it opens the share dialog and
 * reports event_G15. Both stats events carry the dialog's origin code, and the dialog field must
 * be set before the first click.
 */
package com.qq.reader.module.bookstore.charge.dialog;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

class MonthlySaveButtonClickListener implements View.OnClickListener
{
    MonthlySaveDialog dialog;

    @Override
    public void onClick(View view)
    {
        if (dialog.level <= 0)
        {
            dialog.dismiss();
            Map<String, String> map = new HashMap<>();
            map.put("origin", dialog.getOrigin());
            RDM.stat("event_G13", map, ReaderApplication.getApplicationImp());
        } else
        {
            dialog.showShareDialog();
            Map<String, String> map = new HashMap<>();
            map.put("origin", dialog.getOrigin());
            RDM.stat("event_G15", map, ReaderApplication.getApplicationImp());
        }
        // This runs after either branch, so each click is reported to EventTrackAgent exactly
        // once.
        EventTrackAgent.onClick(view);
    }
}

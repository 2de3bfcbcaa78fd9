/*
 * Closes the owning dialog on click and passes the click to EventTrackAgent; the dialog field must
 * be set before the first click.
 */
package com.qq.reader.module.bookstore.charge.dialog;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class MonthlySaveCloseClickListener implements View.OnClickListener
{
    MonthlySaveDialog dialog;

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        EventTrackAgent.onClick(view);
    }
}

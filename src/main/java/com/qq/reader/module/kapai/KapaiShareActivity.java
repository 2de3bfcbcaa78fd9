/*
 * Activity that hosts the card share dialog. It reads the card detail JSON and the share bitmap
 * left on the KapaiHostProvider singleton, and closes itself once the dialog is dismissed.
 */
package com.qq.reader.module.kapai;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.module.kapai.dialog.KapaiShareDialog;
import com.qq.reader.module.kapai.bean.KapaiDetailInfo;
import com.qq.reader.statistics.hook.view.HookActivity;
import com.qq.reader.view.OnNightModeDialogDismissListener;
import com.cydanex.bridge.kapai.KapaiHostProvider;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xx.reader.R;
import com.ixlefen.reader.zebra.utils.GSONUtil;

public class KapaiShareActivity extends HookActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kapai_share);
        final KapaiShareDialog dialog = new KapaiShareDialog(this);
        // Dismissing the dialog also finishes this activity, tying the activity's life to the
        // dialog's.
        dialog.setOnDismissListener(new OnNightModeDialogDismissListener(){
            @Override
            public NightModeUtil getNightModeUtil() {
                return new NightModeUtil(KapaiShareActivity.this, true);
            }

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                super.onDismiss(dialogInterface);
                KapaiShareActivity.this.finish();
            }
        });
        // Both values come from shared provider state, so whoever opens this activity has to set
        // them first. The dialog is filled and shown only when the JSON parses to a non-null
        // object and the bitmap is present.
        KapaiDetailInfo kapaiDetailInfo = GSONUtil.fromJson(KapaiHostProvider.getInstance().kapaiShareDetailInfo, KapaiDetailInfo.class);
        Bitmap shareBitmap = KapaiHostProvider.getInstance().kapaiShareBitmap;
        if (kapaiDetailInfo != null && shareBitmap != null) {
            dialog.setData(kapaiDetailInfo, shareBitmap);
            dialog.show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes each focus change on to the tracing library.
        AppMethodBeat.at(this, hasFocus);
    }
}

/*
 * Shows one lazily created pop-up dialog, reused across calls, with texts from the caller;
 * pressing confirm opens WebBrowserForContents with the given url only when type is "1000".
 */
package com.qq.reader.common.web.js;

import android.app.Activity;
import android.content.Intent;

import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.component.offlinewebview.web.core.JsBridge;
import com.qq.reader.view.ReaderWebPopDialog;

public class JsPopUpDialog extends JsBridge.JsHandler {

    private Activity activity;

    public JsPopUpDialog(Activity activity) {
        this.activity = activity;
    }

    private ReaderWebPopDialog dialog;

    /**
     * Builds the dialog on first use and returns the same instance afterwards, so each showDialog
     * call refills and reshows one dialog.
     */
    public ReaderWebPopDialog getDialog(){
        if(dialog == null){
            dialog = new ReaderWebPopDialog(activity);
        }
        return dialog;
    }


    public void showDialog(final String title, final String text,final String confirmTextArray,final String type, final String url){
        ReaderWebPopDialog dialog = getDialog();
        dialog.setTexts(title, text, confirmTextArray);
        // Replaces the listener set by any earlier call; other type values leave confirm with no
        // action here.
        dialog.setOnConfirmClickListener(new ReaderWebPopDialog.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                if(type.equals("1000")){
                    Intent intent = new Intent(activity, WebBrowserForContents.class);
                    intent.putExtra("com.xx.reader.WebContent", url);
                    activity.startActivity(intent);
                }
            }
        });
        dialog.show();
    }
}

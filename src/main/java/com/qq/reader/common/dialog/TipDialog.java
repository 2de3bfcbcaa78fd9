package com.qq.reader.common.dialog;

import android.app.Activity;

import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

/**
 * A tip of a reading scene (the scene names where it shows, e.g. "read"), with the price of what
 * the tip is about; its showing is counted per scene.
 */
public class TipDialog extends DialogHolder {

    private final String scene;

    public TipDialog(Activity activity, String scene) {
        super(activity);
        this.scene = scene;
    }

    public void show(String tip, String priceText) {
        showTipWithPrice(tip, priceText);
        Map<String, String> map = new HashMap<>();
        map.put("scene", scene == null ? "" : scene);
        RDM.stat("event_tip_dialog_show", map, activity == null ? null : activity.getApplicationContext());
    }
}

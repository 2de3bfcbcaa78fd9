/*
 * Base activity for the ad screens: after the normal creation, it applies
 * ScreenModeUtils.initScreenMode with a black color, so every subclass starts in that screen mode.
 */
package com.ixlefen.cooperate.adsdk.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.ixlefen.cooperate.adsdk.util.ScreenModeUtils;

public class AdBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenModeUtils.initScreenMode(this, Color.BLACK);
    }
}

/*
 * Shows three buttons: one starts a payment directly through this screen's own PayManager, and the
 * other two open the level and VIP pay screens. Each click is reported to the event tracker after
 * its action runs.
 */
package com.xx.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookAppCompatActivity;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xx.pay.PayManager;
import com.xx.pay.R;

public class PayActivity extends HookAppCompatActivity {

    /**
     * Created with the activity, so each screen instance has its own manager.
     */
    private PayManager payManager = new PayManager();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initButtons();
    }

    private void initButtons() {
        Button normalPay = (Button) findViewById(R.id.startPay);
        Button gradePay = (Button) findViewById(R.id.levelPay);
        Button vipPay = (Button) findViewById(R.id.vipPay);

        normalPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment starts from this activity; the click is tracked only after startPay
                // returns.
                payManager.startPay(PayActivity.this, 4, 100, 1.0f, "");
                EventTrackAgent.onClick(v);
            }
        });

        gradePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayActivity.this, PayLevelActivity.class);
                startActivity(intent);
                EventTrackAgent.onClick(v);
            }
        });
        vipPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PayActivity.this, PayVipActivity.class);
                startActivity(intent);
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes focus changes to the method-tracing hook after the normal handling.
        AppMethodBeat.at(this, hasFocus);
    }
}

package com.qq.reader.common.dialog.exit;

import android.app.Activity;

import com.qq.reader.common.dialog.readExitComponent.ExitComponent;
import com.qq.reader.common.mission.MissionInfo;
import com.qq.reader.common.mission.readtime.ReadTimeMissionManager;
import com.qq.reader.view.AlertDialog;
import com.ixlefen.component.rdm.RDM;
import com.xx.reader.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks what the reading page's exit dialog offers when the user leaves a book and shows it.
 * With a read-time mission still running, the dialog says how much reading is left
 * ("MissionDialogComponent_2"); otherwise there is no component and the page decides itself.
 * Leaving runs the page's exit action.
 */
public class ExitDialogManager {

    public static final String COMPONENT_MISSION = "MissionDialogComponent_2";

    private final Activity activity;
    private final boolean hasEndPage;
    private final long bookId;
    private final Runnable onExit;
    private AlertDialog dialog;

    public ExitDialogManager(Activity activity, boolean hasEndPage, long bookId, Runnable onExit) {
        this.activity = activity;
        this.hasEndPage = hasEndPage;
        this.bookId = bookId;
        this.onExit = onExit;
    }

    /** The component for leaving now, or null when nothing is to be offered. */
    public ExitComponent getExitComponent() {
        if (!ReadTimeMissionManager.isMissionOpen()) {
            return null;
        }
        MissionInfo mission = ReadTimeMissionManager.getCurrentMission();
        if (mission == null || mission.getTargetTime() <= 0) {
            return null;
        }
        int leftMillis = mission.getTargetTime() - mission.getCurrentTime();
        if (leftMillis <= 0) {
            return null;
        }
        // Rounded up to whole minutes: 61 s left reads as 2 minutes.
        int leftMinutes = (leftMillis + 59999) / 60000;
        return new ExitComponent(COMPONENT_MISSION,
                activity.getString(R.string.read_exit_mission_left, leftMinutes));
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        ExitComponent component = getExitComponent();
        String message = component != null ? component.getMessage()
                : activity.getString(R.string.read_exit_confirm);
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.read_exit_go_on, (d, which) -> d.dismiss())
                .setNegativeButton(R.string.read_exit_leave, (d, which) -> {
                    d.dismiss();
                    if (onExit != null) {
                        onExit.run();
                    }
                })
                .create();
        dialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(bookId));
        map.put("endpage", hasEndPage ? "1" : "0");
        map.put("component", component != null ? component.getName() : "");
        RDM.stat("event_read_exit_dialog", map, activity.getApplicationContext());
    }
}

/*
 * Starts QRAudioActivity for recording 7002 with an AudioBookService bound through the shadow
 * application, waits for the first episode's title, and taps play. The authorisation request must
 * reach the StandIn server, a toast with the not-bought message must follow, and
 * AudioBookPlayer.playingInfo must stay null, so no episode was handed to the player.
 */
package com.qq.reader.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.qq.reader.plugin.audiobook.core.AudioBookPlayer;
import com.qq.reader.plugin.audiobook.core.AudioBookService;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import server.StandIn;

/**
 * The older audio player screen, started with a recording's id: an episode that the server does not
 * authorise (not bought) is not played (QRAudioActivityEpisodeTest plays an authorised one).
 */
@RunWith(RobolectricTestRunner.class)
public class QRAudioActivityTest {

    @Test
    public void anEpisodeTheServerDoesNotAuthoriseDoesNotPlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioBookService service = Robolectric.buildService(AudioBookService.class).create().get();
        // Registering the created service's binder makes the screen's bindService return this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioBookService.class),
                service.onBind(new Intent(app, AudioBookService.class)));
        try (StandIn server = new StandIn()) {
            // the data's authorisation of the recording 7002 gives no address: the episode is not bought
            Intent intent = new Intent(app, QRAudioActivity.class).putExtra(QRAudioActivity.REAL_ID, "7002");
            ActivityController<QRAudioActivity> controller = Robolectric.buildActivity(QRAudioActivity.class, intent).setup();
            QRAudioActivity screen = controller.get();
            TextView chapter = screen.findViewById(R.id.tv_chapter_name);
            // The title check shows the recording's episode data has loaded before play is tapped.
            StandIn.await(() -> "第1集 雾起".contentEquals(chapter.getText()));
            // This tap has no delay before it because it is the screen's first tap.
            screen.findViewById(R.id.iv_play_btn).performClick();
            // Awaiting the authorisation request shows the play tap reached the server before any
            // toast is looked at.
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("audio/auth/chapters")));
            StandIn.await(() -> ShadowToast.getLatestToast() != null);
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
            assertEquals("本集需购买后收听", toast.getText().toString());
            // playingInfo is read statically from AudioBookPlayer; null means no episode was set
            // playing.
            assertNull(AudioBookPlayer.playingInfo);
            // The screen is taken through pause, stop and destroy before StandIn closes.
            controller.pause().stop().destroy();
        }
    }
}

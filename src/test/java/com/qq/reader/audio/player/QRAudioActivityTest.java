package com.qq.reader.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.qq.reader.plugin.audiobook.core.AudioBookPlayer;
import com.qq.reader.plugin.audiobook.core.AudioBookService;
import com.qq.reader.plugin.audiobook.core.AudioPlayerClient;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import server.StandIn;

/**
 * The older audio player screen, started with a recording's id: it shows the recording's detail
 * from the server, and its play button plays the first episode that the server authorises through
 * the audio book service; an episode that it does not authorise (not bought) is not played.
 */
@RunWith(RobolectricTestRunner.class)
public class QRAudioActivityTest {

    // the data's address of the recording 7001's first episode
    private static final String URL = "https://audio.example/7001/1.mp3";

    @Test
    public void showsTheRecordingAndPlaysItsFirstEpisode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioBookService service = Robolectric.buildService(AudioBookService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioBookService.class),
                service.onBind(new Intent(app, AudioBookService.class)));
        try (StandIn server = new StandIn()) {
            Intent intent = new Intent(app, QRAudioActivity.class).putExtra(QRAudioActivity.REAL_ID, "7001");
            ActivityController<QRAudioActivity> controller = Robolectric.buildActivity(QRAudioActivity.class, intent).setup();
            QRAudioActivity screen = controller.get();
            TextView name = screen.findViewById(R.id.tv_book_name);
            TextView chapter = screen.findViewById(R.id.tv_chapter_name);
            StandIn.await(() -> "第1集 雾起".contentEquals(chapter.getText()));
            assertEquals("雾港夜话", name.getText().toString());
            assertEquals("林声", ((TextView) screen.findViewById(R.id.tv_audio_announcer)).getText().toString());
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("audio/detail?adid=7001")));

            screen.findViewById(R.id.iv_play_btn).performClick();
            StandIn.await(() -> {
                shadowOf(service.getWorkLooper()).idle();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return screen.findViewById(R.id.iv_play_btn).isSelected();
            });
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("audio/auth/chapters?adid=7001")));
            assertEquals(1L, AudioBookPlayer.playingInfo.getChapterId());
            assertEquals(0, AudioPlayerClient.service.getState());

            AudioBookPlayer.stop(app);
            ShadowLooper.idleMainLooper();
            shadowOf(service.getWorkLooper()).idle();
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void anEpisodeTheServerDoesNotAuthoriseDoesNotPlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioBookService service = Robolectric.buildService(AudioBookService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioBookService.class),
                service.onBind(new Intent(app, AudioBookService.class)));
        try (StandIn server = new StandIn()) {
            // the data's authorisation of the recording 7002 gives no address: the episode is not bought
            Intent intent = new Intent(app, QRAudioActivity.class).putExtra(QRAudioActivity.REAL_ID, "7002");
            ActivityController<QRAudioActivity> controller = Robolectric.buildActivity(QRAudioActivity.class, intent).setup();
            QRAudioActivity screen = controller.get();
            TextView chapter = screen.findViewById(R.id.tv_chapter_name);
            StandIn.await(() -> "第1集 雾起".contentEquals(chapter.getText()));
            screen.findViewById(R.id.iv_play_btn).performClick();
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("audio/auth/chapters")));
            StandIn.await(() -> ShadowToast.getLatestToast() != null);
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
            assertEquals("本集需购买后收听", toast.getText().toString());
            assertNull(AudioBookPlayer.playingInfo);
            controller.pause().stop().destroy();
        }
    }
}

package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixlefen.networking.http.ServerSetting;
import com.qq.reader.audio.player.ChapterListDialog;
import com.qq.reader.audio.player.QRAudioActivity;
import com.qq.reader.plugin.audiobook.core.AudioBookPlayer;
import com.qq.reader.plugin.audiobook.core.AudioBookService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.StandIn;

/**
 * After the start, the audio player on the stand-in's recording 7001 (the manifest's player screen: nothing in the
 * app opens it on a recording): the second episode chosen from the catalogue plays from the address its
 * authorisation gives.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerEpisodeTest {

    @Test
    public void catalogueSecondEpisodePlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<DataSource> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        AudioBookService service = Robolectric.buildService(AudioBookService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioBookService.class),
                service.onBind(new Intent(app, AudioBookService.class)));
        try (StandIn server = new StandIn()) {
            StartTest.startLauncher();
            Intent intent = new Intent(app, QRAudioActivity.class).putExtra(QRAudioActivity.REAL_ID, "7001");
            QRAudioActivity screen = Robolectric.buildActivity(QRAudioActivity.class, intent).setup().get();
            TextView chapter = screen.findViewById(R.id.tv_chapter_name);
            StandIn.await(() -> "第1集 雾起".contentEquals(chapter.getText()));
            Thread.sleep(1100); // the screen drops a tap within a second of the one before
            screen.findViewById(R.id.ph_catalog_btn).performClick();
            ShadowLooper.idleMainLooper();
            DialogFragment catalog = (DialogFragment) screen.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof ChapterListDialog).findFirst().get();
            ListView rows = catalog.getView().findViewById(R.id.lv_chapters);
            rows.performItemClick(rows.getChildAt(1), 1, 1);
            StandIn.await(() -> {
                shadowOf(service.getWorkLooper()).idle();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return service.getState() == 0 && screen.findViewById(R.id.iv_play_btn).isSelected();
            });
            String address = ServerSetting.rewrite("https://server.platform.example/audio/file/7001/2.wav");
            assertEquals(List.of(DataSource.toDataSource(address)), played);
            assertEquals(2L, AudioBookPlayer.playingInfo.getChapterId());
            StandIn.await(() -> "第2集 灯塔".contentEquals(chapter.getText()));
            assertEquals("第2集 灯塔", chapter.getText().toString());
            AudioBookPlayer.stop(app);
            ShadowLooper.idleMainLooper();
            shadowOf(service.getWorkLooper()).idle();
        }
    }

    /** Runs the service's and the screen's loopers (a second of the screen's poll a turn) until check holds. */
    private static void await(AudioBookService service, java.util.function.BooleanSupplier check) throws InterruptedException {
        StandIn.await(() -> {
            shadowOf(service.getWorkLooper()).idle();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return check.getAsBoolean();
        });
    }

    private static boolean isPlaying(AudioBookService service, long episode) {
        return service.getState() == 0 && AudioBookPlayer.playingInfo != null && AudioBookPlayer.playingInfo.getChapterId() == episode;
    }

    /** Next and previous move the label with the episode that plays; next into the paid episode 3 is refused. */
    @Test
    public void nextAndPreviousFollowTheEpisode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioBookService service = Robolectric.buildService(AudioBookService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioBookService.class),
                service.onBind(new Intent(app, AudioBookService.class)));
        try (StandIn server = new StandIn()) {
            StartTest.startLauncher();
            Intent intent = new Intent(app, QRAudioActivity.class).putExtra(QRAudioActivity.REAL_ID, "7001");
            QRAudioActivity screen = Robolectric.buildActivity(QRAudioActivity.class, intent).setup().get();
            TextView chapter = screen.findViewById(R.id.tv_chapter_name);
            StandIn.await(() -> "第1集 雾起".contentEquals(chapter.getText()));
            Thread.sleep(1100); // the screen drops a tap within a second of the one before
            screen.findViewById(R.id.iv_play_btn).performClick();
            await(service, () -> service.getState() == 0 && screen.findViewById(R.id.iv_play_btn).isSelected());

            Thread.sleep(1100);
            screen.findViewById(R.id.iv_next_btn).performClick();
            await(service, () -> isPlaying(service, 2) && "第2集 灯塔".contentEquals(chapter.getText()));
            assertEquals("第2集 灯塔", chapter.getText().toString());

            Thread.sleep(1100);
            screen.findViewById(R.id.iv_next_btn).performClick();
            await(service, () -> ShadowToast.getLatestToast() != null);
            assertEquals("本集需购买后收听", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString());
            assertEquals(2L, AudioBookPlayer.playingInfo.getChapterId());

            Thread.sleep(1100);
            screen.findViewById(R.id.iv_prev_btn).performClick();
            await(service, () -> isPlaying(service, 1) && "第1集 雾起".contentEquals(chapter.getText()));
            assertEquals("第1集 雾起", chapter.getText().toString());
            AudioBookPlayer.stop(app);
            ShadowLooper.idleMainLooper();
            shadowOf(service.getWorkLooper()).idle();
        }
    }
}

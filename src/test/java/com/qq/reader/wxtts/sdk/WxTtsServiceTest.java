/*
 * Drives the read-aloud service end to end under Robolectric. It writes one-byte files where the
 * offline voice is looked for and initialises the service with that path. It registers a listener
 * that records each sentence start and the completion, then speaks a three-sentence text. The
 * platform TextToSpeech that the service creates is found through Robolectric's shadow and brought
 * up by hand, and the recorded events are then compared in order.
 */
package com.qq.reader.wxtts.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.StandIn;

/**
 * The read-aloud service splits a text into sentences, has each synthesized by the offline engine (which hands it on
 * to the platform's TextToSpeech) and plays them in turn, telling where each sentence starts and when all is spoken.
 */
@RunWith(RobolectricTestRunner.class)
public class WxTtsServiceTest {

    @Test
    public void speaksEachSentenceThroughThePlatformEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the offline voice's files, which the service checks before it builds the engine
        File res = new File(app.getFilesDir(), "tts");
        // Each file only has to exist for the service's check, so a single byte of content is
        // written to each.
        for (String name : new String[]{"front/zh/dict.dat", "front/zh/engdict.dat", "backend.amu-pro.bin", "so/lib.so"}) {
            File file = new File(res, name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{1});
        }
        InitParams params = new InitParams().setOfflineResPath(res.getPath()).setAppKey(app.getCacheDir().getPath());
        params.setSoDir(new File(res, "so").getPath());
        TtsService service = TtsServiceFactory.getInstance().createService();
        service.init(app, params);
        service.setSessionId(-100);
        List<String> heard = new ArrayList<>();
        service.setSpeakListener(new TtsService.OnSpeakListener() {
            public void onComplete(int reason) { heard.add("end"); }
            public void onSentenceProgress(int sequence, int cur, int length) { }
            public boolean onSpeakEvent(int what) { return false; }
            public void onPlayStateChanged(int state) { }
            public void onBuffering() { }
            public void onPlayStart() { }
            public void onProgressUpdate(int offset) { }
            public void onSentenceStart(int start, int end) { heard.add(start + "-" + end); }
        });
        // Sentence offsets count characters. 第一章 开始。 spans 7 characters (0-7), 今天天气很好。 another 7
        // (7-14) and 我们去公园散步吧。 9 more (14-23), which is what the final assertion expects.
        service.speak("第一章 开始。今天天气很好。我们去公园散步吧。", 0, "1", "1");

        // The platform instance appears only once the service has started work on the text, so the
        // test polls for it instead of reading it at once.
        StandIn.await(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        ShadowTextToSpeech platform = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The synthesize result is set before init is signalled, so the engine's synthesizeToFile
        // calls after init report success; onInit is then called directly because Robolectric does
        // not call it.
        platform.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        platform.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        StandIn.await(() -> heard.contains("end"));

        // All three sentence starts must arrive, in text order, before the completion.
        assertEquals(List.of("0-7", "7-14", "14-23", "end"), heard);
        service.release();
    }
}

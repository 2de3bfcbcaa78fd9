/*
 * Checks the read-time mission manager against a server reply holding two missions. Parsing fills
 * the list and makes the running mission current. Read time reported when the open book pauses is
 * added to that mission, and reaching its target finishes it and starts the next one. The manager
 * keeps its listeners, its reader-open and pending-restart flags and its current mission in static
 * state that all tests share, so the test resets the flags before counting. Listener calls arrive
 * through the main looper, so the recorded changes are read only after idling it.
 */
package com.qq.reader.common.mission.readtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qq.reader.common.mission.MissionChangeListener;
import com.qq.reader.common.mission.MissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The reading page's read-time missions: the server's list, the time read onto it, a mission finished. */
@RunWith(RobolectricTestRunner.class)
public class ReadTimeMissionManagerTest {

    /**
     * The first mission is running (status 1) with 120000 of 300000 ms read. The second is waiting
     * (status 0) and has nothing read.
     */
    private static final String LIST = "{\"code\":0,\"data\":{\"list\":["
            + "{\"id\":\"m5\",\"status\":1,\"targetTime\":300000,\"currentTime\":120000},"
            + "{\"id\":\"m10\",\"status\":0,\"targetTime\":600000,\"currentTime\":0}]}}";

    @Test
    public void readTimeFinishesTheRunningMissionAndAsksForARestart() throws Exception {
        final List<Integer> changes = new ArrayList<>();
        MissionChangeListener listener = (type, mission) -> changes.add(type);
        // The listener is registered before parsing so that the load event is recorded as well.
        ReadTimeMissionManager.addMissionChangeListener(listener);

        List<MissionInfo> loaded = ReadTimeMissionManager.parse(LIST);
        assertEquals(2, loaded.size());
        assertTrue(ReadTimeMissionManager.isMissionOpen());
        assertEquals("m5", ReadTimeMissionManager.getCurrentMission().getId());

        ReadTimeMissionManager.setPendingRestart(false);
        ReadTimeMissionManager.setReaderOpen(false); // a reader screen of an earlier test may still be counting
        ReadTimeMissionManager.setReaderOpen(true);
        // Counting starts for book 42 at this moment. Each pause below is reported at this moment
        // plus 200000 ms.
        ReadTimeMissionManager.startMission(42L);
        // a pause for another book counts nothing
        ReadTimeMissionManager.onReadPause(System.currentTimeMillis() + 200000L, 7L);
        assertFalse(ReadTimeMissionManager.isPendingRestart());
        // 200 s more on 120 s of 300 s finish the first mission; the second one starts running
        ReadTimeMissionManager.onReadPause(System.currentTimeMillis() + 200000L, 42L);
        assertTrue(ReadTimeMissionManager.isPendingRestart());
        assertTrue(ReadTimeMissionManager.isMissionFinished(loaded.get(0)));
        assertEquals(300000, loaded.get(0).getCurrentTime());
        MissionInfo current = ReadTimeMissionManager.getCurrentMission();
        assertNotNull(current);
        assertEquals("m10", current.getId());
        assertEquals(MissionInfo.STATUS_RUNNING, current.getStatus());
        assertTrue(current.getCurrentTime() >= 199000 && current.getCurrentTime() <= 201000);

        // Idling the looper delivers the posted listener calls in order: loaded, then finished.
        // The pause for the other book added no event.
        ShadowLooper.idleMainLooper();
        assertEquals("[" + MissionChangeListener.TYPE_LOADED + ", " + MissionChangeListener.TYPE_FINISHED + "]",
                changes.toString());
    }

    @Test
    public void anAnswerWithAnErrorCodeIsNoList() {
        try {
            ReadTimeMissionManager.parse("{\"code\":-1,\"msg\":\"no login\"}");
            fail("an error code must not give a mission list");
        } catch (Exception e) {
            // The thrown exception's message must carry the server's error code.
            assertTrue(e.getMessage().contains("-1"));
        }
    }
}

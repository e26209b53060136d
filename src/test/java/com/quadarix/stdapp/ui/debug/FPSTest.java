/*
 * Tests the frame statistics kept over a fixed window of samples and the counter that reports
 * frames per second from choreographer frames. The frames are driven by hand through Robolectric's
 * paused choreographer and the looper clock.
 */
package com.quadarix.stdapp.ui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FPSTest {

    @Test
    public void measureKeepsTheLastIntervalSamples() {
        // With room for 4 samples and a limit of 25, only the 30 exceeds the limit, so jank is 1,
        // and the mean is (10 + 30 + 20) / 3 = 20.
        FPS.FPSMeasure measure = new FPS.FPSMeasure(4, 25f);
        measure.update(10f);
        measure.update(30f);
        measure.update(20f);
        assertEquals(10f, measure.getMin(), 0f);
        assertEquals(30f, measure.getMax(), 0f);
        assertEquals(20f, measure.getMean(), 0f);
        // Frames slower than the limit are counted.
        assertEquals(1, measure.getJank());

        // The ring wraps: 10 is dropped, and the 4th sample (5, in slot 0) is still held.
        measure.update(5f);
        // After the 50 the window holds 5, 30, 20 and 50, so the mean is 105 / 4 = 26.25. The 50
        // is the second sample over 25, so jank becomes 2.
        measure.update(50f);
        assertEquals(5f, measure.getMin(), 0f);
        assertEquals(50f, measure.getMax(), 0f);
        assertEquals(26.25f, measure.getMean(), 0f);
        assertEquals(2, measure.getJank());
    }

    @Test
    public void counterReportsFramesPerSecondUntilStopped() {
        // Paused: a frame comes each time the looper clock passes the 20 ms frame delay.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(20));
        List<Float> rates = new ArrayList<>();
        // At 20 ms per frame the expected rate is 1000 / 20 = 50 frames per second, and each
        // report is checked within 5 of that.
        FPS.FPSCounter counter = FPS.FPSCounter.setup().interval(100).listener(rates::add);
        counter.start();
        runFrames(50);

        assertFalse(rates.isEmpty());
        for (float fps : rates) {
            assertEquals(50f, fps, 5f);
        }

        // After stop, further frames reach no listener, so the count of reports stays the same.
        counter.stop();
        int heard = rates.size();
        runFrames(50);
        assertEquals(heard, rates.size());
    }

    private static void runFrames(int frames) {
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}

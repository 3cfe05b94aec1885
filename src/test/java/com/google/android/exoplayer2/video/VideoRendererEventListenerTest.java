/*
 * Tests the renderer's EventDispatcher. Events fired on any thread are posted to its Handler and
 * reach the listener on that Handler's looper, in the order they were fired. The listener records
 * each event together with the looper it ran on, and fireAll sends one of each event in a fixed
 * order. Further tests cover a null listener, which posts nothing, and the disabled event, which
 * waits on the counters' monitor on the caller's thread.
 */
package com.google.android.exoplayer2.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoRendererEventListenerTest {
    private final List<String> events = new ArrayList<>();

    private void record(String event) {
        // The suffix shows whether the callback ran on the main looper, proving the dispatcher
        // moved the event off the firing thread.
        events.add(event + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
    }

    private final VideoRendererEventListener listener = new VideoRendererEventListener() {
        public void onDroppedFrames(int count, long elapsed) { record("dropped " + count); }
        public void onRenderedFirstFrame(Surface surface) { record("first frame"); }
        public void onVideoDecoderInitialized(String name, long timestamp, long duration) { record("decoder " + name); }
        public void onVideoDisabled(DecoderCounters counters) { record("disabled"); }
        public void onVideoEnabled(DecoderCounters counters) { record("enabled"); }
        public void onVideoInputFormatChanged(Format format) { record("format " + format.width); }
        public void onVideoSizeChanged(int width, int height, int rotation, float ratio) { record("size " + width + "x" + height); }
    };

    /**
     * This order is the order the first test expects to see in events.
     */
    private static void fireAll(VideoRendererEventListener.EventDispatcher dispatcher) {
        DecoderCounters counters = new DecoderCounters();
        dispatcher.enabled(counters);
        dispatcher.decoderInitialized("avc", 1, 2);
        // Only the width is set, and the listener records it as "format 64".
        dispatcher.inputFormatChanged(new Format.Builder().setWidth(64).build());
        dispatcher.videoSizeChanged(64, 48, 0, 1f);
        dispatcher.renderedFirstFrame(null);
        dispatcher.droppedFrames(3, 100);
        dispatcher.disabled(counters);
    }

    @Test
    public void eventsReachTheListenerOnTheHandlersLooperWhenItRuns() throws Exception {
        VideoRendererEventListener.EventDispatcher dispatcher =
                new VideoRendererEventListener.EventDispatcher(new Handler(Looper.getMainLooper()), listener);
        Thread renderer = new Thread(() -> fireAll(dispatcher));
        renderer.start();
        // join ensures every event has been fired; the list is still empty because posted work
        // only runs when the test idles the main looper.
        renderer.join();
        assertTrue(events.isEmpty());
        // Running the queued messages delivers all seven events on the main thread, in the order
        // they were posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("enabled@main", "decoder avc@main", "format 64@main", "size 64x48@main",
                "first frame@main", "dropped 3@main", "disabled@main"), events);
    }

    @Test
    public void withoutAListenerNothingIsPosted() {
        // With a null listener no message is queued, so the main looper stays idle.
        fireAll(new VideoRendererEventListener.EventDispatcher(new Handler(Looper.getMainLooper()), null));
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertTrue(events.isEmpty());
    }

    @Test
    public void disabledEventUpdatesTheCountersOnTheCallersThreadWithoutAListener() throws Exception {
        DecoderCounters counters = new DecoderCounters();
        // Handler and listener are both null, so disabled can only act on the counters, on the
        // caller's own thread.
        VideoRendererEventListener.EventDispatcher dispatcher = new VideoRendererEventListener.EventDispatcher(null, null);
        // held tells the test that the decoder thread now owns the counters' lock; release lets
        // that thread leave the synchronized block.
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        Thread decoder = new Thread(() -> {
            synchronized (counters) {
                held.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
        });
        decoder.start();
        held.await();
        // ensureUpdated synchronizes on the counters, so the caller waits for the decoder's updates.
        Thread caller = new Thread(() -> dispatcher.disabled(counters));
        caller.start();
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds until the caller is blocked on the counters' monitor.
        while (caller.getState() != Thread.State.BLOCKED && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        assertEquals(Thread.State.BLOCKED, caller.getState());
        // Once the decoder thread leaves its synchronized block, disabled can finish and the
        // caller thread ends.
        release.countDown();
        caller.join(5000);
        assertFalse(caller.isAlive());
    }
}

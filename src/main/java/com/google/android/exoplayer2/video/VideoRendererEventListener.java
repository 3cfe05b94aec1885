/*
 * Defines the callbacks a video renderer reports, with a nested dispatcher that delivers them on a
 * chosen Handler's thread. Each public dispatcher method runs on the caller's thread. It copies
 * the handler into a local, drops the event when that handler is null, and otherwise posts a
 * lambda. The lambda calls a private notify method, which invokes the listener on the handler's
 * thread. Because every event goes through one handler's queue, the listener sees events in the
 * order they were posted.
 */
package com.google.android.exoplayer2.video;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

public interface VideoRendererEventListener {
  void onDroppedFrames(int count, long elapsed);

  void onRenderedFirstFrame(Surface surface);

  void onVideoDecoderInitialized(String decoderName, long timestamp, long duration);

  void onVideoDisabled(DecoderCounters decoderCounters);

  void onVideoEnabled(DecoderCounters decoderCounters);

  void onVideoInputFormatChanged(Format format);

  void onVideoSizeChanged(int width, int height, int rotation, float pixelRatio);

  /**
   * Holds one handler and one listener, fixed at construction. A null handler means there is no
   * listener, so every event is skipped.
   */
  public final class EventDispatcher {
    private final Handler handler;
    private final VideoRendererEventListener listener;

    public EventDispatcher(Handler handler, VideoRendererEventListener videoRendererEventListener) {
      // The handler is only required (and kept) when there is a listener to notify.
      if (videoRendererEventListener != null) {
        Assertions.checkNotNull(handler);
        this.handler = handler;
      } else {
        this.handler = null;
      }
      this.listener = videoRendererEventListener;
    }

    private void notifyDroppedFrames(int count, long elapsed) {
      // Each notify method runs only from a lambda that was posted when the handler was non-null.
      // The constructor sets a handler only when the listener is non-null, so the listener is
      // never null here.
      Util.castNonNull(this.listener).onDroppedFrames(count, elapsed);
    }

    private void notifyInputFormatChanged(Format format) {
      Util.castNonNull(this.listener).onVideoInputFormatChanged(format);
    }

    private void notifyRenderedFirstFrame(Surface surface) {
      Util.castNonNull(this.listener).onRenderedFirstFrame(surface);
    }

    private void notifyDecoderInitialized(String decoderName, long timestamp, long duration) {
      Util.castNonNull(this.listener).onVideoDecoderInitialized(decoderName, timestamp, duration);
    }

    /**
     * ensureUpdated() runs a second time here, on the handler thread, just before the listener receives the
     * counters.
     */
    private void notifyDisabled(DecoderCounters decoderCounters) {
      decoderCounters.ensureUpdated();
      Util.castNonNull(this.listener).onVideoDisabled(decoderCounters);
    }

    private void notifyEnabled(DecoderCounters decoderCounters) {
      Util.castNonNull(this.listener).onVideoEnabled(decoderCounters);
    }

    private void notifyVideoSizeChanged(int width, int height, int rotation, float pixelRatio) {
      Util.castNonNull(this.listener).onVideoSizeChanged(width, height, rotation, pixelRatio);
    }

    public void droppedFrames(int count, long elapsed) {
      Handler handler = this.handler;
      if (handler != null) {
        // The lambda captures the arguments now, and the listener receives them later on the
        // handler's thread.
        handler.post(() -> notifyDroppedFrames(count, elapsed));
      }
    }

    public void inputFormatChanged(Format format) {
      Handler handler = this.handler;
      if (handler != null) {
        handler.post(() -> notifyInputFormatChanged(format));
      }
    }

    public void renderedFirstFrame(Surface surface) {
      Handler handler = this.handler;
      if (handler != null) {
        handler.post(() -> notifyRenderedFirstFrame(surface));
      }
    }

    public void decoderInitialized(String decoderName, long timestamp, long duration) {
      Handler handler = this.handler;
      if (handler != null) {
        handler.post(() -> notifyDecoderInitialized(decoderName, timestamp, duration));
      }
    }

    public void disabled(DecoderCounters decoderCounters) {
      // ensureUpdated() runs on the caller's thread before the handler check, so it happens even when there is
      // no listener.
      decoderCounters.ensureUpdated();
      Handler handler = this.handler;
      if (handler != null) {
        // The same counters object is handed to the handler thread, so notifyDisabled updates it
        // again there.
        handler.post(() -> notifyDisabled(decoderCounters));
      }
    }

    public void enabled(DecoderCounters decoderCounters) {
      Handler handler = this.handler;
      if (handler != null) {
        handler.post(() -> notifyEnabled(decoderCounters));
      }
    }

    public void videoSizeChanged(int width, int height, int rotation, float pixelRatio) {
      Handler handler = this.handler;
      if (handler != null) {
        handler.post(() -> notifyVideoSizeChanged(width, height, rotation, pixelRatio));
      }
    }
  }
}

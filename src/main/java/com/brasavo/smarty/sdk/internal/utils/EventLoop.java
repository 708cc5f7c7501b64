package com.brasavo.smarty.sdk.internal.utils;

import android.os.Looper;

/**
 * The event loop the SDK objects live on.
 */
public class EventLoop {

    /**
     * Posts events to a looper's thread. Events always run later on that thread, never inside the
     * posting call.
     */
    public static class Handler {

        private final android.os.Handler handler;

        public Handler(Looper looper) {
            handler = new android.os.Handler(looper);
        }

        public Thread getEventLoopThread() {
            return handler.getLooper().getThread();
        }

        public void postEvent(Runnable event) {
            handler.post(event);
        }

        public void postEventDelayed(Runnable event, long delayMs) {
            handler.postDelayed(event, delayMs);
        }

        /**
         * Drops the posted event if it has not run yet.
         */
        public void removeEvent(Runnable event) {
            handler.removeCallbacks(event);
        }
    }
}

/*
 * A one-shot timer that calls a listener after a fixed delay. It posts on a Handler created with
 * the object, so it must be built on a thread with a Looper. start sets waiting and posts the
 * runnable. The runnable clears waiting before it notifies, so the listener sees isWaiting as
 * false. cancel removes the pending post only while waiting.
 */
package com.welrolor.category;

import android.os.Handler;

public class Waiter {
    public interface OnWaitCompletedListener {
        public void onWaitCompleted();
    }

    private OnWaitCompletedListener listener;

    public void setOnWaitCompletedListener(OnWaitCompletedListener listener) {
        this.listener = listener;
    }

    private final Handler handler = new Handler();

    private final int waitMilliSeconds;

    public Waiter(final int waitMilliSeconds) {
        this.waitMilliSeconds = waitMilliSeconds;
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that a listener calling start again sees a consistent state.
            waiting = false;
            if (listener != null) listener.onWaitCompleted();
        }
    };

    private boolean waiting = false;

    public void start() {
        waiting = true;
        handler.postDelayed(runnable, waitMilliSeconds);
    }

    public void cancel() {
        if (waiting) {
            waiting = false;
            handler.removeCallbacks(runnable);
        }
    }

    public boolean isWaiting() {
        return this.waiting;
    }
}

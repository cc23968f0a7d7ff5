/*
 * Wraps Android's CountDownTimer to count down a number of seconds and report whole seconds left
 * to a listener. It keeps the milliseconds left after every tick, so pause followed by resume
 * continues from where the count stopped.
 */
package com.sollador.noffs2.util;

import android.os.CountDownTimer;

public class CountDownCounter {

    private OnTickEventListener onTickListener;
    private long millisRemaining = 0;
    private CountDownTimer timer;

    public interface OnTickEventListener {
        void onTick(long remaining);
        void onFinish();
    }

    public CountDownCounter(OnTickEventListener listener, long totalTime) {
        // totalTime is in seconds and is kept in milliseconds, e.g. 90 becomes 90000.
        this.millisRemaining = totalTime * 1000;
        this.onTickListener = listener;
    }

    public void start() {
        // Each start builds a fresh timer from millisRemaining, ticking every 250 ms; this is what
        // lets resume carry on after pause.
        timer = new CountDownTimer(millisRemaining, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisRemaining = millisUntilFinished;
                // Integer division truncates, e.g. 4750 ms is reported as 4.
                onTickListener.onTick(millisRemaining / 1000);
            }

            @Override
            public void onFinish() {
                onTickListener.onFinish();
            }
        };

        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void pause() {
        this.stop();
    }

    public void resume() {
        this.start();
    }
}

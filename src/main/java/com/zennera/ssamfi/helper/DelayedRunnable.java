/*
 * A repeating ticker: run() sleeps delayMillis, then calls the callback if one is set, and loops;
 * an interrupt ends it during the sleep or at the next loop check.
 */
package com.zennera.ssamfi.helper;

/**
 * Run on its own Thread: calls the callback every period until the thread is interrupted.
 */
public class DelayedRunnable implements Runnable
{
    public static class DelayedCallback
    {
        public void onDelayed() {
        }
    }

    private final int delayMillis;
    private DelayedCallback callback = null;

    public DelayedRunnable(int delayMillis)
    {
        this.delayMillis = delayMillis;
    }

    public void setCallback(DelayedCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // The sleep comes first, so the first callback fires one full delay after the
                // thread starts.
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                // Sleep clears the interrupt flag when it throws, so the while check would not see
                // it; returning is what stops the loop.
                return;
            }
            if (callback != null)
                callback.onDelayed();
        }
    }
}

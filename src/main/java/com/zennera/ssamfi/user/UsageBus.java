/*
 * Holds one process-wide Otto bus whose post override hands every event to its subscribers on the
 * main thread, whichever thread posted it.
 */
package com.zennera.ssamfi.user;

import android.os.Handler;
import android.os.Looper;

public final class UsageBus {
	public static class UsageEvent {
	}

	public static class UsageChangedEvent extends UsageEvent {
	}

	public static class MainThreadBus extends com.squareup.otto.Bus {
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		@Override
		public void post(final Object event) {
			// Posts made on the main thread are delivered at once; posts from any other thread are
			// queued to the main looper and delivered later.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				super.post(event);
			} else {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						MainThreadBus.super.post(event);
					}
				});
			}
		}
	}

	private static final com.squareup.otto.Bus bus = new MainThreadBus();

	/**
	 * Get singleton.
	 */
	public static com.squareup.otto.Bus getBus() {
		return (bus);
	}
}

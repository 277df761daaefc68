package com.zennera.ssamfi.user;

import android.os.Handler;
import android.os.Looper;

public final class UsageBus {
	public static class UsageEvent {
	}

	public static class UsageChangedEvent extends UsageEvent {
	}

	/**
	 * Calls from the main looper go straight to super.i; calls from other threads are posted to
	 * the main thread and run later.
	 */
	public static class MainThreadBus extends f.g.b.b {
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		@Override
		public void i(final Object event) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				super.i(event);
			} else {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						MainThreadBus.super.i(event);
					}
				});
			}
		}
	}

	private static final f.g.b.b bus = new MainThreadBus();

	/**
	 * Get singleton.
	 */
	public static f.g.b.b getBus() {
		return (bus);
	}
}

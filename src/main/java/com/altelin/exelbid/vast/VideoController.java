package com.altelin.exelbid.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base of a full-screen video ad shown in an Activity; tells its listener when it is done.
 */
public abstract class VideoController {
    public static final String BROADCAST_IDENTIFIER_KEY = "broadcastIdentifier";

    public interface Listener {
        void onFinish();
    }

    private final Activity context;
    private final long broadcastIdentifier;
    private final Listener listener;

    protected VideoController(Activity context, long broadcastIdentifier, Listener listener) {
        this.context = context;
        this.broadcastIdentifier = broadcastIdentifier;
        this.listener = listener;
    }

    protected Context getContext() {
        return context;
    }

    protected Listener getListener() {
        return listener;
    }

    /**
     * Tells the ad that started this controller (matched by broadcastIdentifier) of an event.
     */
    protected void broadcast(String action) {
        Intent intent = new Intent(action);
        intent.putExtra(BROADCAST_IDENTIFIER_KEY, broadcastIdentifier);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

package com.zennera.ssamfi.network;

import android.content.Context;

import f.a.b.e_2;
import f.a.b.n;
import f.a.b.o;
import f.a.b.w.k_2;

/**
 * A single instance per process. The first Context passed in decides the one that is kept.
 */
public class RequestQueueManager {
    private o queue, pinnedQueue;
    private BitmapCache cache;
    private static Context context;
    private static RequestQueueManager instance;

    protected RequestQueueManager(Context context) {
        this.context = context;
        queue = getRequestQueue();
        // Both queues are built eagerly here, so the lazy getters normally just return them.
        pinnedQueue = getPinnedRequestQueue();

        cache = new BitmapCache(BitmapCache.getCacheSize(context));
        // The plain queue is only handed to k_2 with the bitmap cache. Both add methods use the
        // pinned queue.
        new k_2(queue, cache);

    }

    public static RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            // Stores the application context so the static field never holds an Activity.
            instance = new RequestQueueManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 일반적인 스택사용. 타임아웃 기본 설정시간 적용.
     */
    public <T> void addToRequestQueue(n<T> req) {
        // 15 * 1000 gives a timeout of 15000 ms.
        req.L(new e_2(15
                * 1000, 0, 1.0F));
        getPinnedRequestQueue().a(req);
    }

    /**
     * 타임아웃특별히치를주는 경우.
     */
    public <T> void addToRequestQueueWithTimeout(n<T> req, int timeoutMillis) {
        // The caller's value is in milliseconds. The other arguments match addToRequestQueue.
        req.L(new e_2(timeoutMillis
                , 0, 1.0F));
        getPinnedRequestQueue().a(req);
    }

    public o getPinnedRequestQueue() {
        if (pinnedQueue == null) {
            pinnedQueue = f.a.b.w.o.b(context.getApplicationContext(), new PinnedHttpStack(context, true));
        }
        return pinnedQueue;
    }

    public o getRequestQueue() {
        if (queue == null) {
            queue = f.a.b.w.o.b(context.getApplicationContext(), new PinnedHttpStack(context, false));
        }
        return queue;
    }
}

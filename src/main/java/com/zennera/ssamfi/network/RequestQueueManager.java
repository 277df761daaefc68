/*
 * Keeps one process-wide pair of Volley queues, both built on PinnedHttpStack. The pinned queue
 * (enable true) receives every request from the two add methods, each with a retry policy set
 * first. The other queue (enable false) is handed to an ImageLoader with a BitmapCache. Both
 * getters create their queue lazily from the static context that the constructor stores.
 */
package com.zennera.ssamfi.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public class RequestQueueManager {
    private RequestQueue queue, pinnedQueue;
    private BitmapCache cache;
    private static Context context;
    private static RequestQueueManager instance;

    protected RequestQueueManager(Context context) {
        // The field is static, and this assignment must come before the queue getters below, which
        // read it.
        this.context = context;
        queue = getRequestQueue();
        pinnedQueue = getPinnedRequestQueue();

        cache = new BitmapCache(BitmapCache.getCacheSize(context));
        // The plain queue is only handed to ImageLoader with the bitmap cache. Both add methods use the
        // pinned queue.
        new ImageLoader(queue, cache);

    }

    public static RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is used, and later calls return the existing instance.
            instance = new RequestQueueManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 일반적인 스택사용. 타임아웃 기본 설정시간 적용.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // 15 * 1000 gives a 15000 ms timeout with 0 retries and a backoff multiplier of 1.0, so
        // each request is tried once.
        req.setRetryPolicy(new DefaultRetryPolicy(15
                * 1000, 0, 1.0F));
        getPinnedRequestQueue().add(req);
    }

    /**
     * 타임아웃특별히치를주는 경우.
     */
    public <T> void addToRequestQueueWithTimeout(Request<T> req, int timeoutMillis) {
        // Same policy with the caller's timeout, so for example 30000 tries the request once and
        // waits up to 30 s.
        req.setRetryPolicy(new DefaultRetryPolicy(timeoutMillis
                , 0, 1.0F));
        getPinnedRequestQueue().add(req);
    }

    public RequestQueue getPinnedRequestQueue() {
        if (pinnedQueue == null) {
            pinnedQueue = com.android.volley.toolbox.Volley.newRequestQueue(context.getApplicationContext(), new PinnedHttpStack(context, true));
        }
        return pinnedQueue;
    }

    public RequestQueue getRequestQueue() {
        if (queue == null) {
            queue = com.android.volley.toolbox.Volley.newRequestQueue(context.getApplicationContext(), new PinnedHttpStack(context, false));
        }
        return queue;
    }
}

package com.zennera.ssamfi.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-interface byte counters since boot, as read by NetworkStatsProvider (used below API 23,
 * where android.app.usage.NetworkStatsManager is not available).
 */
public class NetworkStats
{
    public static class Bucket {
        public String iface = "";
        public long rxBytes = 0;
        public long txBytes = 0;
    }

    private final List<Bucket> buckets = new ArrayList<>();

    void add(Bucket bucket)
    {
        buckets.add(bucket);
    }

    public int size()
    {
        return buckets.size();
    }

    /**
     * Copies bucket i into recycle (or a new Bucket when null) and returns it.
     */
    public Bucket getBucket(int i, Bucket recycle)
    {
        Bucket bucket = recycle != null ? recycle : new Bucket();
        Bucket src = buckets.get(i);
        bucket.iface = src.iface;
        bucket.rxBytes = src.rxBytes;
        bucket.txBytes = src.txBytes;
        return bucket;
    }
}

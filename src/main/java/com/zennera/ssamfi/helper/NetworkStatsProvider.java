/*
 * getNetworkStats reads the qtaguid file when it exists and /proc/net/dev otherwise. read() parses
 * either one line at a time into a new NetworkStats, adding one bucket per line it can parse.
 * Lines with too few fields, such as headers, are skipped; a counter that is not a number aborts
 * the whole read.
 */
package com.zennera.ssamfi.helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the kernel's per-interface totals: /proc/net/xt_qtaguid/iface_stat_all where present
 * ("iface active rx_bytes rx_packets tx_bytes tx_packets ..."), else /proc/net/dev.
 */
public class NetworkStatsProvider
{
    private static final String QTAGUID_IFACE_STATS = "/proc/net/xt_qtaguid/iface_stat_all";
    private static final String PROC_NET_DEV = "/proc/net/dev";

    public NetworkStats getNetworkStats() throws IOException
    {
        File qtaguid = new File(QTAGUID_IFACE_STATS);
        if (qtaguid.exists())
            return read(qtaguid, true);
        return read(new File(PROC_NET_DEV), false);
    }

    private NetworkStats read(File file, boolean qtaguid) throws IOException
    {
        NetworkStats stats = new NetworkStats();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                if (qtaguid) {
                    String[] fields = line.trim().split("\\s+");
                    if (fields.length < 6)
                        continue;
                    bucket.iface = fields[0];
                    // Example: "wlan0 1 5000 40 2000 30" gives rx 5000 and tx 2000, from fields 2
                    // and 4.
                    bucket.rxBytes = Long.parseLong(fields[2]);
                    bucket.txBytes = Long.parseLong(fields[4]);
                } else {
                    // "  wlan0: rx_bytes rx_packets errs drop fifo frame compressed multicast tx_bytes ..."
                    int colon = line.indexOf(':');
                    if (colon < 0)
                        continue;
                    // Splitting after the colon also handles "eth0:123" with no space; tx_bytes is
                    // the ninth counter, index 8.
                    String[] fields = line.substring(colon + 1).trim().split("\\s+");
                    if (fields.length < 9)
                        continue;
                    bucket.iface = line.substring(0, colon).trim();
                    bucket.rxBytes = Long.parseLong(fields[0]);
                    bucket.txBytes = Long.parseLong(fields[8]);
                }
                stats.add(bucket);
            }
        } catch (NumberFormatException e) {
            // Wrapping leaves IOException as the only failure callers handle; finally still closes
            // the reader.
            throw new IOException(e);
        } finally {
            reader.close();
        }
        return stats;
    }
}

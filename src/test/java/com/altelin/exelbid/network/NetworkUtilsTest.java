/*
 * Checks NetworkUtils against the replacement server over https. A GET's query parameters reach
 * the mediation log route, and a POST's parameter reaches the crash report route through both
 * postUrl and requestUrl. Each call returns the status and the body the server answers with.
 */
package com.altelin.exelbid.network;

import android.app.Application;
import static org.junit.Assert.assertEquals;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import stubs.server.ExelBidRoutes;
import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilsTest {

    /** The SDK's report server over https: a GET's query and a POST's body reach it, and its answer comes back. */
    @Test
    public void getAndPostReachTheServer() {
        ExelBidRoutes server = ReplacementServer.start().exelBid;
        String base = "https://" + ExelBidRoutes.HOST;
        NetworkRequest get = new NetworkRequest(base + "/mediation/log", HttpMethod.GET);
        get.addParam("a", "1");
        // A fresh DefaultHttpClient is passed on every call, so no connection state is shared
        // between requests.
        NetworkResponse response = NetworkUtils.getUrl(get, new DefaultHttpClient());
        assertEquals(200, response.statusCode);
        assertEquals("{\"result\":0}", response.data);
        // The most recent log entry is the query map of this GET, with exactly one parameter.
        assertEquals(Collections.singletonMap("a", "1"), server.mediationLogs.get(server.mediationLogs.size() - 1));

        NetworkRequest post = new NetworkRequest(base + "/crash/report", HttpMethod.POST);
        post.addParam("trace", "x");
        assertEquals("{\"result\":0}", NetworkUtils.postUrl(post, new DefaultHttpClient()).data);
        // requestUrl with a POST request also reaches the crash route, so this test leaves two
        // reports with the value x.
        assertEquals("{\"result\":0}", NetworkUtils.requestUrl(post, new DefaultHttpClient()).data);
        // The last two reports are compared as one list string, which checks both uploads at once.
        assertEquals("[x, x]", server.crashReports.subList(server.crashReports.size() - 2, server.crashReports.size()).toString());
    }
}

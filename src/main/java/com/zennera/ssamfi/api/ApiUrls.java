package com.zennera.ssamfi.api;

public class ApiUrls {
    protected static class Urls
    {
        // Sent with every Volley request as the REST API key and the session token (ApiRequest).
        protected static String apiKey = "";
        protected static String sessionToken = "";
    }

    /**
     * Overwrites both values together. A null argument is stored as null.
     */
    public static void  setUrls( String apiKey, String sessionToken ) {
        Urls.apiKey = apiKey;
        Urls.sessionToken = sessionToken;
    }
}

package com.zennera.ssamfi.api;

public class ApiUrls {
    protected static class Urls
    {
        protected static String baseUrl = "";
        protected static String cdnUrl = "";
    }

    /**
     * Overwrites both values together. A null argument is stored as null.
     */
    public static void  setUrls( String baseUrl, String cdnUrl ) {
        Urls.baseUrl = baseUrl;
        Urls.cdnUrl = cdnUrl;
    }
}

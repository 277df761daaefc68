/*
 * Builds and caches one Retrofit service per backend: the default service against FreeFiConfig and
 * the public-wifi service against PublicWifiConfig, each on its own OkHttp client. Each client has
 * 10-second read, connect and write timeouts and an interceptor that adds that backend's API key
 * and session token headers to every request. Clients and services are created on first use and
 * reused afterwards.
 */
package com.zennera.ssamfi.net2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceClients
{
    /**
     * Static settings for the default service; baseUrl is read once, when getDefaultService()
     * first builds it, while apiKey and sessionToken are read on every request, so changes to them
     * apply at once.
     */
    public static class FreeFiConfig
    {
        public static String baseUrl = "";
        public static String apiKey = "";
        public static String sessionToken = "";
    }

    /**
     * Same rules as FreeFiConfig, for the public-wifi service.
     */
    public static class PublicWifiConfig
    {
        public static String baseUrl = "";
        public static String apiKey = "";
        public static String sessionToken = "";
    }

    private static DefaultNetService defaultService = null;
    private static OkHttpClient defaultClient = null;

    private static PublicWifiNetService publicWifiService = null;
    private static OkHttpClient publicWifiClient = null;

    private static OkHttpClient createDefaultClient()
    {
        // The null check makes the client a lazily created singleton shared by every later call.
        if (defaultClient == null) {
            OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();
            okClientBuilder.readTimeout(10, TimeUnit.SECONDS);
            okClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
            okClientBuilder.writeTimeout(10, TimeUnit.SECONDS);
            okClientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    Request.Builder builder = original.newBuilder();
                    // addHeader appends rather than replaces, so a request that already carries
                    // these headers ends up with two values.
                    builder.addHeader("X-FreeFi-REST-API-Key", ServiceClients.FreeFiConfig.apiKey);
                    builder.addHeader("X-FreeFi-Session-Token", ServiceClients.FreeFiConfig.sessionToken);
                    // Keeps the original method and body; only headers change.
                    builder.method(original.method(), original.body());
                    return chain.proceed(builder.build());
                }
            });

            defaultClient = okClientBuilder.build();
        }

        return defaultClient;
    }

    public static DefaultNetService getDefaultService()
    {
        if (defaultService == null)
        {
            // Retrofit rejects a base URL that cannot be parsed or whose path does not end in "/",
            // so FreeFiConfig.baseUrl must be set properly before the first call.
            defaultService = new Retrofit.Builder()
                    .baseUrl(ServiceClients.FreeFiConfig.baseUrl)
                    .client(createDefaultClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(DefaultNetService.class);
        }
        return defaultService;
    }

    private static OkHttpClient createPublicWifiClient()
    {
        if (publicWifiClient == null)
        {
            OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();
            okClientBuilder.readTimeout(10, TimeUnit.SECONDS);
            okClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
            okClientBuilder.writeTimeout(10, TimeUnit.SECONDS);
            okClientBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    Request.Builder builder = original.newBuilder();
                    builder.addHeader("Publicwifi-REST-API-Key", ServiceClients.PublicWifiConfig.apiKey);
                    builder.addHeader("Publicwifi-Connect-Token", ServiceClients.PublicWifiConfig.sessionToken);
                    builder.method(original.method(), original.body());
                    return chain.proceed(builder.build());
                }
            });

            publicWifiClient = okClientBuilder.build();
        }

        return publicWifiClient;
    }

    public static PublicWifiNetService getPublicWifiService()
    {
        if (publicWifiService == null)
        {
            // Built once; setting PublicWifiConfig.baseUrl later has no effect on this cached
            // instance.
            publicWifiService = new Retrofit.Builder()
                    .baseUrl(ServiceClients.PublicWifiConfig.baseUrl)
                    .client(createPublicWifiClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(PublicWifiNetService.class);
        }
        return publicWifiService;
    }
}

/*
 * Retrofit declarations for the public-wifi service, built by
 * ServiceClients.getPublicWifiService(); every path ends in a fixed "/1" segment and every call
 * returns a ResBase.
 */
package com.zennera.ssamfi.net2;

import com.zennera.ssamfi.net2.gson.AdLog;
import com.zennera.ssamfi.net2.gson.ResBase;
import com.zennera.ssamfi.net2.gson.WifiLog;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PublicWifiNetService
{
    @GET("{path1}/{path2}/{path3}/1")
    Call<ResBase> getAdShopList(
            @Path("path1") String path1,
            @Path("path2") String path2,
            @Path("path3") String path3,
            @Query("last_at") String lastAt
    );

    @GET("{path1}/{path2}/{path3}/1")
    Call<ResBase> getPublicWifiFormatList(
            @Path("path1") String path1,
            @Path("path2") String path2,
            @Path("path3") String path3,
            @Query("last_at") String lastAt
    );

    @GET("{path1}/{path2}/{path3}/{path4}/1")
    Call<ResBase> getAdShopDetail(
            @Path("path1") String path1,
            @Path("path2") String path2,
            @Path("path3") String path3,
            @Path("path4") String path4
    );

    /**
     * The WifiLog body is serialized to JSON by the Gson converter set up in ServiceClients.
     */
    @POST("{path1}/{path2}/{path3}/1")
    Call<ResBase> postWifiLog(
            @Path("path1") String path1,
            @Path("path2") String path2,
            @Path("path3") String path3,
            @Body WifiLog log
    );

    @POST("{path1}/{path2}/{path3}/1")
    Call<ResBase> postAdLog(
            @Path("path1") String path1,
            @Path("path2") String path2,
            @Path("path3") String path3,
            @Body AdLog log
    );

}

/*
 * Retrofit declarations for GET calls against the FreeFi base URL, each returning a ResBase; a
 * null lastAt leaves out the last_at query, since Retrofit omits null query values.
 */
package com.zennera.ssamfi.net2;

import com.zennera.ssamfi.net2.gson.ResBase;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DefaultNetService
{
    @GET("{path1}/{path2}/{path3}")
    Call<ResBase> getTelecomWifiList(
            @Path("path1") String path1,
            @Path("path2") String path2,
            @Path("path3") String expPageNum,
            @Query("last_at") String lastAt
    );

    @GET("{path1}/{path2}")
    Call<ResBase> getAppConfigList(
            @Path("path1") String path1,
            @Path("path2") String path2,
            @Query("last_at") String lastAt
    );

}

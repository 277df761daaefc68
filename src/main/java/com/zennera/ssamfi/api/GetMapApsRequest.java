/*
 * Queries access points inside a visible map rectangle. The constructor turns the LatLngBounds
 * corners into latitude and longitude range parameters plus last_at. The URL carries a fixed map
 * version and the region code, and replies map to PartnerInfo through map_ap_list.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMapApsRequest extends ApiRequest {

    /**
     * Shared by all instances; with this value 3 and region code 11 the URL ends in /map/3/11.
     */
    static private int mapVersion = 3;

    private String regionCode = "";

    static {
        ApiObject.register( "map_ap_list" , PartnerInfo.class );
    }

    public GetMapApsRequest(Context context, LatLngBounds llb, String last_at, String region_code ) {
        super(context, "GET_MAP_APS");

        this.regionCode = region_code;

        params = new HashMap<>();
        LatLng northeast = llb.northeast;    // 위도, 경도 (1)
        LatLng southwest = llb.southwest;


        // The f values take the southwest corner and the t values the northeast corner. For
        // example, bounds from (37.4, 126.9) to (37.6, 127.1) send flat 37.4, tlat 37.6, flng
        // 126.9 and tlng 127.1.
        params.put("flat", southwest.latitude );
        params.put("tlat", northeast.latitude );
        params.put("flng", southwest.longitude );
        params.put("tlng", northeast.longitude );
        params.put("last_at", last_at );

    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected String getUrl() {
        return "https://api.service.example/wifi/aps/map/" + mapVersion + "/" + this.regionCode;
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {

        try {
            deliverResult(ApiRequest.parseResult(jsonObject, "map_ap_list"));

        } catch (JSONException ex) {
            deliverError(new ApiException(ex.getMessage()));

        } catch (ApiException err) {
            deliverError(err);

        } catch (Exception e) {
            deliverError(new ApiException(e.getMessage()));
        }
    }


}

/*
 * Success listener for the config request: casts the result to AppInitResponse and passes it to
 * handleConfig, then releases the request once handleConfig has returned.
 */
package com.zennera.ssamfi;

import com.zennera.ssamfi.api.ApiObject;
import com.zennera.ssamfi.api.ApiRequest;
import com.zennera.ssamfi.api.AppInitResponse;

class ConfigSuccessCallback implements ApiRequest.SuccessCallback {
    final SessionStarter owner;

    ConfigSuccessCallback(SessionStarter owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ApiObject obj) {
        this.owner.activity.handleConfig(this.owner.mode, (AppInitResponse) obj);
        this.owner.activity.releaseRequest();
    }
}

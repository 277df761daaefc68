/*
 * Error listener for the config request that SessionStarter sends: it shows the activity's network
 * error dialog for the starter's mode, then releases the request.
 */
package com.zennera.ssamfi;

import com.zennera.ssamfi.api.ApiException;
import com.zennera.ssamfi.api.ApiRequest;

class ConfigErrorCallback implements ApiRequest.ErrorCallback {
    final SessionStarter owner;

    ConfigErrorCallback(SessionStarter owner) {
        this.owner = owner;
    }

    @Override
    public void onError(ApiException error) {
        this.owner.activity.showNetworkError(this.owner.mode, error);
        this.owner.activity.releaseRequest();
    }
}

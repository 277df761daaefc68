// Stands in for Play services' client connection on the device (Robolectric has none): built clients connect at once and call back the app's connection callbacks.
package host;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Builds a client that never contacts Play services: connecting always succeeds and failure
 * listeners are dropped.
 */
@Implements(GoogleApiClient.Builder.class)
public class ShadowGoogleApiClientBuilder {
    @RealObject
    private GoogleApiClient.Builder builder;

    @Implementation
    protected GoogleApiClient build() {
        HostApiClient client = new HostApiClient();
        for (Field f : GoogleApiClient.Builder.class.getDeclaredFields()) {
            // Only the builder field typed ArrayList of ConnectionCallbacks is copied; added APIs,
            // scopes and failure listeners are not read.
            if (f.getGenericType().toString().equals("java.util.ArrayList<" + GoogleApiClient.ConnectionCallbacks.class.getName() + ">")) {
                f.setAccessible(true);
                try {
                    for (Object o : (List<?>) f.get(builder)) client.callbacks.add((GoogleApiClient.ConnectionCallbacks) o);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return client;
    }

    static class HostApiClient extends GoogleApiClient {
        final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private boolean connected;

        @Override public boolean hasConnectedApi(Api<?> api) { return connected; }
        @Override public ConnectionResult getConnectionResult(Api<?> api) { return ConnectionResult.RESULT_SUCCESS; }

        @Override
        public void connect() {
            if (connected) return;
            connected = true;
            // onConnected is posted with a null bundle, so it runs only when the test idles the
            // main looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (ConnectionCallbacks c : new ArrayList<>(callbacks)) c.onConnected(null);
            });
        }

        @Override public ConnectionResult blockingConnect() { connect(); return ConnectionResult.RESULT_SUCCESS; }
        @Override public ConnectionResult blockingConnect(long l, TimeUnit t) { return blockingConnect(); }
        @Override public void disconnect() { connected = false; }
        @Override public void reconnect() { disconnect(); connect(); }
        @Override public PendingResult<Status> clearDefaultAccountAndReconnect() { throw new UnsupportedOperationException(); }
        @Override public void stopAutoManage(FragmentActivity a) { }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean isConnecting() { return false; }
        @Override public void registerConnectionCallbacks(ConnectionCallbacks c) { callbacks.add(c); }
        @Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) { return callbacks.contains(c); }
        @Override public void unregisterConnectionCallbacks(ConnectionCallbacks c) { callbacks.remove(c); }
        @Override public void registerConnectionFailedListener(OnConnectionFailedListener l) { }
        @Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) { return false; }
        @Override public void unregisterConnectionFailedListener(OnConnectionFailedListener l) { }
        @Override public void dump(String s, FileDescriptor fd, PrintWriter w, String[] a) { }
    }
}

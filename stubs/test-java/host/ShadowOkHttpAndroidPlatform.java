// Stands in for the device's TLS provider (Conscrypt) as OkHttp 2 reads it on Android: its socket factories' trust manager.
package host;

import java.security.KeyStore;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * OkHttp 2 on Android takes the trust manager from the platform socket factory's Conscrypt
 * parameters, which the JVM's factories lack; the default trust manager is what they use.
 */
@Implements(className = "com.squareup.okhttp.internal.Platform$Android")
public class ShadowOkHttpAndroidPlatform {

    @Implementation
    public X509TrustManager trustManager(SSLSocketFactory sslSocketFactory) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        return null;
    }
}

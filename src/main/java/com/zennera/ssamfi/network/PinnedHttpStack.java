/*
 * Plugs OkHttp into Volley's HurlStack, so every connection Volley asks for opens through an
 * OkUrlFactory that wraps a cache-less OkHttpClient. Before the client is wrapped, the enable flag
 * picks its TLS setup: a certificate pinner for the API host, or a socket factory from a default
 * TLS context. Setup errors are printed and swallowed, so construction still succeeds with
 * whatever configuration was applied.
 */
package com.zennera.ssamfi.network;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.CertificatePinner;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okio.ByteString;

public class PinnedHttpStack extends HurlStack {
  protected OkUrlFactory client;

  public PinnedHttpStack(Context context, boolean enable) {
    this(context, createClient(), enable);
  }

  private static OkHttpClient createClient() {
    final OkHttpClient client = new OkHttpClient();
    client.setCache(null);
    return client;
  }

  /**
   * Adds no pins and is used only on the enable=false path.
   */
  private SSLSocketFactory createPinnedSocketFactory()
      throws NoSuchAlgorithmException, KeyManagementException {
    // platform default trust managers and hostname verification
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, null, null);

    return context.getSocketFactory();
  }

  @Override
  protected HttpURLConnection createConnection(URL url) throws IOException {
    // Returning OkHttp's connection makes the client's pinner or socket factory apply to every
    // Volley request on this stack.
    return client.open(url);
  }

  //ssl pinning support: the SHA-1 is given in hex, and the pinner reads base64
  private static String[] certificatePins = {"sha1/" + ByteString.decodeHex("e2855fe8b9dc272f8df7ccda735cf500f44fbf40").base64()};
  public PinnedHttpStack(Context context, OkHttpClient client, boolean enable) {
    // Fails with NullPointerException before any TLS setup.
    Objects.requireNonNull(client, "Client must not be null.");
    try {
      if (!enable) {
        client.setSslSocketFactory(createPinnedSocketFactory());
      } else {
        CertificatePinner.Builder pinBuilder = new CertificatePinner.Builder();
        pinBuilder.add("api.service.example/", certificatePins); //setting pinned host here
        client.setCertificatePinner(pinBuilder.build());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.client = new OkUrlFactory(client);
  }
}

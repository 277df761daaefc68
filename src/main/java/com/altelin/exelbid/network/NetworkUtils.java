package com.altelin.exelbid.network;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.altelin.exelbid.lib.utils.Preconditions;
import com.altelin.exelbid.lib.utils.ExelLog;
import com.altelin.exelbid.lib.utils.PreferenceDates;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 네트워크 관련 작업을 위한 Utils.
 */
public class NetworkUtils {
	public static final int NETWORK_CONNECTED_3G = 0;
	public static final int NETWORK_CONNECTED_WIFI = 1;
	public static final int NETWORK_CONNECTED_ETC = 2;
	public static final int NETWORK_DISCONNECTED = -100;
	public static final int NETWORK_PERMISSION = -200;

	public static final String RESULT_STRING = "data";
	public static final String RESULT_ERRORCODE = "errorCode";
	public static final String RESULT_ERRORMESSAGE = "errorMessage";

	/**
	 * The default user agent provided by the system.
	 */
	private static final String defaultUserAgent = getSystemUserAgent();
	private static volatile String cachedUserAgent;

	/**
	 * <pre>
	 * 네트워크 상태를 구분한다..
	 * </pre>
	 */
	public static int NetworkStateCheck(Context context) {
		// A null context is reported as disconnected, not as a permission problem.
		if (context == null)
			return NETWORK_DISCONNECTED;
		// 권한 점검.
		if (!PreferenceDates.isPermissionGranted(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
			return NETWORK_PERMISSION;
		}

		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return NETWORK_DISCONNECTED;
		switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				return NETWORK_CONNECTED_3G;
			case ConnectivityManager.TYPE_WIFI:
				return NETWORK_CONNECTED_WIFI;
			default:
				return NETWORK_CONNECTED_ETC;
		}
	}

	/**
	 * get,delete 방식으로 /url/부분과 파라메터 부분을 합침.
	 *
	 * @param request
	 *            : url/파라메터
	 * @param isGet
	 *            : true이면 get, false이면 delete
	 * @param client
	 *            : HTTP client
	 * @return 네트웍 통신 결과.
	 */
	private static NetworkResponse sendGetOrDelete(NetworkRequest request, boolean isGet, HttpClient client) {
		NetworkResponse response = new NetworkResponse();
		HttpUriRequest req;
		long startTime = SystemClock.elapsedRealtime();

		// 타임아웃 지정
		HttpParams httpParameters = client.getParams();
		// Connection and read timeouts are both 2500 ms. They are set on the client's shared
		// params, so they also apply to later requests on the same client.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 2500);
		HttpConnectionParams.setSoTimeout(httpParameters, 2500);

		String url = request.getUrl();
		String params = request.getParmsToString();
		if (!TextUtils.isEmpty(params)) {
			// Empty or null parameters leave the url without a "?".
			url += "?" + params;
		}
		if (isGet)
			req = new HttpGet(url);
		else
			req = new HttpDelete(url);

		// 해더 설정.
		request.bindHeaderParams(req);

		ExelLog.d("NetworkUtils", "[" + (isGet ? "GET" : "DELETE") + " req]\n" + url);
		ExelLog.d("NetworkUtils", "[header]" + request.getHeaderToLogString());

		HttpEntity entity = null;

		try {
			// 요청 실행
			HttpResponse res = client.execute(req);
			entity = res.getEntity();
			// The body is decoded as UTF-8 here. A missing entity gives an empty string, not null.
			String data = entity != null ? EntityUtils.toString(entity, HTTP.UTF_8) : "";
			Header[] headers = res.getAllHeaders();
			response.headers = new HashMap<String, String>();
			// Header names go into a HashMap, so for repeated names only the last value is kept.
			for (Header header : headers) {
				response.headers.put(header.getName(), header.getValue());
			}
			response.statusCode = res.getStatusLine().getStatusCode();
			response.statusMessage = res.getStatusLine().getReasonPhrase();
			response.data = data;
			// elapsedRealtime is monotonic, so wall clock changes do not affect this duration. It
			// includes reading the body.
			response.networkTimeMs = SystemClock.elapsedRealtime() - startTime;
			ExelLog.d("NetworkUtils", "[rsp]\n[StatusCode]" + response.statusCode);
			ExelLog.d("NetworkUtils", "[header]" + response.headers.toString());
			ExelLog.d("NetworkUtils", "[body]" + response.data);
		} catch (Exception e) {
			e.printStackTrace();
			ExelLog.e("NetworkUtils", "[rsp]\n[Error]" + e.getMessage() + "\nurl :" + url + "\n" + e.toString());
			throw sneakyThrow(e);
		} finally {
			// Shutting down the connection manager makes the passed client unusable afterwards, on
			// success and on failure alike, so each call needs a fresh HttpClient.
			client.getConnectionManager().shutdown();
		}
		return response;
	}

	/**
	 * DELETE 방식으로 /url/결과를 받는다..
	 *
	 * @param param
	 *            : url/파라메터
	 * @param client
	 *            : HTTP client
	 * @return delete url 결과.
	 */
	public static NetworkResponse deleteUrl(NetworkRequest param, HttpClient client) {
		return sendGetOrDelete(param, false, client);
	}

	/**
	 * Returns the cached user agent if cached, otherwise the system user agent.
	 *
	 * @return the user agent.
	 */
	public static String getCachedUserAgent() {
		// The volatile field is read once, so the null check and the returned value see the same
		// reference. Only null falls back; an empty string cached after a failed lookup is
		// returned as is.
		final String result = cachedUserAgent;

		return result == null ? defaultUserAgent : result;
	}

	/**
	 * Opens an HttpURLConnection for the given url, encoding the url first when possible.
	 */
	public static HttpURLConnection getHttpUrlConnection(String url) {
		Preconditions.checkNotNull(url);

		// A url that fails this check is rejected with IllegalArgumentException before any
		// encoding is tried.
		if (isImproperlyEncoded(url)) {
			throw new IllegalArgumentException("URL is improperly encoded: " + url);
		}

		try {
			// If encoding throws, the url is opened exactly as given.
			url = urlEncode(url);
		} catch (Exception ignored) {
			// We fall back to the original url.
		}

		HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}

		conn.setRequestProperty("user-agent", getCachedUserAgent());

		conn.setConnectTimeout(2500);
		conn.setReadTimeout(2500);

		return conn;
	}

	/**
	 * GET 방식으로 /url/파라메터를 연결해서 결과를 받는다..
	 *
	 * @param param
	 *            : url/파라메터
	 * @param client
	 *            : HTTP client
	 * @return get url 결과.
	 */
	public static NetworkResponse getUrl(NetworkRequest param, HttpClient client) {
		return sendGetOrDelete(param, true, client);
	}

	/**
	 * Returns the user agent. If the user agent isn't cached, this tries to cache one via
	 * {@link #setUserAgent(Context)}; if that yields nothing, the system user agent is returned.
	 *
	 * @param context the context used as part of the user agent retrieval.
	 * @return the user agent.
	 */
	public static String getUserAgent(Context context) {
		String result = cachedUserAgent;
		if (!TextUtils.isEmpty(result)) {
			return result;
		}

		setUserAgent(context);

		result = cachedUserAgent;

		// Unlike getCachedUserAgent, an empty cached value also falls back to the system user
		// agent here.
		return TextUtils.isEmpty(result) ? defaultUserAgent : result;
	}

	/**
	 * <pre>
	 * 넷 연결가능 여부만 체크한다.
	 * </pre>
	 */
	public static boolean isConnected(Context context) {
		int result = NetworkStateCheck(context);
		// Any connected type, including NETWORK_CONNECTED_ETC, counts as connected.
		if (result == NETWORK_DISCONNECTED || result == NETWORK_PERMISSION) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * POST 방식으로 /url/파라메터를 연결해서 결과를 받는다..
	 *
	 * @param param
	 *            : url/파라메터
	 * @param client
	 *            : HTTP client
	 * @return post url 결과.
	 */
	public static NetworkResponse postUrl(NetworkRequest param, HttpClient client) {
		return sendPostOrPut(param, true, client);
	}

	/**
	 * PUT 방식으로 /url/파라메터를 연결해서 결과를 받는다..
	 *
	 * @param param
	 *            : url/파라메터
	 * @param client
	 *            : HTTP client
	 * @return put url 결과.
	 */
	public static NetworkResponse putUrl(NetworkRequest param, HttpClient client) {
		return sendPostOrPut(param, false, client);
	}

	/**
	 * <pre>
	 * HttpURLConnection을 이용해서 request를 호출한다..
	 * </pre>
	 */
	public static NetworkResponse requestUrl(NetworkRequest param, HttpClient client) {
		NetworkResponse response = new NetworkResponse();
		HttpURLConnection req;
		long startTime = SystemClock.elapsedRealtime();

		String url = param.getUrl();
		// Only GET and DELETE carry parameters in the query string; POST and PUT send them in the
		// body below.
		if ((param.getMethod() == HttpMethod.GET) || (param.getMethod() == HttpMethod.DELETE)) {
			String params = param.getParmsToString();
			if (!TextUtils.isEmpty(params)) {
				url += "?" + params;
			}
		}

		try {
			req = createConnection(new URL(url));
		} catch (IOException ex) {
			throw sneakyThrow(ex);
		}

		// 해더 설정.
		param.bindHeaderParams(req);

		try {
			// openConnection does not connect yet, so the method and headers can still be set
			// here; an unknown method name throws ProtocolException.
			req.setRequestMethod(param.getMethod().toString());
		} catch (IOException ex) {
			throw sneakyThrow(ex);
		}

		HttpEntity entity = null;

		try {
			ExelLog.e("NetworkUtils", "[" + param.getMethod().toString() + " req]\n" + url);
			ExelLog.e("NetworkUtils", "[header]" + param.getHeaderToLogString());
			ExelLog.e("NetworkUtils", param.getParamsToLogString());
			if(param.getMethod() == HttpMethod.POST || param.getMethod() == HttpMethod.PUT) {
				String params = param.getParmsToString();
				req.setDoOutput(true);
				req.addRequestProperty("Content-Type", param.getContentType());
				DataOutputStream wr = new DataOutputStream(req.getOutputStream());
				// Closing the stream sends the body, so it must happen before getResponseCode is
				// read.
				wr.write(params.getBytes());
				wr.close();
			}

			ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
			// HttpURLConnection reports -1 when the response is not valid HTTP.
			if (req.getResponseCode() == -1) {
				throw new Exception("Could not retrieve response code from HttpUrlConnection.");
			}
			BasicStatusLine statusLine = new BasicStatusLine(protocolVersion, req.getResponseCode(), req.getResponseMessage());
			HttpResponse tempHttpResponse = new BasicHttpResponse(statusLine);
			java.io.InputStream body = req.getResponseCode() < 400 ? req.getInputStream() : req.getErrorStream();
			if (body != null) tempHttpResponse.setEntity(new InputStreamEntity(body, -1));
			for (java.util.Map.Entry<String, java.util.List<String>> field : req.getHeaderFields().entrySet()) {
				if (field.getKey() != null) tempHttpResponse.addHeader(field.getKey(), field.getValue().get(0));
			}

			HttpResponse res = tempHttpResponse;
			entity = res.getEntity();
			String data = entity != null ? EntityUtils.toString(entity) : "";
			Header[] headers = res.getAllHeaders();
			response.headers = new HashMap<String, String>();
			for (Header header : headers) {
				response.headers.put(header.getName(), header.getValue());
			}
			response.statusCode = res.getStatusLine().getStatusCode();
			response.statusMessage = res.getStatusLine().getReasonPhrase();
			response.data = data;
			response.networkTimeMs = SystemClock.elapsedRealtime() - startTime;
			ExelLog.e("NetworkUtils", "[rsp]\n[StatusCode]" + response.statusCode + "\n" + data);
		} catch (Exception e) {
			e.printStackTrace();
			ExelLog.e("NetworkUtils", "[rsp]\n[Error]" + e.getMessage() + "\nurl :" + url + "\n" + e.toString());
			throw sneakyThrow(e);
		} finally {
			// The HttpURLConnection path does not use the client, but its connection manager is
			// still shut down, so the client cannot be reused after this call.
			client.getConnectionManager().shutdown();
		}
		return response;
	}

	/**
	 * Sets the class's user agent from a Webview if it is empty.
	 *
	 * @param context used as part of the instantiation of a webview.
	 */
	public static void setUserAgent(Context context) {
		if (!TextUtils.isEmpty(cachedUserAgent)) {
			return;
		}

		// Off the main thread this returns without caching anything, so a later call from the main
		// thread can still fill the cache.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// WebView needs to be created on the main thread.
			return;
		}
		String userAgent;
		try {
			// WebSettings.getDefaultUserAgent exists from API 17; older devices need a throwaway
			// WebView to read the string.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				userAgent = WebSettings.getDefaultUserAgent(context);
			} else {
				userAgent = new WebView(context).getSettings().getUserAgentString();
			}
		} catch (Exception e) {
			ExelLog.e("Failed to get a user agent. Defaulting to the system user agent.");
			// An empty string counts as not cached for the isEmpty check above, so the next call
			// on the main thread tries again.
			userAgent = "";
		}

		cachedUserAgent = userAgent;
	}

	/**
	 * encode 한다.
	 * @param url
	 * @return encoded url
	 */
	public static String urlEncode(String url) {
		Preconditions.checkNotNull(url);

		try {
			if (isImproperlyEncoded(url)) {
				// This checked exception is caught by the IOException branch below and rethrown
				// unwrapped.
				throw new UnsupportedEncodingException("URL is improperly encoded: " + url);
			}

			/*
			 * Urls that do not parse as a URI are rebuilt from their components,
			 * which encodes illegal characters.
			 */
			URI uri;
			if (isInvalidUri(url)) {
				uri = toEncodedUri(url);
			} else {
				uri = new URI(url);
			}

			return uri.toURL().toString();
		} catch (URISyntaxException | IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * get,delete고 post,put 방식을 /url/을 받고, 파라메터를 body에 담아서 보낸다..
	 *
	 * @param request
	 *            : url/파라메터
	 * @param isPost
	 *            : true이면 post, false이면 put
	 * @param client
	 *            : HTTP client
	 * @return post / put url 결과
	 */
	private static NetworkResponse sendPostOrPut(NetworkRequest request, boolean isPost, HttpClient client) {
		NetworkResponse response = new NetworkResponse();
		HttpEntityEnclosingRequestBase req; // PUT, POST 용
		long startTime = SystemClock.elapsedRealtime();

		String url = request.getUrl();
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 2500);
		HttpConnectionParams.setSoTimeout(httpParameters, 2500);

		if (isPost)
			req = new HttpPost(url);
		else
			req = new HttpPut(url);

		request.bindHeaderParams(req);
		HttpEntity entity = null;
		String params = request.getParmsToString();
		try {
			ExelLog.e("NetworkUtils", "[" + (isPost ? "POST" : "PUT") + " req]\n" + url);
			ExelLog.e("NetworkUtils", "[header]" + request.getHeaderToLogString());
			ExelLog.e("NetworkUtils", request.getParamsToLogString());
			// The body is encoded with the request's charset, and the content type is set on the
			// entity.
			StringEntity tmp = new StringEntity(params, request.getCharset());
			tmp.setContentType(request.getContentType());

			req.setEntity(tmp);

			// 요청 실행
			final HttpResponse res = client.execute(req);
			entity = res.getEntity();
			final String data = entity != null ? EntityUtils.toString(entity) : "";
			Header[] headers = res.getAllHeaders();
			response.headers = new HashMap<String, String>();
			for (Header header : headers) {
				response.headers.put(header.getName(), header.getValue());
			}
			response.statusCode = res.getStatusLine().getStatusCode();
			response.statusMessage = res.getStatusLine().getReasonPhrase();
			response.data = data;
			response.networkTimeMs = SystemClock.elapsedRealtime() - startTime;
			ExelLog.e("NetworkUtils", "[rsp]\n[StatusCode]" + response.statusCode + "\n" + data);
		} catch (Exception e) {
			e.printStackTrace();
			ExelLog.e("NetworkUtils", "[rsp]\n[Error]" + e.getMessage() + "\nurl :" + url + "\n" + e.toString());
			throw sneakyThrow(e);
		} finally {
			// As in the other senders, the client's connection manager is shut down even when the
			// request fails.
			client.getConnectionManager().shutdown();
		}
		return response;
	}

	private static String getSystemUserAgent() {
		String userAgent;
		try {
			userAgent = System.getProperty("http.agent", "");
		} catch (SecurityException e) {
			userAgent = "";
			ExelLog.e("Unable to get system user agent.");
		}

		// Never returns null, so the default user agent is always a string, at worst empty.
		return userAgent != null ? userAgent : "";
	}

	static boolean isInvalidUri(String url) {
		try {
			new URI(url);
			return false;
		} catch (URISyntaxException e) {
			return true;
		}
	}

	private static HttpURLConnection createConnection(URL url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(2500);
			conn.setReadTimeout(2500);
			// Caching is turned off so every request goes to the network.
			conn.setUseCaches(false);
			conn.setDoInput(true);

			return conn;
		} catch (IOException ex) {
			throw sneakyThrow(ex);
		}
	}

	/*
	 * Returns true when the url cannot be decoded as UTF-8.
	 */
	static boolean isImproperlyEncoded(final String url) {
		try {
			URLDecoder.decode(url, "UTF-8");
			return false;
		} catch (UnsupportedEncodingException e) {
			ExelLog.e("Url is improperly encoded: " + url);
			return true;
		}
	}

	static URI toEncodedUri(final String url) {
		try {
			URL u = new URL(url);
			return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(),
					u.getRef());
		} catch (Exception e) {
			ExelLog.e("Failed to encode url: " + url);
			throw sneakyThrow(e);
		}
	}

	/**
	 * Rethrows the given throwable as is, without wrapping checked exceptions.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and never checked at runtime, so a checked exception leaves
		// this method unchanged and unwrapped. Callers write "throw sneakyThrow(e)" so the
		// compiler treats the call site as ending the method.
		throw (T) thrown;
	}
}

/*
 * Sends parameters to a URL the caller supplies, under the tag "POST_TWEET" given to the
 * superclass, and reports only success or failure. parseResponse checks the body with parseError
 * and delivers either that error or a null result.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 API: 트윗 게시
 */
public class PostTweetRequest extends ApiRequest {
  protected String url = "";

  @Override protected int getMethod() {
    return 1;
  }

  public PostTweetRequest(Context context, String url, Map params) {
    super(context, "POST_TWEET");
    this.url = url;
    this.params = params;
  }

  @Override
  protected void parseResponse(JSONObject response) {
    try {
      ApiException error = parseError(response);
      // A null result signals success, and no response data reaches the caller.
      if (error != null) deliverError(error);
      else deliverResult(null);
    } catch (JSONException e) {
      deliverError(new ApiException(e.getMessage()));
    } catch (Exception e) {
      deliverError(new ApiException(e.getMessage()));
    }
  }

  @Override protected Map<String, Object> getParams() {return params;}
  @Override protected String getUrl() {return url;}
  @Override protected Map<String, String> getHeaders() {return null;}
}

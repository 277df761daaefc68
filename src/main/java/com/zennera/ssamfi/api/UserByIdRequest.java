/*
 * Requests a user record from a URL built from userId and turns the response's "user" entry into a
 * User through parseResult. A JSON error, an API error or any other exception is delivered as an
 * ApiException through deliverError.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 API: 유저 아이디로부터 정보 받기
 */
public class UserByIdRequest extends ApiRequest {
  static {
    // Runs once when the class is initialized, so "user" maps to User before any parseResponse
    // call, and UserInfoRequest registers the same pair.
    ApiObject.register("user", User.class);
  }

  public UserByIdRequest(Context context, String productId, String userId, final Map<String, Object> params) {
    super(context, productId);
    this.userId = userId;
    this.params = params;
  }

  @Override
  protected void parseResponse(JSONObject response) {
    try {
      deliverResult(parseResult(response, "user"));
    } catch (JSONException e) {
      deliverError(new ApiException(e.getLocalizedMessage()));
    } catch (ApiException e) {
      deliverError(e);
    } catch (Exception e) {
      deliverError(new ApiException(e.getMessage()));
    }
  }

  @Override protected Map<String, Object> getParams() {return params;}
  /**
   * A null userId concatenates as "null", so the path would end in /users/null/130.
   */
  @Override protected String getUrl() {return "https://api.service.example/service-u/users/" + userId + "/130";}
  @Override protected Map<String, String> getHeaders() {return null;}
  @Override protected int getMethod() {return 2;}

  protected String userId = "";
}

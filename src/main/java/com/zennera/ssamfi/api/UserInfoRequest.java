/*
 * Fetches a user record from a fixed URL with the given parameters and maps the "user" entry to a
 * User, with the same error handling as UserByIdRequest. It differs only in having no id in the
 * path and in using method code 1 instead of 2.
 */
package com.zennera.ssamfi.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 API: 유저 정보 받기
 */
public class UserInfoRequest extends ApiRequest {
  static {
    ApiObject.register("user", User.class);
  }

  public UserInfoRequest(Context context, String productId, final Map<String, Object> params) {
    super(context, productId);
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
  @Override protected Map<String, String> getHeaders() {return null;}
  @Override protected int getMethod() {return 1;}
  @Override protected String getUrl() {return "https://api.service.example/service-u/users/130";}
}

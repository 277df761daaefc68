/*
 * Holds the user data that the user requests parse under the "user" key. Only user_id, reward_id,
 * service_id and user_invite_code have getters, and each one goes through getStringOrEmpty.
 */
package com.zennera.ssamfi.api;

public class User extends ApiObject {
  public User() {

  }

  public static String userIdKey = "user_id";
  public String getUserId() {return getStringOrEmpty(userIdKey);}
  /**
   * The keys from version through app_config_last_at have no getter here and only publish the key
   * strings for other code to use.
   */
  public static String versionKey = "version";
  public static String storeKey = "store";
  public static String serviceOperatorKey = "service_operator";
  public static String serviceOperatorIdxKey = "service_operator_idx";
  public static String dataResetDayKey = "data_reset_day";
  public static String dataPaymentPlanKey = "data_payment_plan";
  public static String referrerKey = "referrer";
  public static String googleAdIdKey = "google_ad_id";
  public static String rewardIdKey = "reward_id";
  public String getRewardId() {
    return getStringOrEmpty(rewardIdKey);
  }
  public static String serviceIdKey = "service_id";
  public String getServiceId() {
    return getStringOrEmpty(serviceIdKey);
  }
  public static String googleAdIdStatusKey = "google_ad_id_status";
  public static String appConfigLastAtKey = "app_config_last_at";
  public static String userInviteCodeKey = "user_invite_code";
  public String getInviteCode() {
    return getStringOrEmpty(userInviteCodeKey);
  }

  /**
   * Returns "user", the same string that the requests pass to ApiObject.register and parseResult.
   */
  @Override
  public String toString() {
    return "user";
  }
}

/*
 * Reads referral details: the user's own invite code, the applied sender code, a recommend date
 * string and an int status. Absent strings read as empty, and an absent status as 0.
 */
package com.zennera.ssamfi.api;

public class RecommendInfo extends ApiObject {
    public static String userInviteCodeKey = "user_invite_code"; // 내 초대 코드
    public static String senderInviteCodeKey = "sender_invite_code"; // 적용된 추천인 코드(Option)
    public static String recommendDateKey = "recommend_date";
    public static String recommendStatusKey = "recommend_status";

    public String getRecommendDate() {
        return getStringOrEmpty(recommendDateKey);
    }

    public int getRecommendStatus() {
        Object value = get2(recommendStatusKey);
        // A present value must be an Integer for this unboxing cast.
        return (value == null) ? 0 : (int) value;
    }

    public String getSenderInviteCode() {
        return getStringOrEmpty(senderInviteCodeKey);
    }

    public String getUserInviteCode() {
        return getStringOrEmpty(userInviteCodeKey);
    }

    @Override
    public String toString() {
        return "";
    }
}

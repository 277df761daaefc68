package com.zennera.ssamfi.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGiftListRequest extends ApiRequest {
    public enum GiftListStatus
    {
        None,
        ResultSuccess,          // 결과 성공
        ResultGiftsNull,        // gifts 관련 null 일 때 발생하는 경우
        ResultNoticeNull,       // event_title 관련 null 일 때 발생한 경우
        ResultGiftError01,      // type 값오류 or 필수값 공백일 때 발생한 경우
        ResultGiftError02,      // 기프트카드 번호가 상이할 때 발생한 경우
        ResultGiftError03,      // 포인트 부족으로 카드 제작이 어려울 때 발생한 경우
        ResultGiftError04,      // 해당 기프트카드 상품이 표출 되어 있지 않을 때 발생한 경우
        ResultGiftError05,      // 일일 구입 제한 한도를 초과한 경우
        Error,                  // API 에러
        Empty
    }

    private String userId;
    private String serviceId;
    private String pageNo;

    static {
        ApiObject.register( "gift_list" , GiftListResponse.class );
    }

    /**
     * params starts empty, so the page is chosen only by pageNo in the path.
     */
    public GetGiftListRequest(Context context, String userId, String serviceId, String pageNo) {
        super(context, "GET_GIFT_LIST");
        this.userId = userId;
        this.serviceId = serviceId;
        this.pageNo = pageNo;

        params = new HashMap<>();
    }

    @Override
    protected int getMethod() {
        return 0;
    }

    @Override
    protected String getUrl() {
        // Example: userId "u1", serviceId "s1", pageNo "2" gives .../reward-gifts/u1/s1/2/1. The
        // segment is plural "reward-gifts", unlike the single-gift requests.
        return "https://api.service.example/wifi-reward/reward-gifts/" + this.userId + "/" + this.serviceId + "/" + this.pageNo + "/1";
    }

    @Override
    protected Map<String, Object> getParams() {
        return params;
    }

    @Override
    protected Map<String, String> getHeaders() {
        return null;
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {

        try {
            // Must match the "gift_list" registration above.
            deliverResult(ApiRequest.parseResult(jsonObject, "gift_list"));

        } catch (JSONException ex) {
            deliverError(new ApiException(ex.getMessage()));
        } catch (ApiException err) {
            deliverError(err);
        } catch (Exception e) {
            deliverError(new ApiException(e.getMessage()));
        }
    }

}

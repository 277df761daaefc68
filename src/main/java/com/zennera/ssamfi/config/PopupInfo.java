/*
 * Builds a popup description from JSON. The constructor reads integer indexes for the type, the
 * style and the positive and negative actions, and turns each into an enum constant by its
 * position in values(). It then reads the value and message strings. A field keeps its default
 * (Notice, Alert, None or an empty string) when its index is out of range or its key cannot be
 * read.
 */
package com.zennera.ssamfi.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 팝업 설정 값들
 *
 */
public class PopupInfo {

    /**
     * 팝업 액션타입
     */
    public enum PopupAction {
        /**
         * Position matters: JSON index 0 maps to None and 1 to Exit, so reordering or inserting
         * constants changes how stored configs are read.
         */
        None, // 없음
        Exit
    }

    /**
     * 팝업 타입
     */
    public enum PopupType {
        Notice,
        Update
    }

    /**
     * 팝업 스타일
     */
    public enum PopupStyle {
        Alert,
        Confirm
    }

    /**
     * 팝업 타입
     */
    public PopupType type = PopupType.Notice;

    /**
     * 팝업 스타일
     */
    public PopupStyle style = PopupStyle.Alert;

    /**
     * Positive 액션타입
     */
    public PopupAction positive = PopupAction.None;

    /**
     * Negative 액션타입
     */
    public PopupAction negative = PopupAction.None;

    /**
     * Positive/Negative 액션값
     */
    public String value = "";

    /**
     * 팝업 메세지
     */
    public String message = "";

    /**
     * 팝업 설정 값 생성자
     */
    public PopupInfo(JSONObject json) {
        // getInt and getString throw on a missing or mistyped key, and the first failure skips
        // every later read. For example, if positive is missing, type and style are already
        // applied, while positive, negative, value and message keep None, None, empty and empty.
        try {
            int typeIndex = json.getInt("type");

            // Only the upper bound is checked. With two PopupType constants, index 1 picks Update
            // and index 5 is skipped, leaving Notice.
            if (typeIndex < PopupType.values().length) {
                this.type = PopupType.values()[typeIndex];
            }

            int styleIndex = json.getInt("style");

            if (styleIndex < PopupStyle.values().length) {
                this.style = PopupStyle.values()[styleIndex];
            }

            int positiveIndex = json.getInt("positive");

            if (positiveIndex < PopupAction.values().length) {
                this.positive = PopupAction.values()[positiveIndex];
            }

            int negativeIndex = json.getInt("negative");

            if (negativeIndex < PopupAction.values().length) {
                this.negative = PopupAction.values()[negativeIndex];
            }

            this.value = json.getString("value");

            this.message = json.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return String.format("type:%s, style:%s, positive:%s, negative:%s, value:%s, message:%s",
                type.name(),
                style.name(),
                positive.name(),
                negative.name(),
                value,
                message
        );
    }
}

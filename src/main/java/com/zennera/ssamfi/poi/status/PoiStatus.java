package com.zennera.ssamfi.poi.status;

/**
 * 전반적인 POI 상태를 설명하는 클래스
 */
public enum PoiStatus {
    Move(1),
    Enter(2),
    Stay(3),
    Leaving(4),
    Leave(5);

    /**
     * These codes 1 to 5 are what PoiInfo stores as poi_status.
     */
    int code;

    PoiStatus(int code) {
        this.code = code;
    }

    /** 알 수 없는 코드는 Move 로 취급합니다. */
    public static PoiStatus fromCode(int code) {
        for (PoiStatus status : values()) {
            if (status.getCode() == code)
                return status;
        }
        return Move;
    }

    public int getCode() {
        return code;
    }
}

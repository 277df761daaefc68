package com.eltetec.offerwall.utils.point;

/**
 * Points an ad can give: what it pays, what was earned, the daily limit and what is left of it.
 */
public class EltetecAdPointInfo {
    private final int point;
    private final int earnedPoint;
    private final int limitPoint;
    private final int remainPoint;

    public EltetecAdPointInfo(int point, int earnedPoint, int limitPoint, int remainPoint) {
        this.point = point;
        this.earnedPoint = earnedPoint;
        this.limitPoint = limitPoint;
        this.remainPoint = remainPoint;
    }

    public int getPoint() {
        return point;
    }

    public int getEarnedPoint() {
        return earnedPoint;
    }

    public int getLimitPoint() {
        return limitPoint;
    }

    public int getRemainPoint() {
        return remainPoint;
    }
}

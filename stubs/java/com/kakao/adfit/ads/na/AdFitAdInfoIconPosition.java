// Stands in for Kakao AdFit's AdFitAdInfoIconPosition (ad SDK not rebuilt).
package com.kakao.adfit.ads.na;

public enum AdFitAdInfoIconPosition {
    RIGHT_TOP
}

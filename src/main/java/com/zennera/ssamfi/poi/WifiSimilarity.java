/*
 * Scores how alike two Wi-Fi scan lists are, using one of three strategies chosen at construction
 * and held behind the private Calculator interface. calculate forwards both lists to that
 * strategy, while getConfidence and getThreshold2 return constants fixed per strategy. The cosine
 * and Euclidean strategies each copy the lists, drop access points at or below -90, shift the rest
 * by +90 so -90 maps to 0, and match entries by BSSID. The combined strategy builds one instance
 * of each of the other two on every call and averages their results.
 */
package com.zennera.ssamfi.poi;

import com.zennera.ssamfi.poi.gson.PoiWifiInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiSimilarity {

    public static final int TYPE_EUCLIDEAN = 1;
    public static final int TYPE_COSINE = 2;
    public static final int TYPE_COMBINED = 3;

    private Calculator calculator;

    public WifiSimilarity(int type) {
        switch (type) {
            case TYPE_EUCLIDEAN:
                calculator = new EuclideanCalculator();
                break;
            case TYPE_COSINE:
                calculator = new CosineCalculator();
                break;
            case TYPE_COMBINED:
                calculator = new CombinedCalculator();
                break;
            default:
                // Any type other than the three constants fails here, so no instance exists
                // without a calculator.
                throw new IllegalStateException("calculator type not exists");
        }
    }

    public double calculate(List<PoiWifiInfo> current,
                            List<PoiWifiInfo> reference) {
        double result;
        try {
            // Any exception from the strategy is printed and turned into 0, so a failed
            // calculation returns the same value as two lists with nothing in common.
            result = calculator.calculate(current, reference);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    public double getConfidence() {
        return calculator.getConfidence();
    }

    public double getThreshold2() {
        return calculator.getThreshold();
    }

    /**
     * 코사인과 유클리드 계산식을 반씩 조합한 복합 계산식
     */
    private class CombinedCalculator implements Calculator {

        @Override
        public double calculate(List<PoiWifiInfo> current,
                                List<PoiWifiInfo> reference) {
            WifiSimilarity w1 = new WifiSimilarity(TYPE_EUCLIDEAN);
            WifiSimilarity w2 = new WifiSimilarity(TYPE_COSINE);
            // Each half goes through the public calculate, so a failure in one strategy only
            // zeroes that half; for example, 0.4 and 0.8 give 0.6.
            return 0.5 * w1.calculate(current, reference) + 0.5 * w2.calculate(current, reference);
        }

        @Override
        public double getConfidence() {
            return 0.6;
        }

        @Override
        public double getThreshold() {
            return 0.3;
        }
    }

    /**
     * 코사인 유사도 계산식
     * -90 이하는 아예 계산 하지 않기 때문에 COSINE 계산하면 0 값이 나오기 쉽다.
     */
    private class CosineCalculator implements Calculator {

        @Override
        public double calculate(List<PoiWifiInfo> current,
                                List<PoiWifiInfo> reference) {

            // Null or empty input on either side scores 0 before any filtering.
            if (current == null || current.isEmpty() || reference == null || reference.isEmpty())
                return 0;

            float sim;
            double aret = 0;
            double bret = 0;
            double cret = 0;
            // Works on copies so that removing weak entries leaves the caller's lists unchanged.
            List<PoiWifiInfo> mReference = new ArrayList<>(reference);
            List<PoiWifiInfo> mCurrent = new ArrayList<>(current);

            for (int i = 0; i < mReference.size(); i++) {
                if (mReference.get(i).getRssi() <= -90) {
                    mReference.remove(i);
                    // Steps back after a removal because the next element has shifted into this
                    // index and would otherwise be skipped.
                    i--;
                }
            }
            for (int j = 0; j < mCurrent.size(); j++) {
                if (mCurrent.get(j).getRssi() <= -90) {
                    mCurrent.remove(j);
                    j--;
                }
            }
            // Example: current A -60 and B -70 with reference A -50 shift to 30, 20 and 40, so
            // aret is 900 + 400 = 1300, bret is 1600 and cret is 30 * 40 = 1200.
            for (PoiWifiInfo wifi : mCurrent) {
                aret += Math.pow(wifi.getRssi() - -90, 2);
                for (PoiWifiInfo wifi2 : mReference) {
                    // A null BSSID in the current list never matches, and every reference entry
                    // with an equal BSSID adds its product, so duplicates count more than once.
                    if (wifi.getBssid() != null && wifi.getBssid().equals(wifi2.getBssid())) {
                        double rssi = wifi.getRssi() - -90;
                        double rssi2 = wifi2.getRssi() - -90;
                        cret += rssi * rssi2;
                    }
                }
            }
            for (PoiWifiInfo wifi2 : mReference) {
                bret += Math.pow(wifi2.getRssi() - -90, 2);
            }

            // For the example above, 1200 / (36.06 * 40) gives about 0.83.
            sim = (float) (cret / (Math.sqrt(aret) * Math.sqrt(bret)));
            // When either filtered list is empty, cret and one norm are both 0, and the resulting
            // 0/0 NaN is reported as 0.
            if (Double.isNaN(sim))
                sim = 0;
            return sim;
        }

        @Override
        public double getConfidence() {
            return 0.75;
        }

        @Override
        public double getThreshold() {
            return 0.3;
        }
    }

    /**
     * 유클리드안 거리 계산식
     * 교집합을 계산하며 현재 계산값을 각각 가중치를 부여하여 다루기 쉽게 해줍니다
     *
     * -90 이하는 아예 계산 하지 않기 때문에 EUC 계산하면 0 값이 나오기 쉽다.
     */
    private class EuclideanCalculator implements Calculator {

        @Override
        public double calculate(List<PoiWifiInfo> current,
                                List<PoiWifiInfo> reference) {
            if (current == null || current.isEmpty() || reference == null || reference.isEmpty()) {
                return 0;
            }

            double distance;

            // mapA ends up holding every BSSID from both lists and mapB only those seen in both;
            // each shared BSSID is valued by the absolute difference of its shifted signals.
            Map<String, Integer> mapA = new HashMap<>();
            Map<String, Integer> mapB = new HashMap<>();

            List<PoiWifiInfo> mReference = new ArrayList<>(reference);
            List<PoiWifiInfo> mCurrent = new ArrayList<>(current);

            for (int i = 0; i < mReference.size(); i++) {
                if (mReference.get(i).getRssi() <= -90) {
                    mReference.remove(i);
                    i--;
                }
            }

            for (int j = 0; j < mCurrent.size(); j++) {
                if (mCurrent.get(j).getRssi() <= -90) {
                    mCurrent.remove(j);
                    j--;
                }
            }

            for (PoiWifiInfo item : mCurrent) {
                mapA.put(item.getBssid(), item.getRssi() - -90);
            }

            for (PoiWifiInfo item : mReference) {
                if (mapA.get(item.getBssid()) != null) {
                    int pointA = mapA.get(item.getBssid());
                    // Example: current A -60 and B -70 with reference A -50 and C -80 give mapA
                    // A=10, B=20, C=10 and mapB A=10.
                    mapA.put(item.getBssid(), Math.abs(pointA - (item.getRssi() - -90))); // 교집합
                    mapB.put(item.getBssid(), Math.abs(pointA - (item.getRssi() - -90))); // 교집합
                } else {
                    mapA.put(item.getBssid(), item.getRssi() - -90);
                }
            }

            int sumA = 0;
            int sumB = 0;
            for (String key : mapA.keySet()) {
                sumA += mapA.get(key) * mapA.get(key);
            }

            for (String key : mapB.keySet()) {
                sumB += mapB.get(key) * mapB.get(key);
            }

            // With the example, sumA is 600 and sumB is 100, giving roots of about 24.49 and 10.
            double sqrtA = Math.sqrt((double) sumA);
            double sqrtB = Math.sqrt((double) sumB);
            // 교집합 AP 는 2 배 가중치
            double weightA = (double) mapA.size() / (double) (mapA.size() + mapB.size() * 2.0F);
            // Three union entries and one shared entry give weightA 3/5 = 0.6 and weightB 2/5 =
            // 0.4; the two weights add to 1 whenever mapA is not empty.
            double weightB = (double) mapB.size() * 2.0 / (double) (mapA.size() + mapB.size() * 2.0F);
            // AP 수 * 900 으로 정규화
            double weightedAPs = Math.sqrt((double) mapA.size() * 900.0);
            double weightedAPsX = Math.sqrt((double) mapB.size() * 900.0);
            // A component reaches 1 once its values average 30 per access point; the example gives
            // 24.49 / 51.96 = 0.47 and 10 / 30 = 0.33.
            double simA = sqrtA / weightedAPs;
            double simX = sqrtB / weightedAPsX;
            // Capping each part at 1 keeps either term from going negative.
            if (simA > 1) {
                simA = 1;
            }
            if (simX > 1) {
                simX = 1;
            }
            // An empty mapB makes sqrtB / weightedAPsX equal 0/0, so with no shared BSSIDs simX
            // becomes 1.
            if (Double.isNaN(simX)) {
                simX = 1;
            }
            if (Double.isNaN(simA)) {
                simA = 1;
            }
            // The example yields 0.53 * 0.6 + 0.67 * 0.4, about 0.58.
            double diffA = (1 - simA) * weightA;
            double diffX = (1 - simX) * weightB;

            distance = diffA + diffX;
            // When there are no shared access points, or their differences reach the cap, the
            // result is set to 0 whatever simA is.
            if (simX == 1) {
                distance = 0;
            }

            return distance;
        }

        @Override
        public double getConfidence() {
            return 0.6;
        }

        @Override
        public double getThreshold() {
            return 0.3;
        }
    }

    private interface Calculator {
        double getConfidence();
        double getThreshold();
        double calculate(List<PoiWifiInfo> wifiA, List<PoiWifiInfo> wifiB);
    }
}

/*
 * Callback that receives an EltetecAdPointInfo describing an ad's points.
 */
package com.eltetec.offerwall.utils.point;

public interface EltetecAdPointListener {
    void onReceivePoint(EltetecAdPointInfo adPointInfo);
}

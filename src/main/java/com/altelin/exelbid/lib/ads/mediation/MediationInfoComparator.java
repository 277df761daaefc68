/*
 * Orders entries by ascending index, so the waterfall tries the lowest index first. For example,
 * indexes 3, 1, 2 are tried as 1, 2, 3.
 */
package com.altelin.exelbid.lib.ads.mediation;

import java.util.Comparator;

class MediationInfoComparator implements Comparator<MediationInfo> {

    final MediationManager manager;

    MediationInfoComparator(MediationManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(MediationInfo info1, MediationInfo info2) {
        Integer i1 = Integer.valueOf(info1.getIndex());
        Integer i2 = Integer.valueOf(info2.getIndex());
        return i1.compareTo(i2);
    }
}

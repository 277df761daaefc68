/*
 * Log event types. Each is sent as its lowercase value in the type parameter of a mediation log
 * URL.
 */
package com.altelin.exelbid.lib.ads.mediation;

public enum MediationLogAction {
    REQ ("req"),
    RES ("res"),
    NOAD ("noad"),
    IMP ("imp"),
    CLICK("click"),
    FAIL("fail"),
    NOT("not");

    private String value;

    MediationLogAction(String value) {
        this.value = value;
    }

    public static MediationLogAction getMediationLogActionType(String value) {

        MediationLogAction[] objs = MediationLogAction.values();
        // Matches the wire value ignoring case, so "CLICK" gives CLICK. Unknown text gives NOT.
        for (MediationLogAction obj : objs) {
            if (obj.value.equalsIgnoreCase(value))
                return obj;
        }

        return MediationLogAction.NOT;
    }

    /**
     * This overloads Object.equals rather than overriding it, so it only runs when the argument's
     * static type is String.
     */
    public boolean equals(String format) {
        return this.toString().equalsIgnoreCase(format);
    }

    @Override
    public String toString() {
        return this.value;
    }
}

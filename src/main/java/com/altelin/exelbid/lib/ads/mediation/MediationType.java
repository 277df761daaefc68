package com.altelin.exelbid.lib.ads.mediation;

public enum MediationType {
    ADFIT("adfit"),
    NOT("not");

    private String value;

    MediationType(String value) {
        this.value = value;
    }

    /**
     * Matches the "id" of a mediation entry case-insensitively. Unknown ids map to NOT.
     */
    public static MediationType getMediationType(String id) {
        for (MediationType type : MediationType.values()) {
            if (type.value.equalsIgnoreCase(id))
                return type;
        }
        return MediationType.NOT;
    }

    @Override
    public String toString() {
        return this.value;
    }
}

/*
 * Maps each exercise kind to a three-letter code, and forCode resolves a stored code back to its
 * constant.
 */
package com.sollador.noffs2.type;

public enum ExerciseType {

	STANDARD ("std"),
	CARDIO ("crd"),
    TIMER ("tmr");

    private String code;

    ExerciseType(String code) {
        this.code = code;
    }

    /**
     * Ignores case, so "CRD" gives CARDIO; an unknown code throws IllegalArgumentException.
     */
    public static ExerciseType forCode(String code) {
        for (ExerciseType t : values()) {
            if (t.getCode().equalsIgnoreCase(code)) {
                return t;
            }
        }

        throw new IllegalArgumentException("Exercise type " + code + " does not exist.");
    }

    public String getCode() {
        return code;
    }

}

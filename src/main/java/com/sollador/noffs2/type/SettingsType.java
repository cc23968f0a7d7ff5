/*
 * Names each stored settings key together with the value to use when nothing is stored, and
 * forCode turns a stored key string back into its constant.
 */
package com.sollador.noffs2.type;

public enum SettingsType {

	WIZARD_DURATION ("WIZARD_DURATION", "45 mins"),
	WIZARD_PHASE ("WIZARD_PHASE", "Phase 1: Build Muscle"),
	WIZARD_WORKDAY ("WIZARD_WORKDAY", "Day A"),
	WIZARD_STAGE ("WIZARD_STAGE", "Stage A"),
	WIZARD_EQUIPMENT ("WIZARD_EQUIPMENT", "w/ Strap"),
	WIZARD_REGENERATION ("WIZARD_REGENERATION", "None"),

	/**
	 * EMPTY has an empty code, so forCode("") resolves to it instead of throwing.
	 */
	EMPTY ("","");

    private String code;
    private String defaultValue;

    SettingsType(String code, String defaultValue) {
        this.code = code;
        this.defaultValue = defaultValue;
    }

	/**
	 * Ignores case, e.g. "wizard_phase" gives WIZARD_PHASE; a code that matches no constant throws
	 * IllegalArgumentException.
	 */
	public static SettingsType forCode(String code) {
        for (SettingsType t : values()) {
            if (t.getCode().equalsIgnoreCase(code)) {
                return t;
            }
        }

        throw new IllegalArgumentException("Settings type " + code + " does not exist.");
    }

    public String getCode() {
        return code;
    }

	public String getDefaultValue() {
		return defaultValue;
	}
}

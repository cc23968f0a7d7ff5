package com.sollador.noffs2.wizard.model;

/**
 * One choice of a SingleFixedChoicePage: the label is shown, the value is stored.
 */
public class ChoiceItem {

	private final String label;

	private final String value;

	/**
	 * The label is only for display; the value is what is kept as the answer.
	 */
	public ChoiceItem(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}

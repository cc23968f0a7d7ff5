/*
 * Describes each workout intensity level with a full title, a short title, an intensity detail, a
 * bar height from 1 to 4 and a dark and light color pair. forTitle turns a stored full title back
 * into its constant.
 */
package com.sollador.noffs2.type;

public enum CircuitType {

	WARM_UP ("WARM UP 5/10","WARM UP", "65% MAX HR - 5/10", 1, "#e59d00", "#ffde00"),
	EASY ("EASY 5/10","EASY", "65% MAX HR - 5/10", 1, "#e59d00", "#ffde00"),
	MODERATE ("MODERATE 7/10","MODERATE", "80% MAX HR - 7/10", 2, "#13ab13", "#01c700"),
	HARD ("HARD 9/10","HARD", "90% MAX HR - 9/10", 3, "#a61c28", "#e40023"),
	MAX ("MAX","MAX", "90% MAX HR - 9/10", 4, "#91288d", "#b118c8"),
	COOLDOWN ("COOL DOWN 5/10","COOL DOWN", "65% MAX HR - 5/10", 1, "#3fa5d1", "#00c2ee");

	private String title;
	private String shortTitle;
	private String detail;
	/**
	 * Relative level shared by several constants: WARM_UP, EASY and COOLDOWN all use 1, and MAX is
	 * the highest at 4.
	 */
	private int barHeight;
	private String colorDark;
	private String colorLight;

	CircuitType(String title, String shortTitle, String detail, int barHeight, String colorDark, String colorLight) {
		this.title = title;
		this.shortTitle = shortTitle;
		this.detail = detail;
		this.barHeight = barHeight;
		this.colorDark = colorDark;
		this.colorLight = colorLight;
	}

	/**
	 * Compares against the full title, not shortTitle, and ignores case. For example "hard 9/10"
	 * gives HARD, while "HARD" alone matches nothing and throws IllegalArgumentException, as a
	 * null title does.
	 */
	public static CircuitType forTitle(String title) {
		for (CircuitType t : values()) {
			if (t.getTitle().equalsIgnoreCase(title)) {
				return t;
			}
		}

		throw new IllegalArgumentException("Invalid circuit type :" + title);
	}

	public String getTitle() {
		return title;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public String getDetail() {
		return detail;
	}

	public int getBarHeight() {
		return barHeight;
	}

	public String getColorDark() {
		return colorDark;
	}

	public String getColorLight() {
		return colorLight;
	}
}

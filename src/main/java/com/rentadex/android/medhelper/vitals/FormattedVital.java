/*
 * Plain holder for one vital ready for display: a label plus one or two value/unit pairs and a
 * divider between them. Readers check exists before using the values and hasTwoValues before using
 * the second pair.
 */
package com.rentadex.android.medhelper.vitals;

public class FormattedVital {

	public String label;
	public boolean hasTwoValues = false;
	public boolean exists = false;

	public String value;
	public String unit;

	public String value2;
	public String unit2;

	public String divider;

	/**
	 * Only the label is set; value, unit and the second pair stay null.
	 */
	public FormattedVital(String label) {
		// to handle no value
		this.exists = false;
		this.label = label;
	}

	/**
	 * Unlike the label-only form, value is an empty string and the unit is kept, but exists still
	 * keeps its default of false.
	 */
	public FormattedVital(String label, String unit) {
		// to handle no value
		this.label = label;
		this.unit = unit;
		this.value = "";
	}

	/**
	 * Single recorded value: exists is true and the second pair stays null.
	 */
	public FormattedVital(String label, String unit, String value) {
		this.exists = true;
		this.label = label;
		this.unit = unit;
		this.value = value;
	}

	/**
	 * Both units and the divider are filled in so the expected shape can be shown, while both
	 * values stay null.
	 */
	public FormattedVital(String label, String unit, String unit2,
			String divider) {
		// when value is missing, for example if telling user which values are
		// needed
		this.exists = false;
		this.hasTwoValues = true;

		this.label = label;
		this.unit = unit;
		this.unit2 = unit2;
		this.divider = divider;

	}

	/**
	 * Fully populated two-part reading, such as a reading with two numbers joined by the divider.
	 */
	public FormattedVital(String label, String unit, String unit2, String value,
			String value2, String divider) {
		this.exists = true;
		this.hasTwoValues = true;
		this.label = label;
		this.unit = unit;
		this.unit2 = unit2;
		this.value = value;
		this.value2 = value2;
		this.divider = divider;
	}
}

package com.rentadex.android.medhelper.util;

public class NumberParser {

	public static float parseFloat(String input) {
		float output = 0f;
		try{
			// Convert comma to decimal
			input=input.replace(',', '.');
			output=Float.parseFloat(input);
		}catch (NumberFormatException nfe){
			//Invalid Float Format, leaving 0
		}
		return output;
	}
	
	public static Float parseFloatOrNull(String input) {
		Float output=null;
		try{
			// Convert comma to decimal
			input=input.replace(',', '.');
			output=Float.parseFloat(input);
		}catch (NumberFormatException nfe){
			//Invalid Float Format, leaving null
		}
		return output;
	}
	
	public static Integer parseIntegerOrNull(String input) {
		Integer output=null;
		try{
			output = Integer.parseInt(input);
		}catch (NumberFormatException nfe){
			//Invalid Integer Format, leaving null
		}
		return output;
	}
	
	public static int parseInterval(String input) {
		int num=1; // default to 1 if no number is there
		try {
			num = Integer.parseInt(input);
		} catch (NumberFormatException nfe) {
			//leaving default interval to 1
		}
		return num;
	}


}

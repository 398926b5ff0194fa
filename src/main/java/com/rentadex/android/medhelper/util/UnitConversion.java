/*
 * Converts vital-sign values between the units UnitMeasure displays and the base units it formats
 * from: Celsius, centimetres, kilograms, mmol glucose and mmol HbA1c. The String variants parse
 * with NumberParser.parseFloatOrNull and pass a null result straight through as null. The float
 * variants are plain arithmetic, called by the String variants and by UnitMeasure's display code.
 */
package com.rentadex.android.medhelper.util;

public class UnitConversion {

    public static Float celciusFromStringCelcius(String celcius){
        return NumberParser.parseFloatOrNull(celcius);
    }

    public static Float celciusFromStringFahrenheit(String fahrenheit){
        Float floatFahrenheit = NumberParser.parseFloatOrNull(fahrenheit);

        if (floatFahrenheit != null){
            return celciusFromFahrenheit(floatFahrenheit);
        }
        return null;
    }

    public static float fahrenheitFromCelcius(float celcius){
        // Example: 37 °C gives 32 + 66.6 = 98.6 °F, and celciusFromFahrenheit reverses it with
        // (98.6 − 32) × 5/9 = 37.
        return 32 + celcius * 1.8f;
    }

    public static float celciusFromFahrenheit(float fahrenheit){
        return (fahrenheit - 32) * 5f/9f;
    }


    // CENTIMETRES

    // Get Float for rounding to 0-1 dec places
    public static Float inchesModulusFromCentimetres(Float centimetres){
        if (centimetres != null){
            // Example: 180 cm is about 70.87 inches in total, so 70.87 % 12 leaves about 10.87
            // inches after the whole feet.
            float inchesTotal = inchesTotalFromCentimetres(centimetres);
            return inchesTotal % 12;
        }
        return null;
    }

    // Get Int for rounding
    public static Integer feetFromCentimetres(Float centimetres){
        if (centimetres != null){
            float inchesTotal = inchesTotalFromCentimetres(centimetres);
            // The int cast truncates, so 70.87 / 12 ≈ 5.9 becomes 5 feet, matching the remainder
            // that inchesModulusFromCentimetres returns.
            return ((int) (inchesTotal / 12));
        }
        return null;
    }

    public static Float centimetresFromStringFeetAndInches(String feet, String inches){

        Integer intFeet = null;
        Float floatInches = null;

        try {
            // Feet must be a whole number: a null or decimal string such as "5.5" throws
            // NumberFormatException and leaves intFeet null, so only the inches count.
            intFeet = Integer.parseInt(feet);
        } catch (NumberFormatException e){}

        try {
            floatInches = NumberParser.parseFloatOrNull(inches);
        } catch (NumberFormatException e){}

        // Example: feet "5" and inches "10" give 60 + 10 = 70 inches, then 70 × 2.54 = 177.8 cm;
        // an unparseable feet value with inches "70" gives the same result.
        if (intFeet == null && floatInches == null){
            return null;  // can't entertain absence of both values
        } else {
            Float totalInches = 0f;

            if (intFeet != null){
                totalInches += intFeet * 12;
            }

            if (floatInches != null){
                totalInches += floatInches;
            }

            return centimetresFromInches(totalInches);
        }
    }

    public static Float centimetresFromStringCentimetres(String centimetresString){
        return NumberParser.parseFloatOrNull(centimetresString);
    }

    public static float inchesTotalFromCentimetres(float centimetres){
        return centimetres * 0.39370078f;
    }

    public static float centimetresFromInches(float inches){
        return inches * 2.54f;
    }


    // KILOGRAMS AND POUNDS

    public static Float kiloFromStringKilo(String kilo){
        return NumberParser.parseFloatOrNull(kilo);
    }

    public static Float kiloFromStringPound(String pound){
        Float f = NumberParser.parseFloatOrNull(pound);

        if (f != null){
            return kiloFromPound(f);
        } else {
            return null;
        }

    }

    public static float poundFromKilo(float kilo){
        return kilo * 2.2046225f;
    }

    public static float kiloFromPound(float pound){
        return pound * 0.45359236f;
    }


    // GLUCOSE



    public static Float glucoseMmolFromStringGlucoseMmol(String gl){
        return NumberParser.parseFloatOrNull(gl);
    }

    public static Float glucoseMmolFromStringGlucoseMg(String g){

        Float f = NumberParser.parseFloatOrNull(g);

        if (f != null){
            return glucoseMmolFromGlucoseMg(f);
        } else {
            return null;
        }

    }

    public static float glucoseMmolFromGlucoseMg(float gl){
        // Example: 100 mg/dL × 0.0555 = 5.55 mmol/L, and glucoseMgFromGlucoseMmol takes 5.55 ×
        // 18.0182 back to about 100.
        return gl * 0.0555f;
    }

    public static float glucoseMgFromGlucoseMmol(float g){
        return g * 18.0182f;
    }


    // HBA1C

    public static Float hba1cMmolFromStringHba1cMmol(String hba1c){
        return NumberParser.parseFloatOrNull(hba1c);
    }

    public static Float hba1cMmolFromStringHba1cPercent(String hba1c){
        Float f = NumberParser.parseFloatOrNull(hba1c);

        if (f != null){
            return hba1cMmolFromHba1cPercent(f);
        } else {
            return null;
        }

    }

    public static float hba1cMmolFromHba1cPercent(float hba1c){
        // Example: 7 % gives (7 − 2.15) × 10.929 ≈ 53.0, and hba1cPercentFromHba1cMmol maps that
        // back to 53.0 / 10.929 + 2.15 ≈ 7.0.
        return (hba1c - 2.15f) * 10.929f;
    }

    public static float hba1cPercentFromHba1cMmol(float h){
        return (h / 10.929f) + 2.15f;
    }


}

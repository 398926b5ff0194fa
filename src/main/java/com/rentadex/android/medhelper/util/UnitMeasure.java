/*
 * Turns stored vital values into FormattedVital objects in the unit the user picked. Each unit
 * preference is an int index, read from the default shared preferences on every call. That index
 * both chooses a conversion in UnitConversion and looks up the unit label in string arrays loaded
 * once from resources by the constructor. Stored values are taken as Celsius, centimetres,
 * kilograms, mmol glucose and mmol HbA1c, and are converted only when another unit is chosen. A
 * null value yields a FormattedVital built from the label and units without a number.
 */
package com.rentadex.android.medhelper.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rentadex.android.medhelper.Globo;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.vitals.FormattedVital;

public class UnitMeasure {

    //NOTE: get/set methods must stick with index values in pref_unit arrays
    public static final int TEMPERATURE_CELCIUS = 0;
    public static final int TEMPERATURE_FARENHEIT = 1;

    public static final int HEIGHT_CENTIMETRES = 0;
    public static final int HEIGHT_INCHES = 1;

    public static final int WEIGHT_KILO = 0;
    public static final int WEIGHT_POUND = 1;

    public static final int GLUCOSE_MMOL = 0;
    public static final int GLUCOSE_MG = 1;

    public static final int HBA1C_MMOL = 0;
    public static final int HBA1C_PERCENT = 1;

    // arrays
    private String[] temperatureArray;
    private String[] heightArray;
    private String[] weightArray;
    private String[] glucoseArray;
    private String[] hba1cArray;

    // prefs
    SharedPreferences prefs;

    /**
     * Globo.app must already be set, because the constructor reads its resources and preferences.
     * The label arrays stay fixed for the instance's life, while preference values are re-read on
     * each getter call.
     */
    public UnitMeasure(){

        // Units
        temperatureArray = Globo.app.getResources().getStringArray(R.array.pref_unit_temperature_entries);
        heightArray = Globo.app.getResources().getStringArray(R.array.pref_unit_height_entries);
        weightArray = Globo.app.getResources().getStringArray(R.array.pref_unit_weight_entries);
        glucoseArray = Globo.app.getResources().getStringArray(R.array.pref_unit_glucose_entries);
        hba1cArray = Globo.app.getResources().getStringArray(R.array.pref_unit_hba1c_entries);

        prefs = PreferenceManager.getDefaultSharedPreferences( Globo.app );

    }

    // Temperature

    public int getPrefTemperature(){
        // Defaults to Fahrenheit when nothing is saved. The value is read with getInt, so an entry
        // saved under this key as another type would make getInt throw ClassCastException.
        return prefs.getInt("pref_unit_temperature", TEMPERATURE_FARENHEIT);
    }

    public String getTemperatureUnit(){
        return getTemperatureUnit(getPrefTemperature());
    }

    public String getTemperatureUnit(int pref){
        // A pref outside the array bounds throws ArrayIndexOutOfBoundsException; the other
        // get*Unit(int) overloads behave the same way.
        return temperatureArray[pref];
    }

    // How we display the saved value
    public FormattedVital getTemperatureFormatted(Float temperature){

        int prefUnit = getPrefTemperature();
        String unitString = getTemperatureUnit(prefUnit);

        if (temperature == null){
            return new FormattedVital("Temperature", unitString);
        } else {
            String temperatureString = "";

            // Any value other than TEMPERATURE_CELCIUS is treated as Fahrenheit, so a stored 37 is
            // formatted from 98.6.
            if (prefUnit == TEMPERATURE_CELCIUS){
                temperatureString = NumberFormatter.cleanFloatOne(temperature);
            } else {
                temperatureString = NumberFormatter.cleanFloatOne(UnitConversion.fahrenheitFromCelcius(temperature));
            }

            return new FormattedVital("Temperature", unitString, temperatureString);
        }
    }



    // Height

    public int getPrefHeight(){
        return prefs.getInt("pref_unit_height", HEIGHT_INCHES);
    }

    public String getHeightUnit(){
        return getHeightUnit(getPrefHeight());
    }

    public String getHeightUnit(int pref){
        return heightArray[pref];
    }

    // How we display the saved value
    public FormattedVital getHeightFormatted(Float height){

        int prefUnit = getPrefHeight();

        String unitString = "";
        String unitStringFeet = "";
        String unitStringInches = "";


        // Height ignores heightArray here and uses fixed labels: "cm" for centimetres, and a foot
        // mark and a double apostrophe for feet and inches.
        if (prefUnit == HEIGHT_CENTIMETRES){
            unitString = "cm";

        } else {
            unitStringFeet = "'";
            unitStringInches = "''";
        }

        if (height == null){
            if (prefUnit == HEIGHT_CENTIMETRES){
                return new FormattedVital("Height", unitString);
            } else {
                return new FormattedVital("Height", unitStringFeet, unitStringInches, "");

            }

        } else {

            if (prefUnit == HEIGHT_CENTIMETRES){
                String heightString = NumberFormatter.cleanFloatOne(height);
                return new FormattedVital("Height", unitString, heightString);
            } else {
                // Example: a stored 180 cm gives feet "5" from the truncated 70.87 / 12, and
                // inches from the 10.87 remainder, so feet and inches carry their own unit marks.
                String feetModulo = String.valueOf(UnitConversion.feetFromCentimetres(height));
                String inchesTotal = NumberFormatter.cleanFloatOne(UnitConversion.inchesModulusFromCentimetres(height));
                return new FormattedVital("Height", unitStringFeet, unitStringInches, feetModulo, inchesTotal, "");

            }
        }
    }


    // Pulse

    public FormattedVital getPulseFormatted(Integer pulse){
        if (pulse == null){
            return new FormattedVital("Pulse", "bpm");
        } else {
            String pulseString = String.valueOf(pulse);
            return new FormattedVital("Pulse", "bpm", pulseString);
        }
    }

    // Weight

    public int getPrefWeight(){
        // Defaults to pounds, and any index other than WEIGHT_KILO takes the pound branch in
        // getWeightFormatted.
        return prefs.getInt("pref_unit_weight", WEIGHT_POUND);
    }

    public String getWeightUnit(){
        return getWeightUnit(getPrefWeight());
    }

    public String getWeightUnit(int pref){
        return weightArray[pref];
    }

    // How we display the saved value
    public FormattedVital getWeightFormatted(Float weight){

        int prefUnit = getPrefWeight();
        String unitString = getWeightUnit(prefUnit);

        if (weight == null){
            return new FormattedVital("Weight", unitString);
        } else {
            String weightString = "";

            if (prefUnit == WEIGHT_KILO){
                weightString = NumberFormatter.cleanFloatOne(weight);
            } else {
                weightString = NumberFormatter.cleanFloatOne(UnitConversion.poundFromKilo(weight));
            }

            return new FormattedVital("Weight", unitString, weightString);
        }
    }

    // Glucose

    public int getPrefGlucose(){
        // Defaults to mg/dL, so a stored 5.55 mmol/L is displayed from 5.55 × 18.0182 ≈ 100.
        return prefs.getInt("pref_unit_glucose", GLUCOSE_MG);
    }

    public String getGlucoseUnit(){
        return getGlucoseUnit(getPrefGlucose());
    }

    public String getGlucoseUnit(int pref){
        return glucoseArray[pref];
    }

    // How we display the saved value
    public FormattedVital getGlucoseFormatted(Float glucose){

        int prefUnit = getPrefGlucose();
        String unitString = getGlucoseUnit(prefUnit);

        if (glucose == null){
            return new FormattedVital("Glucose", unitString);
        } else {
            String glucoseString = "";

            if (prefUnit == GLUCOSE_MMOL){
                glucoseString = NumberFormatter.cleanFloatOne(glucose);
            } else {
                glucoseString = NumberFormatter.cleanFloatOne(UnitConversion.glucoseMgFromGlucoseMmol(glucose));
            }

            return new FormattedVital("Glucose", unitString, glucoseString);
        }
    }

    // Hba1c

    public int getPrefHba1c(){
        // Unlike the other units, HbA1c defaults to the stored mmol form, so no conversion runs
        // until percent is chosen.
        return prefs.getInt("pref_unit_hba1c", HBA1C_MMOL);
    }

    public String getHba1cUnit(){
        return getHba1cUnit(getPrefHba1c());
    }

    public String getHba1cUnit(int pref){
        return hba1cArray[pref];
    }

    // How we display the saved value
    public FormattedVital getHba1cFormatted(Float hba1c){

        int prefUnit = getPrefHba1c();
        String unitString = getHba1cUnit(prefUnit);

        if (hba1c == null){
            return new FormattedVital("HbA1c", unitString);
        } else {
            String hba1cString = "";

            if (prefUnit == HBA1C_MMOL){
                hba1cString = NumberFormatter.cleanFloatOne(hba1c);
            } else {
                // Example: percent display turns a stored 53.0 into about 7.0 through
                // hba1cPercentFromHba1cMmol.
                hba1cString = NumberFormatter.cleanFloatOne(UnitConversion.hba1cPercentFromHba1cMmol(hba1c));
            }

            return new FormattedVital("HbA1c", unitString, hba1cString);
        }
    }

    // Pain: we'll assume that we never have different units than the starndard pain 0 to 10

    public FormattedVital getPainFormatted(Integer pain){
        if (pain == null){
            // Pain uses an empty unit string and no conversion, and the value is not range-checked
            // here.
            return new FormattedVital("Pain 0-10", "");
        } else {
            String painString = String.valueOf(pain);
            return new FormattedVital("Pain 0-10", "", painString);
        }
    }

    // Blood Pressure

    public String getSystolicFormatted(int bp){
        String bpString = String.valueOf(bp);
        return bpString;
    }

    public String getDiastolicFormatted(int bp){
        String bpString = String.valueOf(bp);
        return bpString;
    }

    public FormattedVital getBloodpressureFormatted(Integer systolic, Integer diastolic){
        // The value is left out only when both parts are null. Otherwise the slash is always
        // written, so systolic 120 with a null diastolic gives "120/" and the reverse gives "/80".
        if (systolic == null && diastolic == null){
            return new FormattedVital("Blood Press.", "mmHg");
        } else {

            String bpString = "";
            if (systolic != null){
                bpString += getSystolicFormatted(systolic);
            }
            bpString += "/";
            if (diastolic != null){
                bpString += getDiastolicFormatted(diastolic);
            }

            return new FormattedVital("Blood Press.", "mmHg", bpString);

        }
    }

    // Oxygen

    public FormattedVital getOxygenFormatted(Float oxygen){

        // Oxygen has no unit preference; the value only passes through cleanFloatOne, with no
        // conversion.
        if (oxygen == null){
            return new FormattedVital("Oxygen", "%");
        } else {
            String oxygenString = "";
            oxygenString = NumberFormatter.cleanFloatOne(oxygen);
            return new FormattedVital("Oxygen", "%", oxygenString);
        }
    }


}

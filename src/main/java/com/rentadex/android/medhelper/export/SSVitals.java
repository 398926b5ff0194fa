/*
 * Writes vital-sign readings into a jxl sheet, each l-field naming a column heading and its
 * matching c-field giving that column's index, 0 through 16. Several measures take two columns,
 * one per unit (Celsius and Fahrenheit, kg and lb, mmol/l and mg/dl, mmol/mol and percent), and
 * nothing here converts between them, so callers fill each column themselves. labelschedule writes
 * all headings in row 0, so readings start at row 1 through the add methods. The constructor
 * builds the shared formats and captures the time zone offset once per instance, and every add
 * method swallows exceptions, so a failed write leaves the cell empty.
 */
package com.rentadex.android.medhelper.export;

import java.util.Calendar;
import java.util.Date;

import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;

public class SSVitals {

    /**
     * Column indices run contiguously from 0 to 16; giving two fields the same index makes their
     * headings and values land in the same cell.
     */
    public String ltime = "Time";
    public int ctime = 0;

    public String ldaypart = "Part of Day";
    public int cdaypart = 1;

    public String lexercise = "Exercise";
    public int cexercise = 2;

    public String lpulse = "Pulse";
    public int cpulse = 3;

    public String ltemperature_c = "Temperature C";
    public int ctemperature_c = 4;

    public String ltemperature_f = "Temperature F";
    public int ctemperature_f = 5;

    public String lweight_kg = "Weight kg";
    public int cweight_kg = 6;

    public String lweight_lb = "Weight lb";
    public int cweight_lb = 7;

    public String lglucose_mmol = "Glucose mmol/l";
    public int cglucose_mmol = 8;

    public String lglucose_mg = "Glucose mg/dl";
    public int cglucose_mg = 9;

    public String lhba1c_mmol = "HbA1c mmol/mol";
    public int chba1c_mmol = 10;

    public String lhba1c_percent = "HbA1c %";
    public int chba1c_percent = 11;

    public String lpain = "Pain 0-10";
    public int cpain = 12;

    public String lsystolic = "BP Systolic";
    public int csystolic = 13;

    public String ldiastolic = "BP Diastolic";
    public int cdiastolic = 14;

    public String loxygen = "Oxygen %";
    public int coxygen = 15;

    public String lnote = "Note";
    public int cnote = 16;


    WritableCellFormat headerformat;
    WritableCellFormat dateFormat;
    /**
     * Used for measurements that may carry decimals, shown with at most two places.
     */
    WritableCellFormat floatFormat;
    /**
     * Used for whole-number readings, shown with no decimal places.
     */
    WritableCellFormat intFormat;

    /**
     * Milliseconds of zone offset plus daylight saving offset, read once in the constructor and
     * subtracted from every time written.
     */
    int offset;

    public SSVitals(){

        String dateFormatString = "dd MMM yyyy HH:mm";

        DateFormat customDateFormat = new DateFormat(dateFormatString);
        dateFormat = new WritableCellFormat(customDateFormat);

        NumberFormat floatTwoPlaces = new NumberFormat("0.##");
        floatFormat = new WritableCellFormat(floatTwoPlaces);
        // "0" rounds the display to a whole number, while the cell keeps the number passed in.
        NumberFormat intZeroPlaces = new NumberFormat("0");
        intFormat = new WritableCellFormat(intZeroPlaces);

        Calendar cal = Calendar.getInstance();
        // Reflects only the moment of construction, so a daylight saving change afterwards does
        // not alter later writes.
        offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);

        WritableFont headerfont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
        headerformat = new WritableCellFormat(headerfont);

    }


    /**
     * Heading order here follows the column indices, from ctime at 0 to cnote at 16.
     */
    public void labelschedule(WritableSheet ss) {
        addHeader(ss, ctime, ltime);
        addHeader(ss, cdaypart, ldaypart);
        addHeader(ss, cexercise, lexercise);
        addHeader(ss, cpulse, lpulse);
        addHeader(ss, ctemperature_c, ltemperature_c);
        addHeader(ss, ctemperature_f, ltemperature_f);
        addHeader(ss, cweight_kg, lweight_kg);
        addHeader(ss, cweight_lb, lweight_lb);
        addHeader(ss, cglucose_mmol, lglucose_mmol);
        addHeader(ss, cglucose_mg, lglucose_mg);
        addHeader(ss, chba1c_mmol, lhba1c_mmol);
        addHeader(ss, chba1c_percent, lhba1c_percent);
        addHeader(ss, cpain, lpain);
        addHeader(ss, csystolic, lsystolic);
        addHeader(ss, cdiastolic, ldiastolic);
        addHeader(ss, coxygen, loxygen);
        addHeader(ss, cnote, lnote);
    }

    /**
     * Headings always go to row 0 with the bold Arial 10 format, whatever column is passed.
     */
    public void addHeader(WritableSheet ws, int column, String data){
        try {
            ws.addCell(new Label(column, 0, data, headerformat));
        } catch (Exception e) {}
    }
    public void addLabel(WritableSheet ws, int column, int row, String data){
        try {
            ws.addCell(new Label(column, row, data));
        } catch (Exception e) {}
    }
    public void addTime(WritableSheet ws, int column, int row, long millis){
        try {
            // In a UTC-5 zone with no daylight saving, offset is -18,000,000, so the stored date
            // is five hours later than millis.
            Date date = new Date(millis - offset);
            ws.addCell(new DateTime(column, row, date, dateFormat));
        } catch (Exception e) {}
    }
    public void addFloat(WritableSheet ws, int column, int row, float number){
        try {
            ws.addCell(new jxl.write.Number(column, row, number, floatFormat));
        } catch (Exception e) {}
    }
    /**
     * Stored as a numeric cell like addFloat, differing only in the whole-number display format.
     */
    public void addInt(WritableSheet ws, int column, int row, int number){
        try {
            ws.addCell(new jxl.write.Number(column, row, number, intFormat));
        } catch (Exception e) {}
    }
}

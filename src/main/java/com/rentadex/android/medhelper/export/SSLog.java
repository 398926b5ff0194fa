/*
 * Writes medication log entries into a jxl sheet, with each l-field giving a column heading and
 * its matching c-field that column's index, 0 through 6. labelschedule fills row 0 with bold
 * headings, so data rows start at row 1 and are placed cell by cell through the add methods. The
 * constructor builds the shared date, dosage and header formats and captures the time zone offset
 * once per instance. Every add method swallows exceptions, so a failed write simply leaves that
 * cell empty.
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

public class SSLog {

    public String ltype = "Type";
    public int ctype = 0;

    public String lscheduledtime = "Scheduled Time";
    public int cscheduledtime = 1;

    public String lactualtime = "Actual Time";
    public int cactualtime = 2;

    public String lactualdosage = "Actual Dosage";
    public int cactualdosage = 3;

    public String lscheduleddosage = "Scheduled Dosage";
    public int cscheduleddosage = 4;

    public String lmedicationname = "Medication";
    public int cmedicationname = 5;

    public String lprescriptionname = "Prescription";
    public int cprescriptionname = 6;


    WritableCellFormat headerformat;
    WritableCellFormat dateFormat;
    WritableCellFormat doseageFormat;

    /**
     * Milliseconds of zone offset plus daylight saving offset, read once in the constructor and
     * subtracted from every time written.
     */
    int offset;

    public SSLog(){

        String dateFormatString = "dd MMM yyyy HH:mm";

        DateFormat customDateFormat = new DateFormat(dateFormatString);
        dateFormat = new WritableCellFormat(customDateFormat);

        // "0.##" shows at most two decimals and no trailing zeros, so 1.25 shows as 1.25 and 2.0
        // as 2.
        NumberFormat doseageTwoPlaces = new NumberFormat("0.##");
        doseageFormat = new WritableCellFormat(doseageTwoPlaces);

        Calendar cal = Calendar.getInstance();
        // Read from the current moment only, so a daylight saving change after construction is not
        // reflected in later writes.
        offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);

        WritableFont headerfont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
        headerformat = new WritableCellFormat(headerfont);
    }


    public void labelschedule(WritableSheet ss) {
        addHeader(ss, ctype, ltype);
        addHeader(ss, cscheduledtime, lscheduledtime);
        addHeader(ss, cactualtime, lactualtime);
        addHeader(ss, cactualdosage, lactualdosage);
        addHeader(ss, cscheduleddosage, lscheduleddosage);
        addHeader(ss, cmedicationname, lmedicationname);
        addHeader(ss, cprescriptionname, lprescriptionname);
    }

    /**
     * Headings always go to row 0 with the bold format, whatever column is passed.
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
            // In a UTC+2 zone with no daylight saving, offset is 7,200,000, so the stored date is
            // two hours earlier than millis.
            Date date = new Date(millis - offset);
            ws.addCell(new DateTime(column, row, date, dateFormat));
        } catch (Exception e) {}
    }
    public void addDoseage(WritableSheet ws, int column, int row, float number){
        try {
            ws.addCell(new jxl.write.Number(column, row, number, doseageFormat));
        } catch (Exception e) {}
    }
}

/*
 * Builds pieces of an HTML report as strings, and callers join them in order: fileHeader, one of
 * the two page headers, then sections of titles and rows, then fileFooter. Rows are table rows, so
 * they belong between secBegin and secEnd, which open and close the surrounding div and table.
 * Most user text goes through toHTML, which entity-encodes it and turns each line break into <br
 * />, but row labels, row times and the noteSection title go into the markup unencoded. Each
 * fragment ends with CR so the output has one fragment per line.
 */
package com.rentadex.android.medhelper.export;

import android.content.Context;
import android.text.TextUtils;

import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.FileUtil;

public class RF {

    public static final String BR = "<br/>";
    /**
     * Carriage pair appended after every fragment; note the order is newline then carriage return.
     */
    public static final String CR = "\n\r";



    /**
     * In universal mode no stylesheet head is produced, matching fileFooter which then emits no
     * closing tags either, so the opening and closing markup stay paired.
     */
    public static String fileHeader(Context con, boolean universal){
        if (!universal) {
            return FileUtil.readRawTextFile(con, R.raw.css);
        }else{
            return "";
        }
    }
    /**
     * Title and target are encoded before use; the three timestamps are formatted with getMedDate,
     * whereas headerNoRange formats its single timestamp with getDateTime.
     */
    public static String headerWithRange(String title, long runtime, long start, long end, String target){
        title = toHTML(title);
        target = toHTML(target);
        return "<h1>" + title + ": " + DateUtilStatic.getMedDate(runtime) + " </h1><h2><span class='label'>Date Range: </span>"+ DateUtilStatic.getMedDate(start) + " - "+ DateUtilStatic.getMedDate(end) + "<br/><span class='label'>" + target + "</span></h2>" + CR;
    }
    public static String headerNoRange(String title, long runtime, String target){
        title = toHTML(title);
        target = toHTML(target);
        return "<h1 >" + title + ": " + DateUtilStatic.getDateTime(runtime) + " </h1><h2><span class='label'>" + target + "</span></h2>" + CR;
    }
    public static String secTitle(String s){
        s = toHTML(s);
        return "<h3 class='sectiontitle'>" + s + "</h3>" + CR;
    }
    public static String segmentTitle(String s){
        s = toHTML(s);
        return "<h3 class='small'>" + s + "</h3>" + CR;
    }
    /**
     * An empty encoded value drops the whole row by returning an empty string, and a colon follows
     * the label only when the label is non-empty, e.g. ("Dose", "2 mg") gives a label cell "Dose:"
     * and a value cell "2 mg".
     */
    public static String secRow(String label, String value){
        value = toHTML(value);
        if (value.equals("")){
            return "";
        }else{
            return "<tr><td class='label'>" + label + (!label.equals("") ? ":" : "") + "</td><td>" + value + "</td></tr>"+ CR;
        }
    }
    /**
     * Same rules as secRow, differing only in the label cell's "label time" class.
     */
    public static String secScheduleRow(String label, String value){
        value = toHTML(value);
        String labelClass = "label time";
        if (value.equals("")){
            return "";
        }else{
            return "<tr><td class='"+labelClass+"'>" + label + (!label.equals("") ? ":" : "") + "</td><td>" + value + "</td></tr>"+ CR;
        }
    }
    /**
     * Unlike secRow, the row is emitted even when the value is empty, and the time string is
     * placed raw in a smalldate span after the value.
     */
    public static String secRowWithActualTime(String label, String value, String time){
        value = toHTML(value);
        return "<tr><td class='label'>" + label + (!label.equals("") ? ":" : "") + "</td><td>" + value + "<span class='smalldate'> "+time+"</span></td></tr>" + CR;
    }
    public static String secScheduleRowWithActualTime(String label, String value, String time){
        value = toHTML(value);
        String labelClass = "label time";
        return "<tr><td class='"+labelClass+"'>" + label + (!label.equals("") ? ":" : "") + "</td><td>" + value + "<span class='smalldate'> "+time+"</span></td></tr>" + CR;
    }
    public static String noteSection(String title, String note){
        return "<h3 class='small'><span class='label'>" + title + "</span></h3>" +
                "<table><tr><td>" + toHTML(note) + "</td></tr></table>" + CR;
    }
    /**
     * The regex alternation tries the two-character pairs before the single characters, so
     * "a\r\nb" becomes "a<br />b" with one break rather than two.
     */
    private static String toHTML(String string) {
        // Convert special characters to HTML entities
        string = TextUtils.htmlEncode(string);
        // Replace line breaks with <br />
        string = string.replaceAll("(\r\n|\n\r|\r|\n)", "<br />");
        return string;
    }
    public static String fileFooter(boolean universal) {
        if (!universal) {
            return "</body></html>" + CR;
        }else{
            return "";
        }
    }

    /**
     * Must be paired with a later secEnd, since the rows themselves carry no table tags.
     */
    public static String secBegin() {
        return "<div><table>" + CR;
    }
    public static String secEnd() {
        return "</table></div>" + CR;
    }


}

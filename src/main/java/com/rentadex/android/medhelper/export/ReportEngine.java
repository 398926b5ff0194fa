/*
 * Builds report files from the app's SQLite database and returns a Uri for each, with one method
 * per report. The HTML reports each run a query bounded by the configured date range and an
 * optional user filter. Each one opens a writer on a fixed file name under the directory picked by
 * the constructor, writes the header string, one section per row or group, then the footer, and
 * closes everything before asking FileUtil for the Uri. The two log reports take their rows from
 * ScheduleUtil.createList one day at a time instead of from SQL. The two .xls reports build a
 * JExcelAPI workbook and place cells through the SSLog and SSVitals helpers. All methods share
 * ctx, path and config, and they rely on the constructor having already created the output
 * directory.
 */
package com.rentadex.android.medhelper.export;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.rentadex.android.medhelper.D;
import com.rentadex.android.medhelper.LT;
import com.rentadex.android.medhelper.db.SDB;
import com.rentadex.android.medhelper.list.Reminder;
import com.rentadex.android.medhelper.list.ReminderMap;
import com.rentadex.android.medhelper.list.ScheduleUtil;
import com.rentadex.android.medhelper.model.Vitals;
import com.rentadex.android.medhelper.root.R;
import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.DateUtilStatic;
import com.rentadex.android.medhelper.util.FileUtil;
import com.rentadex.android.medhelper.util.NumberFormatter;
import com.rentadex.android.medhelper.util.UnitConversion;
import com.rentadex.android.medhelper.util.UnitMeasure;
import com.rentadex.android.medhelper.vitals.FormatVitals;
import com.rentadex.android.medhelper.vitals.FormattedVital;

import java.io.BufferedWriter;
import java.io.File;

import jxl.Workbook;
import jxl.biff.StringHelper;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Report generator whose state is set once in the constructor and then read by every report
 * method. No method changes ctx, path or config, so the methods can be called in any order and any
 * number of times. Each method writes to its own fixed file name inside path.
 */
public class ReportEngine {

    Context ctx;
    /**
     * Directory prefix that file names are appended to with no separator in between, so it has to
     * end with its own slash. The internal-storage branch adds "/" itself.
     */
    String path;
    public static final String NEW_LINE = "\n\r";

    /**
     * Source of every setting the reports read: startdate and enddate for the range, currentdate
     * for the header and the inventory checks, filteruser and userid for the user filter,
     * internalstorage for the location and header/footer choice, and profilename for the header.
     */
    ExportConfig config;

    /**
     * The caller supplies config fully filled in, because the constructor reads
     * config.internalstorage at once and each report reads the other fields later.
     */
    public ReportEngine(Context ctx, ExportConfig config) {
        this.ctx = ctx;
        this.config = config;
        // When internalstorage is false, files go under the external storage root plus the app
        // folder string resource. Otherwise they go into the app's private files directory. mkdirs
        // then creates any missing parent folders and leaves an existing directory unchanged.
        if (!this.config.internalstorage)
            this.path = Environment.getExternalStorageDirectory().getPath() + ctx.getString(R.string.app_storagefolder);
        else
            this.path = ctx.getFilesDir().getAbsolutePath() + "/";
        // create directory if needed
        new File(path).mkdirs();
    }

    /**
     * Writes prescription.html with one titled section per prescription. The inner joins drop any
     * prescription whose doctorid or pharmacyid has no matching row. The where clause keeps a
     * prescription only when the report's start date or the report's end date falls inside the
     * prescription's own startdate..enddate span. For example, a prescription from day 10 to day
     * 20 is kept for a range of 5..15, because 15 lies inside it. It is not kept for 5..25,
     * because neither 5 nor 25 lies inside.
     */
    Uri reportPrescription() throws Exception {
        StringBuilder sql = new StringBuilder();

        sql.append("Select prescription.name," +
                "prescription.startdate," +
                "prescription.enddate," +
                "prescription.schedulepattern," +
                "prescription.scheduletype," +
                "prescription.instructions," +
                "prescription.description," +
                "prescription.reason," +
                "prescription.prescriptionnumber," +
                "prescription.refillsremaining," +
                "doctor.name," +
                "pharmacy.name," +
                "prescription.medname," +
                "prescription.sideeffects," +
                "prescription.reactions," +
                "prescription.takewith," +
                "prescription.note " +
                "from prescription  " +
                " inner join doctor on prescription.doctorid=doctor._id " +
                " inner join pharmacy on prescription.pharmacyid=pharmacy._id " +
                " where ((?>=startdate and ?<=enddate) or (?>=startdate and ?<=enddate)) " +
                " and prescription._id > 0 ");
        // The user id is concatenated into the SQL text as a number, not bound as a parameter.
        // That is why the bound argument array below still holds exactly four values.
        if (config.filteruser)
            sql.append(" and prescription.userid = " + config.userid);
        sql.append(" order by prescription.name");
        D.D("SQL" + sql);
        // The four placeholders are filled in order: start, start, end, end. The first pair tests
        // the range start and the second pair tests the range end, so reordering this array
        // changes which prescriptions match.
        Cursor c = SDB.get().rawQuery(sql.toString(),
                new String[]{String.valueOf(config.startdate), String.valueOf(config.startdate),
                        String.valueOf(config.enddate), String.valueOf(config.enddate)});

        // A null stream from FileUtil.getStream is turned into an exception, so callers get a
        // failure rather than a Uri to a file that was never written.
        BufferedWriter out = FileUtil.getStream(path, "prescription.html");
        if (out == null) {
            throw new Exception("error writing file");
        }
        // The strings are written in a fixed order: the file header, then a header carrying the
        // report title, dates and profile name, then a section per row, then the footer.
        out.write(RF.fileHeader(ctx, config.internalstorage));
        out.write(RF.headerWithRange("Prescriptions", config.currentdate, config.startdate, config.enddate, config.profilename));
        while (c.moveToNext()) {
            D.D("reporting");
            // Each column index must match the position in the select list: 0 is
            // prescription.name, 12 is medname, 8 is prescriptionnumber and 10/11 are the doctor
            // and pharmacy names. Adding or removing a selected column means renumbering these
            // reads.
            String name = c.getString(0);
            String medname = c.getString(12);
            String number = c.getString(8);
            // startdate and enddate are stored as longs and turned into display text by
            // DateUtilStatic.getMedDate.
            String startdate = DateUtilStatic.getMedDate(c.getLong(1));
            String enddate = DateUtilStatic.getMedDate(c.getLong(2));
            // The stored scheduletype integer is passed to get() on LT.scheduleTypeList to obtain
            // its display text.
            String prescriptiontype = LT.scheduleTypeList.get(c.getInt(4));
            String instructions = c.getString(5);
            String description = c.getString(6);
            String reason = c.getString(7);
            String doctor = c.getString(10);
            String pharmacy = c.getString(11);
            String sideeffects = c.getString(13);
            String reactions = c.getString(14);
            String takewith = c.getString(15);
            String note = c.getString(16);
            // Each prescription is written as a title, a begin marker, one labelled row per field
            // in a fixed order, then an end marker.
            out.write(RF.secTitle(name));
            out.write(RF.secBegin());
            out.write(RF.secRow("Medication", medname));
            out.write(RF.secRow("Number", number));
            out.write(RF.secRow("Start Date", startdate));
            out.write(RF.secRow("End Date", enddate));
            out.write(RF.secRow("Schedule Type", prescriptiontype));
            out.write(RF.secRow("Instructions", instructions));
            out.write(RF.secRow("Description", description));
            out.write(RF.secRow("Reason", reason));
            out.write(RF.secRow("Side Effects", sideeffects));
            out.write(RF.secRow("Reactions", reactions));
            out.write(RF.secRow("Take With", takewith));
            out.write(RF.secRow("Doctor", doctor));
            out.write(RF.secRow("Pharmacy", pharmacy));
            out.write(RF.secRow("Note", note));
            out.write(RF.secEnd());
        }
        // The footer goes after the last row. The writer is flushed and closed before the Uri is
        // built, so the file is complete when the caller opens it.
        out.write(RF.fileFooter(config.internalstorage));
        c.close();
        out.flush();
        out.close();
        return FileUtil.getUri(ctx, path + "prescription.html");

    }

    /**
     * Writes inventory.html for prescriptions whose startdate..enddate span contains currentdate,
     * since both placeholders receive currentdate. The select list also computes an expired flag
     * as 0 or 1. It is 1 when expirationdatestatic is at or before the start of currentdate's day.
     * For example, an expiration stored as exactly midnight of the current day counts as expired,
     * while one at noon that day does not.
     */
    Uri reportInventory() throws Exception {
        String SQL = "Select prescription.name," +
                "prescription.prescriptionnumber," +
                "prescription.refillsremaining," +
                "prescription.inventorytype ," +
                "prescription.medname," +
                "prescription.currentinventory," +
                "prescription.trackexpiration," +
                "prescription.expirationdatestatic," +
                "prescription.lotnumber," +
                "prescription.trackinventory," +
                "prescription.expirationdatestatic<=" + CalendarUtilStatic.startOfDayInMillis(config.currentdate) +
                " as expired " +
                " from prescription " +
                " where ( ?>=startdate and ?<=enddate) " +
                " and prescription._id > 0" +
                (config.filteruser ? " and prescription.userid = " + config.userid : "") +
                " order by prescription.name, prescription.medname ";
        // Both bound values are currentdate, making the where clause startdate <= currentdate <=
        // enddate.
        Cursor c = SDB.get().rawQuery(SQL,
                new String[]{String.valueOf(config.currentdate), String.valueOf(config.currentdate)});

        BufferedWriter out = FileUtil.getStream(path, "inventory.html");
        if (out == null)
            throw new Exception("error writing file");

        out.write(RF.fileHeader(ctx, config.internalstorage));
        out.write(RF.headerNoRange("Inventory", config.currentdate, config.profilename));
        while (c.moveToNext()) {
            D.D("reporting inventory");
            String name = c.getString(0);
            String medication = c.getString(4);
            String number = c.getString(1);
            String refill = c.getString(2);
            String inventorytype = LT.inventoryTypeMap.get(c.getInt(3));
            // The current inventory is read as a float and formatted by
            // NumberFormatter.cleanFloatThree before being joined with the unit text from
            // LT.inventoryTypeMap.
            String inventory = NumberFormatter.cleanFloatThree(c.getFloat(5));
            // The tracking flags are stored as integers, and any value above zero is treated as
            // on.
            boolean trackexpiration = c.getInt(6) > 0;
            String expiration = DateUtilStatic.getMedDate(c.getLong(7));
            String lotnumber = c.getString(8);
            boolean trackinventory = c.getInt(9) > 0;
            // Index 10 is the computed "expired" alias, not a stored column.
            boolean expired = c.getInt(10)>0;

            out.write(RF.secTitle(name));
            out.write(RF.secBegin());
            out.write(RF.secRow("Medication", medication));
            out.write(RF.secRow("RX Number", number));
            out.write(RF.secRow("Lot Number", lotnumber));
            out.write(RF.secRow("Refills", refill));
            // The inventory row is written only when trackinventory is on, and the expiration row
            // only when trackexpiration is on. Expired items get " - Expired" appended to the
            // formatted date.
            if (trackinventory)
                out.write(RF.secRow("Inventory", inventory + " " + inventorytype));
            if (trackexpiration)
                out.write(RF.secRow("Expiration", expiration + (expired?" - Expired":"")));
            out.write(RF.secEnd());
        }

        out.write(RF.fileFooter(config.internalstorage));
        c.close();
        out.flush();
        out.close();
        return FileUtil.getUri(ctx, path + "inventory.html");
    }

    /**
     * Writes schedule.html with one section per prescription of scheduletype 0 or 2, listing one
     * row per linked time entry. The left join keeps a prescription that has no time rows, giving
     * it a single row whose time columns are null. Ordering by name, medname and then _id keeps
     * all rows of one prescription next to each other, and the grouping loop below depends on
     * that.
     */
    Uri reportSchedule() throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("Select prescription._id,prescription.name " +
                ",prescription.schedulepattern " +
                ",prescription.inventorytype " +
                ",prescription.medname," +
                "time.remindertime," +
                "time.dosage," +
                "time.alarm," +
                "time.weekday," +
                "prescription.interval " +
                "from prescription " +
                " left join time on prescription._id=time.prescriptionid " +
                "where ((?>=startdate and ?<=enddate) or " +
                "(?>=startdate and ?<=enddate)) ");
        sql.append(" and (scheduletype=0 OR scheduletype = 2) ");
        sql.append("and prescription._id > 0");
        if (config.filteruser)
            sql.append(" and prescription.userid = " + config.userid);
        sql.append(" order by prescription.name" +
                ", prescription.medname" +
                ", prescription._id" +
                ", time.weekday" +
                ", time.remindertime ");


        // The placeholders follow the same start, start, end, end order as the prescription
        // report, with the same rule that either range end must fall inside the prescription span.
        Cursor c = SDB.get().rawQuery(sql.toString(),
                new String[]{String.valueOf(config.startdate), String.valueOf(config.startdate),
                        String.valueOf(config.enddate), String.valueOf(config.enddate)});
        BufferedWriter out = FileUtil.getStream(path, "schedule.html");
        if (out == null)
            throw new Exception("error writing file");

        out.write(RF.fileHeader(ctx, config.internalstorage));
        out.write(RF.headerWithRange("Schedule", config.currentdate, config.startdate, config.enddate, config.profilename));

        // next records whether the cursor sits on a row. The inner loop advances the cursor
        // itself, so when it leaves, the cursor is already on the first row of the next
        // prescription. The outer loop therefore must not call moveToNext again, or it would skip
        // that row.
        boolean next = c.moveToNext();
        while (next) {
            // The id of the prescription being written is saved so the inner loop can tell when
            // the cursor has moved on to a different prescription.
            long oldprescriptionid = c.getLong(0);
            String name = c.getString(1);
            String medname = c.getString(4);
            int schedulepattern = c.getInt(2);
            int interval = c.getInt(9);
            String prescriptiontype = "";
            // Patterns above 1 take their text from LT.prescriptionPatternMap. Otherwise the
            // interval is combined with the daily or monthly wording. For example, the daily
            // pattern with interval 3 gives "Every 3 Days", and the monthly pattern with interval
            // 1 gives "Every Month". A pattern that matches none of these leaves the text empty.
            if (schedulepattern > 1){
                prescriptiontype = LT.prescriptionPatternMap.get(schedulepattern);
            } else if (schedulepattern == LT.PATTERN_DAILY){
                if (interval == 1){
                    prescriptiontype = "Every Day";
                } else {
                    prescriptiontype = "Every " + interval + " Days";
                }
            } else if (schedulepattern == LT.PATTERN_MONTHLY){
                if (interval == 1){
                    prescriptiontype = "Every Month";
                } else {
                    prescriptiontype = "Every " + interval + " Months";
                }
            }
            // The inventory unit text is taken once per prescription from the first row, since
            // every row in the group carries the same prescription columns.
            String inventorytype = LT.inventoryTypeMap.get(c.getInt(3));
            out.write(RF.secTitle(name));
            out.write(RF.secBegin());
            out.write(RF.secRow("Medication", medname));
            out.write(RF.secRow("Schedule", prescriptiontype));
            boolean hasmore = true;
            while (hasmore) {
                // Column 5 is time.remindertime, converted to text with
                // DateUtilStatic.intHourToString. Column 6 is time.dosage, formatted by
                // cleanFloatThree.
                String time = DateUtilStatic.intHourToString(c.getInt(5));
                String dosage = NumberFormatter.cleanFloatThree(c.getFloat(6));
                int weekday = c.getInt(8);

                // Each time entry becomes a row with an empty label, holding time, dosage and
                // unit. The weekday name from LT.daysOfWeek is appended only when the pattern
                // equals LT.PATTERN_DAYOFWEEK, so weekday is not used as an index for other
                // patterns.
                out.write(RF.secRow("", time + " " + dosage + " " + inventorytype +
                        (schedulepattern == LT.PATTERN_DAYOFWEEK?" - " + LT.daysOfWeek[weekday]:"") ));
                next = c.moveToNext();
                // The group continues only while rows remain and the new row has the same
                // prescription id. Either end of the group closes the section below.
                if (next && oldprescriptionid == c.getLong(0)) {

                    hasmore = true;
                } else {
                    hasmore = false;
                }
            }
            out.write(RF.secEnd());
        }


        out.write(RF.fileFooter(config.internalstorage));
        c.close();
        out.flush();
        out.close();
        return FileUtil.getUri(ctx, path + "schedule.html");
    }

    /**
     * Writes log_as_scheduled.html from ScheduleUtil.createList rather than from SQL, building
     * each day's entries one day at a time. userid stays null unless user filtering is on, and is
     * passed to createList in that form.
     */
    Uri reportLog_Scheduled() throws Exception {
        Long userid = null;
        if (config.filteruser)
            userid = config.userid;

        BufferedWriter out = FileUtil.getStream(path, "log_as_scheduled.html");
        if (out == null)
            throw new Exception("error writing file");

        out.write(RF.fileHeader(ctx, config.internalstorage));
        out.write(RF.headerWithRange("Log as Scheduled", config.currentdate, config.startdate, config.enddate, config.profilename));

        // Days run from startdate through enddate inclusive, stepping with
        // CalendarUtilStatic.nextDay. If startdate is after enddate, the loop body never runs and
        // the file holds only header and footer.
        for (long day = config.startdate; day <= config.enddate; day = CalendarUtilStatic.nextDay(day)) {
            // The day's title and begin marker are written lazily, at the first time slot that has
            // any entries. A day with no entries therefore produces no section, and the end marker
            // below is written only if a section was opened.
            boolean firstday = true;

            for (ReminderMap rmap : ScheduleUtil.createList(day, userid).map.values()) {

                // A time slot is skipped unless it holds at least one as-needed or one scheduled
                // reminder.
                if (!rmap.asneeded.isEmpty() || !rmap.map.isEmpty()) {
                    // The slot's time text appears only on its first row. Later rows in the same
                    // slot pass an empty string, so the time is shown once per group.
                    boolean firsttime = true;
                    if (firstday) {
                        out.write(RF.secTitle(DateUtilStatic.getMedDate(day)));
                        out.write(RF.secBegin());
                        firstday = false;
                    }

                    String time = DateUtilStatic.intHourToString(rmap.timeofday);

                    // As-needed reminders are written before scheduled ones within each slot,
                    // showing actual dosage, unit and prescription name.
                    for (Reminder r : rmap.asneeded.values()) {
                        String name = r.prescriptionname;
                        String dosage = NumberFormatter.cleanFloatThree(r.actualdosage);
                        String type = LT.inventoryTypeMap.get(r.inventorytype);
                        out.write(RF.secScheduleRow(firsttime ? time : "", dosage + " " + type + " " + name));
                        D.D(RF.secScheduleRow(firsttime ? time : "", dosage + " " + type + " " + name));
                        firsttime = false;

                    }
                    for (Reminder r : rmap.map.values()) {
                        // The actual date and time are shown only when complete equals 1.
                        // Otherwise an empty string is passed.
                        String dateandtime = r.complete == 1 ? DateUtilStatic.getDateTime(r.actualtime) :"";
                        String name = r.prescriptionname;
                        String dosage = NumberFormatter.cleanFloatThree(r.actualdosage);
                        String sdosage = NumberFormatter.cleanFloatThree(r.scheduleddosage);
                        String type = LT.inventoryTypeMap.get(r.inventorytype);
                        // Scheduled rows show dosage as "actual - scheduled". For example, an
                        // actual of 1 against a scheduled 2 reads "1 - 2" followed by unit and
                        // name.
                        out.write(RF.secScheduleRowWithActualTime(firsttime ? time : "", dosage + " - " +sdosage + " " + type + " " + name,dateandtime));
                        firsttime = false;

                    }
                }
            }
            if (!firstday)
                out.write(RF.secEnd());

        } //loop for dates

        out.write(RF.fileFooter(config.internalstorage));

        out.flush();
        out.close();
        return FileUtil.getUri(ctx, path + "log_as_scheduled.html");
    }

    /**
     * Writes log_as_recorded.html from doselog rows joined to their prescription. Only rows with a
     * positive actualdosage and an actualtime inside the range are included, ordered by
     * actualtime, and consecutive rows are grouped into one section per day.
     */
    Uri reportLog_Recorded() throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("select  doselog._id,doselog.remindertime,doselog.scheduledtime,doselog.actualtime," +
                "doselog.scheduleddosage,doselog.actualdosage," +
                "doselog.inventorytype,doselog.scheduletype,prescription.name,prescription.medname " +
                "from doselog, prescription " +
                " where doselog.prescriptionid=prescription._id " +
                " and actualdosage>0 " +
                " and actualtime>=? " +
                " and actualtime<=?");

        // As in the other reports, the user id is appended to the SQL text, so only the two range
        // values are bound.
        if (this.config.filteruser)
            sql.append(" and prescription.userid = " + this.config.userid + " ");

        sql.append(" order by actualtime ");
        Cursor c = SDB.get().rawQuery(sql.toString(),
                new String[]{String.valueOf(config.startdate), String.valueOf(config.enddate)});

        BufferedWriter out = FileUtil.getStream(path, "log_as_recorded.html");
        if (out == null)
            throw new Exception("error writing file");

        out.write(RF.fileHeader(ctx,this.config.internalstorage));
        out.write(RF.headerWithRange("Log as Recorded", config.currentdate, config.startdate, config.enddate, config.profilename));

        // With no matching rows, no section is written and the file holds only header and footer.
        if (c.moveToNext()) {
            // The first row's actualtime seeds both the first day title and the comparison value
            // for the grouping loop.
            long oldactualtime = c.getLong(3);
            out.write(RF.secTitle(DateUtilStatic.getMedDate(oldactualtime)));
            out.write(RF.secBegin());
            boolean next = true;
            boolean firsttime = true;
            while (next) {
                long newactualtime = c.getLong(3);
                // The previous row's time is first moved to the start of its day, then compared
                // with the current row's time. A non-zero result from getDaysDiff closes the open
                // section and opens a new one titled with the new row's date.
                int diff = CalendarUtilStatic.getDaysDiff(CalendarUtilStatic.startOfDayInMillis(oldactualtime), newactualtime);
                D.D("DIFF: " + diff);
                if (diff != 0) {
                    out.write(RF.secEnd());
                    out.write(RF.secTitle(DateUtilStatic.getMedDate(newactualtime)));
                    out.write(RF.secBegin());
                    // Resetting firsttime makes the first row of each new day show its time even
                    // if it matches the previous row's time.
                    firsttime = true;
                }

                // Index 8 reads prescription.name from the select list, and index 7 reads
                // doselog.scheduletype.
                String medname = c.getString(8);
                int type = c.getInt(7);
                String inventorytype = LT.inventoryTypeMap.get(c.getInt(6));
                long actualtime = c.getLong(3);
                long scheduledtime = c.getLong(2);
                float actualdosage = c.getFloat(5);
                float scheduleddosage = c.getFloat(4);

                String newtime = "";
                // The time is shown only when this row's actualtime differs from the previous
                // row's, or when it opens a section. For example, two doses logged at the same
                // millisecond show the time only on the first.
                if (oldactualtime != newactualtime || firsttime) { //if new time
                    newtime = DateUtilStatic.intHourToString(DateUtilStatic.timeofday(actualtime));
                } else {
                    //keep newtime empty
                }

                if (type == 1) { //if as needed
                    out.write(RF.secScheduleRow(newtime, NumberFormatter.cleanFloatThree(actualdosage) + " " + inventorytype + " " + medname));

                } else {
                    // Rows that are not as-needed also show "actual - scheduled" dosage and the
                    // scheduled date and time.
                    out.write(RF.secScheduleRowWithActualTime(newtime,NumberFormatter.cleanFloatThree(actualdosage) + " - " + NumberFormatter.cleanFloatThree(scheduleddosage) + " " + inventorytype + " " + medname, DateUtilStatic.getDateTime(scheduledtime)));
                }
                // The cursor moves before firsttime and oldactualtime are updated, so the next
                // pass compares against this row's time.
                next = c.moveToNext();
                firsttime = false;
                oldactualtime = newactualtime;
            }
            out.write(RF.secEnd());
        }
        out.write(RF.fileFooter(config.internalstorage));
        c.close();
        out.flush();
        out.close();
        return FileUtil.getUri(ctx, path + "log_as_recorded.html");

    }

    /**
     * Writes appointment.html with one section per appointment in the range, ordered by time.
     * Doctor and pharmacy appointments look up the linked name with a separate query on foreignid.
     * Any other type is labelled "Other" with an empty value.
     */
    Uri reportAppointment() throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("select _id,time,type,foreignid,label,note" +
                " from appointment " +
                " where time>=? " +
                " and time<=? ");
        if (config.filteruser)
            sql.append(" and appointment.userid = " + config.userid);
        sql.append(" order by time");


        Cursor c = SDB.get().rawQuery(sql.toString(),
                new String[]{String.valueOf(config.startdate), String.valueOf(config.enddate)});

        BufferedWriter out = FileUtil.getStream(path, "appointment.html");
        if (out == null)
            throw new Exception("error writing file");

        out.write(RF.fileHeader(ctx, config.internalstorage));
        out.write(RF.headerWithRange("Appointments", config.currentdate, config.startdate, config.enddate, config.profilename));
        while (c.moveToNext()) {
            long time = c.getLong(1);
            int type = c.getInt(2);
            long foreignid = c.getLong(3);
            String label = c.getString(4);
            String note = c.getString(5);
            String typestring;
            // The value starts as a single space and is replaced only when the looked-up name is
            // non-empty.
            String foreignstring = " ";
            switch (type) {
                case LT.APPOINTMENTTYPE_DOCTOR:
                    typestring = "Doctor";
                    SQLiteDatabase db = SDB.get();
                    // A doctor row with this id must exist, because column 0 is read straight
                    // after moveToFirst.
                    Cursor d1 = db.rawQuery("select name from doctor where _id = " + foreignid, null);
                    d1.moveToFirst();
                    String doctorname = d1.getString(0);
                    if (doctorname.length() != 0)
                        foreignstring = doctorname;
                    d1.close();
                    break;
                case LT.APPOINTMENTTYPE_PHARMACY:
                    typestring = "Pharmacy";
                    SQLiteDatabase db2 = SDB.get();
                    // The pharmacy lookup follows the same pattern and needs a pharmacy row with
                    // this id.
                    Cursor d2 = db2.rawQuery("select name from pharmacy where _id = " + foreignid, null);
                    d2.moveToFirst();
                    String pharmacyname = d2.getString(0);
                    if (pharmacyname.length() != 0)
                        foreignstring = pharmacyname;
                    d2.close();
                    break;
                default:
                    typestring = "Other";
                    foreignstring = "";
                    break;
            }

            // The section title is the appointment's full date and time, followed by the label,
            // the type with its name, and the note.
            out.write(RF.secTitle(DateUtilStatic.getDateTime(time)));
            out.write(RF.secBegin());
            out.write(RF.secRow("Label", label));
            out.write(RF.secRow(typestring, foreignstring));
            out.write(RF.secRow("Note", note));
            out.write(RF.secEnd());
        }

        out.write(RF.fileFooter(config.internalstorage));
        c.close();
        out.flush();
        out.close();
        return FileUtil.getUri(ctx, path + "appointment.html");
    }

    /**
     * Writes note.html with one note section per note in the range, ordered by time. Each section
     * is titled with DateUtilStatic.getDateTime of the note's time.
     */
    Uri reportNote() throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("Select note.note,note.time from note where (time>=? and time<=?) ");
        if (config.filteruser) {
            sql.append(" and note.userid = " + config.userid);
        }
        sql.append(" order by note.time");

        Cursor c = SDB.get().rawQuery(sql.toString(),
                new String[]{String.valueOf(config.startdate), String.valueOf(config.enddate)});

        BufferedWriter out = FileUtil.getStream(path, "note.html");
        if (out == null)
            throw new Exception("error writing file");

        out.write(RF.fileHeader(ctx, config.internalstorage));
        out.write(RF.headerWithRange("Notes", config.currentdate, config.startdate, config.enddate, config.profilename));
        while (c.moveToNext()) {
            D.D("reporting");
            String note = c.getString(0);
            long time = c.getLong(1);
            String date = DateUtilStatic.getDateTime(time);

            out.write(RF.noteSection(date, note));
        }
        out.write(RF.fileFooter(config.internalstorage));
        c.close();
        out.flush();
        out.close();
        return FileUtil.getUri(ctx, path + "note.html");
    }

    /**
     * Writes profile.html from the single user row for config.userid. That row is read whether or
     * not filteruser is set, and it must exist because moveToFirst is followed by direct reads.
     */
    Uri reportProfile() throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("Select insurance,allergies,conditions,note from user where user._id = " + config.userid);

        Cursor c = SDB.get().rawQuery(sql.toString(), null);
        BufferedWriter out = FileUtil.getStream(path, "profile.html");
        if (out == null)
            throw new Exception("error writing file");

        out.write(RF.fileHeader(ctx, config.internalstorage));
        out.write(RF.headerNoRange("Info", config.currentdate, config.profilename));

        c.moveToFirst();
        D.D("reporting");
        String insurance = c.getString(0);
        String allergies = c.getString(1);
        String conditions = c.getString(2);
        String note = c.getString(3);

        // length() is called on each of the four text columns, so each is expected to be non-null.
        // A field is written as a section only when it holds text, so empty fields leave no
        // heading.
        if (insurance.length() > 0) {
            out.write(RF.noteSection("Insurance", insurance));
        }
        if (allergies.length() > 0) {
            out.write(RF.noteSection("Allergies", allergies));
        }
        if (conditions.length() > 0) {
            out.write(RF.noteSection("Conditions", conditions));
        }
        if (note.length() > 0) {
            out.write(RF.noteSection("Note", note));
        }

        out.write(RF.fileFooter(config.internalstorage));
        c.close();
        out.flush();
        out.close();
        return FileUtil.getUri(ctx, path + "profile.html");
    }

    /**
     * Writes doctor.html listing every doctor with _id above zero, optionally limited to the user,
     * sorted by name. Here the begin marker is written before the title, the reverse of the
     * prescription and inventory reports.
     */
    Uri reportDoctor() throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("Select name," +
                "phone," +
                "email," +
                "website," +
                "note," +
                "specialty," +
                "fax," +
                "address " +
                "from doctor " +
                "where doctor._id > 0");
        if (config.filteruser)
            sql.append(" and doctor.userid = " + config.userid);
        sql.append(" order by name");

        Cursor c = SDB.get().rawQuery(sql.toString(), null);
        BufferedWriter out = FileUtil.getStream(path, "doctor.html");
        if (out == null)
            throw new Exception("error writing file");

        out.write(RF.fileHeader(ctx, config.internalstorage));
        out.write(RF.headerNoRange("Doctors", config.currentdate, config.profilename));

        while (c.moveToNext()) {
            String name = c.getString(0);
            String phone = c.getString(1);
            String email = c.getString(2);
            String website = c.getString(3);
            String note = c.getString(4);
            String specialty = c.getString(5);
            String fax = c.getString(6);
            String address = c.getString(7);
            out.write(RF.secBegin());
            out.write(RF.secTitle(name));
            out.write(RF.secRow("Specialty", specialty));
            out.write(RF.secRow("Phone", phone));
            out.write(RF.secRow("Fax", fax));
            out.write(RF.secRow("Email", email));
            if (!website.equalsIgnoreCase("http://"))
                out.write(RF.secRow("Website", website));
            out.write(RF.secRow("Address", address));
            out.write(RF.secRow("Note", note));
            out.write(RF.secEnd());
        }
        out.write(RF.fileFooter(config.internalstorage));
        c.close();
        out.flush();
        out.close();
        return FileUtil.getUri(ctx, path + "doctor.html");
    }

    /**
     * Writes pharmacy.html the same way as the doctor report, without a specialty column, so index
     * 5 is fax and index 6 is address.
     */
    Uri reportPharmacy() throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("Select name,phone,email,website,note,fax,address from pharmacy " +
                "where pharmacy._id > 0 ");
        if (config.filteruser)
            sql.append(" and pharmacy.userid = " + config.userid);
        sql.append(" order by name");

        Cursor c = SDB.get().rawQuery(sql.toString(), null);
        BufferedWriter out = FileUtil.getStream(path, "pharmacy.html");
        if (out == null)
            throw new Exception("error writing file");

        out.write(RF.fileHeader(ctx, config.internalstorage));
        out.write(RF.headerNoRange("Pharmacies", config.currentdate, config.profilename));

        while (c.moveToNext()) {
            String name = c.getString(0);
            String phone = c.getString(1);
            String email = c.getString(2);
            String website = c.getString(3);
            String note = c.getString(4);
            String fax = c.getString(5);
            String address = c.getString(6);
            out.write(RF.secBegin());
            out.write(RF.secTitle(name));
            out.write(RF.secRow("Phone", phone));
            out.write(RF.secRow("Fax", fax));
            out.write(RF.secRow("Email", email));
            if (!website.equalsIgnoreCase("http://"))
                out.write(RF.secRow("Website", website));
            out.write(RF.secRow("Address", address));
            out.write(RF.secRow("Note", note));
            out.write(RF.secEnd());
        }
        out.write(RF.fileFooter(config.internalstorage));
        c.close();
        out.flush();
        out.close();
        return FileUtil.getUri(ctx, path + "pharmacy.html");
    }

    /**
     * Writes vitals.html in two parts: a summary block of age, gender, height and latest weight,
     * then the vitals records in the range grouped by day. The cursor named patient holds the
     * vitals rows, while c holds the single user row.
     */
    Uri reportVitals() throws Exception {
        FormatVitals fv = new FormatVitals();
        UnitMeasure um = new UnitMeasure();


        StringBuilder sql = new StringBuilder();
        sql.append("select _id, time, daypart, daypartprefix, exercise, note, temperature, pulse, weight, glucose, " +
                "hba1c, pain, systolic, diastolic, oxygen" +
                " from vitals" +
                " where time>=? " +
                "and time<=? ");
        sql.append((config.filteruser ? " and vitals.userid = " + config.userid : ""));
        sql.append(" order by time");

        String age = "";
        String gender = "";
        String height = "";
        String weight = "";


        Cursor patient = SDB.get().rawQuery(sql.toString(),
                new String[]{String.valueOf(config.startdate), String.valueOf(config.enddate)});

        // The user row is read by config.userid even when filteruser is off, and it must exist
        // because moveToFirst is not tested before reading.
        Cursor c = SDB.get().rawQuery("select dateofbirth, gender, height from user where _id = " + config.userid, null);
        c.moveToFirst();
        // Takes the newest non-null weight recorded at or before Clock.newStatic(), not at or
        // before the report end date, using a descending sort and limit 1.
        Cursor currentweight = SDB.get().rawQuery("select weight from vitals where time<=? and weight not null "
                + (config.filteruser ? " and vitals.userid = " + config.userid : "")
                + " order by time desc limit 1",new String[]{String.valueOf(Clock.newStatic())});

        //get patient information

        if (!c.isNull(0))
            age = DateUtilStatic.getAge(c.getLong(0));
        // A gender value of 0 leaves the text empty. Any other value is used as an index into
        // LT.genderDescription.
        if (c.getInt(1) != 0)
            gender = LT.genderDescription[c.getInt(1)];
        if (!c.isNull(2)) {
            FormattedVital heightvital = um.getHeightFormatted(c.getFloat(2));
            // Two-part heights join each value directly to its unit. For example, value a, unit x,
            // value2 b and unit2 y give "ax by". A single value is separated from its unit by a
            // space.
            height = heightvital.hasTwoValues
                    ? heightvital.value + heightvital.unit + " " + heightvital.value2 + heightvital.unit2
                    : heightvital.value + " " + heightvital.unit;
        }

        // If no weight row exists, the weight stays an empty string.
        if (currentweight.moveToFirst()){
            FormattedVital currentweightvital = um.getWeightFormatted(currentweight.getFloat(0));
            weight = currentweightvital.value + " " + currentweightvital.unit;
        }

        // The two summary cursors are closed here, while patient stays open until the grouped
        // section has been written.
        c.close();
        currentweight.close();
        BufferedWriter out = FileUtil.getStream(path, "vitals.html");
        if (out == null)
            throw new Exception("error writing file");

        out.write(RF.fileHeader(ctx, config.internalstorage));
        out.write(RF.headerWithRange("Vitals", config.currentdate, config.startdate, config.enddate, config.profilename));

        out.write(RF.secBegin());
        out.write(RF.secRow("Age", age));
        out.write(RF.secRow("Gender", gender));
        out.write(RF.secRow("Height", height));
        out.write(RF.secRow("Weight", weight));
        out.write(RF.secEnd());

        // Day grouping works as in the recorded log: each day gets a title and its entries are
        // wrapped in an inline-styled div indented 20 pixels. A day change closes the current div
        // and opens a new one after the new title.
        if (patient.moveToNext()) {
            // Vitals is built from the current row once here just to read the first time. The loop
            // builds it again from the same row before writing.
            long oldtime = new Vitals(patient).time;
            out.write(RF.secTitle(DateUtilStatic.getMedDate(oldtime)));
            out.write("<div style='margin-left: 20px;'>");
            boolean next = true;
            while (next) {
                Vitals v = new Vitals(patient);
                long newtime = v.time;
                int diff = CalendarUtilStatic.getDaysDiff(CalendarUtilStatic.startOfDayInMillis(oldtime)
                        , newtime);

                if (diff != 0) {

                    out.write("</div>");
                    out.write(RF.secTitle(DateUtilStatic.getMedDate(newtime)));
                    out.write("<div style='margin-left: 20px;'>");
                }

                // Each measurement is formatted by FormatVitals or UnitMeasure, and a row is
                // written only when its exists flag is set. Pain is written without a unit, and
                // the note only when it is non-empty.
                String daypart = fv.formatDaypart(v.daypart, v.daypartprefix);
                String note =v.note;
                FormattedVital exercise = fv.formatExercise(v.exercise);
                FormattedVital pulse = um.getPulseFormatted(v.pulse);
                FormattedVital temp = um.getTemperatureFormatted(v.temperature);
                FormattedVital weightvital = um.getWeightFormatted(v.weight);
                FormattedVital glucose = um.getGlucoseFormatted(v.glucose);
                FormattedVital hba1c = um.getHba1cFormatted(v.hba1c);
                FormattedVital pain = um.getPainFormatted(v.pain);
                FormattedVital bp = um.getBloodpressureFormatted(v.systolic, v.diastolic);
                FormattedVital oxygen = um.getOxygenFormatted(v.oxygen);

                // Each record's subtitle is its time of day followed by the formatted daypart.
                out.write(RF.segmentTitle(DateUtilStatic.intHourToString(DateUtilStatic.timeofday(v.time)) + " "  + daypart));
                out.write(RF.secBegin());
                if (exercise.exists)
                    out.write(RF.secRow(exercise.label, exercise.value));
                if (pulse.exists)
                    out.write(RF.secRow(pulse.label, pulse.value + " "+ pulse.unit));
                if (temp.exists)
                    out.write(RF.secRow(temp.label, temp.value + " "+ temp.unit));
                if (weightvital.exists)
                    out.write(RF.secRow(weightvital.label, weightvital.value + " "+ weightvital.unit));
                if (glucose.exists)
                    out.write(RF.secRow(glucose.label, glucose.value + " "+ glucose.unit));
                if (hba1c.exists)
                    out.write(RF.secRow(hba1c.label, hba1c.value + " "+ hba1c.unit));
                if (pain.exists)
                    out.write(RF.secRow(pain.label, pain.value));
                if (bp.exists)
                    out.write(RF.secRow(bp.label, bp.value + " "+ bp.unit));
                if (oxygen.exists)
                    out.write(RF.secRow(oxygen.label, oxygen.value + " "+ oxygen.unit));
                if (note.length()>0)
                    out.write(RF.secRow("Note", note));
                out.write(RF.secEnd());

                // oldtime is updated after each record so the next row's day is compared with this
                // one.
                next = patient.moveToNext();
                oldtime = newtime;
            }
        }
        out.write(RF.fileFooter(config.internalstorage));
        patient.close();
        out.flush();
        out.close();
        return FileUtil.getUri(ctx, path + "vitals.html");
    }

    /**
     * Writes schedulelog.xls with one row per reminder from ScheduleUtil.createList. Days are
     * walked backwards from enddate with CalendarUtilStatic.previousDay until they pass startdate,
     * so no rows are written if startdate is after enddate.
     */
    Uri reportSpreadsheetSchedulelog() throws Exception {
        String filename = path + "schedulelog.xls";
        Long userid = null;
        if (config.filteruser)
            userid = config.userid;

        long day = config.enddate;

        // UNICODE_ENCODING is a static field of the jxl library, so this assignment applies to
        // every later jxl write in the process, not just this workbook.
        StringHelper.UNICODE_ENCODING = "UTF-16LE";

        // createWorkbook only opens the target file. Cells live in memory until write() is called
        // near the end.
        WritableWorkbook fileworkbook = Workbook.createWorkbook(new File(filename));
        WritableSheet filesheet = fileworkbook.createSheet("Schedule Log", 0);
        SSLog sslog = new SSLog();
        sslog.labelschedule(filesheet);

        // Data rows start at index 1. The loop never writes row 0, which is left for the labels
        // added by sslog.labelschedule.
        int c = 1;
        //loop for dates, newest first
        while (day >= config.startdate) {

            for (ReminderMap rmap : ScheduleUtil.createList(day, userid).map.values()) {

                if (!rmap.asneeded.isEmpty() || !rmap.map.isEmpty()) {
                    for (Reminder r : rmap.asneeded.values()) {
                        // The type column gets "N" for as-needed reminders and "S" for scheduled
                        // ones. Both kinds share one running row counter.
                        sslog.addLabel(filesheet, sslog.ctype, c, "N");
                        sslog.addTime(filesheet, sslog.cscheduledtime, c, r.scheduledtime);
                        // The actual time and actual dosage cells are filled only when complete
                        // equals 1, and are otherwise left blank. The scheduled time, scheduled
                        // dosage and names are always written.
                        if (r.complete == 1) {
                            sslog.addTime(filesheet, sslog.cactualtime, c, r.actualtime);
                            sslog.addDoseage(filesheet, sslog.cactualdosage, c, r.actualdosage);
                        }

                        sslog.addDoseage(filesheet, sslog.cscheduleddosage, c, r.scheduleddosage);
                        sslog.addLabel(filesheet, sslog.cmedicationname, c, r.medicationname);
                        sslog.addLabel(filesheet, sslog.cprescriptionname, c, r.prescriptionname);
                        c++;

                    }
                    for (Reminder r : rmap.map.values()) {
                        sslog.addLabel(filesheet, sslog.ctype, c, "S");
                        sslog.addTime(filesheet, sslog.cscheduledtime, c, r.scheduledtime);
                        if (r.complete == 1) {
                            sslog.addTime(filesheet, sslog.cactualtime, c, r.actualtime);
                            sslog.addDoseage(filesheet, sslog.cactualdosage, c, r.actualdosage);
                        }

                        sslog.addDoseage(filesheet, sslog.cscheduleddosage, c, r.scheduleddosage);
                        sslog.addLabel(filesheet, sslog.cmedicationname, c, r.medicationname);
                        sslog.addLabel(filesheet, sslog.cprescriptionname, c, r.prescriptionname);
                        c++;

                    }
                }
            }

            day = CalendarUtilStatic.previousDay(day);
        } //loop for dates
        // setColumnView widths are in characters, giving 18 for time and name columns and 6 for
        // type and dosage.
        filesheet.setColumnView(sslog.ctype, 6);
        filesheet.setColumnView(sslog.cscheduledtime, 18);
        filesheet.setColumnView(sslog.cactualtime, 18);
        filesheet.setColumnView(sslog.cactualdosage, 6);
        filesheet.setColumnView(sslog.cscheduleddosage, 6);
        filesheet.setColumnView(sslog.cmedicationname, 18);
        filesheet.setColumnView(sslog.cprescriptionname, 18);

        // write() must come before close(). Closing without writing first would leave the file
        // without the sheet just built.
        fileworkbook.write();
        fileworkbook.close();
        return FileUtil.getUri(ctx, filename);

    }

    /**
     * Writes vitals.xls with one row per vitals record in the range, ordered by time. Each
     * measurement fills its cell only when the field is non-null. Temperature, weight, glucose and
     * hba1c each fill two columns: the stored value, and the value converted by the matching
     * UnitConversion method.
     */
    Uri reportSpreadsheetVitals() throws Exception {
        String filename = path + "vitals.xls";

        FormatVitals fv = new FormatVitals();


        StringBuilder sql = new StringBuilder();
        sql.append("select _id, time, daypart, daypartprefix, exercise, note, temperature, pulse, weight, glucose," +
                " hba1c, pain, systolic, diastolic, oxygen" +
                " from vitals" +
                " where time>=? " +
                " and time<=? ");
        sql.append((config.filteruser ? " and vitals.userid = " + config.userid : ""));
        sql.append(" order by time");


        Cursor patient = SDB.get().rawQuery(sql.toString(),
                new String[]{String.valueOf(config.startdate), String.valueOf(config.enddate)});

        // The encoding is set again here because this method can run without the schedule-log
        // export ever having run.
        StringHelper.UNICODE_ENCODING = "UTF-16LE";
        WritableWorkbook fileworkbook = Workbook.createWorkbook(new File(filename));
        WritableSheet filesheet = fileworkbook.createSheet("Vitals", 0);

        SSVitals ssvitals = new SSVitals();
        ssvitals.labelschedule(filesheet);

        int c = 1;
        // The row counter starts at 1, as in the schedule log, and advances once per record
        // whether or not any measurement is present.
        while (patient.moveToNext()) {
            Vitals v = new Vitals(patient);
            ssvitals.addTime(filesheet, ssvitals.ctime, c, v.time);
            String daypart = fv.formatDaypart(v.daypart, v.daypartprefix);
            ssvitals.addLabel(filesheet, ssvitals.cdaypart, c, daypart);

            FormattedVital exercise = fv.formatExercise(v.exercise);
            if (exercise.exists)
                ssvitals.addLabel(filesheet, ssvitals.cexercise, c, exercise.value);
            // A null check decides whether each cell is written, so a missing reading leaves an
            // empty cell instead of a zero.
            if (v.pulse != null)
                ssvitals.addInt(filesheet, ssvitals.cpulse, c, v.pulse);
            if (v.temperature != null) {
                // The stored temperature goes into the _c column, and
                // UnitConversion.fahrenheitFromCelcius of it into the _f column. The weight,
                // glucose and hba1c pairs below follow the same pattern.
                ssvitals.addFloat(filesheet, ssvitals.ctemperature_c, c, v.temperature);
                ssvitals.addFloat(filesheet, ssvitals.ctemperature_f, c, UnitConversion.fahrenheitFromCelcius(v.temperature));
            }
            if (v.weight != null) {
                ssvitals.addFloat(filesheet, ssvitals.cweight_kg, c, v.weight);
                ssvitals.addFloat(filesheet, ssvitals.cweight_lb, c, UnitConversion.poundFromKilo(v.weight));
            }
            if (v.glucose != null) {
                ssvitals.addFloat(filesheet, ssvitals.cglucose_mmol, c, v.glucose);
                ssvitals.addFloat(filesheet, ssvitals.cglucose_mg, c, UnitConversion.glucoseMgFromGlucoseMmol(v.glucose));
            }
            if (v.hba1c != null) {
                ssvitals.addFloat(filesheet, ssvitals.chba1c_mmol, c, v.hba1c);
                ssvitals.addFloat(filesheet, ssvitals.chba1c_percent, c, UnitConversion.hba1cPercentFromHba1cMmol(v.hba1c));
            }
            if (v.pain != null)
                ssvitals.addInt(filesheet, ssvitals.cpain, c, v.pain);
            if (v.systolic != null)
                ssvitals.addInt(filesheet, ssvitals.csystolic, c, v.systolic);
            if (v.diastolic != null)
                ssvitals.addInt(filesheet, ssvitals.cdiastolic, c, v.diastolic);
            if (v.oxygen != null)
                ssvitals.addFloat(filesheet, ssvitals.coxygen, c, v.oxygen);
            // Unlike the HTML vitals report, which checks note length, this report writes any
            // non-null note, including an empty one.
            if (v.note != null)
                ssvitals.addLabel(filesheet, ssvitals.cnote, c, v.note);
            c++;
        }

        // The cursor is closed once all rows are placed, before the column widths are set and the
        // workbook is written.
        patient.close();

        // The widths are in characters. Time, daypart and glucose columns get 18, and the note
        // column gets 30.
        filesheet.setColumnView(ssvitals.ctime, 18);
        filesheet.setColumnView(ssvitals.cdaypart, 18);
        filesheet.setColumnView(ssvitals.cexercise, 12);
        filesheet.setColumnView(ssvitals.cpulse, 8);
        filesheet.setColumnView(ssvitals.ctemperature_c, 15);
        filesheet.setColumnView(ssvitals.ctemperature_f, 15);
        filesheet.setColumnView(ssvitals.cweight_kg, 12);
        filesheet.setColumnView(ssvitals.cweight_lb, 12);
        filesheet.setColumnView(ssvitals.cglucose_mmol, 18);
        filesheet.setColumnView(ssvitals.cglucose_mg, 18);
        filesheet.setColumnView(ssvitals.chba1c_mmol, 18);
        filesheet.setColumnView(ssvitals.chba1c_percent, 15);
        filesheet.setColumnView(ssvitals.cpain, 12);
        filesheet.setColumnView(ssvitals.csystolic, 13);
        filesheet.setColumnView(ssvitals.cdiastolic, 13);
        filesheet.setColumnView(ssvitals.coxygen, 12);
        filesheet.setColumnView(ssvitals.cnote, 30);

        // As in the schedule log, write() flushes the in-memory sheet to vitals.xls, and close()
        // then releases the file before the Uri is built.
        fileworkbook.write();
        fileworkbook.close();
        return FileUtil.getUri(ctx, filename);

    }
}

package com.rentadex.android.medhelper.export;

import android.content.Context;

import com.rentadex.android.medhelper.util.CalendarUtilStatic;
import com.rentadex.android.medhelper.util.Clock;
import com.rentadex.android.medhelper.util.Report;

/**
 * Writes every report of one profile into the app's files folder, without the stylesheet, when a
 * push message asks for them. The range is the export screen's default: the past month up to now.
 */
public class ExportCaregiver {

    Context ctx;
    ExportConfig config;

    public ExportCaregiver(Context ctx, long userid) {
        this.ctx = ctx;
        long now = Clock.newStatic();
        this.config = new ExportConfig(now, CalendarUtilStatic.getPreviousMonth(now), now, true, userid);
    }

    /**
     * Runs on a plain thread, so a failure is reported and the remaining reports are skipped.
     */
    public void startReports() {
        try {
            ReportEngine engine = new ReportEngine(ctx, config);
            engine.reportPrescription();
            engine.reportInventory();
            engine.reportSchedule();
            engine.reportLog_Scheduled();
            engine.reportLog_Recorded();
            engine.reportAppointment();
            engine.reportNote();
            engine.reportProfile();
            engine.reportDoctor();
            engine.reportPharmacy();
            engine.reportVitals();
            engine.reportSpreadsheetSchedulelog();
            engine.reportSpreadsheetVitals();
        } catch (Exception e) {
            Report.error(e);
        }
    }
}

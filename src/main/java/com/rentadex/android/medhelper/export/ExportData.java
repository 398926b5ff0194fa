package com.rentadex.android.medhelper.export;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Writes the reports chosen in an ExportConfig through ReportEngine and hands the files to an
 * e-mail app. initConfig must come before startReports, and startReports before sendMail.
 */
public class ExportData {

    ExportConfig config;
    String email;
    ReportEngine engine;
    ArrayList<Uri> files;

    public void initConfig(ExportConfig config, String email, Context ctx) {
        this.config = config;
        this.email = email;
        this.engine = new ReportEngine(ctx, config);
        this.files = new ArrayList<Uri>();
    }

    /**
     * Runs the report of each key set to true in config.reports; a failing report stops the run.
     */
    public void startReports() throws Exception {
        if (chosen("prescription")) files.add(engine.reportPrescription());
        if (chosen("inventory")) files.add(engine.reportInventory());
        if (chosen("schedule")) files.add(engine.reportSchedule());
        if (chosen("log_scheduled")) files.add(engine.reportLog_Scheduled());
        if (chosen("log_recorded")) files.add(engine.reportLog_Recorded());
        if (chosen("appointment")) files.add(engine.reportAppointment());
        if (chosen("note")) files.add(engine.reportNote());
        if (chosen("profile")) files.add(engine.reportProfile());
        if (chosen("doctor")) files.add(engine.reportDoctor());
        if (chosen("pharmacy")) files.add(engine.reportPharmacy());
        if (chosen("vitals")) files.add(engine.reportVitals());
        if (chosen("spreadsheet_schedulelog")) files.add(engine.reportSpreadsheetSchedulelog());
        if (chosen("spreadsheet_vitals")) files.add(engine.reportSpreadsheetVitals());
    }

    private boolean chosen(String report) {
        return Boolean.TRUE.equals(config.reports.get(report));
    }

    /**
     * The files are content Uris of the app's FileProvider, so the intent grants the mail app read
     * access to them.
     */
    public void sendMail(Activity activity) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MedHelper Reports");
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ane) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Deletes app records from the shared database, either one row by id or all rows of a user, and
 * keeps related tables consistent. When a doctor, pharmacy or medication row goes, every
 * prescription pointing at it is set to 0, and so are the appointments whose type marks them as
 * doctor (0) or pharmacy (1) visits. Multi-step deletes run inside one transaction that is marked
 * successful only after the last statement. The per-user helpers open no transaction of their own,
 * so deleteProfile can call them and roll everything back if any step throws.
 */
package com.rentadex.android.medhelper.db;

import android.database.Cursor;

public class DeleteRoutine {

    private DeleteRoutine(){}

    /**
     * Removes the doctor and then points its prescriptions and type-0 appointments at 0, all in
     * one transaction, so either all three changes are stored or none are.
     */
    public static void deleteDoctor(long id){
        SDB.get().beginTransaction();
        try
        {
            String sqlDeleteDoctor = "delete from doctor where _id = " + id;
            SDB.get().execSQL(sqlDeleteDoctor);

            // Set all prescription referencing to this doctor to default value of 0
            String sqlUpdatePrescription = "update prescription set doctorid='0' where doctorid=" + id;
            SDB.get().execSQL(sqlUpdatePrescription);

            String sqlUpdateAppointment = "update appointment set foreignid='0' where type=0 and foreignid=" + id;
            SDB.get().execSQL(sqlUpdateAppointment);
            // Reached only when every statement above returned; if any one throws, this is skipped
            // and endTransaction rolls back the earlier statements too.
            SDB.get().setTransactionSuccessful();
        }
        finally
        {
            // Runs even when execSQL throws, so the transaction is always closed and the shared
            // handle is not left inside an open transaction.
            SDB.get().endTransaction();
        }
    }

    /**
     * Has no transaction of its own; when called from deleteProfile it joins that transaction and
     * commits or rolls back with it.
     */
    public static void deleteDoctorByUserid(long userid){
        //Delete doctors referencing to this user
        //This will not delete the default doctor
        String sqlDeleteDoctor = "delete from doctor where userid=" + userid + " and _id > 0";
        SDB.get().execSQL(sqlDeleteDoctor);
    }

    /**
     * The transaction wraps a single statement, so it commits or rolls back the same way as the
     * bare execSQL calls elsewhere in this class.
     */
    public static void deleteAppointment(long id){
        SDB.get().beginTransaction();
        try
        {
            String sqlDeleteAppointment = "delete from appointment where _id = " + id;
            SDB.get().execSQL(sqlDeleteAppointment);
            SDB.get().setTransactionSuccessful();
        }
        finally
        {
            SDB.get().endTransaction();
        }
    }

    public static void deleteAppointmentByUserid(long userid){
        String sqlDeleteAppointment = "delete from appointment where userid=" + userid;
        SDB.get().execSQL(sqlDeleteAppointment);
    }

    /**
     * Same steps as deleteDoctor, but it resets pharmacyid on prescriptions and only the
     * appointments of type 1.
     */
    public static void deletePharmacy(long id){
        SDB.get().beginTransaction();
        try
        {
            String sqlDeletePharmacy = "delete from pharmacy where _id = " + id;
            SDB.get().execSQL(sqlDeletePharmacy);

            // Set all prescription referencing to this pharmacy to default value of 0
            String sqlUpdatePrescription = "update prescription set pharmacyid='0' where pharmacyid=" + id;
            SDB.get().execSQL(sqlUpdatePrescription);

            String sqlUpdateAppointment = "update appointment set foreignid='0' where type=1 and foreignid=" + id;
            SDB.get().execSQL(sqlUpdateAppointment);
            SDB.get().setTransactionSuccessful();
        }
        finally
        {
            SDB.get().endTransaction();
        }
    }

    /**
     * The _id > 0 condition keeps the row with id 0 in place, as deleteDoctorByUserid does for
     * doctors.
     */
    public static void deletePharmacyByUserid(long userid){
        String sqlDeletePharmacy = "delete from pharmacy where userid=" + userid + " and _id > 0";
            SDB.get().execSQL(sqlDeletePharmacy);
    }
    /**
     * Resets medicationid on prescriptions only; appointments are not touched here.
     */
    public static void deleteMedication(long id){
        SDB.get().beginTransaction();
        try
        {
            String sqlDeleteMedication = "delete from medication where _id = " + id;
            SDB.get().execSQL(sqlDeleteMedication);

            //Set all prescription referencing to this medication to default value of 0
            String sqlUpdatePrescription = "update prescription set medicationid='0' where medicationid=" + id;
            SDB.get().execSQL(sqlUpdatePrescription);
            SDB.get().setTransactionSuccessful();
        }
        finally
        {
            SDB.get().endTransaction();
        }
    }

    /**
     * Removes every row in the time table tied to this prescription; with no match it deletes
     * nothing and does not fail.
     */
    public static void deleteScheduleByPrescription(long prescriptionid){
        String sqlDeleteSchedule = "delete from time where prescriptionid=" + prescriptionid;
        SDB.get().execSQL(sqlDeleteSchedule);
    }

    public static void deleteDoseLog(long id){
        String sqlDeleteDoseLog = "delete from doselog where _id=" + id;
        SDB.get().execSQL(sqlDeleteDoseLog);
    }

    public static void deleteDoseLogByPrescription(long prescriptionid){
        String sqlDeleteDoseLog = "delete from doselog where prescriptionid=" + prescriptionid;
        SDB.get().execSQL(sqlDeleteDoseLog);
    }

    /**
     * The two helper deletes run on the same handle inside this transaction, so the prescription,
     * its schedule rows and its dose-log rows are removed together or not at all.
     */
    public static void deletePrescription(long id){
        SDB.get().beginTransaction();
        try
        {
            String sqlDeletePrescription = "delete from prescription where _id=" + id;
            SDB.get().execSQL(sqlDeletePrescription);
            deleteScheduleByPrescription(id);
            deleteDoseLogByPrescription(id);
            SDB.get().setTransactionSuccessful();
        }
        finally
        {
            SDB.get().endTransaction();
        }
    }
    /**
     * Reads the user's prescription ids first, then deletes each through deletePrescription so its
     * schedule and dose-log rows go with it. Each call opens a nested transaction; on Android, if
     * any nested one ends without being marked successful, the outermost transaction rolls back.
     */
    public static void deletePrescriptionsByUser(long userid){
        String sqlPrescriptions = "Select _id from prescription where userid = " + userid;
        Cursor cur = SDB.get().rawQuery(sqlPrescriptions, null);
        while(cur.moveToNext())
        {
            deletePrescription(cur.getLong(0));
        }
        // Not reached if a delete inside the loop throws, so the cursor is closed only after every
        // prescription has been deleted.
        cur.close();
    }

    public static void deleteNote(long id){
        String sqlDeleteNote = "delete from note where _id=" + id;
        SDB.get().execSQL(sqlDeleteNote);
    }

    public static void deleteNoteByUserid(long userid){
        String sqlDeleteNote = "delete from note where userid=" + userid;
        SDB.get().execSQL(sqlDeleteNote);
    }

    public static void deleteVitalsByUserid(long userid){
        String sqlDeleteVitals = "delete from vitals where userid=" + userid;
        SDB.get().execSQL(sqlDeleteVitals);
    }
    public static void deleteVitals(long id){
        String sqlDeleteVitals = "delete from vitals where _id=" + id;
        SDB.get().execSQL(sqlDeleteVitals);
    }
    /**
     * Removes the user row and all of that user's prescriptions, appointments, notes, doctors,
     * pharmacies and vitals inside one outer transaction. A failure in any step rolls back the
     * user deletion as well, while doctor and pharmacy rows with _id 0 are kept.
     */
    public static void deleteProfile(long userid){
        SDB.get().beginTransaction();
        try
        {
            String sqlDeleteUser = "delete from user where _id=" + userid;
            SDB.get().execSQL(sqlDeleteUser);

            deletePrescriptionsByUser(userid);

            deleteAppointmentByUserid(userid);

            deleteNoteByUserid(userid);

            deleteDoctorByUserid(userid);

            deletePharmacyByUserid(userid);

            deleteVitalsByUserid(userid);

            SDB.get().setTransactionSuccessful();
        }
        finally
        {
            SDB.get().endTransaction();
        }
    }
}

/*
 * Holds one row of the user table as a profile. The row-id constructor loads it through SDB and
 * copies it by position with the private init. A profile built with the no-argument constructor is
 * meant to be given defaults through initInsert before it is added.
 */
package com.rentadex.android.medhelper.model;

import android.database.Cursor;

import com.rentadex.android.medhelper.db.SDB;

import java.util.TimeZone;

public class ProfileData {

    public String name;

    public String namefirst;

    public String namelast;

    public String middleinitial;

    public boolean suspended;

    public long id; // profile rowid

    public String note; // user's note for this profile

    public int gender;

    /**
     * A boxed type so that a missing date of birth can be kept as null instead of a number.
     */
    public Long dateofbirth;

    public Float height;

    public String insurance;

    public String allergies;

    public String conditions;

    public boolean trackDaypart;

    public boolean trackExercise;

    public boolean trackTemperature;

    public boolean trackPulse;

    public boolean trackWeight;

    public boolean trackGlucose;

    public boolean trackHba1c;

    public boolean trackPain;

    public boolean trackBloodpressure;

    public boolean trackOxygen;

    public boolean cssyncable;

    public String timezone;

    public int csrights;

    public String username;

    public String cskey;

    public String csuuid;

    public ProfileData() {
        // for use with a new profile
        // to be added to the database

    }

    /**
     * The select does not include _id, so id is taken from the argument.
     */
    public ProfileData(long rowid) {

        id = rowid;
        // The column order here is the order the private init reads. The select has 28 columns,
        // indexes 0 to 27.
        String query = "Select name, namefirst, namelast, middleinitial, suspended, note,gender, dateofbirth, height, insurance, allergies, conditions,trackdaypart, trackexercise, tracktemperature, trackpulse, trackweight, trackglucose, trackhba1c, trackpain, trackbloodpressure, trackoxygen, cssyncable, timezone, csrights, username, cskey, csuuid  from user where _id ="
                + rowid;

        Cursor c = SDB.get().rawQuery(query, null);

        c.moveToFirst();
        try {
            init(c);
        } finally {
            // Closing in finally releases the cursor even when init throws, as it can if no row
            // matched.
            c.close();
        }
    }

    /**
     * Private, so only the row-id constructor can fill a profile from a cursor.
     */
    private void init(Cursor c) {

        name = c.getString(0);
        namefirst = c.getString(1);
        namelast = c.getString(2);
        middleinitial = c.getString(3);
        suspended = c.getInt(4) != 0;
        note = c.getString(5);

        gender = c.getInt(6);
        // Checking isNull first keeps a missing value distinct from the number a getter would
        // return for a null column.
        if (c.isNull(7)) {
            dateofbirth = null;
        } else {
            dateofbirth = c.getLong(7);
        }

        if (c.isNull(8)) {
            height = null;
        } else {
            height = c.getFloat(8);
        }
        insurance = c.getString(9);
        allergies = c.getString(10);
        conditions = c.getString(11);

        // Positions 12 to 21 are the tracking flags. Each nonzero value turns that measurement on.
        trackDaypart = c.getInt(12) != 0;
        trackExercise = c.getInt(13) != 0;
        trackTemperature = c.getInt(14) != 0;
        trackPulse = c.getInt(15) != 0;
        trackWeight = c.getInt(16) != 0;
        trackGlucose = c.getInt(17) != 0;
        trackHba1c = c.getInt(18) != 0;
        trackPain = c.getInt(19) != 0;
        trackBloodpressure = c.getInt(20) != 0;
        trackOxygen = c.getInt(21) != 0;
        cssyncable = c.getInt(22) != 0;
        timezone = c.getString(23);
        csrights = c.getInt(24);
        username = c.getString(25);
        cskey = c.getString(26);
        csuuid = c.getString(27);

    }

    /**
     * Sets defaults for a new profile: the device's default time zone ID, no height or date of
     * birth, gender 0, active, not syncable, and every tracking flag on. Name, note and other text
     * fields stay null.
     */
    public void initInsert() {
        // Stores the zone's string ID, such as "Europe/Paris", rather than an offset.
        timezone = TimeZone.getDefault().getID();
        height = null;
        gender = 0;
        dateofbirth = null;
        cssyncable = false;
        suspended = false;// new user is active by default
        trackDaypart = true;
        trackExercise = true;
        trackTemperature = true;
        trackPulse = true;
        trackWeight = true;
        trackGlucose = true;
        trackHba1c = true;
        trackPain = true;
        trackBloodpressure = true;
        trackOxygen = true;

    }

}

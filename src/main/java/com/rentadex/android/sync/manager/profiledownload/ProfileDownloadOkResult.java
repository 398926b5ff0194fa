/*
 * Reply to a profile download: a list of profiles, each a flat record whose fields
 * ProcessProfileDownload copies by name into the user table.
 */
package com.rentadex.android.sync.manager.profiledownload;

import com.rentadex.android.sync.client.OkResult;

import java.util.List;

public class ProfileDownloadOkResult extends OkResult {

    /**
     * Field names double as user column names. Any added field must use a type the copy step
     * handles, or the whole download fails.
     */
    public static class ProfileList{
        public String csuuid;
        public String name;

        /**
         * Float and Long are boxed, so a missing value is stored as NULL. Primitive fields can't
         * hold null and are never written as NULL.
         */
        public Float height;

        public int gender;
        public String namefirst;
        public String namelast;
        public String timezone;

        public String note;

        public Long dateofbirth;

        public String username;
        public String username_canonical;
        public boolean csdirty;

        public boolean cssyncable;
        public String csanchor;
        public String cskey;
        public int csrights;
        public long cssynclastsync;
        public long cssyncrequest;
        public long cssyncstamp;
        public long cssynctoken;
        public String middleinitial;
        public String namecanonical;

        public String conditions;
        public String allergies;
        public String insurance;
        public String idnumber;

        public boolean trackweight;
        public boolean trackpulse;
        public boolean trackoxygen;
        public boolean tracktemperature;
        public boolean trackbloodpressure;
        public boolean trackglucose;
        public boolean trackhba1c;
        public boolean trackpain;
        public boolean trackexercise;
        public boolean trackdaypart;

        public boolean suspended;
    }
    public List<ProfileList> profilelist;
}

/*
 * JSON request body for a profile upload: the credentials and password, plus one record per user
 * row, copied by packProfile.
 */
package com.rentadex.android.sync.manager.profileupload;

import java.util.ArrayList;
import java.util.List;

public class ProfileUploadPost {
	public String apiversion;
	public String accountlogin;
	public String accountpassword;
	public String hardwareserial;
	public String hardwarekey;
	/**
	 * Starts as an empty list so getPost can add to it directly; with no eligible profiles, an
	 * empty list is serialized.
	 */
	public List<ProfileUpload> profilelist = new ArrayList<ProfileUpload>();

	public static class ProfileUpload {
		public long id;
		public String idnumber;
		public String namecanonical;
		public String namefirst;
		public String namelast;
		public String middleinitial;
		public String conditions;
		public String allergies;
		public String note;
		public String insurance;
		public int gender;
		/**
		 * Height and date of birth are boxed so that a NULL column stays null instead of a default
		 * zero.
		 */
		public Float height;
		public Long dateofbirth;
		public boolean trackexercise;
		public boolean trackpulse;
		public boolean tracktemperature;
		public boolean trackweight;
		public boolean trackglucose;
		public boolean trackhba1c;
		public boolean trackpain;
		public boolean trackbloodpressure;
		public boolean trackoxygen;
		public boolean trackdaypart;
		public String timezone;
	}
}

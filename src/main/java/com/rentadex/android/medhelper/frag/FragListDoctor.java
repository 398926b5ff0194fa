/*
 * Sets up the shared contact list for doctors: each profile's doctors are listed by name with
 * specialty and phone in the row, and a row opens ViewDoctor while Add opens EditDoctor.
 */
package com.rentadex.android.medhelper.frag;

import com.rentadex.android.medhelper.act2.EditDoctor;
import com.rentadex.android.medhelper.act2.ViewDoctor;
import com.rentadex.android.medhelper.root.R;

/**
 * The doctors of the profile in the "singleprofileid" extra.
 */
public class FragListDoctor extends FragListContact {

	public FragListDoctor() {
		super(R.layout.frag_list_doctor, R.layout.row_list_doctor,
				"select _id, name, specialty, phone from doctor where userid = ? and _id > 0 order by name",
				new String[] { "name", "specialty", "phone" },
				new int[] { R.id.name, R.id.specialty, R.id.phone },
				ViewDoctor.class, EditDoctor.class);
	}
}

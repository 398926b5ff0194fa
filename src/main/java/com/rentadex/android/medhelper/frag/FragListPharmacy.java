/*
 * Sets up the shared contact list for pharmacies: each profile's pharmacies are listed by name
 * with phone and address in the row, and a row opens ViewPharmacy while Add opens EditPharmacy.
 */
package com.rentadex.android.medhelper.frag;

import com.rentadex.android.medhelper.act2.EditPharmacy;
import com.rentadex.android.medhelper.act2.ViewPharmacy;
import com.rentadex.android.medhelper.root.R;

/**
 * The pharmacies of the profile in the "singleprofileid" extra.
 */
public class FragListPharmacy extends FragListContact {

	public FragListPharmacy() {
		super(R.layout.frag_list_pharmacy, R.layout.row_list_pharmacy,
				"select _id, name, phone, address from pharmacy where userid = ? and _id > 0 order by name",
				new String[] { "name", "phone", "address" },
				new int[] { R.id.name, R.id.phone, R.id.address },
				ViewPharmacy.class, EditPharmacy.class);
	}
}

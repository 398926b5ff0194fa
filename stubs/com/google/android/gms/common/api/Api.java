/* Stand-in for a Play services API descriptor, which no registry serves (used as a type only). */
package com.google.android.gms.common.api;

public class Api<O> {

	public Api(String name) {
	}
}

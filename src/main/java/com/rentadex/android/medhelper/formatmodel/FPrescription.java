/*
 * Plain holder of prescription date, inventory and schedule fields, all kept as strings.
 */
package com.rentadex.android.medhelper.formatmodel;

public class FPrescription {
    public String enddate;
    public String startdate;
    public String expirationdate;
    public String inventorytype;
    public String schedulepattern;
    public String scheduletype;
    public String inventorysetdate;
}

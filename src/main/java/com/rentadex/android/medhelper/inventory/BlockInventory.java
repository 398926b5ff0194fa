package com.rentadex.android.medhelper.inventory;

//this is used to block inventory changes when processing doselog edits that have taken place before the inventorysetdate.
public class BlockInventory {
    public long prescriptionid;
    public long doselogid;
    public float newdose;
    public float olddose;
    public long inventorysetdate;

    /**
     * Holds one dose-log save for updateInventory. olddose counts only if the stored entry is on
     * or after inventorysetdate, so an edit entirely before that date gives a zero change.
     */
    public BlockInventory(long prescriptionid, long doselogid, float newdose, long actualtime) {
        this.prescriptionid = prescriptionid;
        this.doselogid = doselogid;
        this.newdose = newdose;
        inventorysetdate = InventoryUtil.getInvenorySetDate(prescriptionid);
        if (doselogid == 0) {
            //0 olddose because this is a new entry,
            olddose = 0;
        } else {
            //otherwise retrieve the old dose for this entry.
            olddose = InventoryUtil.getDose(doselogid, inventorysetdate);
        }
//if this entry is taken before the inventorysetdate, then block inventory changes.
        if (actualtime < inventorysetdate) {
            // A dose moved before the set date gives back its old counted dose and takes nothing
            // new.
            this.newdose = 0;
        }
    }
}

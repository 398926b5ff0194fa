/*
 * Gson target for the user profile reply. Every field is a String, so numbers and dates in the
 * reply arrive as text, and any field missing from the reply stays null. @Expose has an effect
 * only if the Gson doing the parsing is built to exclude fields without it.
 */
package com.rentadex.android.medhelper.service.models;

import com.google.gson.annotations.Expose;

public class UserProfileResponse {

    @Expose
    public String code;

    @Expose
    public String last;

    @Expose
    public String first;

    @Expose
    public String birth;

    @Expose
    public String place;

    @Expose
    public String weight;

    @Expose
    public String height;

    @Expose
    public String ethnic;

    @Expose
    public String illness;

    @Expose
    public String allergy;

    @Expose
    public String surgery;

    @Expose
    public String blood;

    @Expose
    public String immunization;

    @Expose
    public String concern;

    @Expose
    public String program;

    @Expose
    public String email;

    @Expose
    public String pass;

    @Expose
    public String file;
}

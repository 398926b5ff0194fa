package com.rentadex.android.sync.client;

/**
 * All codes are negative and must stay distinct, since they are used as switch case labels.
 */
public class ErrorCode {

    //device
    public static final int ACCESS_INVALID = -810; //generic error, something is amiss with the validation of the request and device key
    /**
     * Shown as " - Unavailable" on download rows.
     */
    public static final int ACCESS_EXPIRED = -811;
    public static final int ACCESS_LOCKED = -812; //account locked
    public static final int LIMIT_CONNECTION = -801; //account connection limit hit
    public static final int DUPLICATE_PROFILE = -802; //user trying to upload profile that is a duplicate namecanonical to one of the accounts.

    //server
    public static final int API_MISMATCH = -501; //api versions don't match
    public static final int GENERAL_FAILURE = -500; //generic error
    public static final int NETWORK = -400; //generic error for non 200/201 responses
    public static final int DB_ERROR = -700;

    //account
    public static final int LOGIN_FAIL = -602;
    /**
     * Shown as " - Unavailable" on download rows and as the account-expired alert.
     */
    public static final int LOGIN_EXPIRED = -603;
    public static final int LOGIN_LOCKED = -604;
    public static final int LOGIN_DISABLED = -605;

    public static final int ACCOUNT_NOTFOUND = -601;

    public static final int DEVICE_NOTFOUND = -900;//device unfound
}

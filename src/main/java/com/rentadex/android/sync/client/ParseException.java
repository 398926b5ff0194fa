/*
 * Checked exception that declares no fields, constructors or message of its own.
 */
package com.rentadex.android.sync.client;

public class ParseException extends Exception{
    private static final long serialVersionUID = -4408104481615166548L;
}
